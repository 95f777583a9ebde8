/*
 * List variant of the soccer-widget promo card; it adds nothing to the inherited behaviour.
 */
package com.torberel.news360app.controller.cellfactory.modern;

import android.view.View;

public class ActionPromoListSoccerWidgetViewHolder extends ActionPromoSoccerWidgetViewHolder {

    public ActionPromoListSoccerWidgetViewHolder(View itemView) {
        super(itemView);
    }
}
