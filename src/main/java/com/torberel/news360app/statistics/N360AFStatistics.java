/*
 * Forwards user identity changes and content views to the AppsFlyer SDK. The constructor
 * configures the shared AppsFlyerLib instance once: uninstall tracking, the start of tracking with
 * the developer key from resources, and debug logging in dev builds. The four identity callbacks
 * all go through updateCustomerId, which uses lastUserId to skip repeated ids. Screen views and
 * article opens both send af_content_view, but trackScreen drops the "Article" screen so that
 * article views come only from openArticle, which adds a topic.
 */
package com.torberel.news360app.statistics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.torberel.news360app.R;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.tools.DeveloperLog;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class N360AFStatistics extends N360StatisticsBase {
    private static final String AF_TAG = "AF_news360";

    /**
     * Last customer id handed to the SDK; null until the first non-null guid arrives.
     */
    private String lastUserId;

    public N360AFStatistics(Application app) {
        // The base class keeps the application context, so the stored context is not tied to any
        // activity, while the Application itself is what startTracking receives.
        super(app.getApplicationContext());

        String devKey = getContext().getString(R.string.apps_flyer_sdk_key);
        AppsFlyerLib.getInstance().enableUninstallTracking(GlobalDefs.GCM_SENDER_ID);
        AppsFlyerLib.getInstance().startTracking(app, devKey);
        // Debug logging is on only when GlobalDefs.isDevVersion is true.
        AppsFlyerLib.getInstance().setDebugLog(GlobalDefs.isDevVersion);
    }

    @Override
    public void firstGuidReceived(String guid) {
        updateCustomerId(guid);
    }

    @Override
    public void startTracking(Context app, boolean isSignedUp, String guid) {
        updateCustomerId(guid);
    }

    @Override
    public void signIn(String guid, boolean isNewUser) {
        updateCustomerId(guid);
    }

    @Override
    public void signOut(String guid) {
        updateCustomerId(guid);
    }

    private void updateCustomerId(String guid) {
        // Only pass a non-null id that differs from the last one sent
        if (guid != null && !guid.equals(lastUserId)) {
            // A null guid never reaches this point, so the previous id stays in place; e.g.
            // signIn("a") then signOut(null) leaves "a" as the customer id.
            lastUserId = guid;
            AppsFlyerLib.getInstance().setCustomerUserId(guid);
        }
    }

    @Override
    public void trackScreen(Activity activity, String screenName) {
        HashMap<String, Object> trackDataScreen = new HashMap<>();
        trackDataScreen.put("af_content_type", screenName);
        // "Article" is skipped here because openArticle reports that view itself, together with
        // its topic.
        if (!isArticleScreen(screenName)) {
            logEvent("af_content_view", trackDataScreen);
        }
    }

    private boolean isArticleScreen(String screenName) {
        return "Article".equals(screenName);
    }

    @Override
    public void openArticle(N360Statistics.ArticleOpenEventPlace place, List<String> topics,
                            String articleId, String articleUrl, String articleTitle) {

        // Only the first topic is sent; e.g. ["Sports", "Tech"] gives "Sports", and an empty list
        // gives "undefined".
        String topic = topics.size() > 0 ? topics.get(0) : "undefined";

        HashMap<String, Object> trackDataOpenArticle = new HashMap<>();
        trackDataOpenArticle.put("af_content_type", "Article");
        trackDataOpenArticle.put("Topic", topic);
        logEvent("af_content_view", trackDataOpenArticle);
    }

    private void logEvent(String eventName, HashMap<String, Object> eventValue) {
        // Any exception from the SDK call or the logging is caught and written to the developer
        // log, so a tracking failure never reaches the caller.
        try {
            AppsFlyerLib.getInstance().trackEvent(getContext(), eventName, eventValue);

            if (eventValue != null) {
                DeveloperLog.i(AF_TAG, String.format(Locale.US, "Apps Flyer event: %s\n\tparams: %s", eventName, eventValue.toString()));
            } else {
                DeveloperLog.i(AF_TAG, String.format(Locale.US, "Apps Flyer event: %s", eventName));
            }
        } catch (Exception e) {
            DeveloperLog.e(AF_TAG, "!!!ACHTUNG!!! !!!ACHTUNG!!! !!!ACHTUNG!!! Statistics exception", e);
        }
    }
}
