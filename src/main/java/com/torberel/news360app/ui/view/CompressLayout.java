/*
 * Lays out children left to right in one row, top-aligned at the top padding. During measuring,
 * every child except the one at compressIndex is measured first, in order, and each gets only the
 * width left after the children before it. The child at compressIndex is measured last with
 * whatever width remains, so it shrinks when the row is too wide. The height is the tallest child
 * plus vertical padding. Layout then places the children in index order, whatever the measure
 * order was.
 */
package com.torberel.news360app.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.torberel.news360app.ui.R;

public class CompressLayout extends ViewGroup {

    /**
     * The child that absorbs any width shortage. An index at or past the child count holds no
     * child back. The two-argument constructor reads it from the compress_index attribute.
     */
    private int compressIndex = 0;

    public CompressLayout(Context context) {
        super(context);
    }

    public CompressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray styled = getContext().obtainStyledAttributes(attrs, R.styleable.CompressLayout);
        compressIndex = styled.getInteger(R.styleable.CompressLayout_compress_index, 0);
        styled.recycle();
    }

    public CompressLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getCompressIndex() {
        return compressIndex;
    }

    /**
     * A new layout is requested only when the value actually changes.
     */
    public void setCompressIndex(int compressIndex) {
        if(this.compressIndex != compressIndex) {
            this.compressIndex = compressIndex;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;

        final int childCount = getChildCount();

        View child;
        for(int i = 0; i < childCount; i++) {
            if(i == compressIndex) {
                continue;
            }

            child = getChildAt(i);
            // The width used so far is passed as occupied, so this child is offered only the space
            // left of the parent's width.
            measureChild(child, widthMeasureSpec, heightMeasureSpec, width);

            height = Math.max(height, child.getMeasuredHeight());
            width += child.getMeasuredWidth();
        }

        if(compressIndex < childCount) {
            child = getChildAt(compressIndex);

            measureChild(child, widthMeasureSpec, heightMeasureSpec, width);

            height = Math.max(height, child.getMeasuredHeight());
            width += child.getMeasuredWidth();
        }

        // With an EXACTLY or AT_MOST spec the layout takes the full spec width, whatever its
        // children use. Only an UNSPECIFIED spec uses the summed child width.
        width = getDefaultSize(width, widthMeasureSpec);
        height += getPaddingTop() + getPaddingBottom();

        setMeasuredDimension(width, height);
    }

    private void measureChild(View child, int widthMeasureSpec, int heightMeasureSpec, int occupied) {
        // An UNSPECIFIED parent width yields 0 here, which selects unbounded measuring.
        final int maxWidth = getDefaultSize(0, widthMeasureSpec);
        if(maxWidth != 0) {
            // With a spec of 300, 200 already used and padding of 10 on each side, this child gets
            // 80. The result never drops below 0.
            final int width = Math.max(0, maxWidth - occupied - getPaddingLeft() - getPaddingRight());
            // A MATCH_PARENT child is forced to exactly the remaining width, while any other child
            // may use up to that width. The height is left unconstrained, so each child takes its
            // own height.
            final int widthSpec = View.MeasureSpec.makeMeasureSpec(width, child.getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST);
            child.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT, View.MeasureSpec.UNSPECIFIED));
        } else {
            child.measure(View.MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT, View.MeasureSpec.UNSPECIFIED));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed by their measured sizes. A compressed child therefore keeps the
        // narrower width it was given during measuring.
        int left = getPaddingLeft();

        View child;
        for(int i = 0; i < getChildCount(); i++) {
            child = getChildAt(i);
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());

            left += child.getMeasuredWidth();
        }
    }
}
