/*
 * Holds the position and number labels of a squad header row and gives both labels the app's
 * default typeface when the holder is created.
 */
package com.torberel.news360app.controller.soccer.details.squad;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.tools.font.FontsManager;

public class SoccerSquadHeaderCellViewHolder extends RecyclerView.ViewHolder {

    public TextView position;
    public TextView number;


    public SoccerSquadHeaderCellViewHolder(View view) {
        super(view);

        position = (TextView) view.findViewById(R.id.position);
        number = (TextView) view.findViewById(R.id.number);

        // Must run after the lookups above, because it sets the typeface on those fields.
        updateTypeface(view);
    }


    protected void updateTypeface(View view) {
        FontsManager fontsManager = FontsManager.getInstance(view.getContext());
        Typeface typeface = fontsManager.getDefaultTypeface();

        position.setTypeface(typeface);
        number.setTypeface(typeface);
    }
}
