// Stand-in for the Google Mobile Ads SDK (the served one needs basement 8.4.0): only the members this app calls.
package com.google.android.gms.ads.doubleclick;

/**
 * Receives the named events an ad sends to the app.
 */
public interface AppEventListener {
    void onAppEvent(String name, String value);
}
