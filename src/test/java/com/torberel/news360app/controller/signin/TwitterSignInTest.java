/*
 * Runs the app's Twitter sign-in dialog three times on one sign-in screen: cancel, a refused
 * verifier, then approval. openTwitter taps the button and waits until the dialog's web view has
 * been given a URL that starts with the authorize address. follow fetches that page, picks out a
 * link by its id, can swap in a different verifier, and passes the link to the web view's client,
 * which is how the app sees the navigation. Each round must leave the dialog closed before the
 * next tap. The last round checks that the uid the app saved matches the server's account for the
 * access token.
 */
package com.torberel.news360app.controller.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebView;

import com.torberel.news360app.AppTest;
import com.torberel.news360app.R;
import com.torberel.news360app.controller.settings.digest.DigestEmailActivity;
import com.torberel.news360app.model.deprecated.social.twitter.TwitterService;
import com.torberel.news360app.settings.SettingsManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import newsserver.NewsServer;
import newsserver.TwitterOAuth;

/**
 * Twitter sign in against the stand-in of its OAuth steps. Robolectric's web view loads nothing,
 * so the test plays the reader's browser: it reads the authorize page the dialog was given and
 * hands the dialog's client the link the reader follows, as the page would redirect.
 */
public class TwitterSignInTest extends AppTest {

    /** Taps Twitter and waits for the dialog's web view to be given the authorize page for a fresh request token. */
    private static WebView openTwitter(SignInActivity signIn) throws Exception {
        Thread.sleep(400);
        signIn.findViewById(R.id.signin_twitter).performClick();
        // The web view is looked up in the most recently shown dialog, which is the one this tap
        // opened.
        final WebView webView = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webView);
        // String.valueOf turns a null last URL into "null", so the check stays false until a URL
        // is given, rather than throwing.
        waitFor("the authorize page", () -> String.valueOf(shadowOf(webView).getLastLoadedUrl()).startsWith(TwitterService.OAUTH_AUTHORIZE));
        return webView;
    }

    /** Follows the authorize page's link with the given id, as the reader's browser would. */
    private static void follow(WebView webView, String id, String verifier) throws Exception {
        String page;
        // Fetches the authorize page over the network from the URL the dialog was given.
        try (InputStream in = new URL(shadowOf(webView).getLastLoadedUrl()).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The id attribute must come directly before href, both in double quotes, so the page's
        // markup and this pattern must agree; group 1 is the href value.
        Matcher link = Pattern.compile("id=\"" + id + "\" href=\"([^\"]+)\"").matcher(page);
        assertTrue(link.find());
        // With a verifier, every oauth_verifier value is replaced; for example,
        // oauth_verifier=abc12 becomes oauth_verifier=not-issued.
        String url = verifier == null ? link.group(1) : link.group(1).replaceAll("oauth_verifier=\\w+", "oauth_verifier=" + verifier);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    @Test
    public void cancelThenSignIn() throws Exception {
        SignInActivity signIn = MailSignInTest.openSignIn();

        // Cancel on the authorize page closes the dialog; the reader stays signed out.
        WebView webView = openTwitter(signIn);
        follow(webView, "cancel", null);
        // Re-reads the latest dialog on each check and waits until it is no longer showing.
        waitFor("the dialog to close", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(SettingsManager.SignIn.NONE, SettingsManager.getInstance(signIn).getUserSignIn());

        // A verifier the stand-in did not issue is refused.
        webView = openTwitter(signIn);
        follow(webView, "allow", "not-issued");
        // A refused verifier shows the service error toast with "Twitter" filled in, and the
        // dialog closes too.
        assertEquals(signIn.getString(R.string.signin_service_error, "Twitter"), MailSignInTest.waitForToast(null));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Approved: the access token reaches the app, and the server signs the reader in with it.
        webView = openTwitter(signIn);
        // The request token is read from the authorize URL before following the link, because the
        // server's access token is looked up by it afterwards.
        String requestToken = Uri.parse(shadowOf(webView).getLastLoadedUrl()).getQueryParameter("oauth_token");
        follow(webView, "allow", null);
        // A successful sign-in moves on to the digest email screen, which is finished at once so
        // that only the stored sign-in is checked.
        startNext(signIn, DigestEmailActivity.class).finish();
        assertEquals(SettingsManager.SignIn.TWITTER, SettingsManager.getInstance(signIn).getUserSignIn());
        // accessFor returns the token and the secret, in that order; accountOf maps that pair to
        // the account whose id must be the saved uid.
        String[] access = TwitterOAuth.accessFor(requestToken);
        assertEquals(SettingsManager.getInstance(signIn).getUID(), NewsServer.accountOf("twitter", access[0], access[1]));
    }
}
