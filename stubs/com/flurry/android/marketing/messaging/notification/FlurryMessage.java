// Stand-in for the Flurry Marketing SDK (not served with FlurryAgent.onPageView): only the members this app calls.
package com.flurry.android.marketing.messaging.notification;

import java.util.Map;

/**
 * A Flurry push: the title and body it shows, and the app's own data (such as a "deeplink").
 */
public class FlurryMessage {
    public final String title;
    public final String body;
    private final Map<String, String> appData;

    public FlurryMessage(String title, String body, Map<String, String> appData) {
        this.title = title;
        this.body = body;
        this.appData = appData;
    }

    public Map<String, String> getAppData() {
        return appData;
    }
}
