// Stand-in for the Cxense Insight SDK (not served by any registry): only the members this app calls.
package com.cxense.insight;

import android.content.Context;

public class CxenseInsight {

    public static void init(Context context) {
    }

    public static Tracker newTracker(String siteId) {
        return new Tracker(siteId);
    }
}
