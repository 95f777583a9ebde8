/*
 * Adapts the tutorial promo card to the grid layout. On smartphones, the constructor clears the
 * root view's background and padding. updateLayout runs the inherited update and then sets the
 * card background by screen class and full-screen mode, testing extra-large screens first. Title
 * size, subtitle size, bottom margin and the four spacer weights each choose between a full-screen
 * resource and a default one. The subtitle text also depends on whether the device is a
 * smartphone.
 */
package com.torberel.news360app.controller.cellfactory.modern;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;

import com.torberel.news360app.R;
import com.torberel.news360app.tools.UIUtils;

public class ActionPromoGridTutorialViewHolder extends ActionPromoTutorialViewHolder {

    public ActionPromoGridTutorialViewHolder(View view) {
        super(view);

        updateSmartphoneBackground();
    }

    private void updateSmartphoneBackground() {
        if (isSmartphone()) {
            // Clears the root view's background and all four paddings, so on smartphones the card
            // content is not inset from the view's edges.
            view.setBackgroundDrawable(null);
            view.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    public void updateLayout() {
        super.updateLayout();
        updateCardBackground();
    }

    private void updateCardBackground() {
        final Context context = getContext();
        Drawable drawable;
        int screenLayoutSizeParam = UIUtils.getScreenLayoutSizeParam(context);
        // XLARGE is tested before full-screen mode. A full-screen XLARGE device therefore still
        // gets ap_long_bg, and only smaller screens can reach the full-screen drawable.
        if (screenLayoutSizeParam == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            drawable = ContextCompat.getDrawable(context, R.drawable.ap_long_bg);
        } else if (shouldShowActionPromoFullscreen()) {
            drawable = getFullScreenDrawable(context);
        } else {
            drawable = ContextCompat.getDrawable(context, R.drawable.ap_bg);
        }
        cardBackground.setImageDrawable(drawable);
    }

    @Override
    protected float getTitleFontSize() {
        // getDimension returns an unrounded float. The full-screen size comes from a grid _fs
        // resource, and the default from the shared tutorial resource.
        return getResources().getDimension(shouldShowActionPromoFullscreen() ? R.dimen.ap_tutorial_grid_title_size_fs : R.dimen.ap_tutorial_title_size);
    }

    @Override
    protected float getSubtitleFontSize() {
        return getResources().getDimension(shouldShowActionPromoFullscreen() ? R.dimen.ap_tutorial_grid_subtitle_size_fs : R.dimen.ap_tutorial_subtitle_size);
    }

    @Override
    protected String getSubtitleString() {
        int subtitleTextResId;
        // There are three outcomes: a smartphone in full screen, a smartphone otherwise, and any
        // non-smartphone. A non-smartphone gets the large text whatever the full-screen state.
        if (isSmartphone()) {
            if (shouldShowActionPromoFullscreen()) {
                subtitleTextResId = R.string.ap_tutorial_subtitle_full_screen;
            } else {
                subtitleTextResId = R.string.ap_tutorial_subtitle;
            }
        } else {
            subtitleTextResId = R.string.ap_tutorial_subtitle_large;
        }
        return getResources().getString(subtitleTextResId);
    }

    @Override
    protected int getMoreBottomMargin() {
        int paramId = shouldShowActionPromoFullscreen() ? R.dimen.ap_tutorial_grid_more_text_bottom_fs : R.dimen.ap_tutorial_more_text_bottom;
        // getDimensionPixelOffset truncates the dimension to an int, while getDimensionPixelSize
        // would round it.
        return getResources().getDimensionPixelOffset(paramId);
    }

    @Override
    protected void updateSpacers() {
        // All four spacers are weight-based in both modes, and only the resource set changes. The
        // full-screen check is repeated for each spacer.
        int weightId = shouldShowActionPromoFullscreen() ? R.integer.ap_tutorial_grid_title_top_spacer_weight_fs : R.integer.ap_tutorial_grid_title_top_spacer_weight;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topSpacer.getLayoutParams();
        updateParamsWeight(params, getResources().getInteger(weightId));

        weightId = shouldShowActionPromoFullscreen() ? R.integer.ap_tutorial_grid_title_subtitle_spacer_weight_fs : R.integer.ap_tutorial_grid_title_subtitle_spacer_weight;
        params = (LinearLayout.LayoutParams) titleSubtitleSpacer.getLayoutParams();
        updateParamsWeight(params, getResources().getInteger(weightId));

        weightId = shouldShowActionPromoFullscreen() ? R.integer.ap_tutorial_grid_subtitle_cards_spacer_weight_fs : R.integer.ap_tutorial_grid_subtitle_cards_spacer_weight;
        params = (LinearLayout.LayoutParams) subtitleCardsSpacer.getLayoutParams();
        updateParamsWeight(params, getResources().getInteger(weightId));

        weightId = shouldShowActionPromoFullscreen() ? R.integer.ap_tutorial_grid_bottom_spacer_weight_fs : R.integer.ap_tutorial_grid_bottom_spacer_weight;
        params = (LinearLayout.LayoutParams) bottomSpacer.getLayoutParams();
        updateParamsWeight(params, getResources().getInteger(weightId));
    }
}
