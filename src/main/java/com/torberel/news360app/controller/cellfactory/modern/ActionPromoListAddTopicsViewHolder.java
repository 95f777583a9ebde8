/*
 * List variant of the add-topics promo card. It uses an 18dp title, fixed dip spacer heights and
 * never shows swipe-to-skip.
 */
package com.torberel.news360app.controller.cellfactory.modern;

import android.view.View;
import android.widget.LinearLayout;

import com.torberel.news360app.tools.UIUtils;

public class ActionPromoListAddTopicsViewHolder extends ActionPromoAddTopicsViewHolder {

    public ActionPromoListAddTopicsViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected float getTitleFontSize() {
        // The 18dp value is converted to pixels using the current display density.
        return UIUtils.convertDipToPixels(18);
    }

    @Override
    protected void updateSpacers() {
        // Each height is converted to pixels and cast to int, which drops any fractional pixel.
        // The heights are 32, 13, 21 and 32 dp from top to bottom.
        updateParamsHeight((LinearLayout.LayoutParams) titleTopSpacer.getLayoutParams(), (int) UIUtils.convertDipToPixels(32));
        updateParamsHeight((LinearLayout.LayoutParams) recyclerTopSpacer.getLayoutParams(), (int) UIUtils.convertDipToPixels(13));
        updateParamsHeight((LinearLayout.LayoutParams) findTopSpacer.getLayoutParams(), (int) UIUtils.convertDipToPixels(21));
        updateParamsHeight((LinearLayout.LayoutParams) findBottomSpacer.getLayoutParams(), (int) UIUtils.convertDipToPixels(32));
    }

    @Override
    protected boolean isSwipeVisible() {
        // List cards never show swipe-to-skip.
        return false;
    }
}
