/*
 * Lays out an advertisement cell for a list: the title is kept horizontal and placed above the ad
 * container, which is centered, and the cell gets fixed top and bottom padding.
 */
package com.torberel.news360app.controller.cellfactory.headline;

import android.view.View;
import android.widget.RelativeLayout;

import com.torberel.news360app.tools.UIUtils;

public class ListAdvertisementViewHolder extends AdvertisementViewHolder {

    public ListAdvertisementViewHolder(View itemView){
        super(itemView);
    }

    @Override
    protected void initializeViewHolder(){
        disableVerticalTitle();
        initializeRules();
        initializePaddings();
    }

    private void disableVerticalTitle(){
        title.setVertical(false);
    }

    /**
     * The title's left edge is aligned with the ad container, and the container goes below the
     * title, centered horizontally; both rules change the existing layout params in place.
     */
    private void initializeRules(){
        RelativeLayout.LayoutParams headLayoutParams = (RelativeLayout.LayoutParams)title.getLayoutParams();
        headLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, adContainer.getId());

        RelativeLayout.LayoutParams adContainerParams = (RelativeLayout.LayoutParams)adContainer.getLayoutParams();
        adContainerParams.addRule(RelativeLayout.BELOW, title.getId());
        adContainerParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
    }

    /**
     * Top and bottom padding start as 6 and 18, go through UIUtils.convertDipToPixels and are
     * truncated to int; left and right padding are 0.
     */
    private void initializePaddings(){
        int paddingLeft = 0;
        int paddingTop = (int)UIUtils.convertDipToPixels(6);
        int paddingRight = 0;
        int paddingBottom = (int)UIUtils.convertDipToPixels(18);

        itemView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }
}
