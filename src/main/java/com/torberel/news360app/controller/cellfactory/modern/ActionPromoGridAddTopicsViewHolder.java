/*
 * Adapts the add-topics promo card to the grid layout. The card background, title size and spacer
 * layout all depend on two inputs: the screen size class and whether the promo is shown full
 * screen. updateLayout runs the inherited layout work first and then picks the card background.
 * Title size, swipe visibility and spacers each branch on shouldShowActionPromoFullscreen. The
 * default card takes its spacer weights from integer resources, while the full-screen card mixes
 * equal weights with fixed dip heights.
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

public class ActionPromoGridAddTopicsViewHolder extends ActionPromoAddTopicsViewHolder {

    public ActionPromoGridAddTopicsViewHolder(final View view) {
        super(view);
    }

    @Override
    public void updateLayout() {
        // Runs before updateCardBackground, so the drawable chosen below is the last background
        // set during this call.
        super.updateLayout();
        updateCardBackground();
    }

    private void updateCardBackground() {
        final Context context = getContext();
        Drawable drawable;
        int screenLayoutSizeParam = UIUtils.getScreenLayoutSizeParam(context);
        // Screen size is tested before full-screen mode, so an XLARGE device in full-screen mode
        // still takes this first branch and gets the long background.
        if (screenLayoutSizeParam == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            drawable = ContextCompat.getDrawable(context, R.drawable.ap_addtopics_long_bg);
        } else if (shouldShowActionPromoFullscreen()) {
            drawable = getFullScreenDrawable(context);
        } else {
            drawable = ContextCompat.getDrawable(context, R.drawable.ap_addtopics_bg);
        }
        cardBackground.setImageDrawable(drawable);
    }

    @Override
    protected float getTitleFontSize() {
        float textSize;
        // The default size comes from a dimension resource, while full screen uses a fixed 20 dip.
        if (!shouldShowActionPromoFullscreen()) {
            textSize = getTitleFontSizeForDefault();
        } else {
            textSize = getTitleFontSizeForFS();
        }

        return textSize;
    }

    private float getTitleFontSizeForDefault() {
        // getDimensionPixelSize rounds to a whole pixel count, which is then widened to float.
        return getResources().getDimensionPixelSize(R.dimen.ap_add_topics_grid_title_size);
    }

    private float getTitleFontSizeForFS() {
        // Returned as the converted float without rounding, unlike the default path.
        return UIUtils.convertDipToPixels(20);
    }

    @Override
    protected boolean isSwipeVisible() {
        return shouldShowActionPromoFullscreen();
    }

    @Override
    protected void updateSpacers() {
        if (!shouldShowActionPromoFullscreen()) {
            updateSpacersForDefault();
        } else {
            updateSpacersForFS();
        }
    }

    private void updateSpacersForDefault() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleTopSpacer.getLayoutParams();
        // Every spacer on the default path reads its value from an integer resource, so grid
        // proportions can differ by resource qualifier.
        updateParamsWeight(params, getResources().getInteger(R.integer.ap_add_topics_grid_title_top_spacer_weight));

        params = (LinearLayout.LayoutParams) recyclerTopSpacer.getLayoutParams();
        updateParamsWeight(params, getResources().getInteger(R.integer.ap_add_topics_grid_recycler_top_spacer_weight));

        params = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
        updateParamsWeight(params, getResources().getInteger(R.integer.ap_add_topics_grid_recycler_weight));

        params = (LinearLayout.LayoutParams) findTopSpacer.getLayoutParams();
        updateParamsWeight(params, getResources().getInteger(R.integer.ap_add_topics_grid_find_more_top_spacer_weight));

        params = (LinearLayout.LayoutParams) findBottomSpacer.getLayoutParams();
        updateParamsWeight(params, getResources().getInteger(R.integer.ap_add_topics_grid_find_more_bottom_spacer_weight));
        // The margin is reset to 0 because the full-screen path puts 45 dip on these same params,
        // and it would remain if this holder had earlier run that path.
        updateMarginBottom(params, 0);
    }

    private void updateSpacersForFS() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleTopSpacer.getLayoutParams();
        // Full screen gives 50 to the top spacer and 50 to the bottom spacer, while the three
        // middle gaps get fixed heights.
        updateParamsWeight(params, 50);

        params = (LinearLayout.LayoutParams) recyclerTopSpacer.getLayoutParams();
        // The (int) cast truncates the converted float, so a value of 40.7 pixels becomes 40.
        updateParamsHeight(params, (int) UIUtils.convertDipToPixels(40));

        params = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
        updateParamsHeight(params, (int) UIUtils.convertDipToPixels(100));

        params = (LinearLayout.LayoutParams) findTopSpacer.getLayoutParams();
        updateParamsHeight(params, (int) UIUtils.convertDipToPixels(40));

        params = (LinearLayout.LayoutParams) findBottomSpacer.getLayoutParams();
        updateParamsWeight(params, 50);
        updateMarginBottom(params, (int) UIUtils.convertDipToPixels(45));
    }

    @Override
    protected boolean needDisableRounded() {
        return true;
    }
}
