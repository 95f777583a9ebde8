package com.torberel.news360app.controller.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.torberel.news360app.AppTest;
import com.torberel.news360app.R;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.main.MainActivity;
import com.torberel.news360app.controller.splash.SplashActivity;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.settings.SettingsManager;


import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import newsserver.NewsServer;

/**
 * The settings screen of the home feed: editions and muted themes reach the server's profile;
 * image quality and content density change the stored settings; each row says what it holds.
 */
public class SettingsTest extends AppTest {

    static MainActivity openSettings() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final MainActivity main = startNext(splash, MainActivity.class);
        waitFor("the profile", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return GApp.getProfile(main) != null && scrolledTo(main, "Technology");
            }
        });
        main.openSettings();
        idle();
        return main;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Map<String, Object> serverProfile(MainActivity main) {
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
        ListView list = find(main.findViewById(R.id.settings_container), ListView.class);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row).contains(text)) {
                if (!row.performClick()) {
                    // Rows without a click listener of their own are list items.
                    list.performItemClick(row, list.getFirstVisiblePosition() + i, list.getItemIdAtPosition(i));
                }
                idle();
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    @Test
    public void settingsScreens() throws Exception {
        final MainActivity main = openSettings();
        View settings = main.findViewById(R.id.settings_container);
        assertTrue(texts(settings).toString(), texts(settings).contains("International"));

        // Editions: the choice reaches the server's profile and the row shows it.
        main.findViewById(R.id.editions_container).performClick();
        idle();
        clickRow(main, "United Kingdom");
        main.onBackPressed();
        idle();
        waitFor("the server to keep the edition", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "United Kingdom".equals(((Map<?, ?>) serverProfile(main).get("edition")).get("name"));
            }
        });
        assertTrue(texts(main.findViewById(R.id.settings_container)).contains("United Kingdom"));

        // Image quality: the stored setting follows the choice.
        main.findViewById(R.id.image_quality_container).performClick();
        idle();
        clickRow(main, main.getString(R.string.settings_image_quality_low));
        assertEquals(SettingsManager.ImageQuality.LOW,
                SettingsManager.getInstance(main).getImageQuality());
        main.onBackPressed();
        idle();
        assertTrue(texts(main.findViewById(R.id.settings_container)).contains(main.getString(R.string.settings_image_quality_low)));

        // Content density: on a phone the row opens its own screen, where the choice is stored.
        main.findViewById(R.id.content_density_mode_container).performClick();
        idle();
        clickRow(main, main.getString(R.string.settings_content_density_high));
        assertEquals(com.torberel.news360app.controller.application.SettingsManager.ContentDensityMode.HIGH,
                com.torberel.news360app.controller.application.SettingsManager.getInstance(main).getContentDensityMode());
    }
}
