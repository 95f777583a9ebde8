// Stand-in for the Cxense Insight SDK (not served by any registry): only the members this app calls.
package com.cxense.insight;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Writes each event, with the tracker's own parameters, to the log and drops it.
 */
public class Tracker {
    private static final String TAG = "CxenseInsight";

    private final String siteId;
    private final Map<String, String> customParameters = new HashMap<>();

    Tracker(String siteId) {
        this.siteId = siteId;
    }

    public void setCustomParameter(String name, String value) {
        customParameters.put(name, value);
    }

    public void trackEvent(String eventName, Map<String, String> parameters) {
        // Only logs the event in this stub; the Cxense SDK sends it to its server.
        Log.v(TAG, siteId + " event: " + eventName + " " + parameters + " " + customParameters);
    }
}
