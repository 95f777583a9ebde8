/*
 * Signs in with Google without running the account picker. openPicker taps Google and takes the
 * picker's intent off the started activities. The test hands a cancelled result back first and
 * expects NONE. It then hands back a picked account name and expects GOOGLE_ID, and the server's
 * network list must show google as connected.
 */
package com.torberel.news360app.controller.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.torberel.news360app.AppTest;
import com.torberel.news360app.R;
import com.torberel.news360app.controller.settings.digest.DigestEmailActivity;
import com.torberel.news360app.settings.SettingsManager;

import org.junit.Test;

/**
 * Google sign in: Play services is the stand-in of the test tree; the account picker is not run,
 * the test hands its result (the picked account) back to the sign-in screen as Android would.
 */
public class GoogleSignInTest extends AppTest {

    /** Taps Google; returns the account picker's intent, taken off the started activities. */
    static Intent openPicker(SignInActivity signIn) throws Exception {
        signIn.findViewById(R.id.signin_google).performClick();
        // Takes the picker off the queue of starts for a result.
        Intent picker = FacebookSignInTest.nextForResult(signIn).intent;
        // Also removes the next entry from the plain started-activity queue, so later checks of
        // that queue do not see this picker.
        shadowOf(signIn).getNextStartedActivity();
        return picker;
    }

    @Test
    public void googleSignIn() throws Exception {
        SignInActivity signIn = MailSignInTest.openSignIn();

        // The picker cancelled: the reader stays signed out.
        shadowOf(signIn).receiveResult(openPicker(signIn), Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        // A cancelled picker leaves the reader signed out.
        assertEquals(SettingsManager.SignIn.NONE, SettingsManager.getInstance(signIn).getUserSignIn());

        // An account picked: the server signs the reader in with Google.
        Thread.sleep(400);
        shadowOf(signIn).receiveResult(openPicker(signIn), Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "reader@gmail.com"));
        startNext(signIn, DigestEmailActivity.class).finish();
        assertEquals(SettingsManager.SignIn.GOOGLE_ID, SettingsManager.getInstance(signIn).getUserSignIn());
        // The server records google among the reader's connected networks.
        assertTrue(ConnectAccountsTest.connected(SettingsManager.getInstance(signIn).getUID(), "google"));
    }
}
