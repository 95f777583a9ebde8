/*
 * Reports each screen change to EmTracker. The constructor reads the SDK key, top-level domain and
 * application name from resources. Each trackScreen call passes those values and the current
 * screen name to EmTracker.getInstance and then calls getTracker; any exception is logged instead
 * of being thrown.
 */
package com.torberel.news360app.statistics;

import android.app.Activity;
import android.content.Context;

import com.torberel.news360app.R;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.tools.DeveloperLog;

import em.app.tracker.EmTracker;

import java.util.Locale;

public class N360EMStatistics extends N360StatisticsBase {
    private static final String EM_TAG = "EM_news360";

    /**
     * True in release builds and false in dev builds; passed as the last argument to
     * EmTracker.getInstance.
     */
    private boolean isSecure = !GlobalDefs.isDevVersion;
    private String sdkKey;

    private String topLevelDomain;
    private String applicationName;

    public N360EMStatistics(Context context) {
        super(context);

        sdkKey = context.getString(R.string.effective_measure_sdk_key);
        topLevelDomain = context.getString(R.string.effective_measure_top_level_domain);
        applicationName = context.getString(R.string.effective_measure_app_name);
    }

    @Override
    public void trackScreen(Activity activity, String screenName) {
        logEvent(screenName);
    }

    private void logEvent(String screenName) {
        try {
            // The screen name is given to getInstance on every call, so each screen change goes
            // through this call with its own name.
            EmTracker.getInstance(getContext(), topLevelDomain, applicationName,
                    screenName, sdkKey, isSecure)
                    .getTracker();

            DeveloperLog.i(EM_TAG, String.format(Locale.US, "Effective Measure event: %s", screenName));
        } catch (Exception e) {
            DeveloperLog.e(EM_TAG, "!!!ACHTUNG!!! !!!ACHTUNG!!! !!!ACHTUNG!!! Statistics exception", e);
        }
    }
}
