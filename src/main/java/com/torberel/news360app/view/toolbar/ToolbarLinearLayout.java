/*
 * A LinearLayout that, after normal measurement, adds up the children's measured widths plus their
 * horizontal margins. If the sum exceeds its own measured width, it re-measures one designated
 * child narrower by the overflow. Example: a width of 300 with children totalling 340 shrinks a
 * 120-wide designated child to 80. The layout's own measured size is left unchanged.
 */
package com.torberel.news360app.view.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class ToolbarLinearLayout extends LinearLayout {

    /**
     * The index stays -1 until setupShrinkView finds the view. getChildAt(-1) returns null, so
     * nothing shrinks.
     */
    private int shrinkIndex = -1;

    public ToolbarLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setupShrinkView(View shrinkView) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) == shrinkView) {
                shrinkIndex = i;
                break;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int freeSpace = getMeasuredWidth();

        for (int i = 0; i < getChildCount(); i++) {
            // GONE children contribute nothing, while INVISIBLE ones still count.
            freeSpace -= occupiedWidth(getChildAt(i));
        }

        // Not enough room: shrink the designated child by the overflow
        if (freeSpace < 0) {
            View shrinkView = getChildAt(shrinkIndex);
            if (shrinkView != null) {
                applyChildWidth(shrinkView, shrinkView.getMeasuredWidth() + freeSpace, widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    private int occupiedWidth(View view) {
        if (view.getVisibility() == View.GONE) {
            return 0;
        }

        int width = view.getMeasuredWidth();

        ViewGroup.MarginLayoutParams lp = (MarginLayoutParams) view.getLayoutParams();
        width += lp.leftMargin;
        width += lp.rightMargin;

        return width;
    }

    private void applyChildWidth(View child, int width, int widthSpec, int heightSpec) {
        int verticalPadding = getPaddingTop() + getPaddingBottom();

        LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
        verticalPadding += lp.topMargin + lp.bottomMargin;

        // The width is clamped to 0 when the overflow exceeds the child's width. The height spec
        // is rebuilt from the parent spec minus the padding and the child's margins.
        width = Math.max(0, width);
        child.measure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                getChildMeasureSpec(heightSpec, verticalPadding, lp.height));
    }
}
