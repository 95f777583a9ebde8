/*
 * Holder for a time header row whose root view is itself the TextView. It sets that text to bold
 * Quantico once, at creation.
 */
package com.torberel.news360app.controller.soccer.details.comments;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torberel.news360app.tools.font.FontsManager;

public class SoccerCommentHeaderCellViewHolder extends RecyclerView.ViewHolder {

    public TextView textView;

    public SoccerCommentHeaderCellViewHolder(View root) {
        super(root);
        // The header layout's root must be a TextView, or this cast fails.
        textView = (TextView)root;

        updateTypeface(root);
    }

    protected void updateTypeface(View root) {
        FontsManager fontsManager = FontsManager.getInstance(root.getContext());
        Typeface typeface = fontsManager.getTypeface(FontsManager.FontFamily.Quantico, FontsManager.FontStyle.Bold);
        textView.setTypeface(typeface);
    }

}
