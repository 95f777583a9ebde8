/*
 * List variant of the competition promo card. It sizes its single spacer from a dimension resource
 * and hides swipe-to-skip.
 */
package com.torberel.news360app.controller.cellfactory.modern;

import android.view.View;
import android.widget.LinearLayout;

import com.torberel.news360app.R;

public class ActionPromoListCompetitionViewHolder extends ActionPromoCompetitionViewHolder {

    public ActionPromoListCompetitionViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void updateSpacers() {
        // The spacer height comes from ap_competition_list_height, rounded to whole pixels.
        updateParamsHeight((LinearLayout.LayoutParams) spacer.getLayoutParams(),
                getResources().getDimensionPixelSize(R.dimen.ap_competition_list_height));
    }

    @Override
    protected boolean isSwipeVisible() {
        return false;
    }
}
