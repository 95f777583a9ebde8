/*
 * Declares the two analytics calls that the dispatcher runs on the caller's thread instead of
 * queueing them.
 */
package com.torberel.news360app.statistics;

import android.app.Activity;

interface N360StatisticsSynchronous {

    void logError(String className, String errorMsg, Exception exception, boolean fatal);

    void trackScreen(Activity activity, String screenName);
}
