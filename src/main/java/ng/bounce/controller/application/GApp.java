/*
 * Sets up the app's settings at startup: it initializes mobile ads, forces the English locale,
 * defaults image quality to low and sets both font families to Roboto. English is reapplied after
 * every configuration change, and vertical grid mode is enabled on smartphones.
 */
package ng.bounce.controller.application;

import android.content.res.Configuration;
import android.content.res.Resources;

import com.google.android.gms.ads.MobileAds;
import com.torberel.news360app.settings.SettingsManager;
import com.torberel.news360app.tools.DeviceManager;
import com.torberel.news360app.tools.font.FontsManager;

import java.util.Locale;

public class GApp extends com.torberel.news360app.controller.application.GApp {
    @Override
    protected void initializeSettings() {
        super.initializeSettings();

        initializeMobileAds();

        disableLanguageSupport();

        getSettings().setDefaultImageQuality(SettingsManager.ImageQuality.LOW);

        FontsManager.getInstance(this).setDefaultFontFamily(FontsManager.FontFamily.Roboto);
        FontsManager.getInstance(this).setDefaultTextFontFamily(FontsManager.FontFamily.Roboto);
    }

    private void initializeMobileAds() {
        MobileAds.initialize(this);
    }

    /**
     * Sets English as the default locale and pushes a configuration with that locale into the
     * application resources, keeping the current display metrics.
     */
    private void disableLanguageSupport() {
        if (Locale.ENGLISH != Locale.getDefault()) {
            Locale.setDefault(Locale.ENGLISH);
            Configuration config = new Configuration();
            config.locale = Locale.ENGLISH;

            Resources resources = getApplicationContext().getResources();
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Runs after the superclass handler, so a locale change from the system is set back to
        // English.
        super.onConfigurationChanged(newConfig);

        disableLanguageSupport();
    }

    @Override
    protected void handleVerticalGrid() {
        // On other devices the grid setting is left unchanged, and this override does not call the
        // superclass.
        if (DeviceManager.getInstance(this).isSmartphone()) {
            getSettings().setVerticalGridMode(true);
        }
    }
}
