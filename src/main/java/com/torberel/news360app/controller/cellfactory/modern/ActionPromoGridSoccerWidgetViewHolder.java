/*
 * Grid variant of the soccer widget promo card. It only makes needDisableRounded return true.
 */
package com.torberel.news360app.controller.cellfactory.modern;

import android.view.View;

public class ActionPromoGridSoccerWidgetViewHolder extends ActionPromoSoccerWidgetViewHolder {

    public ActionPromoGridSoccerWidgetViewHolder(View view) {
        super(view);
    }

    @Override
    protected boolean needDisableRounded() {
        return true;
    }
}
