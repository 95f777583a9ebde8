/*
 * Holds helpers that reach the sign-in screen from the home feed's card, find views by their exact
 * text and wait for toast messages. signInWithMail is shared with other tests. The test walks the
 * mail form through four steps in order: password reset, a sign-up refused twice, a sign-in with a
 * wrong password and a sign-in that succeeds. Each step is checked by the next new toast;
 * waitForToast is passed the previous text so it returns only once the message changes. The final
 * sign-in blocks the main thread in a preference listener until the profile holder reports a state
 * change. This checks that sign-in still completes when the profile loads first.
 */
package com.torberel.news360app.controller.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torberel.news360app.AppTest;
import com.torberel.news360app.R;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.main.MainActivity;
import com.torberel.news360app.controller.settings.digest.DigestEmailActivity;
import com.torberel.news360app.controller.splash.SplashActivity;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.settings.SettingsManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Mail sign in, sign up and password reset on the sign-in screen that the home feed opens.
 */
public class MailSignInTest extends AppTest {

    /**
     * Starts the app from the splash screen and opens the sign-in screen from the main screen's
     * feed.
     */
    static SignInActivity openSignIn() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return openSignIn(startNext(splash, MainActivity.class));
    }

    /** Opens the sign-in screen from the home feed's card, once the profile has loaded. */
    static SignInActivity openSignIn(final MainActivity main) throws Exception {
        waitFor("the home feed's sign in", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both are needed: the card's title is on screen and the profile holder has
                // reached ACTUAL.
                return scrolledTo(main, main.getString(R.string.signin_title_signin))
                        && GApp.getProfileHolder(main).getState() == ProfileHolder.State.ACTUAL;
            }
        });
        click(main, main.getString(R.string.signin_title_signin));
        return startNext(main, SignInActivity.class);
    }

    static void click(Activity activity, String text) {
        // Fails with a message rather than a NullPointerException when no visible view shows the
        // text.
        View view = withText(activity.getWindow().getDecorView(), text);
        assertTrue("no view shows " + text, view != null);
        view.performClick();
        // Idles the main looper so the click's posted work runs.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static View withText(View view, String text) {
        // A view that is not VISIBLE hides its whole subtree, so hidden copies of a text are never
        // matched.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The whole text must match exactly; the search is depth-first, and the first match in
        // child order is returned.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Returns the latest toast's text once it differs from previous; with null, any toast counts.
     * A new message with the same text as previous is not seen as new.
     */
    public static String waitForToast(final String previous) throws Exception {
        final String[] text = new String[1];
        waitFor("a message", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Toast toast = ShadowToast.getLatestToast();
                if (toast == null) {
                    return false;
                }
                // The text is read from the toast's view through the child with id text.
                text[0] = ((TextView) toast.getView().findViewById(R.id.text)).getText().toString();
                return !text[0].equals(previous);
            }
        });
        return text[0];
    }

    /** Signs in with the stand-in's mail account on the sign-in screen. */
    public static void signInWithMail(SignInActivity signIn) {
        // Switches to the mail form, idles so the form is built, then fills it in and submits.
        signIn.findViewById(R.id.signin_mail_button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        fill(signIn, "reader@example.com", "reading123");
        signIn.findViewById(R.id.mail_current_button).performClick();
    }

    private static void fill(Activity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.mail_edittext)).setText(email);
        // A null password leaves the password field untouched, as the reset form needs.
        if (password != null) {
            ((EditText) activity.findViewById(R.id.password_edittext)).setText(password);
        }
    }

    @Test
    public void mailResetSignUpAndSignIn() throws Exception {
        final SignInActivity signIn = openSignIn();
        signIn.findViewById(R.id.signin_mail_button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // Reset password: the form drops the password field and comes back with the mail filled in.
        fill(signIn, "reader@example.com", null);
        signIn.findViewById(R.id.mail_forgot_button).performClick();
        // The reset form hides the password field and keeps the typed address.
        assertEquals(View.GONE, signIn.findViewById(R.id.password_container).getVisibility());
        assertEquals("reader@example.com", ((EditText) signIn.findViewById(R.id.mail_edittext)).getText().toString());
        signIn.findViewById(R.id.mail_current_button).performClick();
        // No earlier message exists, so any toast counts.
        String shown = waitForToast(null);
        assertEquals(signIn.getString(R.string.signin_reset_success), shown);
        // After the reset, the form shows the password field again with the address still filled
        // in.
        assertEquals(View.VISIBLE, signIn.findViewById(R.id.password_container).getVisibility());
        assertEquals("reader@example.com", ((EditText) signIn.findViewById(R.id.mail_edittext)).getText().toString());

        // Sign up: a short password, then an account that exists.
        signIn.findViewById(R.id.mail_next_button).performClick();
        fill(signIn, "reader@example.com", "abc");
        signIn.findViewById(R.id.mail_current_button).performClick();
        // Each wait passes the last message, so only a new toast ends it.
        shown = waitForToast(shown);
        assertEquals(signIn.getString(R.string.signin_password_short), shown);
        fill(signIn, "reader@example.com", "reading123");
        signIn.findViewById(R.id.mail_current_button).performClick();
        shown = waitForToast(shown);
        // The password is long enough now, but the address already has an account, so sign-up is
        // refused.
        assertEquals(signIn.getString(R.string.intro_mail_signup_error), shown);

        // Back to sign in: a wrong password, then the right one.
        signIn.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        fill(signIn, "reader@example.com", "wrong-password");
        signIn.findViewById(R.id.mail_current_button).performClick();
        shown = waitForToast(shown);
        assertEquals(signIn.getString(R.string.intro_mail_signin_error), shown);
        // A refused sign-in leaves the stored sign-in as NONE.
        assertEquals(SettingsManager.SignIn.NONE, SettingsManager.getInstance(signIn).getUserSignIn());

        // A slow main thread: the new reader's profile has loaded, and its listeners have been
        // told, before the sign in is stored and the sign-in screen starts to listen.
        CountDownLatch profileLoaded = new CountDownLatch(1);
        // The latch opens on the profile holder's first state change.
        GApp.getProfileHolder(signIn).addStateListener(profileLoaded::countDown);
        // A change to SIGN_IN blocks the main thread for up to 30 s until the profile has loaded.
        // Both listeners are registered before the click, so the order is forced.
        SettingsManager.getInstance(signIn).getPreferences().registerOnSharedPreferenceChangeListener((preferences, key) -> {
            if ("SIGN_IN".equals(key)) {
                try {
                    profileLoaded.await(30, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        });
        fill(signIn, "reader@example.com", "reading123");
        signIn.findViewById(R.id.mail_current_button).performClick();
        // startNext waits for the digest screen, which opens only after a successful sign-in, and
        // then closes it.
        startNext(signIn, DigestEmailActivity.class).finish();
        assertEquals(SettingsManager.SignIn.MAIL, SettingsManager.getInstance(signIn).getUserSignIn());
        // The stored sign-in is MAIL, and the reader counts as signed in.
        assertTrue(SettingsManager.getInstance(signIn).isUserSignedIn());
    }
}
