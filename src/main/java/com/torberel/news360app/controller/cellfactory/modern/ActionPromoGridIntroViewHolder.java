/*
 * Grid variant of the intro promo card. On smartphones, the constructor applies the full-screen
 * background helper to cardBackground. It also hides the title with GONE, which removes the title
 * from layout instead of leaving blank space. The subtitle font size and all four spacer weights
 * come from paired resources: the _fs resource in full-screen mode and the plain one otherwise.
 * The swipe hint follows the same full-screen flag.
 */
package com.torberel.news360app.controller.cellfactory.modern;

import android.view.View;
import android.widget.LinearLayout;

import com.torberel.news360app.R;

public class ActionPromoGridIntroViewHolder extends ActionPromoIntroViewHolder {

    public ActionPromoGridIntroViewHolder(View view) {
        super(view);

        if (isSmartphone()) {
            setFullScreenBgIfNeeded(cardBackground);
        }

        // Hidden in every mode and on every device class, since no branch here makes it visible
        // again.
        title.setVisibility(View.GONE);
    }

    @Override
    protected float getIntroSubtitleFontSize() {
        int fontResource = shouldShowActionPromoFullscreen() ? R.dimen.ap_intro_grid_subtitle_size_fs : R.dimen.ap_intro_grid_subtitle_size;
        return getResources().getDimension(fontResource);
    }

    @Override
    protected void updateSpacers() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) subtitleTopSpacer.getLayoutParams();
        // Each of the four spacers repeats the same full-screen test, so one mode's resources are
        // read for all four.
        int paramsValue = shouldShowActionPromoFullscreen() ? R.integer.ap_intro_grid_subtitle_top_spacer_weight_fs : R.integer.ap_intro_grid_subtitle_top_spacer_weight;
        updateParamsWeight(params, getResources().getInteger(paramsValue));

        params = (LinearLayout.LayoutParams) setupButtonTopSpacer.getLayoutParams();
        paramsValue = shouldShowActionPromoFullscreen() ? R.integer.ap_intro_grid_setup_button_top_spacer_weight_fs : R.integer.ap_intro_grid_setup_button_top_spacer_weight;
        updateParamsWeight(params, getResources().getInteger(paramsValue));

        params = (LinearLayout.LayoutParams) signInButtonTopSpacer.getLayoutParams();
        paramsValue = shouldShowActionPromoFullscreen() ? R.integer.ap_intro_grid_signin_button_top_spacer_weight_fs : R.integer.ap_intro_grid_signin_button_top_spacer_weight;
        updateParamsWeight(params, getResources().getInteger(paramsValue));

        params = (LinearLayout.LayoutParams) signInButtonBottomSpacer.getLayoutParams();
        paramsValue = shouldShowActionPromoFullscreen() ? R.integer.ap_intro_grid_signin_button_bottom_spacer_weight_fs : R.integer.ap_intro_grid_signin_button_bottom_spacer_weight;
        updateParamsWeight(params, getResources().getInteger(paramsValue));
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
