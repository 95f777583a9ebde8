/*
 * Grid variant of the saved promo card. The constructor fixes the text view at three lines. The
 * spacers follow full-screen mode. In full screen, the top and bottom spacers get 50 each, the
 * gaps around the text get fixed 32 dip heights, and the bottom spacer gets a 45 dip margin. The
 * default layout reads four weights from integer resources and clears that margin.
 */
package com.torberel.news360app.controller.cellfactory.modern;

import android.view.View;
import android.widget.LinearLayout;

import com.torberel.news360app.R;
import com.torberel.news360app.tools.UIUtils;

public class ActionPromoGridSavedViewHolder extends ActionPromoSavedViewHolder {

    public ActionPromoGridSavedViewHolder(View view) {
        super(view);

        // setLines sets both the minimum and maximum line count to three, so the text view keeps a
        // three-line height even for shorter text.
        textView.setLines(3);
    }

    @Override
    protected void updateSpacers() {
        if (shouldShowActionPromoFullscreen()) {
            updateSpacersForFS();
        } else {
            updateSpacersDefault();
        }
    }

    private void updateSpacersForFS() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topSpacer.getLayoutParams();
        updateParamsWeight(params, 50);

        params = (LinearLayout.LayoutParams) imageTextSpacer.getLayoutParams();
        // The (int) cast truncates the converted pixel value, so 32.9 becomes 32.
        updateParamsHeight(params, (int) UIUtils.convertDipToPixels(32));

        params = (LinearLayout.LayoutParams) textButtonSpacer.getLayoutParams();
        updateParamsHeight(params, (int) UIUtils.convertDipToPixels(32));

        params = (LinearLayout.LayoutParams) bottomSpacer.getLayoutParams();
        updateParamsWeight(params, 50);
        updateMarginBottom(params, (int) UIUtils.convertDipToPixels(45));
    }

    private void updateSpacersDefault() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topSpacer.getLayoutParams();
        updateParamsWeight(params, getResources().getInteger(R.integer.ap_saved_grid_top_spacer_weight));

        params = (LinearLayout.LayoutParams) imageTextSpacer.getLayoutParams();
        updateParamsWeight(params, getResources().getInteger(R.integer.ap_saved_grid_image_text_spacer_weight));

        params = (LinearLayout.LayoutParams) textButtonSpacer.getLayoutParams();
        updateParamsWeight(params, getResources().getInteger(R.integer.ap_saved_grid_text_button_spacer_weight));

        params = (LinearLayout.LayoutParams) bottomSpacer.getLayoutParams();
        updateParamsWeight(params, getResources().getInteger(R.integer.ap_saved_grid_bottom_spacer_weight));
        // Clearing the margin undoes the 45 dip margin that the full-screen path sets on these
        // same params.
        updateMarginBottom(params, 0);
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
