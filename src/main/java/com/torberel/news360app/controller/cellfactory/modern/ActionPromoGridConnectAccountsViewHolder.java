/*
 * Configures the connect-accounts promo card for the grid layout. On smartphones, the constructor
 * passes cardBackground to setFullScreenBgIfNeeded. Font sizes come from fixed dimension
 * resources. Spacers use resource weights for the default card, and resource heights for the
 * button gaps in full screen. Description visibility and the explore button's gravity are linked:
 * the first description is hidden on a smartphone outside full screen, and the gravity follows
 * that decision.
 */
package com.torberel.news360app.controller.cellfactory.modern;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.torberel.news360app.R;

public class ActionPromoGridConnectAccountsViewHolder extends ActionPromoConnectAccountsViewHolder {

    public ActionPromoGridConnectAccountsViewHolder(final View view) {
        super(view);

        if (isSmartphone()) {
            setFullScreenBgIfNeeded(cardBackground);
        }
    }

    @Override
    protected float getTitleFontSize() {
        // getDimension returns the resource's pixel size as an unrounded float. The description
        // and button sizes below are read the same way.
        return getResources().getDimension(R.dimen.ap_connect_accounts_title_size);
    }

    @Override
    protected float getDescriptionFontSize() {
        return getResources().getDimension(R.dimen.ap_connect_accounts_description_size);
    }

    @Override
    protected float getButtonFontSize() {
        return getResources().getDimension(R.dimen.ap_connect_accounts_button_text_size);
    }

    @Override
    protected void updateSpacers() {
        if (shouldShowActionPromoFullscreen()) {
            updateSpacersForFS();
        } else {
            updateSpacersDefault();
        }
    }

    private void updateSpacersDefault() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topSpacer.getLayoutParams();
        updateParamsWeight(params, getResources().getInteger(R.integer.ap_connect_accounts_top_spacer_weight));

        params = (LinearLayout.LayoutParams) buttonsTopSpacer.getLayoutParams();
        updateParamsWeight(params, getResources().getInteger(R.integer.ap_connect_accounts_top_buttons_spacer_weight));

        params = (LinearLayout.LayoutParams) buttonsBottomSpacer.getLayoutParams();
        updateParamsWeight(params, getResources().getInteger(R.integer.ap_connect_accounts_bottom_buttons_spacer_weight));

        params = (LinearLayout.LayoutParams) bottomSpacer.getLayoutParams();
        updateParamsWeight(params, getResources().getInteger(R.integer.ap_connect_accounts_bottom_spacer_weight));
    }

    private void updateSpacersForFS() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topSpacer.getLayoutParams();
        updateParamsWeight(params, getResources().getInteger(R.integer.ap_connect_accounts_top_spacer_weight_fs));

        params = (LinearLayout.LayoutParams) buttonsTopSpacer.getLayoutParams();
        // In full screen the two gaps around the buttons take fixed pixel heights, rounded by
        // getDimensionPixelSize, while the top and bottom spacers still get weights from _fs
        // resources.
        updateParamsHeight(params, getResources().getDimensionPixelSize(R.dimen.ap_connect_accounts_top_buttons_spacer_height_fs));

        params = (LinearLayout.LayoutParams) buttonsBottomSpacer.getLayoutParams();
        updateParamsHeight(params, getResources().getDimensionPixelSize(R.dimen.ap_connect_accounts_bottom_buttons_spacer_height_fs));

        params = (LinearLayout.LayoutParams) bottomSpacer.getLayoutParams();
        updateParamsWeight(params, getResources().getInteger(R.integer.ap_connect_accounts_bottom_spacer_weight_fs));
    }

    @Override
    protected boolean isSwipeVisible() {
        return shouldShowActionPromoFullscreen();
    }

    @Override
    public boolean shouldHideDescription1() {
        // isSwipeVisible returns the full-screen flag, so this is true only on a smartphone
        // outside full screen. For example, a smartphone in full screen gives false, and a
        // non-smartphone gives false in either mode.
        return isSmartphone() && !isSwipeVisible();
    }

    @Override
    protected int exploreButtonGravity() {
        // CENTER_HORIZONTAL when the description is hidden. Otherwise the gravity is CENTER, which
        // also centres vertically.
        return shouldHideDescription1() ? Gravity.CENTER_HORIZONTAL : Gravity.CENTER;
    }

    @Override
    protected int exploreButtonTopMargin() {
        return 0;
    }

    @Override
    protected int getTitleGravity() {
        return Gravity.CENTER_HORIZONTAL;
    }

    @Override
    protected boolean needDisableRounded() {
        return true;
    }
}
