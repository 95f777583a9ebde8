/*
 * Opens the settings, records the stored push setting and opens the notifications screen from its
 * row. It checks that this screen shows the breaking-news text and that its switch matches the
 * stored value. One tap on the switch's container must flip both the stored setting and the switch
 * itself.
 */
package com.torberel.news360app.controller.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.SwitchCompat;
import android.view.View;

import com.torberel.news360app.AppTest;
import com.torberel.news360app.R;
import com.torberel.news360app.controller.application.SettingsManager;
import com.torberel.news360app.controller.main.MainActivity;

import org.junit.Test;

/**
 * The notifications row of the settings opens its own screen, whose switch shows the stored push
 * setting and flips it.
 */
public class NotificationsSettingsTest extends AppTest {

    @Test
    public void notificationsScreenTogglesPush() throws Exception {
        MainActivity main = SettingsTest.openSettings();
        SettingsManager settings = SettingsManager.getInstance(main);
        // Read before any tap, so the test holds for either starting value rather than assuming
        // push is on.
        boolean before = settings.isPushEnabled();

        main.findViewById(R.id.notifications_container).performClick();
        SettingsTest.idle();
        View screen = main.findViewById(R.id.settings_container);
        assertTrue(texts(screen).toString(), texts(screen).contains(main.getString(R.string.push_breaking_news)));
        SwitchCompat pushSwitch = (SwitchCompat) screen.findViewById(R.id.notifications_switch);
        assertEquals(before, pushSwitch.isChecked());

        // The tap goes to the container row, not the switch; idling lets its posted work finish
        // before both values are checked.
        screen.findViewById(R.id.notifications_switch_container).performClick();
        SettingsTest.idle();
        assertEquals(!before, settings.isPushEnabled());
        assertEquals(!before, pushSwitch.isChecked());
    }
}
