package com.torberel.news360app.controller.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.EditText;

import com.torberel.news360app.AppTest;
import com.torberel.news360app.R;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.main.MainActivity;
import com.torberel.news360app.controller.settings.digest.DigestEmailActivity;
import com.torberel.news360app.controller.signin.MailSignInTest;
import com.torberel.news360app.controller.signin.SignInActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import newsserver.NewsServer;

/**
 * A signed-in reader's digest settings: the e-mail asked for after sign in, refused with a wrong
 * password, and the digest frequency reach the server's profile.
 */
public class AccountSettingsTest extends AppTest {

    static View settingsRow(MainActivity main, int id) {
        return main.findViewById(R.id.settings_container).findViewById(id);
    }

    @Test
    public void digestAddressAndFrequency() throws Exception {
        final MainActivity main = SettingsTest.openSettings();
        // A reader who has been through the intro: signing in then asks for no home feed set up.
        GApp.instance.setIntroFinished();
        settingsRow(main, R.id.sign_in_container).performClick();
        SignInActivity signIn = startNext(main, SignInActivity.class);
        MailSignInTest.signInWithMail(signIn);

        // Sign in asks for a digest address; for a mail account that is its address, changed with
        // the password. A wrong password gets the app's message and changes nothing.
        DigestEmailActivity digestEmail = startNext(signIn, DigestEmailActivity.class);
        ((EditText) digestEmail.findViewById(R.id.email_edit_text)).setText("digest@example.com");
        ((EditText) digestEmail.findViewById(R.id.password_edit_text)).setText("wrong-password");
        digestEmail.findViewById(R.id.done_button).performClick();
        assertEquals(main.getString(R.string.settings_digest_email_update_error), MailSignInTest.waitForToast(null));
        assertFalse(digestEmail.isFinishing());
        assertEquals("reader@example.com", SettingsTest.serverProfile(main).get("email"));

        // The old password still holds the account: with it the change goes through. The server
        // keeps the address.
        ((EditText) digestEmail.findViewById(R.id.password_edit_text)).setText("reading123");
        digestEmail.findViewById(R.id.done_button).performClick();
        waitFor("the server to keep the digest address", () -> digestEmail.isFinishing());
        assertEquals("digest@example.com", SettingsTest.serverProfile(main).get("digestEmail"));

        // The digest row, shown once there is an address, sets how often it comes.
        Thread.sleep(400);
        settingsRow(main, R.id.digest_container).performClick();
        SettingsTest.clickRow(main, main.getString(R.string.settings_digest_daily));
        main.onBackPressed();
        SettingsTest.idle();
        waitFor("the server to keep the digest", () -> "daily".equals(SettingsTest.serverProfile(main).get("digest")));

        // The address screen is recreated, as on rotation, while a change is on its way, and the
        // change fails: the old screen, gone, reports nothing.
        final DigestEmailActivity again = Robolectric.buildActivity(DigestEmailActivity.class).setup().get();
        ((EditText) again.findViewById(R.id.email_edit_text)).setText("other@example.com");
        ((EditText) again.findViewById(R.id.password_edit_text)).setText("reading123");
        NewsServer.stop();
        again.findViewById(R.id.done_button).performClick();
        again.recreate();
        waitFor("the change to fail", () -> GApp.getProfileHolder(main).getLastError() != null);
        SettingsTest.idle();
        NewsServer.start();
    }
}
