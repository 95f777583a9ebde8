/*
 * Adapts the create-account promo card to the grid layout. On smartphones, the constructor applies
 * setFullScreenBgIfNeeded to cardBackground. The title size and spacer layout switch on
 * full-screen mode. The default card reads every spacer weight from integer resources. Full screen
 * uses equal weights of 50 at top and bottom, with fixed 56 dip gaps between them. The privacy
 * element is visible only in the large screen size class.
 */
package com.torberel.news360app.controller.cellfactory.modern;

import android.content.res.Configuration;
import android.view.View;
import android.widget.LinearLayout;

import com.torberel.news360app.R;
import com.torberel.news360app.tools.UIUtils;

public class ActionPromoGridCreateAccountViewHolder extends ActionPromoCreateAccountViewHolder {

    public ActionPromoGridCreateAccountViewHolder(final View view) {
        super(view);

        if (isSmartphone()) {
            setFullScreenBgIfNeeded(cardBackground);
        }
    }

    @Override
    protected float getTitleFontSize() {
        // Full screen selects the _fs dimension. The text size below is the same in both modes.
        int fontResource = shouldShowActionPromoFullscreen() ? R.dimen.ap_create_account_grid_title_size_fs : R.dimen.ap_create_account_grid_title_size;
        return getResources().getDimension(fontResource);
    }

    @Override
    protected float getTextFontSize() {
        return getResources().getDimension(R.dimen.ap_create_account_grid_text_size);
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
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topSpacer.getLayoutParams();
        updateParamsWeight(params, getResources().getInteger(R.integer.ap_create_account_top_spacer_weight));

        params = (LinearLayout.LayoutParams) titleButtonsSpacer.getLayoutParams();
        updateParamsWeight(params, getResources().getInteger(R.integer.ap_create_account_title_buttons_spacer_weight));

        params = (LinearLayout.LayoutParams) buttonsMailSpacer.getLayoutParams();
        updateParamsWeight(params, getResources().getInteger(R.integer.ap_create_account_buttons_mail_spacer_weight));

        params = (LinearLayout.LayoutParams) mailPrivacySpacer.getLayoutParams();
        updateParamsWeight(params, getResources().getInteger(R.integer.ap_create_account_mail_privacy_spacer_weight));

        params = (LinearLayout.LayoutParams) bottomSpacer.getLayoutParams();
        updateParamsWeight(params, getResources().getInteger(R.integer.ap_create_account_bottom_spacer_weight));
        // Reset to 0 so that the 45 dip margin, which the full-screen path sets on these same
        // params, does not carry over into the default layout.
        updateMarginBottom(params, 0);
    }

    private void updateSpacersForFS() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topSpacer.getLayoutParams();
        updateParamsWeight(params, 50);

        params = (LinearLayout.LayoutParams) titleButtonsSpacer.getLayoutParams();
        // 56 dip is converted to pixels, and the cast truncates it to whole pixels, so 56.9
        // becomes 56.
        updateParamsHeight(params, (int) UIUtils.convertDipToPixels(56));

        params = (LinearLayout.LayoutParams) buttonsMailSpacer.getLayoutParams();
        updateParamsHeight(params, (int) UIUtils.convertDipToPixels(56));

        params = (LinearLayout.LayoutParams) mailPrivacySpacer.getLayoutParams();
        // In full screen the mail-to-privacy gap gets weight 0 instead of its resource value from
        // the default path.
        updateParamsWeight(params, 0);

        params = (LinearLayout.LayoutParams) bottomSpacer.getLayoutParams();
        updateParamsWeight(params, 50);
        updateMarginBottom(params, (int) UIUtils.convertDipToPixels(45));
    }

    @Override
    protected boolean isSwipeVisible() {
        return shouldShowActionPromoFullscreen();
    }

    @Override
    protected boolean isPrivacyVisible() {
        // This is an equality test, so XLARGE, normal and small screens all return false. Only
        // SCREENLAYOUT_SIZE_LARGE shows the privacy element.
        return UIUtils.getScreenLayoutSizeParam(getContext()) == Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @Override
    protected boolean needDisableRounded() {
        return true;
    }
}
