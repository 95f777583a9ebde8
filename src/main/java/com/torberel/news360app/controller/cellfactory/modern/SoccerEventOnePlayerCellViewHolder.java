/*
 * Extends the event row with one player label on each side. Both labels are bound, given the
 * default italic typeface and sized from a shared dimension through the base class's hooks.
 */
package com.torberel.news360app.controller.cellfactory.modern;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.tools.font.FontsManager;

public class SoccerEventOnePlayerCellViewHolder extends SoccerEventCellViewHolder {

    public TextView leftPlayer;
    public TextView rightPlayer;

    public SoccerEventOnePlayerCellViewHolder(View root) {
        super(root);
    }

    /**
     * This runs inside the base constructor, before this class's constructor body. The left label
     * gets its fixed margin on the left side and the right label on the right side.
     */
    @Override
    protected void bindViews(View root) {
        super.bindViews(root);
        leftPlayer = (TextView) root.findViewById(R.id.left_player);
        rightPlayer = (TextView) root.findViewById(R.id.right_player);

        fixItalicFontMargin(leftPlayer, true);
        fixItalicFontMargin(rightPlayer, false);
    }

    @Override
    protected void updateTypeFace() {
        super.updateTypeFace();
        FontsManager fontsManager = FontsManager.getInstance(root.getContext());
        Typeface typeface = fontsManager.getDefaultTypeface(FontsManager.FontStyle.Italic);
        leftPlayer.setTypeface(typeface);
        rightPlayer.setTypeface(typeface);
    }

    @Override
    protected void updateFontSize() {
        super.updateFontSize();
        updatePlayerFontSize(leftPlayer);
        updatePlayerFontSize(rightPlayer);
    }

    /**
     * Both labels read the same dimension, so they always match in size.
     */
    private void updatePlayerFontSize(TextView textView) {
        float textSize = getResources().getDimensionPixelSize(R.dimen.ap_soccer_match_event_player);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }
}
