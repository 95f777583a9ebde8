/*
 * Wraps a sticky banner area: the root view and its sticky_banner_parent child. addStickyBanner
 * places one banner at a time in the child, centered, replacing whatever was there.
 */
package com.torberel.news360app.controller.headline;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.torberel.news360app.R;

public class StickyBannerViewHolder {

    public ViewGroup container;
    public ViewGroup parent;

    public StickyBannerViewHolder(View view) {
        this.container = (ViewGroup) view;
        this.parent = (ViewGroup) view.findViewById(R.id.sticky_banner_parent);
    }

    public void addStickyBanner(PublisherAdView stickyBanner) {
        parent.removeAllViews();

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;

        // An Android view can have only one parent, so the banner is first removed from any
        // earlier one.
        if (stickyBanner.getParent() instanceof ViewGroup) {
            ((ViewGroup)stickyBanner.getParent()).removeView(stickyBanner);
        }

        parent.addView(stickyBanner, lp);
    }
}
