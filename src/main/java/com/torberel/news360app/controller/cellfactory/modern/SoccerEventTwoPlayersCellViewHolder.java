/*
 * Extends the event row with two stacked player labels on each side. It hooks into the base class
 * the same way the one-player version does: it binds the four labels, applies the default italic
 * typeface to all of them and sizes them from one shared dimension.
 */
package com.torberel.news360app.controller.cellfactory.modern;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.tools.font.FontsManager;

public class SoccerEventTwoPlayersCellViewHolder extends SoccerEventCellViewHolder {

    public TextView leftTopPlayer;
    public TextView leftBottomPlayer;
    public TextView rightTopPlayer;
    public TextView rightBottomPlayer;

    public SoccerEventTwoPlayersCellViewHolder(View root) {
        super(root);
    }

    /**
     * This runs inside the base constructor, so the four labels are bound before updateTypeFace
     * and updateLayout touch them. Both left labels get their margin on the left side and both
     * right labels on the right side.
     */
    @Override
    protected void bindViews(View root) {
        super.bindViews(root);

        leftTopPlayer = (TextView) root.findViewById(R.id.left_top_player);
        leftBottomPlayer = (TextView) root.findViewById(R.id.left_bottom_player);
        rightTopPlayer = (TextView) root.findViewById(R.id.right_top_player);
        rightBottomPlayer = (TextView) root.findViewById(R.id.right_bottom_player);

        fixItalicFontMargin(leftTopPlayer, true);
        fixItalicFontMargin(leftBottomPlayer, true);
        fixItalicFontMargin(rightTopPlayer, false);
        fixItalicFontMargin(rightBottomPlayer, false);
    }

    @Override
    protected void updateTypeFace() {
        // The base class sets the time label's font first, and then one italic typeface is shared
        // by all four player labels.
        super.updateTypeFace();
        FontsManager fontsManager = FontsManager.getInstance(root.getContext());
        Typeface typeface = fontsManager.getDefaultTypeface(FontsManager.FontStyle.Italic);
        leftTopPlayer.setTypeface(typeface);
        leftBottomPlayer.setTypeface(typeface);
        rightTopPlayer.setTypeface(typeface);
        rightBottomPlayer.setTypeface(typeface);
    }

    /**
     * Calling the base first keeps the time label's size in step. All four labels then get the
     * same player size, so stacked names line up.
     */
    @Override
    protected void updateFontSize() {
        super.updateFontSize();
        updatePlayerFontSize(leftTopPlayer);
        updatePlayerFontSize(leftBottomPlayer);
        updatePlayerFontSize(rightTopPlayer);
        updatePlayerFontSize(rightBottomPlayer);
    }

    private void updatePlayerFontSize(TextView textView) {
        float textSize = getResources().getDimensionPixelSize(R.dimen.ap_soccer_match_event_player);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }
}
