/*
 * Grid variant of the competition promo card. It shows the swipe hint only in full-screen mode,
 * gives its single spacer a value of 100 and returns true from needDisableRounded.
 */
package com.torberel.news360app.controller.cellfactory.modern;

import android.view.View;
import android.widget.LinearLayout;

public class ActionPromoGridCompetitionViewHolder extends ActionPromoCompetitionViewHolder {

    public ActionPromoGridCompetitionViewHolder(final View view) {
        super(view);
    }

    @Override
    protected boolean isSwipeVisible() {
        return shouldShowActionPromoFullscreen();
    }

    @Override
    protected void updateSpacers() {
        updateParamsWeight((LinearLayout.LayoutParams) spacer.getLayoutParams(), 100);
    }

    @Override
    protected boolean needDisableRounded() {
        return true;
    }
}
