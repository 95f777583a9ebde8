/*
 * List variant of the edition promo card. It uses a fixed 108dp image size and symmetric spacer
 * heights, and hides swipe-to-skip.
 */
package com.torberel.news360app.controller.cellfactory.modern;

import android.view.View;
import android.widget.LinearLayout;

import com.torberel.news360app.tools.UIUtils;

public class ActionPromoListEditionViewHolder extends ActionPromoEditionViewHolder {

    public ActionPromoListEditionViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected int getImageSize() {
        // At density 2.0 this gives 216 px; the int cast drops any fractional pixel.
        return (int) UIUtils.convertDipToPixels(108);
    }

    @Override
    protected void updateSpacers() {
        // Spacing is symmetric around the image: 30dp outer spacers and 25dp spacers above and
        // below the image.
        updateParamsHeight((LinearLayout.LayoutParams) topSpacer.getLayoutParams(), (int) UIUtils.convertDipToPixels(30));
        updateParamsHeight((LinearLayout.LayoutParams) imageTopSpacer.getLayoutParams(), (int) UIUtils.convertDipToPixels(25));
        updateParamsHeight((LinearLayout.LayoutParams) imageBottomSpacer.getLayoutParams(), (int) UIUtils.convertDipToPixels(25));
        updateParamsHeight((LinearLayout.LayoutParams) bottomSpacer.getLayoutParams(), (int) UIUtils.convertDipToPixels(30));
    }

    @Override
    protected boolean isSwipeVisible() {
        return false;
    }
}
