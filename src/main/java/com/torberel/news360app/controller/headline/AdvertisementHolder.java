/*
 * Keeps a growing set of medium-rectangle ad views for the headline list and tracks which of them
 * count as ready to show. adViews maps an ad id to its view, and readyIds maps a display position
 * to that id. Views are loaded one at a time: loadAdvertisementViewIfNeeded starts the next load
 * only when the list asks for a position past the ready count, no load is running and fewer than
 * five failures have happened in a row. When parcelled, only the view count, ready ids and error
 * count are kept; views are rebuilt and reloaded when they are next requested.
 */
package com.torberel.news360app.controller.headline;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.AppEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.torberel.news360app.statistics.N360Statistics;
import com.torberel.news360app.statistics.N360StatisticsDispatcher;
import com.torberel.news360app.tools.ParcelUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdvertisementHolder implements Parcelable {


    public interface AdvertisementHolderListener {

        void onAdViewLoaded(PublisherAdView adView);

    }


    /**
     * After this many failures in a row, no further load starts until one succeeds; network errors
     * do not count.
     */
    private static final int MAX_CONSEQUENT_ERROR_COUNT = 5;

    public static final Parcelable.Creator<AdvertisementHolder> CREATOR = new Parcelable.Creator<AdvertisementHolder>() {
        @Override
        public AdvertisementHolder createFromParcel(Parcel parcel) {
            return new AdvertisementHolder(parcel);
        }

        @Override
        public AdvertisementHolder[] newArray(int size) {
            return new AdvertisementHolder[size];
        }
    };

    private AdvertisementHelper helper = new AdvertisementHelper();

    private AdvertisementHolderListener listener;

    /**
     * Keys are ad ids starting at 0; the key of a new view is the current size, so keys stay
     * contiguous.
     */
    private SparseArray<PublisherAdView> adViews = new SparseArray<PublisherAdView>();
    /**
     * Position i in the list shows the view whose id is readyIds[i]; an id is added at most once.
     */
    private List<Integer> readyIds = new ArrayList<Integer>();

    private int consequentErrorCount;
    /**
     * True while a view loaded by loadNextAdvertisementView is waiting for its result; it blocks a
     * second parallel load.
     */
    private boolean isNextLoading;


    public AdvertisementHolder(Context context, int startCount) {
        super();

        loadInitialAdvertisementViews(context, startCount);
    }

    /**
     * Views cannot be parcelled, so each id gets a null placeholder, which
     * getEnsuredAdvertisementView replaces with a freshly loaded view on first use.
     */
    public AdvertisementHolder(Parcel parcel) {
        super();

        int adViewsSize = parcel.readInt();

        adViews = new SparseArray<PublisherAdView>(adViewsSize);
        for (int i = 0; i < adViewsSize; i++) {
            adViews.put(i, null);
        }

        readyIds = new ArrayList<Integer>(Arrays.asList(ParcelUtils.readIntegerArray(parcel)));

        consequentErrorCount = parcel.readInt();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Only the count is written; the placeholders rebuilt from it keep the ids 0 to count-1
        // valid.
        parcel.writeInt(adViews.size());

        ParcelUtils.writeIntegerArray(readyIds, parcel);

        parcel.writeInt(consequentErrorCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setListener(AdvertisementHolderListener listener) {
        this.listener = listener;
    }

    public void onPause() {
        for (int i = 0; i < adViews.size(); i++) {
            PublisherAdView adView = adViews.get(i);
            if (adView != null) {
                adView.pause();
            }
        }
    }

    public void onResume() {
        for (int i = 0; i < adViews.size(); i++) {
            PublisherAdView adView = adViews.get(i);
            if (adView != null) {
                adView.resume();
            }
        }
    }

    public void destroy() {
        for (int i = 0; i < adViews.size(); i++) {
            PublisherAdView adView = adViews.get(i);
            if (adView != null) {
                adView.setAdListener(null);
                adView.setAppEventListener(null);
                adView.destroy();
            }
        }
    }


    /**
     * Counts only views marked ready, not views still loading or failed.
     */
    public int getAdvertisementCount() {
        return readyIds.size();
    }

    private int getAdvertisementViewPosition(int position) {
        return readyIds.get(position);
    }

    /**
     * Creates and starts loading a view on first use of an id. A view made here gets no listener,
     * so its result never changes the error count or the ready list.
     */
    private PublisherAdView getEnsuredAdvertisementView(Context context, int adId) {
        PublisherAdView adView = adViews.get(adId);
        if (adView == null) {
            adView = createPublisherAdView(context);
            startAdLoading(adView, adId);
            adViews.put(adId, adView);
        }
        return adView;
    }

    public PublisherAdView getAdvertisementView(Context context, int position) {
        // Expects position below getAdvertisementCount; it is turned into an ad id through
        // readyIds.
        return getEnsuredAdvertisementView(context, getAdvertisementViewPosition(position));
    }

    public void loadAdvertisementViewIfNeeded(Context context, int position) {
        // Example: with 3 ready views, a request for position 3 starts loading id adViews.size();
        // position 2 does nothing.
        if (shouldLoadAdvertisementView(position) && canLoadAdvertisementView()) {
            loadNextAdvertisementView(context);
        }
    }

    private boolean shouldLoadAdvertisementView(int position) {
        return position >= getAdvertisementCount();
    }

    private boolean canLoadAdvertisementView() {
        return consequentErrorCount < MAX_CONSEQUENT_ERROR_COUNT && !isNextLoading;
    }


    /**
     * The first startCount views are counted ready at once, without waiting for their ads to load.
     */
    private void loadInitialAdvertisementViews(Context context, int startCount) {
        for (int i = 0; i < startCount; i++) {
            PublisherAdView adView = getEnsuredAdvertisementView(context, i);
            markAdViewReady(adView);
        }
    }

    private void loadNextAdvertisementView(Context context) {
        // Failed views stay in adViews, so each new attempt takes a fresh, higher id.
        int index = adViews.size();
        PublisherAdView adView = createPublisherAdView(context);
        createAdListener(adView);
        startAdLoading(adView, index);

        // Set after the load starts; the listener can clear it later through onAdViewLoadSuccess
        // or onAdViewLoadFail.
        isNextLoading = true;
        adViews.append(index, adView);
    }


    private PublisherAdView createPublisherAdView(Context context) {
        return helper.createPublisherAdView(context, AdSize.MEDIUM_RECTANGLE);
    }

    private void startAdLoading(PublisherAdView adView, int index) {
        // Ids are 0-based but the targeting position is 1-based, so id 0 is sent as "1".
        String posno = "" + (index + 1);

        helper.startAdLoading(adView, posno);
    }

    private void createAdListener(final PublisherAdView adView) {
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                onAdViewLoadSuccess(adView);
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                onAdViewLoadFail(adView, errorCode);
            }
        });

        adView.setAppEventListener(new AppEventListener() {
            @Override
            public void onAppEvent(String name, String value) {
                // Swipe support is stored on the view's tag and read back by isSwipeEnabled.
                if ("swipe_ad_enable".equals(name) && "true".equals(value)) {
                    onSwipeAdEnabledEvent(adView);
                }

                // An app event the helper treats as a failure is handled like a no-fill error,
                // which counts toward the failure limit.
                if (helper.isFailureEvent(name, value)) {
                    onAdViewLoadFail(adView, AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    private void onAdViewLoadFail(PublisherAdView adView, int errorCode) {
        isNextLoading = false;

        // Removing the listener stops later callbacks from this view from changing the counters
        // again.
        adView.setAdListener(null);

        // A network error clears the loading flag without counting a failure or retrying; the next
        // load waits for the list to ask again.
        if (errorCode != AdRequest.ERROR_CODE_NETWORK_ERROR) {
            consequentErrorCount++;

            // Asking for the position just past the ready count passes the position check, so the
            // retry starts while the limit allows.
            int idx = getAdvertisementCount();
            loadAdvertisementViewIfNeeded(adView.getContext(), idx);
        }
    }

    private void onAdViewLoadSuccess(PublisherAdView adView) {
        isNextLoading = false;
        // Any success resets the failure streak, so the limit applies only to failures in a row.
        consequentErrorCount = 0;

        getStatisticsDispatcher(adView.getContext()).bannerLoaded();

        markAdViewReady(adView);

        notifyAdViewLoaded(adView);
    }

    private void notifyAdViewLoaded(PublisherAdView adView) {
        if (listener != null) {
            listener.onAdViewLoaded(adView);
        }
    }

    public N360Statistics getStatisticsDispatcher(Context context) {
        return N360StatisticsDispatcher.getProxy(context);
    }

    private void markAdViewReady(PublisherAdView adView) {
        // The index from indexOfValue equals the id only while keys run 0 to n-1 without gaps,
        // which the id scheme above keeps.
        int position = adViews.indexOfValue(adView);
        if (!readyIds.contains(position)) {
            readyIds.add(position);
        }
    }

    private void onSwipeAdEnabledEvent(PublisherAdView adView) {
        adView.setTag(true);
    }

    public static boolean isSwipeEnabled(PublisherAdView adView) {
        // A view with no tag, or one never marked by a swipe event, reports false.
        Boolean enabled = (Boolean)adView.getTag();
        return enabled != null && enabled;
    }

}
