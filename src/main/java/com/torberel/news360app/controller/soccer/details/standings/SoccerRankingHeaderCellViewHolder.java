/*
 * Holder for a division header row, using only the shared columns; getItemView gives the binder
 * the row view.
 */
package com.torberel.news360app.controller.soccer.details.standings;

import android.view.View;

public class SoccerRankingHeaderCellViewHolder extends BaseSoccerRankingCellViewHolder {

    public SoccerRankingHeaderCellViewHolder(View itemView) {
        super(itemView);
        updateTypeface(itemView);
    }

    protected View getItemView() {
        return itemView;
    }
}
