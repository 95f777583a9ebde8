/*
 * Grid variant of the editions promo card. It uses a grid-specific image size, sets fixed spacer
 * weights, shows the swipe hint only in full-screen mode and returns true from needDisableRounded.
 */
package com.torberel.news360app.controller.cellfactory.modern;

import android.view.View;
import android.widget.LinearLayout;

import com.torberel.news360app.R;

public class ActionPromoGridEditionViewHolder extends ActionPromoEditionViewHolder {

    public ActionPromoGridEditionViewHolder(final View view) {
        super(view);
    }

    @Override
    protected int getImageSize() {
        return getResources().getDimensionPixelSize(R.dimen.ap_editions_grid_image_size);
    }

    @Override
    protected void updateSpacers() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topSpacer.getLayoutParams();
        // The weights 28, 20, 24 and 28 add up to 100, with equal values at top and bottom. They
        // are the same in both modes.
        updateParamsWeight(params, 28);

        params = (LinearLayout.LayoutParams) imageTopSpacer.getLayoutParams();
        updateParamsWeight(params, 20);

        params = (LinearLayout.LayoutParams) imageBottomSpacer.getLayoutParams();
        updateParamsWeight(params, 24);

        params = (LinearLayout.LayoutParams) bottomSpacer.getLayoutParams();
        updateParamsWeight(params, 28);
    }

    @Override
    protected boolean isSwipeVisible() {
        return shouldShowActionPromoFullscreen();
    }

    @Override
    protected boolean needDisableRounded() {
        return true;
    }
}
