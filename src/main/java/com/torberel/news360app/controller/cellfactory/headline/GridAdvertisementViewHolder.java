/*
 * Grid variant of the ad holder: it aligns the title to the top of the ad container and places it
 * to the container's left, then centers the container in its parent. Both views must have
 * RelativeLayout params for the casts to succeed, and the container needs an id for the rules to
 * resolve.
 */
package com.torberel.news360app.controller.cellfactory.headline;

import android.view.View;
import android.widget.RelativeLayout;

public class GridAdvertisementViewHolder extends AdvertisementViewHolder {

    public GridAdvertisementViewHolder(View view) {
        super(view);
    }

    @Override
    protected void initializeViewHolder() {
        initializeRules();
    }

    private void initializeRules() {
        RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams) title.getLayoutParams();
        titleLayoutParams.addRule(RelativeLayout.ALIGN_TOP, adContainer.getId());
        titleLayoutParams.addRule(RelativeLayout.LEFT_OF, adContainer.getId());

        RelativeLayout.LayoutParams publisherContainerLayoutParams = (RelativeLayout.LayoutParams) adContainer.getLayoutParams();
        publisherContainerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
    }
}
