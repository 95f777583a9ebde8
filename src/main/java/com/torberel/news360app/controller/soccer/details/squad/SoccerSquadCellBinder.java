/*
 * Fills squad rows with player or position text and applies colors from the application's main
 * color scheme. Each color method looks up the scheme again through the ColorSchemeManager
 * singleton, so a call made after a scheme change gets the new colors.
 */
package com.torberel.news360app.controller.soccer.details.squad;

import android.content.Context;

import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.model.entity.soccer.SoccerPlayer;

import java.util.Locale;

public class SoccerSquadCellBinder {

    public void bind(SoccerSquadPlayerCellViewHolder holder, SoccerPlayer player) {
        holder.name.setText(player.getName());
        // Locale.US keeps the shirt number in ASCII digits whatever the device locale is.
        holder.number.setText(String.format(Locale.US, "%d", player.getNumber()));
    }

    public void applyColorScheme(SoccerSquadPlayerCellViewHolder holder) {
        MainColorScheme colorScheme = getMainColorScheme(holder.itemView.getContext());

        int primaryTextColor = colorScheme.getSoccerLeagueCellTitleColor();

        holder.itemView.setBackgroundColor(colorScheme.getSoccerCellBackground());
        holder.name.setTextColor(primaryTextColor);
        holder.number.setTextColor(primaryTextColor);
    }

    public void bind(SoccerSquadHeaderCellViewHolder holder, String playerPosition) {
        holder.position.setText(playerPosition);
    }

    public void applyColorScheme(SoccerSquadHeaderCellViewHolder holder) {
        MainColorScheme colorScheme = getMainColorScheme(holder.itemView.getContext());

        int primaryTextColor = colorScheme.getSoccerLeagueCellTitleColor();

        int secondaryTextColor = colorScheme.getSoccerCellSubtitleColor();

        // Header rows use the title color for the position label and the subtitle color for the
        // number column.
        holder.position.setTextColor(primaryTextColor);
        holder.number.setTextColor(secondaryTextColor);
    }

    public ColorSchemeManager getColorSchemeManager(Context context) {
        return ColorSchemeManager.getInstance(context);
    }

    private MainColorScheme getMainColorScheme(Context context) {
        return getColorSchemeManager(context).getApplicationColorScheme().getMainColorScheme();
    }
}
