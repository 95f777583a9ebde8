/*
 * List variant of the connect-accounts promo card. It takes title, description and button text
 * sizes from dimension resources and fixes spacer heights in dips. It centres the explore button
 * and title, keeps the first description visible and hides swipe-to-skip.
 */
package com.torberel.news360app.controller.cellfactory.modern;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.torberel.news360app.R;
import com.torberel.news360app.tools.UIUtils;

public class ActionPromoListConnectAccountsViewHolder extends ActionPromoConnectAccountsViewHolder {

    public ActionPromoListConnectAccountsViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected float getTitleFontSize() {
        // getDimension returns pixels as a float, with no rounding.
        return getResources().getDimension(R.dimen.ap_connect_accounts_list_title_size);
    }

    @Override
    protected float getDescriptionFontSize() {
        return getResources().getDimension(R.dimen.ap_connect_accounts_list_description_size);
    }

    @Override
    protected float getButtonFontSize() {
        return getResources().getDimension(R.dimen.ap_connect_accounts_button_text_size);
    }

    @Override
    protected void updateSpacers() {
        // Spacer heights, from top to bottom, are 30, 24, 32 and 20 dp, each truncated to whole
        // pixels.
        updateParamsHeight((LinearLayout.LayoutParams) topSpacer.getLayoutParams(), (int) UIUtils.convertDipToPixels(30));
        updateParamsHeight((LinearLayout.LayoutParams) buttonsTopSpacer.getLayoutParams(), (int) UIUtils.convertDipToPixels(24));
        updateParamsHeight((LinearLayout.LayoutParams) buttonsBottomSpacer.getLayoutParams(), (int) UIUtils.convertDipToPixels(32));
        updateParamsHeight((LinearLayout.LayoutParams) bottomSpacer.getLayoutParams(), (int) UIUtils.convertDipToPixels(20));
    }

    /**
     * A 16dp margin above the explore button, truncated to whole pixels.
     */
    @Override
    protected int exploreButtonTopMargin() {
        return (int) UIUtils.convertDipToPixels(16);
    }

    @Override
    protected int exploreButtonGravity() {
        // The explore button is centred horizontally only.
        return Gravity.CENTER_HORIZONTAL;
    }

    @Override
    protected int getTitleGravity() {
        // CENTER centres the title both horizontally and vertically.
        return Gravity.CENTER;
    }

    /**
     * The list card always keeps the first description visible.
     */
    @Override
    public boolean shouldHideDescription1() {
        return false;
    }

    @Override
    protected boolean isSwipeVisible() {
        // List cards never show swipe-to-skip.
        return false;
    }
}
