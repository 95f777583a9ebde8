/*
 * Drives the competition page under Robolectric. The competition deep link is resolved through the
 * manifest to IntentLauncher, which starts MainActivity, which starts CompetitionActivity, and the
 * page's WebView must load the form URL with the user's uid. Connectivity is then switched off and
 * back on through the shadow ConnectivityManager and a broadcast, which checks the connection
 * error view and Try again. A last link, whose page is on another host, must load nothing.
 */
package com.torberel.news360app.soccer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.torberel.news360app.AppTest;
import com.torberel.news360app.R;
import com.torberel.news360app.controller.competition.CompetitionActivity;
import com.torberel.news360app.controller.launcher.IntentLauncher;
import com.torberel.news360app.controller.main.MainActivity;
import com.torberel.news360app.controller.splash.SplashActivity;
import com.torberel.news360app.settings.SettingsManager;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The competition page: the deep link the competition card sends opens the form for this user;
 * offline it shows the connection error, and Try again loads the form once back online.
 */
public class CompetitionTest extends AppTest {

    @Test
    public void deepLinkOpensTheFormForTheUser() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MainActivity main = startNext(splash, MainActivity.class);
        // The link is the app's scheme followed by the form path resource; the expected form URL
        // ends with this install's uid.
        String link = CompetitionActivity.getScheme(main) + main.getString(R.string.competition_form_path);
        String form = "https://localhost:8443/competition?uid=" + SettingsManager.getInstance(main).getUID();

        // The link the competition card views reaches the page through the launcher and the main screen.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // Resolves the VIEW intent through the app's manifest, which must route it to
        // IntentLauncher.
        ResolveInfo handler = main.getPackageManager().resolveActivity(view, 0);
        assertEquals(IntentLauncher.class.getName(), handler.activityInfo.name);
        // Makes the intent explicit so that buildActivity starts the launcher with the link's
        // data.
        view.setClassName(main, handler.activityInfo.name);
        IntentLauncher launcher = Robolectric.buildActivity(IntentLauncher.class, view).setup().get();
        // The inner startNext follows the launcher to MainActivity, and the outer one follows that
        // to CompetitionActivity.
        CompetitionActivity page = startNext(startNext(launcher, MainActivity.class), CompetitionActivity.class);
        assertEquals(form, shadowOf(find(page.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());

        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so that going back online can restore it.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The app's own ConnectivityManager, in its tools package and so written fully qualified,
        // learns the change only through this broadcast, so the test waits for it.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("offline", () -> !com.torberel.news360app.tools.connectivity.ConnectivityManager.getInstance().isDeviceOnline());
        // open starts a new page directly with the link; it does not pass through the launcher or
        // the main screen.
        CompetitionActivity offline = open(link);
        View error = offline.findViewById(R.id.connection_error);
        waitFor("the connection error", () -> error.getVisibility() == View.VISIBLE);
        WebView web = find(offline.getWindow().getDecorView(), WebView.class);
        // While offline the page loads about:blank instead of the form.
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("back online", () -> com.torberel.news360app.tools.connectivity.ConnectivityManager.getInstance().isDeviceOnline());
        // Once back online, Try again hides the error and loads the form in the same WebView. The
        // checks follow the click with no wait, so this happens during the click.
        error.findViewById(R.id.try_again_button).performClick();
        assertTrue(error.getVisibility() != View.VISIBLE);
        assertEquals(form, shadowOf(web).getLastLoadedUrl());

        // A link whose page is on another host loads nothing, so the user's id goes nowhere.
        CompetitionActivity elsewhere = open(CompetitionActivity.getScheme(main) + "https%3A%2F%2Fexample.com%2Fform%3Fuid%3DCURRENT_USER_ID");
        assertNull(shadowOf(find(elsewhere.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
    }

    /**
     * Builds and sets up a CompetitionActivity for a VIEW intent of the given link.
     */
    private static CompetitionActivity open(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        return Robolectric.buildActivity(CompetitionActivity.class, intent).setup().get();
    }
}
