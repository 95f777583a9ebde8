/*
 * List variant of the saved promo card. It sets four spacer heights in dips and hides
 * swipe-to-skip.
 */
package com.torberel.news360app.controller.cellfactory.modern;

import android.view.View;
import android.widget.LinearLayout;

import com.torberel.news360app.tools.UIUtils;

public class ActionPromoListSavedViewHolder extends ActionPromoSavedViewHolder {

    public ActionPromoListSavedViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void updateSpacers() {
        // Heights from top to bottom are 32, 24, 24 and 32 dp, each truncated to whole pixels.
        updateParamsHeight((LinearLayout.LayoutParams) topSpacer.getLayoutParams(), (int) UIUtils.convertDipToPixels(32));
        updateParamsHeight((LinearLayout.LayoutParams) imageTextSpacer.getLayoutParams(), (int) UIUtils.convertDipToPixels(24));
        updateParamsHeight((LinearLayout.LayoutParams) textButtonSpacer.getLayoutParams(), (int) UIUtils.convertDipToPixels(24));
        updateParamsHeight((LinearLayout.LayoutParams) bottomSpacer.getLayoutParams(), (int) UIUtils.convertDipToPixels(32));
    }

    @Override
    protected boolean isSwipeVisible() {
        // List cards never show swipe-to-skip.
        return false;
    }
}
