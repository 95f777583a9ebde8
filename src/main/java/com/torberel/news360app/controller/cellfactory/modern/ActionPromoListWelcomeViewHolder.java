/*
 * List variant of the welcome promo card. Unlike the grid variant, it sizes spacers by fixed
 * height rather than weight. It takes its subtitle style from a resource, collapses the more-arrow
 * spacer, and always shows the title while hiding the more arrow and swipe-to-skip.
 */
package com.torberel.news360app.controller.cellfactory.modern;

import android.view.View;
import android.widget.LinearLayout;

import com.torberel.news360app.R;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.tools.font.FontsManager;

public class ActionPromoListWelcomeViewHolder extends ActionPromoWelcomeViewHolder {

    public ActionPromoListWelcomeViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected String getMoreString() {
        return getResources().getString(R.string.ap_welcome_more_list);
    }

    @Override
    protected float getTitleFontSize() {
        // getDimensionPixelSize rounds to whole pixels, unlike the grid variant's unrounded
        // getDimension.
        return getResources().getDimensionPixelSize(R.dimen.ap_welcome_list_title_size);
    }

    @Override
    protected FontsManager.FontStyle getSubTitleFontStyle() {
        // The integer resource is mapped to a font style through
        // FontsManager.FontStyle.fromTypeValue.
        return FontsManager.FontStyle.fromTypeValue(getResources().getInteger(R.integer.ap_welcome_list_subtitle_style));
    }

    @Override
    protected float getSubtitleFontSize() {
        return getResources().getDimensionPixelSize(R.dimen.ap_welcome_list_subtitle_size);
    }

    @Override
    protected float getBottomTextFontSize() {
        // The int cast truncates before widening back to float. For example, 16dp at density 1.33
        // is 21.28, which becomes 21.0.
        return (int) UIUtils.convertDipToPixels(16);
    }

    @Override
    protected void updateSpacers() {
        // Each spacer gets a fixed pixel height from a dimension resource, so the card's height
        // does not depend on its parent.
        updateParamsHeight((LinearLayout.LayoutParams) topSpacer.getLayoutParams(),
                getResources().getDimensionPixelOffset(R.dimen.ap_welcome_list_top_spacer_height));
        updateParamsHeight((LinearLayout.LayoutParams) topImageSpacer.getLayoutParams(),
                getResources().getDimensionPixelOffset(R.dimen.ap_welcome_list_image_top_spacer_height));
        updateParamsHeight((LinearLayout.LayoutParams) bottomImageSpacer.getLayoutParams(),
                getResources().getDimensionPixelOffset(R.dimen.ap_welcome_list_image_bottom_spacer_height));
        // A zero height removes the space above the more arrow, which this card never shows.
        updateParamsHeight((LinearLayout.LayoutParams) topMoreArrowSpacer.getLayoutParams(), 0);
        updateParamsHeight((LinearLayout.LayoutParams) buttonTopSpacer.getLayoutParams(),
                getResources().getDimensionPixelOffset(R.dimen.ap_welcome_list_button_top_spacer_height));
        updateParamsHeight((LinearLayout.LayoutParams) bottomSpacer.getLayoutParams(),
                getResources().getDimensionPixelOffset(R.dimen.ap_welcome_list_button_bottom_spacer_height));
    }

    @Override
    protected boolean isMoreArrowVisible() {
        // The more arrow is always hidden on list cards.
        return false;
    }

    @Override
    protected boolean isSwipeVisible() {
        // List cards never show swipe-to-skip.
        return false;
    }

    @Override
    protected boolean isTitleVisible() {
        // The title is always visible, unlike the grid variant, which hides it when its text size
        // is zero.
        return true;
    }
}
