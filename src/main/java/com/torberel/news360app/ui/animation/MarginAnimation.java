/*
 * Animates a view's four margins between zero and the values in a Rect by rewriting its layout
 * params on every frame.
 */
package com.torberel.news360app.ui.animation;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class MarginAnimation extends Animation {

    private final View view;
    private final Rect margins;
    private final boolean isExpanding;

    public MarginAnimation(View view, Rect margins, boolean isExpanding) {

        this.view = view;
        this.margins = margins;
        this.isExpanding = isExpanding;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);

        // Expanding runs the margins from full down to zero, otherwise from zero up to full; e.g.
        // interpolatedTime 0.25 while expanding gives factor 0.75, so a left margin of 40 becomes
        // 30.
        final float factor = isExpanding ? 1f - interpolatedTime : interpolatedTime;

        // The view's layout params must be MarginLayoutParams, or this cast throws on the first
        // frame.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        layoutParams.leftMargin = (int) (margins.left * factor);
        layoutParams.topMargin = (int) (margins.top * factor);
        layoutParams.rightMargin = (int) (margins.right * factor);
        layoutParams.bottomMargin = (int) (margins.bottom * factor);
        // Changing the params alone does not move the view; a new layout pass is needed for each
        // frame's margins to show.
        view.requestLayout();
    }
}
