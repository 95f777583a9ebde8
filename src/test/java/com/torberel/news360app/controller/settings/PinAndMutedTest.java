/*
 * Mutes the profile's first theme, syncs the profile and polls the server until its "muted" list
 * is non-empty. It then unmutes the theme through the settings' muted list and polls until that
 * list is empty again. For PIN sign-in, otherDevice plays a second device calling the local server
 * over HTTPS: it fetches a new PIN, and later asks who confirmed it. The app first submits a PIN
 * that cannot be the shown one and waits for the invalid-PIN text. It then submits the shown PIN,
 * waits for the success text and expects the confirmer to be this app's uid.
 */
package com.torberel.news360app.controller.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.torberel.news360app.AppTest;
import com.torberel.news360app.R;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.main.MainActivity;
import com.torberel.news360app.controller.settings.pinsignin.PinSigninActivity;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.settings.SettingsManager;

import org.junit.Test;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The muted list shows a muted theme and unmutes it on the server; PIN sign in turns down a wrong
 * PIN and confirms the one another device shows.
 */
public class PinAndMutedTest extends AppTest {

    /** Another device (a TV) asking the server for a PIN, or for who confirmed it. */
    private static String otherDevice(String path) throws Exception {
        // Calls the local test server on port 8443; an empty path asks for a PIN, and "/" plus a
        // PIN asks who confirmed that PIN.
        HttpURLConnection connection = (HttpURLConnection) new URL("https://localhost:8443/v4/profile/pin" + path).openConnection();
        // Sent with its own access token, so the server treats the caller as a different device
        // from the app's reader.
        connection.setRequestProperty("N360-ACCESS-TOKEN", "tv-device");
        try (InputStream in = connection.getInputStream()) {
            // The greedy leading pattern keeps only the value of the last string field in the
            // reply, e.g. {"pin":"482913"} gives 482913. Matching stops at line breaks.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll(".*\":\"([^\"]+)\".*", "$1");
        }
    }

    @Test
    public void mutedListAndPinSignIn() throws Exception {
        final MainActivity main = SettingsTest.openSettings();
        // Leaves the settings that openSettings showed, so the theme is muted from the home feed.
        main.onBackPressed();
        SettingsTest.idle();

        // A theme muted from a feed reaches the server, then shows in the muted list.
        final Profile profile = GApp.getProfile(main);
        // Takes the first theme of the profile; an empty theme list would throw here.
        final Theme theme = profile.getThemes().get(0);
        profile.addMutedTheme(theme);
        // Pushes the changed profile to the server; the poll below checks that it arrived.
        GApp.getProfileHolder(main).syncProfile(0L);
        waitFor("the server to keep the muted theme", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !((List<?>) SettingsTest.serverProfile(main).get("muted")).isEmpty();
            }
        });
        main.openSettings();
        SettingsTest.idle();
        main.findViewById(R.id.muted_container).performClick();
        SettingsTest.idle();
        // Tapping the muted theme's row unmutes it; back then closes the list before the server is
        // polled.
        SettingsTest.clickRow(main, theme.getName());
        main.onBackPressed();
        SettingsTest.idle();
        waitFor("the server to unmute the theme", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((List<?>) SettingsTest.serverProfile(main).get("muted")).isEmpty();
            }
        });

        // PIN sign in: a wrong PIN, then the one the other device shows.
        main.findViewById(R.id.pin_signin_container).performClick();
        final Activity pin = startNext(main, PinSigninActivity.class);
        // The wrong PIN is 000001 when the shown PIN is 000000 and 000000 otherwise, so it never
        // equals the shown one.
        String shown = otherDevice("");
        ((EditText) pin.findViewById(R.id.pin_field)).setText(shown.equals("000000") ? "000001" : "000000");
        pin.findViewById(R.id.signin_button).performClick();
        waitFor("the wrong PIN message", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pin.findViewById(R.id.invalid_pin_text).getVisibility() == View.VISIBLE;
            }
        });
        ((EditText) pin.findViewById(R.id.pin_field)).setText(shown);
        pin.findViewById(R.id.signin_button).performClick();
        waitFor("the PIN to be confirmed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pin.findViewById(R.id.signin_success_text).getVisibility() == View.VISIBLE;
            }
        });
        // With the confirmed PIN, the other device's query returns the uid that confirmed it,
        // which must be this reader's uid.
        assertEquals(SettingsManager.getInstance(main).getUID(), otherDevice("/" + shown));
    }
}
