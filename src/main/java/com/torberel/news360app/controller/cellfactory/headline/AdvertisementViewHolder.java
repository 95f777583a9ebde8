/*
 * View holder for an ad row that hosts a PublisherAdView inside an InterceptingFrameLayout, next
 * to a VerticalTextView title. The constructor finds both views, applies the default typeface and
 * then calls the subclass's initializeViewHolder. attachPublisherAdView moves an ad view from
 * wherever it sits into this holder's container, replacing any ad the holder already had.
 * detachPublisherAdView removes that ad and forgets it.
 */
package com.torberel.news360app.controller.cellfactory.headline;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.torberel.news360app.R;
import com.torberel.news360app.tools.font.FontsManager;
import com.torberel.news360app.ui.view.textview.VerticalTextView;
import com.torberel.news360app.ui.view.touch.InterceptingFrameLayout;

public abstract class AdvertisementViewHolder extends RecyclerView.ViewHolder {

    public VerticalTextView title;
    public InterceptingFrameLayout adContainer;

    public PublisherAdView adView;

    public AdvertisementViewHolder(View view) {
        super(view);

        title = (VerticalTextView) view.findViewById(R.id.title);
        adContainer = (InterceptingFrameLayout) view.findViewById(R.id.publisher_ad_container);

        // initializeViewHolder runs inside this constructor, before subclass fields are
        // initialized, so overrides may only use title and adContainer.
        initialize();
    }

    private void initialize() {
        applyTypeface();
        initializeViewHolder();
    }

    /**
     * Removes only the ad this holder remembers; does nothing when no ad is attached.
     */
    public void detachPublisherAdView() {
        if (adView != null) {
            adContainer.removeView(adView);
            adView = null;
        }
    }

    private void removeAdViewFromParentIfNeeded(PublisherAdView adView) {
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
    }

    /**
     * The ad must leave its old parent first, because a view can have only one parent and addView
     * would otherwise throw. After that, this holder drops its own previous ad.
     */
    public void attachPublisherAdView(PublisherAdView publisherAdView) {
        removeAdViewFromParentIfNeeded(publisherAdView);
        detachPublisherAdView();

        this.adView = publisherAdView;
        addPublisherView(publisherAdView);
    }

    protected abstract void initializeViewHolder();

    private void addPublisherView(PublisherAdView view) {
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adContainer.addView(view, frameLayoutParams);
    }

    private void applyTypeface() {
        FontsManager fontsManager = FontsManager.getInstance(getContext());
        title.setTypeface(fontsManager.getDefaultTypeface());

    }

    private Context getContext() {
        return itemView.getContext();
    }
}
