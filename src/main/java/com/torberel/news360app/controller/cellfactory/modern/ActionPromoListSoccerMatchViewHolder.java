/*
 * List variant of the soccer-match promo card; it adds nothing to the inherited behaviour.
 */
package com.torberel.news360app.controller.cellfactory.modern;

import android.view.View;

public class ActionPromoListSoccerMatchViewHolder extends ActionPromoSoccerMatchViewHolder {

    public ActionPromoListSoccerMatchViewHolder(View itemView) {
        super(itemView);
    }
}
