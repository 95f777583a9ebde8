/*
 * Grid variant of the soccer match promo card. Its only change is that needDisableRounded returns
 * true.
 */
package com.torberel.news360app.controller.cellfactory.modern;

import android.view.View;

public class ActionPromoGridSoccerMatchViewHolder extends ActionPromoSoccerMatchViewHolder {

    public ActionPromoGridSoccerMatchViewHolder(final View view) {
        super(view);
    }

    @Override
    protected boolean needDisableRounded() {
        return true;
    }
}
