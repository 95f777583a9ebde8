// Stand-in for the Flurry Analytics SDK (its served 12.x lacks onPageView): only the members this app calls.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import com.flurry.android.marketing.FlurryMarketingModule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Writes the sessions, page views, events and errors it is given to the log and drops them.
 */
public class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    public static void onStartSession(Context context) {
        Log.v(TAG, "session start");
    }

    public static void onEndSession(Context context) {
        Log.v(TAG, "session end");
    }

    public static void onPageView() {
        Log.v(TAG, "page view");
    }

    public static void onError(String errorId, String message, Throwable exception) {
        Log.v(TAG, "error: " + errorId + " " + message, exception);
    }

    public static void logEvent(String eventName, Map<String, String> parameters, boolean timed) {
        Log.v(TAG, "event: " + eventName + " " + parameters + (timed ? " (timed)" : ""));
    }

    public static void logEvent(String eventName, boolean timed) {
        Log.v(TAG, "event: " + eventName + (timed ? " (timed)" : ""));
    }

    public static void endTimedEvent(String eventName) {
        Log.v(TAG, "event end: " + eventName);
    }

    public static class Builder {
        private final List<FlurryMarketingModule> modules = new ArrayList<>();

        public Builder withIncludeBackgroundSessionsInMetrics(boolean include) {
            return this;
        }

        public Builder withLogEnabled(boolean enabled) {
            return this;
        }

        public Builder withLogLevel(int level) {
            return this;
        }

        public Builder withModule(FlurryMarketingModule module) {
            modules.add(module);
            return this;
        }

        /**
         * Starts the agent: each module added is set up with the application context.
         */
        public void build(Context context, String apiKey) {
            // Only the modules are set up here. The API key and log options are ignored and
            // nothing is sent, whereas the Flurry SDK starts its agent with the key.
            for (FlurryMarketingModule module : modules) {
                module.initialize(context.getApplicationContext());
            }
        }
    }
}
