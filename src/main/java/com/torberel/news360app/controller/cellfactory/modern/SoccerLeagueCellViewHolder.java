/*
 * Binds the header row of an expandable soccer league group, which shows an image, a name and an
 * expand indicator, for the expandable RecyclerView library's GroupViewHolder. The name starts in
 * SemiBold, and callers can switch its typeface later.
 */
package com.torberel.news360app.controller.cellfactory.modern;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.tools.font.FontsManager;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

public class SoccerLeagueCellViewHolder extends GroupViewHolder {

    public View root;
    public ImageView image;
    public TextView name;
    public ImageView expandImageView;

    public SoccerLeagueCellViewHolder(View root) {
        super(root);
        this.root = root;

        image = (ImageView) this.root.findViewById(R.id.image);
        name = (TextView) this.root.findViewById(R.id.name);
        expandImageView = (ImageView) this.root.findViewById(R.id.expand_view);

        updateTypeFace(FontsManager.FontStyle.SemiBold);
    }

    /**
     * Only the name label changes. The image and expand indicator are left as they are, and each
     * call replaces the previous style.
     */
    public void setFontStyle(FontsManager.FontStyle fontStyle) {
        updateTypeFace(fontStyle);
    }

    private void updateTypeFace(FontsManager.FontStyle fontStyle) {
        FontsManager fontsManager = FontsManager.getInstance(root.getContext());
        Typeface typeface = fontsManager.getDefaultTypeface(fontStyle);
        name.setTypeface(typeface);
    }
}
