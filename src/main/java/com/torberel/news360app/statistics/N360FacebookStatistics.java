/*
 * Maps app callbacks to Facebook App Events. New-user sign-ins become completed registration,
 * building a profile becomes completed tutorial, and opening an article becomes viewed content.
 * Explorer or menu searches and opening explore both become searched, competition callbacks use
 * custom event names, and revenue is logged as a USD purchase. Each event gets a new
 * AppEventsLogger built from the stored context. startTracking and stopTracking share the hash of
 * the context that most recently started tracking, so onContextStop runs only when that same
 * context stops.
 */
package com.torberel.news360app.statistics;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.tools.DeveloperLog;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.List;

public class N360FacebookStatistics extends N360StatisticsBase {
    private static final String TAG = "Fb_news360";

    /**
     * Hash of the context from the most recent startTracking call; stopTracking compares against
     * it.
     */
    private int currentContextHash;
    private boolean isSessionStarted;

    public N360FacebookStatistics(Context context) {
        super(context);

        if (GlobalDefs.isDevVersion) {
            // In dev builds the SDK's own app-event logging is switched on.
            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        }
    }

    private AppEventsLogger getLogger() {
        return AppEventsLogger.newLogger(getContext());
    }

    private void logEvent(String eventName) {
        getLogger().logEvent(eventName);

        DeveloperLog.d(TAG, "logEvent: " + eventName);
    }

    private void logEvent(String eventName, double valueToSum) {
        getLogger().logEvent(eventName, valueToSum);

        DeveloperLog.d(TAG, "logEvent: " + eventName + ", value: " + valueToSum);
    }

    @Override
    public void startTracking(Context context, boolean isSignedUp, String guid) {
        // The hash is replaced on every call; e.g. A starts, B starts, A stops: no onContextStop;
        // then B stops: onContextStop runs.
        currentContextHash = context.hashCode();
        if (!isSessionStarted) {
            isSessionStarted = true;
        }
    }

    @Override
    public void stopTracking(Context context, boolean isSignedUp) {
        if (isSessionStarted && currentContextHash == context.hashCode()) {
            AppEventsLogger.onContextStop();
        }
    }

    @Override
    public void signIn(String guid, boolean isNewUser) {
        if (isNewUser) {
            logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION);
        }
    }

    @Override
    public void buildProfile(int sections) {
        logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL);
    }

    @Override
    public void openArticle(N360Statistics.ArticleOpenEventPlace place, List<String> topics,
                            String articleId, String articleUrl, String articleTitle) {

        logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT);
    }

    @Override
    public void searchWithType(N360Statistics.SearchType bySearchType) {
        // Every other search type is ignored.
        if (bySearchType == N360Statistics.SearchType.SearchTypeExplorer
                || bySearchType == N360Statistics.SearchType.SearchTypeMenu) {
            logEvent(AppEventsConstants.EVENT_NAME_SEARCHED);
        }
    }

    @Override
    public void openExplore() {
        // Opening explore is counted as a search, the same event that searchWithType sends.
        logEvent(AppEventsConstants.EVENT_NAME_SEARCHED);
    }

    @Override
    public void trackCompetitionEnrolled() {
        logEvent("competition_enrolled");
    }

    @Override
    public void trackCompetitionSession(boolean enrolled) {
        if (enrolled) {
            logEvent("start_session_enrolled");
        } else {
            logEvent("start_session_not_enrolled");
        }
    }

    @Override
    public void logRevenue(long articleId, double totalSum, String source) {
        AppEventsLogger logger = getLogger();

        // The purchase carries a "Promo" content type and the article id as a decimal string;
        // source appears only in the developer log.
        Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "Promo");
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, Long.toString(articleId));

        // BigDecimal.valueOf goes through Double.toString, so 0.1 is sent as 0.1 rather than its
        // binary expansion; the currency is always USD.
        logger.logPurchase(BigDecimal.valueOf(totalSum), Currency.getInstance("USD"), parameters);

        DeveloperLog.d(TAG, "logRevenue: " + totalSum + ", articleId: " + articleId + " promoter: " + source);
    }
}
