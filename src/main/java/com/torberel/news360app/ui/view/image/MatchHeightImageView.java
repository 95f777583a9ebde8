/*
 * Measures normally only when the parent sets its height exactly. Under any other height mode it
 * reports zero by zero, so it takes no space unless given an exact height.
 */
package com.torberel.news360app.ui.view.image;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class MatchHeightImageView extends ImageView {
    public MatchHeightImageView(Context context) {
        super(context);
    }

    public MatchHeightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MatchHeightImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.EXACTLY) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            setMeasuredDimension(0, 0);
        }
    }
}
