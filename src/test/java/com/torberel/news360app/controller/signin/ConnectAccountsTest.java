/*
 * Signs a reader in by mail from the home feed, handing each screen's result back by hand as
 * Android would. connected polls the server's "network" list, and facebook reads the accounts the
 * client has authorised. The test taps the feed's connect card and feeds a granted Facebook login
 * back to the main screen. It then expects the server and the client both to hold the account.
 * Signing out from the profile screen of the settings must then clear the client's Facebook entry,
 * reset the sign-in to NONE and replace the uid.
 */
package com.torberel.news360app.controller.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.torberel.news360app.AppTest;
import com.torberel.news360app.R;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.main.MainActivity;
import com.torberel.news360app.controller.settings.SettingsTest;
import com.torberel.news360app.controller.settings.digest.DigestEmailActivity;
import com.torberel.news360app.controller.splash.SplashActivity;
import com.torberel.news360app.model.deprecated.social.SocialManager;
import com.torberel.news360app.settings.SettingsManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.Map;

import newsserver.NewsServer;

/**
 * A signed-in reader connects Facebook from the home feed's card, and the server keeps the
 * account; signing out, from the profile screen of the settings, disconnects it again.
 */
public class ConnectAccountsTest extends AppTest {

    /**
     * True only when the named entry's state is "connected"; a name that is absent gives false,
     * and only the first entry with that name is looked at.
     */
    static boolean connected(String uid, String name) {
        for (Object network : (List<?>) NewsServer.profileOf(uid).get("network")) {
            Map<?, ?> state = (Map<?, ?>) network;
            if (name.equals(state.get("name"))) {
                return "connected".equals(state.get("state"));
            }
        }
        return false;
    }

    static List<?> facebook(Activity activity) {
        // The client's own record of authorised Facebook services; it is empty once disconnected.
        return SocialManager.getInstance(activity).getAuthorizedServicesByType(SocialManager.ServiceType.Facebook);
    }

    @Test
    public void connectFromTheCardThenSignOut() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final MainActivity main = startNext(splash, MainActivity.class);
        // Waits for the feed's sign-in card and for the profile state ACTUAL before opening the
        // sign-in screen.
        SignInActivity signIn = MailSignInTest.openSignIn(main);
        // A reader who has been through the intro and seen its welcome card: signing in then
        // asks for no home feed set up, and the feed has room for the server's cards.
        GApp.instance.setIntroFinished();
        // Counts the welcome card as already shown once.
        com.torberel.news360app.controller.application.SettingsManager.getInstance(main)
                .incrementHintDisplayCount(com.torberel.news360app.controller.application.SettingsManager.HintType.WELCOME_CARD);
        MailSignInTest.signInWithMail(signIn);
        // The digest screen is left as it is; each screen hands its result back, as Android does.
        DigestEmailActivity digestEmail = startNext(signIn, DigestEmailActivity.class);
        digestEmail.finish();
        // The cancelled digest result goes to the sign-in screen, and the sign-in screen's own
        // result then goes to the main screen, in the order Android delivers them.
        shadowOf(signIn).receiveResult(digestEmail.getIntent(), Activity.RESULT_CANCELED, null);
        shadowOf(main).receiveResult(signIn.getIntent(), shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        // The uid after sign-in, which the sign-out check later compares against.
        final String uid = SettingsManager.getInstance(signIn).getUID();
        // The account is not connected before the card is used.
        assertFalse(connected(uid, "facebook"));

        // Signed in, the feed offers to connect accounts.
        waitFor("the connect accounts card", () -> scrolledTo(main, main.getString(R.string.ap_connect_initial_title)));
        // A pause at a person's pace before the card is tapped.
        Thread.sleep(400);
        // Climbs from the title text to the nearest ancestor that holds a button1, which is the
        // card's own layout.
        View card = MailSignInTest.withText(main.getWindow().getDecorView(), main.getString(R.string.ap_connect_initial_title));
        while (card.findViewById(R.id.button1) == null) {
            card = (View) card.getParent();
        }
        card.findViewById(R.id.button1).performClick();
        // Polls until the Facebook login is started for a result from the main screen.
        ShadowActivity.IntentForResult login = FacebookSignInTest.nextForResult(main);
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK,
                FacebookSignInTest.facebookResult(login.intent, "facebook-token-3"));
        waitFor("the server to keep the Facebook account", () -> connected(uid, "facebook"));
        // The client's list must also hold the account, not only the server's.
        assertFalse(facebook(main).isEmpty());

        // Sign out: the profile screen of the settings.
        SettingsTest.showSettings(main);
        Thread.sleep(400);
        // The sign-in row opens the profile screen, whose sign-out row is tapped once the looper
        // has been idled.
        main.findViewById(R.id.settings_container).findViewById(R.id.sign_in_container).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        main.findViewById(R.id.account_sign_out_container).performClick();
        waitFor("Facebook to be disconnected", () -> facebook(main).isEmpty());
        // Signing out sets the sign-in back to NONE.
        assertEquals(SettingsManager.SignIn.NONE, SettingsManager.getInstance(main).getUserSignIn());
        // Signing out also gives a different uid, so the old account's profile is no longer the
        // one in use.
        assertFalse(uid.equals(SettingsManager.getInstance(main).getUID()));
    }
}
