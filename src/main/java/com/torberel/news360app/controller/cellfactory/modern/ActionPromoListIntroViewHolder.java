/*
 * List variant of the intro promo card. It takes the subtitle size from the grid dimension, adds a
 * list-specific title top margin after the base layout pass, and sizes the four spacers by fixed
 * height. Swipe-to-skip is never shown.
 */
package com.torberel.news360app.controller.cellfactory.modern;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.torberel.news360app.R;
import com.torberel.news360app.tools.UIUtils;

public class ActionPromoListIntroViewHolder extends ActionPromoIntroViewHolder {

    public ActionPromoListIntroViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected float getIntroSubtitleFontSize() {
        // The list card reuses the grid subtitle dimension rather than a list-specific one.
        return getResources().getDimension(R.dimen.ap_intro_grid_subtitle_size);
    }

    @Override
    public void updateLayout() {
        // The base pass runs first, and the title margin is applied after it.
        super.updateLayout();
        updateTitleTopMargin();
    }

    private void updateTitleTopMargin() {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) title.getLayoutParams();
        // The margin is written straight into the title's existing layout params object, rounded
        // to whole pixels.
        params.topMargin = getResources().getDimensionPixelOffset(R.dimen.ap_intro_list_title_top_margin);
    }

    @Override
    protected void updateSpacers() {
        Resources resources = getResources();
        // Two heights come from dimension resources and two are fixed at 24dp and 16dp.
        updateParamsHeight((LinearLayout.LayoutParams) subtitleTopSpacer.getLayoutParams(),
                resources.getDimensionPixelOffset(R.dimen.ap_intro_list_subtitle_top_spacer_height));
        updateParamsHeight((LinearLayout.LayoutParams) setupButtonTopSpacer.getLayoutParams(), (int) UIUtils.convertDipToPixels(24));
        updateParamsHeight((LinearLayout.LayoutParams) signInButtonTopSpacer.getLayoutParams(), (int) UIUtils.convertDipToPixels(16));
        updateParamsHeight((LinearLayout.LayoutParams) signInButtonBottomSpacer.getLayoutParams(),
                resources.getDimensionPixelOffset(R.dimen.ap_intro_list_signin_button_bottom_spacer_height));
    }

    @Override
    protected boolean isSwipeVisible() {
        // List cards never show swipe-to-skip.
        return false;
    }
}
