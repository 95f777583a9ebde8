/*
 * Checks that turning on night mode in the settings switches the app to the dark scheme and
 * recolours the already open menu in place. The menu's view is taken before the switch, and its
 * background colour is compared before and after.
 */
package com.torberel.news360app.controller.colorscheme;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.torberel.news360app.AppTest;
import com.torberel.news360app.R;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.main.MainActivity;
import com.torberel.news360app.controller.splash.SplashActivity;
import com.torberel.news360app.settings.ColorScheme;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/**
 * The colour scheme: night mode in the settings switches the scheme, and the menu that is open
 * underneath takes the new colours at once.
 */
public class ColorSchemeTest extends AppTest {

    @Test
    public void nightModeRecoloursTheOpenMenu() throws Exception {
        // Marks the intro finished before the splash starts, unlike IntroTest, which goes through
        // the set up path.
        GApp.instance.setIntroFinished();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final MainActivity main = startNext(splash, MainActivity.class);
        // This same view object is checked after the switch, so the new colour must reach the
        // existing menu view rather than some later one.
        final View menu = main.getSupportFragmentManager().findFragmentById(R.id.menu_fragment_container).getView();
        openMenu(main);
        assertEquals(ContextCompat.getColor(main, R.color.main_bg_light), ((ColorDrawable) menu.getBackground()).getColor());

        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        toolbar.getMenu().findItem(R.id.menu_settings).getActionView().findViewById(1).performClick();
        waitFor("the settings", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.night_mode_container) != null;
            }
        });
        // No wait follows: the app's scheme, the manager's scheme and the menu background must all
        // have changed by the time the click returns.
        main.findViewById(R.id.night_mode_container).performClick();

        assertEquals(ColorScheme.Dark, GApp.instance.getColorScheme());
        assertEquals(ColorScheme.Dark, ColorSchemeManager.getInstance(main).getApplicationColorScheme().getColorScheme());
        assertEquals(ContextCompat.getColor(main, R.color.main_bg_dark), ((ColorDrawable) menu.getBackground()).getColor());
    }
}
