package com.torberel.news360app.controller.soccer.recommendations;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torberel.news360app.tools.UIUtils;

/**
 * Inflates adapter cells without attaching them to the parent, and sets vertical padding on item
 * views. Padding is converted from dp to pixels: 8dp by default and 12dp for the medium size. Left
 * and right padding are always reset to 0.
 */
public class SoccerRecommendationsAdapterHelper {

    public SoccerRecommendationsAdapterHelper() {
    }

    public View inflateCell(int layout, ViewGroup parent) {
        // The parent is passed so its layout params apply, but attachToRoot is false because
        // RecyclerView attaches item views itself.
        return LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
    }

    public void updateEntityPadding(RecyclerView.ViewHolder holder, int position, int count) {
        int padding = getDefaultPadding();
        // Example: with count 3 and the 8dp default, position 0 gets 16dp top and 8dp bottom, and
        // position 2 gets 8dp top and 16dp bottom. A single item gets 16dp on both sides.
        int topPadding = position == 0 ? 2 * padding : padding;
        int bottomPadding = (position == count - 1) ? 2 * padding : padding;

        applyPadding(holder, topPadding, bottomPadding);
    }

    public void applyPadding(RecyclerView.ViewHolder holder, int padding) {
        applyPadding(holder, padding, padding);
    }

    private void applyPadding(RecyclerView.ViewHolder holder, int topPadding, int bottomPadding) {
        holder.itemView.setPadding(0, topPadding, 0, bottomPadding);
    }

    public int getDefaultPadding() {
        return (int) UIUtils.convertDipToPixels(8);
    }

    public int getMediumPadding() {
        return (int) UIUtils.convertDipToPixels(12);
    }
}
