/*
 * Signs in with Facebook without running the SDK's login screen. facebookResult builds the intent
 * that a granted login returns, using the request that the login intent carries. nextForResult
 * polls until an activity is started for a result and returns that start. The test taps Facebook,
 * hands the built result to the sign-in screen, closes the digest screen and expects the stored
 * sign-in to be FACEBOOK. The helpers are shared with ConnectAccountsTest and GoogleSignInTest.
 */
package com.torberel.news360app.controller.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.torberel.news360app.AppTest;
import com.torberel.news360app.R;
import com.torberel.news360app.controller.settings.digest.DigestEmailActivity;
import com.torberel.news360app.settings.SettingsManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.Callable;

/**
 * Facebook sign in: the SDK's login screen is not run; the test hands its result back to the
 * sign-in screen as Android would, and the server answers the network sign-in.
 */
public class FacebookSignInTest extends AppTest {

    /** What Facebook's login activity returns for a granted login. */
    static Intent facebookResult(Intent login, String token) throws Exception {
        // The pending login request rides in a bundle in the login intent; the result must be
        // built from that same request.
        Parcelable request = login.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // The token is granted email and public_profile, declines none and expires an hour ahead
        // (3 600 000 ms).
        AccessToken accessToken = new AccessToken(token, "0", "fb-user-1",
                Arrays.asList("email", "public_profile"), Collections.<String>emptyList(),
                AccessTokenSource.WEB_VIEW, new Date(System.currentTimeMillis() + 3600000L), new Date(), null);
        // The result type and its factory are not public, so they are reached by reflection, and
        // setAccessible opens the factory for a static call.
        Class<?> result = Class.forName("com.facebook.login.LoginClient$Result");
        Method create = result.getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        create.setAccessible(true);
        // The result is stored under the extra key that the SDK's login fragment reads.
        return new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) create.invoke(null, request, accessToken));
    }

    static ShadowActivity.IntentForResult nextForResult(final Activity activity) throws Exception {
        // A one-element array carries the start out of the anonymous poll.
        final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        waitFor("an activity started for a result", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each call takes the next entry off the queue, so a start is returned once and
                // not seen again.
                started[0] = shadowOf(activity).getNextStartedActivityForResult();
                return started[0] != null;
            }
        });
        return started[0];
    }

    @Test
    public void facebookSignIn() throws Exception {
        SignInActivity signIn = MailSignInTest.openSignIn();
        signIn.findViewById(R.id.signin_facebook).performClick();
        ShadowActivity.IntentForResult login = nextForResult(signIn);
        // The login intent names a component, so it is an explicit start.
        assertNotNull(login.intent.getComponent());

        shadowOf(signIn).receiveResult(login.intent, Activity.RESULT_OK, facebookResult(login.intent, "facebook-token-1"));
        // Idles the main looper so the sign-in handling runs before the digest screen is awaited.
        shadowOf(Looper.getMainLooper()).idle();
        // The digest screen shows only after sign-in succeeds, and it is closed at once.
        startNext(signIn, DigestEmailActivity.class).finish();
        assertEquals(SettingsManager.SignIn.FACEBOOK, SettingsManager.getInstance(signIn).getUserSignIn());
    }
}
