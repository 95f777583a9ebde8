// Stand-in for the Google Mobile Ads SDK (the served one needs basement 8.4.0): only the members this app calls.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

import java.util.Arrays;

/**
 * An ad view with no ad server behind it: it stays empty (measuring 0 under wrap_content) and
 * each load ends in no fill, reported on the main thread to the listener set at that time.
 */
public class PublisherAdView extends FrameLayout {
    private static final String TAG = "PublisherAdView";

    private final Handler handler = new Handler(Looper.getMainLooper());

    private String adUnitId;
    private AdSize[] adSizes;
    private AdListener adListener;

    public PublisherAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSizes(AdSize... adSizes) {
        this.adSizes = adSizes;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setAppEventListener(AppEventListener appEventListener) {
        // No ad is ever shown, so no app event is ever sent.
    }

    public void loadAd(PublisherAdRequest request) {
        Log.v(TAG, "no fill: " + adUnitId + " " + Arrays.toString(adSizes) + " " + request.customTargeting);
        // Every load ends in no fill here, posted to the main thread, whereas the Google Mobile
        // Ads SDK requests an ad from its server.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public void pause() {
        // Nothing is shown or refreshed, so there is nothing to pause.
    }

    public void resume() {
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        adListener = null;
    }
}
