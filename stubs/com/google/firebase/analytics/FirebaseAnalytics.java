// Stand-in for the Firebase Analytics SDK (not served for the support library): only the members this app calls.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Writes what it is given to the log and drops it.
 */
public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        Log.v(TAG, "screen: " + screenName);
    }

    public void logEvent(String name, Bundle params) {
        // Only logs here; Firebase Analytics queues events and uploads them.
        Log.v(TAG, "event: " + name + " " + params);
    }

    public void setUserProperty(String name, String value) {
        Log.v(TAG, "user property: " + name + "=" + value);
    }
}
