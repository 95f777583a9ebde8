/*
 * Holds the two text views of a squad player row and gives both of them the app's default
 * typeface.
 */
package com.torberel.news360app.controller.soccer.details.squad;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.tools.font.FontsManager;

/**
 * Player row showing the player's name and shirt number.
 */
public class SoccerSquadPlayerCellViewHolder extends RecyclerView.ViewHolder {

    public TextView name;
    public TextView number;


    public SoccerSquadPlayerCellViewHolder(View view) {
        super(view);

        // The row layout must have views with the ids name and number; a missing id leaves a field
        // null, and setTypeface below then throws.
        name = (TextView) view.findViewById(R.id.name);
        number = (TextView) view.findViewById(R.id.number);

        // Typeface is set once at creation, so recycled holders keep it without rebinding.
        Typeface typeface = FontsManager.getInstance(view.getContext()).getDefaultTypeface();
        name.setTypeface(typeface);
        number.setTypeface(typeface);
    }
}
