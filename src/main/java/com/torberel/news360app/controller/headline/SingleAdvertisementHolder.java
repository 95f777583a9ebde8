/*
 * Keeps one banner ad for a position string and size, creating the ad view on the first load and
 * reusing it afterwards. isLoading blocks a new request until the current one succeeds or fails.
 * On success it reports to statistics and hands the view to the listener; on failure it only
 * clears the flag and detaches the ad listener. An app event that the helper classifies as a
 * failure counts as a no-fill failure.
 */
package com.torberel.news360app.controller.headline;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.AppEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.torberel.news360app.statistics.N360Statistics;
import com.torberel.news360app.statistics.N360StatisticsDispatcher;

public class SingleAdvertisementHolder {
    public interface SingleAdvertisementHolderListener {
        void onBannerLoadSuccess(SingleAdvertisementHolder adHolder, PublisherAdView bannerView);
    }

    private String posno;
    private AdSize bannerSize;
    private AdvertisementHelper helper = new AdvertisementHelper();
    private boolean isLoading;
    private PublisherAdView banner;

    private SingleAdvertisementHolderListener adListener;

    public SingleAdvertisementHolder(String posno, AdSize bannerSize) {
        this.posno = posno;
        this.bannerSize = bannerSize;
    }

    private void createBannerIfNeeded(Context context) {
        if (banner == null) {
            banner = helper.createPublisherAdView(context, bannerSize);
        }
    }

    public void loadIfNeeded(Context context) {
        if (canLoadAdvertisementView()) {
            load(context);
        }
    }

    /**
     * Loading is skipped only while a request is in flight, so a holder that already loaded can
     * load again.
     */
    private boolean canLoadAdvertisementView() {
        return !isLoading;
    }

    private void load(Context context) {
        createBannerIfNeeded(context);

        // Listeners are installed on every load, which restores the ad listener that a failure
        // removed.
        createAdListener(banner);

        helper.startAdLoading(banner, posno);

        isLoading = true;
    }

    private void createAdListener(final PublisherAdView adView) {
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                onAdViewLoadSuccess(adView);
            }

            @Override
            public void onAdFailedToLoad(int error) {
                onAdViewLoadFail(adView, error);
            }
        });

        adView.setAppEventListener(new AppEventListener() {
            @Override
            public void onAppEvent(String s, String s1) {
                if (helper.isFailureEvent(s, s1)) {
                    onAdViewLoadFail(adView, AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    private void onAdViewLoadFail(PublisherAdView adView, int errorCode) {
        // Clearing isLoading lets the next loadIfNeeded retry.
        isLoading = false;

        adView.setAdListener(null);
    }

    private void onAdViewLoadSuccess(PublisherAdView adView) {
        isLoading = false;
        getStatisticsDispatcher(adView.getContext()).bannerLoaded();

        // Without a listener, the loaded banner is only counted in statistics.
        if (adListener != null) {
            adListener.onBannerLoadSuccess(this, adView);
        }
    }

    public N360Statistics getStatisticsDispatcher(Context context) {
        return N360StatisticsDispatcher.getProxy(context);
    }

    public void pause() {
        if (banner != null) {
            banner.pause();
        }
    }

    public void resume() {
        if (banner != null) {
            banner.resume();
        }
    }

    /**
     * Both listeners are detached before destroy, so later callbacks from the view do not reach
     * this holder.
     */
    public void destroy() {
        if (banner != null) {
            banner.setAdListener(null);
            banner.setAppEventListener(null);
            banner.destroy();
        }
    }

    public void setListener(SingleAdvertisementHolderListener listener) {
        this.adListener = listener;
    }
}
