/*
 * Holds the text views shared by a standings row and a division header: the name, eight numeric
 * columns and a divider. The constructor looks up each view once by id in the inflated row.
 * Subclasses call updateTypeface after their own lookups so that every text view gets the default
 * font from FontsManager.
 */
package com.torberel.news360app.controller.soccer.details.standings;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.tools.font.FontsManager;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;

public class BaseSoccerRankingCellViewHolder extends ChildViewHolder {

    public TextView name;

    public TextView played;

    public TextView won;

    public TextView drawn;

    public TextView lost;

    public TextView goalFor;

    public TextView goalAgainst;

    public TextView goalDifference;

    public TextView points;

    public View divider;

    /**
     * Each lookup needs a matching id in the inflated layout. Both subclasses run this constructor
     * on their own layout, so each layout must carry all ten ids, or the field stays null and
     * later setText calls fail.
     */
    public BaseSoccerRankingCellViewHolder(View itemView) {
        super(itemView);

        name = (TextView) itemView.findViewById(R.id.name);
        played = (TextView) itemView.findViewById(R.id.played);
        won = (TextView) itemView.findViewById(R.id.won);
        drawn = (TextView) itemView.findViewById(R.id.drawn);
        lost = (TextView) itemView.findViewById(R.id.lost);
        goalFor = (TextView) itemView.findViewById(R.id.goal_for);
        goalAgainst = (TextView) itemView.findViewById(R.id.goal_againts);
        goalDifference = (TextView) itemView.findViewById(R.id.goal_difference);
        points = (TextView) itemView.findViewById(R.id.points);
        divider = itemView.findViewById(R.id.divider);
    }

    /**
     * Not called here; each subclass calls it at the end of its constructor, after the fields it
     * styles are assigned.
     */
    protected void updateTypeface(View itemView) {
        FontsManager fontsManager = FontsManager.getInstance(itemView.getContext());
        Typeface regularTypeface = fontsManager.getDefaultTypeface();

        name.setTypeface(regularTypeface);
        played.setTypeface(regularTypeface);
        won.setTypeface(regularTypeface);
        drawn.setTypeface(regularTypeface);
        lost.setTypeface(regularTypeface);
        goalFor.setTypeface(regularTypeface);
        goalAgainst.setTypeface(regularTypeface);
        goalDifference.setTypeface(regularTypeface);
        points.setTypeface(regularTypeface);
    }
}
