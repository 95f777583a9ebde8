/*
 * List variant of the create-account promo card. It reads title and text sizes from dimension
 * resources, sets five fixed dip spacer heights, shows the privacy text and hides swipe-to-skip.
 */
package com.torberel.news360app.controller.cellfactory.modern;

import android.view.View;
import android.widget.LinearLayout;

import com.torberel.news360app.R;
import com.torberel.news360app.tools.UIUtils;

public class ActionPromoListCreateAccountViewHolder extends ActionPromoCreateAccountViewHolder {

    public ActionPromoListCreateAccountViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected float getTitleFontSize() {
        // Both font sizes come back in pixels as unrounded floats.
        return getResources().getDimension(R.dimen.ap_create_account_list_title_size);
    }

    @Override
    protected float getTextFontSize() {
        return getResources().getDimension(R.dimen.ap_create_account_list_text_size);
    }

    @Override
    protected void updateSpacers() {
        // The heights from top to bottom are 32, 28, 24, 24 and 24 dp. Each is cast to int, so
        // 28dp at density 1.33 gives 37.24, which becomes 37 px.
        updateParamsHeight((LinearLayout.LayoutParams) topSpacer.getLayoutParams(), (int) UIUtils.convertDipToPixels(32));
        updateParamsHeight((LinearLayout.LayoutParams) titleButtonsSpacer.getLayoutParams(), (int) UIUtils.convertDipToPixels(28));
        updateParamsHeight((LinearLayout.LayoutParams) buttonsMailSpacer.getLayoutParams(), (int) UIUtils.convertDipToPixels(24));
        updateParamsHeight((LinearLayout.LayoutParams) mailPrivacySpacer.getLayoutParams(), (int) UIUtils.convertDipToPixels(24));
        updateParamsHeight((LinearLayout.LayoutParams) bottomSpacer.getLayoutParams(), (int) UIUtils.convertDipToPixels(24));
    }

    @Override
    protected boolean isPrivacyVisible() {
        // The privacy text is always shown on the list card.
        return true;
    }

    @Override
    protected boolean isSwipeVisible() {
        return false;
    }
}
