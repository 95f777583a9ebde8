/*
 * Builds the grid variant of the welcome action-promo card. Its layout values depend on whether
 * shouldShowActionPromoFullscreen() is true. On smartphones the constructor may swap the card
 * background for the fullscreen drawable. The overridden hooks supply the "more" text, font sizes,
 * visibility flags and LinearLayout spacer weights, each picking a separate `_fs` resource in
 * fullscreen mode.
 */
package com.torberel.news360app.controller.cellfactory.modern;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;

import com.torberel.news360app.R;

public class ActionPromoGridWelcomeViewHolder extends ActionPromoWelcomeViewHolder {

    public ActionPromoGridWelcomeViewHolder(View itemView) {
        super(itemView);
        // The background is only swapped here, once, at construction. Tablets, and later changes
        // to the fullscreen state, keep whatever background the layout or superclass already set.
        if (isSmartphone()) {
            setFullscreenBgIfNeeded(); //fullscreen
        }
    }

    private void setFullscreenBgIfNeeded() {
        if (shouldShowActionPromoFullscreen()) {
            // This line is reached only when fullscreen is true, so backgroundRes() resolves to
            // ap_welcome_bg_fs unless the fullscreen state changes between the two calls.
            Drawable drawable = ContextCompat.getDrawable(getContext(), backgroundRes()); //fullscreen
            cardBackground.setImageDrawable(drawable);
        }
    }

    @Override
    protected String getMoreString() {
        // The grid uses ap_welcome_more, while the list variant uses ap_welcome_more_list.
        return getResources().getString(R.string.ap_welcome_more);
    }

    @Override
    protected float getTitleFontSize() {
        // getDimension returns the size already converted to pixels, as an unrounded float.
        return getResources().getDimension(R.dimen.ap_welcome_grid_title_size);
    }

    @Override
    protected float getSubtitleFontSize() {
        //fullscreen subtitle size
        int dimenSize = shouldShowActionPromoFullscreen() ? R.dimen.ap_welcome_grid_subtitle_size_fs : R.dimen.ap_welcome_grid_subtitle_size;
        // The fullscreen subtitle reads the `_fs` dimension, so it can be sized separately from
        // the regular grid card.
        return getResources().getDimension(dimenSize);
    }

    @Override
    protected float getBottomTextFontSize() {
        return getResources().getDimension(R.dimen.ap_welcome_grid_bottom_text_size);
    }

    @Override
    protected boolean isSwipeVisible() {
        return shouldShowActionPromoFullscreen(); //show SwipeToSkip only in fullscreen
    }

    @Override
    protected boolean isTitleVisible() {
        return title.getTextSize() != 0; //title counts as hidden when its text size is zero
    }

    @Override
    protected boolean isMoreArrowVisible() {
        return isSmartphone(); //don't show more arrow on tablet
    }

    /**
     * Grid spacers are sized by LinearLayout weight rather than fixed height, so they share
     * whatever vertical space the card has. For example, weights 1 and 3 on two spacers split the
     * leftover space in a 1:3 ratio. Each weight comes from an integer resource, with an `_fs`
     * variant chosen in fullscreen mode.
     */
    @Override
    protected void updateSpacers() {
        //fullscreen
        updateParamsWeight((LinearLayout.LayoutParams) topSpacer.getLayoutParams(),
                getResources().getInteger(shouldShowActionPromoFullscreen() ? R.integer.ap_welcome_grid_top_spacer_weight_fs : R.integer.ap_welcome_grid_top_spacer_weight));
        //fullscreen
        updateParamsWeight((LinearLayout.LayoutParams) topImageSpacer.getLayoutParams(),
                getResources().getInteger(shouldShowActionPromoFullscreen() ? R.integer.ap_welcome_grid_top_image_spacer_weight_fs : R.integer.ap_welcome_grid_top_image_spacer_weight));
        //fullscreen
        updateParamsWeight((LinearLayout.LayoutParams) bottomImageSpacer.getLayoutParams(),
                getResources().getInteger(shouldShowActionPromoFullscreen() ? R.integer.ap_welcome_grid_bottom_image_spacer_weight_fs : R.integer.ap_welcome_grid_bottom_image_spacer_weight));
        //fullscreen
        updateParamsWeight((LinearLayout.LayoutParams) topMoreArrowSpacer.getLayoutParams(),
                getResources().getInteger(shouldShowActionPromoFullscreen() ? R.integer.ap_welcome_grid_top_more_arrow_spacer_weight_fs : R.integer.ap_welcome_grid_top_more_arrow_spacer_weight));
        // A weight of 0 gives the button's top spacer no share of the leftover space in either
        // mode.
        updateParamsWeight((LinearLayout.LayoutParams) buttonTopSpacer.getLayoutParams(), 0);
        //fullscreen
        updateParamsWeight((LinearLayout.LayoutParams) bottomSpacer.getLayoutParams(),
                getResources().getInteger(shouldShowActionPromoFullscreen() ? R.integer.ap_welcome_grid_bottom_spacer_weight_fs : R.integer.ap_welcome_grid_bottom_spacer_weight));
    }

    @Override
    protected boolean needDisableRounded() {
        // The grid card always asks for rounding to be disabled, whatever the device or mode.
        return true;
    }

    //fullscreen
    private int backgroundRes() {
        // Returns the background drawable id, choosing the fullscreen variant when the card is
        // shown fullscreen.
        return shouldShowActionPromoFullscreen() ? R.drawable.ap_welcome_bg_fs : R.drawable.ap_welcome_bg;
    }
}
