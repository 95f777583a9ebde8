/*
 * Reports page views to Cxense Insight. The constructor initialises the SDK, creates a tracker for
 * the site id from resources and attaches the app name and version as custom parameters on that
 * tracker. trackScreen turns a screen name into a location URL made of the configured domain plus
 * a path suffix, and it sends nothing for screens without a suffix. Articles are reported by
 * openArticle instead, using the article's own URL and title. Both paths end in logEvent with a
 * null event name.
 */
package com.torberel.news360app.statistics;

import android.app.Activity;
import android.content.Context;

import com.cxense.insight.CxenseInsight;
import com.cxense.insight.PageViewEventBuilder;
import com.cxense.insight.Tracker;
import com.torberel.news360app.R;
import com.torberel.news360app.tools.DeveloperLog;
import com.torberel.news360app.tools.DeviceManager;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class N360CxenseStatistics extends N360StatisticsBase {
    private static final String CXENSE_TAG = "Cxense_news360";

    /**
     * Site id read from resources; it is used only to create the tracker.
     */
    private String siteId;
    private Tracker tracker;

    public N360CxenseStatistics(Context context) {
        super(context);

        siteId = context.getString(R.string.cxense_analytics_sdk_id);

        // The SDK is initialised before the tracker is created from it.
        CxenseInsight.init(context);
        tracker = CxenseInsight.newTracker(siteId);

        // These parameters are set once on the tracker rather than on each event.
        tracker.setCustomParameter("tss-app", context.getString(R.string.cxense_analytics_app_name));
        tracker.setCustomParameter("tss-appv", DeviceManager.getInstance(context).appVersionName);
    }

    @Override
    public void trackScreen(Activity activity, String screenName) {
        String location = getLocation(screenName);
        if (location != null) {
            trackLocation(location);
        }
    }

    private void trackLocation(String location) {
        Map<String, String> params = new PageViewEventBuilder()
                .setLocation(location)
                .build();
        logEvent(params);
    }

    private String getLocation(String screenName) {
        String locationSuffix = getLocationSuffix(screenName);
        // Example: "Soccer Team" gives the suffix "soccer_team", which becomes domainUrl +
        // "/soccer_team"; a null suffix gives a null location, so nothing is tracked.
        return locationSuffix != null ? createLocation(locationSuffix) : null;
    }

    private String createLocation(String suffix) {
        String domainUrl = getContext().getString(R.string.cxense_analytics_location_url);
        return domainUrl + "/" + suffix;
    }

    private String getLocationSuffix(String screenName) {
        // screenName must be non-null, because a switch on a null String throws
        // NullPointerException, and this happens outside the try in logEvent.
        switch (screenName) {
            case "Intro": return "intro";
            case "Grid": return "grid";
            case "Saved": return "saved";

            case "Soccer": return "soccer";
            case "Soccer Recommendations": return "soccer_recommendations";
            case "Soccer Recommendations Search": return "soccer_recommendations_search";
            case "Soccer League Teams": return "soccer_league_teams";
            case "Soccer Following": return "soccer_following";
            case "Soccer League": return "soccer_league";
            case "Soccer Team": return "soccer_team";
            case "Soccer Match": return "soccer_match";

            case "Menu": return "menu";
            case "Explorer": return "explore";

            // "Article", "Reader" and "Web" return null so that no page view is sent for them;
            // article opens reach Cxense through openArticle.
            case "Article": return null;
            case "Reader": return null;
            case "Gallery": return "gallery";
            case "More Coverage": return "more_coverage";
            case "Web": return null;

            case "Settings": return "settings";
            case "Profile": return "profile";
            case "Editions": return "editions";
            case "Email Digest": return "email_digest";
            case "Digest Email Setup": return "digest_email_setup";
            case "Muted": return "muted";
            case "Notification": return "notifications";
            case "Image Quality": return "image_quality";
            case "Content Density": return "content_density";
            case "Share with friends": return "share_with_friends";
            case "About": return "about";

            case "PIN Authorization" : return "pin";
            case "Menu Search": return "search";
            case "Feedback": return "feedback";
            case "Sign In": return "sign_in";
            case "Sign In Email": return "email_sign_in";
            case "Sign Up Email": return "email_sign_up";
            case "Reset Password": return "reset_password";
            case "Intro Search": return "intro_search";
            case "Explorer Search": return "explore_search";

            case "Mute": return "mute";
            case "Local": return "local";
            // Any screen name not listed here is not reported.
            default: return null;
        }
    }

    @Override
    public void openArticle(N360Statistics.ArticleOpenEventPlace place, List<String> topics,
                            String articleId, String articleUrl, String articleTitle) {

        // An article without a URL sends no event, since the URL is the location being tracked.
        if (articleUrl != null) {
            trackArticleLocation(articleUrl, articleTitle);
        }
    }

    private void trackArticleLocation(String articleUrl, String content) {
        PageViewEventBuilder eventBuilder = new PageViewEventBuilder().setLocation(articleUrl);
        // The article title travels as the custom parameter "title" next to the location.
        eventBuilder.setCustomParameter("title", content);
        Map<String, String> params = eventBuilder.build();
        logEvent(params);
    }

    private void logEvent(Map<String, String> params) {
        // Page views carry no event name; the location in params identifies the page.
        logEvent(null, params);
    }

    private void logEvent(String eventName, Map<String, String> params) {
        // Tracker failures are caught and logged, so the calling screen or article code is not
        // interrupted.
        try {
            tracker.trackEvent(eventName, params);

            DeveloperLog.i(CXENSE_TAG, String.format(Locale.US, "Cxense event params: %s", params));
        } catch (Exception e) {
            DeveloperLog.e(CXENSE_TAG, "!!!ACHTUNG!!! !!!ACHTUNG!!! !!!ACHTUNG!!! Statistics exception", e);
        }
    }
}
