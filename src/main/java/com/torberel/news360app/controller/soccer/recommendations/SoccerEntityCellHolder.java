/*
 * Caches the four views of a team or league cell so binding code can fill them without repeated
 * lookups, and gives both text views the default typeface.
 */
package com.torberel.news360app.controller.soccer.recommendations;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.tools.font.FontsManager;

/**
 * Cell of a soccer team or league: image, title, subtitle and the subscribe button. Adapters may
 * replace the title typeface after creation.
 */
public class SoccerEntityCellHolder extends RecyclerView.ViewHolder {

    public ImageView image;
    public TextView title;
    public TextView subtitle;
    /**
     * The holder sets no image or listener on this view; binding code fills it.
     */
    public ImageView subscribe;

    public SoccerEntityCellHolder(View view) {
        super(view);

        // The layout must have the ids image, title, subtitle and subscribe; a missing text view
        // makes the typeface calls below throw.
        image = (ImageView) view.findViewById(R.id.image);
        title = (TextView) view.findViewById(R.id.title);
        subtitle = (TextView) view.findViewById(R.id.subtitle);
        subscribe = (ImageView) view.findViewById(R.id.subscribe);

        // Typeface is set once at creation, so recycled holders keep it without rebinding.
        Typeface typeface = FontsManager.getInstance(view.getContext()).getDefaultTypeface();
        title.setTypeface(typeface);
        subtitle.setTypeface(typeface);
    }
}
