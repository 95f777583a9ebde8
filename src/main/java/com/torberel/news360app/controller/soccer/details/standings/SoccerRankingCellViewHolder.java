/*
 * Holder for a standings row. It adds the rank position and team image to the shared columns, plus
 * a highlight flag that the adapter sets before the binder colors the row.
 */
package com.torberel.news360app.controller.soccer.details.standings;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.tools.font.FontsManager;

public class SoccerRankingCellViewHolder extends BaseSoccerRankingCellViewHolder {

    public boolean isHighlighted;

    public TextView position;

    public ImageView image;
    
    public SoccerRankingCellViewHolder(View itemView) {
        super(itemView);

        position = (TextView) itemView.findViewById(R.id.position);
        image = (ImageView) itemView.findViewById(R.id.image);

        // Runs after position is assigned, because the override styles it once the shared columns
        // are done.
        updateTypeface(itemView);
    }

    @Override
    protected void updateTypeface(View itemView) {
        super.updateTypeface(itemView);

        FontsManager fontsManager = FontsManager.getInstance(itemView.getContext());
        Typeface regularTypeface = fontsManager.getDefaultTypeface();
        position.setTypeface(regularTypeface);
    }
}
