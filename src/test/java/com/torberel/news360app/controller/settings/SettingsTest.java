/*
 * Holds shared helpers for the settings tests, plus two tests of its own. openSettings runs the
 * app from the splash screen, waits for the profile and the Technology section, then opens the
 * settings. clickRow waits for a row's text and clicks it, falling back to the list's item click,
 * and idle drains the main looper. The first test changes the edition and checks the server and
 * the home feed. It also checks image quality, the hidden density row on a phone, and the about
 * page. The second test runs on a large screen and flips the density switch. Two SettingsManager
 * classes are in play; the one from the application package is always written out in full.
 */
package com.torberel.news360app.controller.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.torberel.news360app.AppTest;
import com.torberel.news360app.R;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.main.MainActivity;
import com.torberel.news360app.controller.menu.ListMenuFragment;
import com.torberel.news360app.controller.menu.MenuTest;
import com.torberel.news360app.controller.splash.SplashActivity;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.settings.SettingsManager;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import newsserver.NewsServer;

/**
 * The settings screen of the home feed: editions and muted themes reach the server's profile, and an
 * edition brings its stories to the home feed; image quality and content density change the stored
 * settings; each row says what it holds; about shows the version.
 */
public class SettingsTest extends AppTest {

    /**
     * Callers rely on this returning with the settings inflated, since it ends in showSettings.
     */
    static MainActivity openSettings() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final MainActivity main = startNext(splash, MainActivity.class);
        waitFor("the profile", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both conditions are needed: the profile object must exist and the feed must have
                // reached the Technology section.
                return GApp.getProfile(main) != null && scrolledTo(main, "Technology");
            }
        });
        showSettings(main);
        return main;
    }

    /** Opens the settings over the home feed. */
    public static void showSettings(final MainActivity main) throws Exception {
        main.openSettings();
        // The density row is a sign that the settings view is inflated; it exists even when it is
        // GONE, as on a phone.
        waitFor("the settings", () -> main.findViewById(R.id.content_density_mode_container) != null);
    }

    static void idle() {
        // Runs the tasks queued on the main looper, so work posted by a click is done before the
        // next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Map<String, Object> serverProfile(MainActivity main) {
        // The uid is read at each call, so after a sign-out this reads the new reader's profile.
        return NewsServer.profileOf(SettingsManager.getInstance(main).getUID());
    }

    /** Clicks the row of a settings list that shows the text. */
    static void clickRow(final MainActivity main, final String text) throws Exception {
        waitFor("a row showing " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(main.findViewById(R.id.settings_container)).contains(text);
            }
        });
        // Only the list's attached children are scanned, so the wait above must already have made
        // the row appear.
        ListView list = find(main.findViewById(R.id.settings_container), ListView.class);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row).contains(text)) {
                // performClick returns false when the row has no listener of its own. The item
                // click then uses adapter position first-visible plus i, e.g. the third child (i =
                // 2) with first visible 4 is position 6.
                if (!row.performClick()) {
                    // Rows without a click listener of their own are list items.
                    list.performItemClick(row, list.getFirstVisiblePosition() + i, list.getItemIdAtPosition(i));
                }
                idle();
                return;
            }
        }
        // Reached when the text shows in the settings container but not in any list child.
        throw new AssertionError("no row shows " + text);
    }

    @Test
    public void settingsScreens() throws Exception {
        // A reader who has been through the intro: the menu is open to them.
        GApp.instance.setIntroFinished();
        final MainActivity main = openSettings();
        View settings = main.findViewById(R.id.settings_container);
        // The settings show International before any edition is chosen.
        assertTrue(texts(settings).toString(), texts(settings).contains("International"));

        // Editions: the choice reaches the server's profile and the row shows it.
        main.findViewById(R.id.editions_container).performClick();
        idle();
        clickRow(main, "United States");
        main.onBackPressed();
        idle();
        waitFor("the server to keep the edition", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The server keeps the edition as a nested map, and its "name" entry is compared.
                return "United States".equals(((Map<?, ?>) serverProfile(main).get("edition")).get("name"));
            }
        });
        // The editions row now shows the chosen edition.
        assertTrue(texts(main.findViewById(R.id.settings_container)).contains("United States"));

        // Home, opened from the menu, shows the new edition's stories: markets, which the first
        // edition's home lacks.
        main.onBackPressed();
        idle();
        // Pauses at a person's pace between screens, before and after the menu opens.
        Thread.sleep(400);
        openMenu(main);
        Thread.sleep(400);
        // Finds the Home cell in the menu's recycler by its text and taps it.
        MenuTest.cell(((ListMenuFragment) main.getSupportFragmentManager().findFragmentById(R.id.menu_fragment_container))
                .getRecyclerView(), "Home").performClick();
        waitFor("the new edition's stories", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return scrolledTo(main, "Markets steady as central banks hold rates");
            }
        });
        // Reopens the settings for the remaining rows.
        showSettings(main);

        // Image quality: the stored setting follows the choice. At a person's pace: the app refuses
        // a second screen within 300 ms of the last.
        Thread.sleep(400);
        main.findViewById(R.id.image_quality_container).performClick();
        idle();
        clickRow(main, main.getString(R.string.settings_image_quality_low));
        // The stored setting changes as soon as the row is clicked, before back is pressed.
        assertEquals(SettingsManager.ImageQuality.LOW,
                SettingsManager.getInstance(main).getImageQuality());
        main.onBackPressed();
        idle();
        // The row shows the chosen quality once its screen is closed.
        assertTrue(texts(main.findViewById(R.id.settings_container)).contains(main.getString(R.string.settings_image_quality_low)));

        // Content density: a phone shows the feed as a list, which has no density to choose.
        assertEquals(View.GONE, main.findViewById(R.id.content_density_mode_container).getVisibility());

        // About: the app's version over the team photo; its row opens the about page.
        Thread.sleep(400);
        main.findViewById(R.id.about_container).performClick();
        idle();
        // The expected version comes from the package manager, so the check holds for any version
        // the build declares.
        String version = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
        assertTrue(texts(main.findViewById(R.id.settings_container)).contains(
                main.getString(R.string.settings_about_version_template, version)));
        // The team photo must be decoded to a bitmap; the cast expects a BitmapDrawable.
        assertNotNull(((BitmapDrawable) ((ImageView) main.findViewById(R.id.team_photo_image_view)).getDrawable()).getBitmap());
        main.findViewById(R.id.go_to_news360_container).performClick();
        // The about row starts an activity whose data string is the app_about resource.
        assertEquals(main.getString(R.string.app_about), shadowOf(main).getNextStartedActivity().getDataString());
    }

    /** On a large screen, content density is a switch in its row; a tap stores the other mode. */
    @Test
    @Config(qualifiers = "large")
    public void contentDensitySwitch() throws Exception {
        // The grid's tutorial card loops its animation for ever; frames then run only as the
        // clock moves on.
        ShadowChoreographer.setPaused(true);
        // With frames paused, the switch is checked at the start, and one tap on the row unchecks
        // it and stores LOW.
        MainActivity main = openSettings();
        View row = main.findViewById(R.id.content_density_mode_container);
        SwitchCompat densitySwitch = row.findViewById(R.id.content_density_switch);
        assertEquals(View.VISIBLE, row.getVisibility());
        assertTrue(densitySwitch.isChecked());
        row.performClick();
        assertFalse(densitySwitch.isChecked());
        assertEquals(com.torberel.news360app.controller.application.SettingsManager.ContentDensityMode.LOW,
                com.torberel.news360app.controller.application.SettingsManager.getInstance(main).getContentDensityMode());
    }
}
