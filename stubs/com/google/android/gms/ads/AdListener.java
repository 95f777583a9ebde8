// Stand-in for the Google Mobile Ads SDK (the served one needs basement 8.4.0): only the members this app calls.
package com.google.android.gms.ads;

/**
 * Told how an ad load ended; each callback does nothing unless overridden.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
