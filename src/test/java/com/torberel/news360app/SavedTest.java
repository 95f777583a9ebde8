/*
 * Runs one end-to-end scenario on the saved screen. A connected Wi-Fi network is faked and the app
 * goes from splash to the main screen. An article is then saved for the same user directly through
 * the server's HTTP API, and a background-and-return cycle makes the app sync it. The test opens
 * the saved screen from the menu, opens the article, goes back, and deletes all, checking both the
 * screen and the server's saved list. get and post call the server over HttpURLConnection on the
 * test thread.
 */
package com.torberel.news360app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.torberel.news360app.Touch.cellOf;
import static com.torberel.news360app.Touch.clickText;
import static com.torberel.news360app.Touch.described;
import static com.torberel.news360app.Touch.shownText;
import static com.torberel.news360app.Touch.tap;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.main.MainActivity;
import com.torberel.news360app.controller.splash.SplashActivity;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.settings.SettingsManager;
import com.torberel.news360app.ui.view.textcore.WrappingTextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The saved screen: an article saved elsewhere comes down with the saved list sync, shows on the
 * saved screen, opens, and goes with delete all.
 */
public class SavedTest extends AppTest {

    /**
     * Headline of article 1007, the one saved through the server.
     */
    private static final String MARKETS = "Markets steady as central banks hold rates";

    @Test
    public void savedScreenListsOpensAndDeletesAll() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is set as active so the app sees itself online.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Sent sticky, so receivers registered after this point still get the connectivity change.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        ActivityController<SplashActivity> splashController = Robolectric.buildActivity(SplashActivity.class).setup();
        final SplashActivity splash = splashController.get();
        final Intent[] next = new Intent[1];
        waitFor("MainActivity to be started", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(splash).getNextStartedActivity();
                return next[0] != null;
            }
        });
        // The main screen is built from the intent the splash started, as Android would.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        final MainActivity main = controller.get();
        // the splash finished itself once it started the main screen
        assertTrue(splash.isFinishing());
        // The finished splash is taken through its remaining lifecycle, leaving only the main
        // screen alive.
        splashController.pause().stop().destroy();
        waitFor("the home feed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return scrolledTo(main, "Rover finds layered rocks in Martian crater");
            }
        });

        // saved on another device of the same user
        final String uid = SettingsManager.getInstance(main).getUID();
        // Saves article 1007 for this uid; post fails the test unless the server answers 200.
        post(GlobalDefs.getV3Server() + "/" + uid + "/articles/save/add", "{\"items\":[{\"ArticleId\":1007}]}");
        // the app goes to the background and comes back, which syncs the saved list
        controller.pause().stop();
        // The app must be in background mode before the restart, so that returning counts as
        // coming back and triggers the sync.
        waitFor("the app to go to the background", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((GApp) main.getApplication()).isBackgroundMode();
            }
        });
        controller.restart().resume();

        // the saved screen, from the menu, lists it
        main.getToolbar().getNavigationIconView().performClick();
        waitFor("the saved article on the saved screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The click sits inside the condition, so it is tried again on each check until
                // the list shows the article.
                clickText(main.getWindow().getDecorView(), "Saved stories");
                return texts(main.getWindow().getDecorView()).contains(MARKETS);
            }
        });

        // open it
        tap(main, cellOf(shownText(main.getWindow().getDecorView(), MARKETS)));
        waitFor("the saved article's text", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                WrappingTextView text = find(main.getWindow().getDecorView(), WrappingTextView.class);
                return text != null && text.getText().toString().contains("Stock markets ended the day little changed");
            }
        });
        main.onBackPressed();
        // Idling the main looper runs the work posted by going back, so the saved list is shown
        // again before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(main.getWindow().getDecorView()).contains(MARKETS));

        // delete all, from the overflow menu
        Thread.sleep(400);
        described(main.getWindow().getDecorView(), "More").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The overflow menu shows as a popup window, so the button is looked up in the latest
        // popup's content rather than in the activity's views.
        View deleteAll = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.delete_all_button);
        assertEquals(View.VISIBLE, deleteAll.getVisibility());
        deleteAll.performClick();
        // Checked straight after the click: the snackbar text is shown and the article is gone
        // from the screen before the server has been told.
        List<String> shown = texts(main.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("All saved stories deleted") && !shown.contains(MARKETS));
        // the deletion goes to the server once the undo snackbar has gone
        waitFor("the saved list to be emptied on the server", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The server's saved listing must no longer hold "Saved":true anywhere.
                return !get(GlobalDefs.getV3Server() + "/" + uid + "/saved").contains("\"Saved\":true");
            }
        });
        shown = texts(main.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Sign in to keep your saved stories on all your devices.") && !shown.contains(MARKETS));
    }

    /**
     * Reads the whole response as UTF-8; HttpURLConnection throws from getInputStream on an error
     * status, which fails the test.
     */
    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * setDoOutput is needed to send a body, and reading the response code after the stream closes
     * makes the request complete.
     */
    private static void post(String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
    }
}
