/*
 * Lays adapter items out in one row, with a fixed gap between neighbours and the divider drawable
 * painted into each gap. Items are made by populateIfNeeded during measuring, so onMeasure must
 * run before onLayout can place them. Measuring, layout and drawing all walk the children in the
 * same order and step by width plus gap, so measured and placed positions agree.
 */
package com.torberel.news360app.model.deprecated.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;

/**
 * Items side by side from left to right, with a divider of the divider height (its width here)
 * between each two. The list is as high as its highest item unless its own height is fixed. A
 * HorizontalListViewAdapter's measuring view is measured before the items are made, so the items
 * can take their size from it.
 */
public class HorizontalListView extends AbsHorizontalListView {

    /**
     * Painted into each gap; null leaves the gaps empty but keeps their width.
     */
    private Drawable divider;
    /**
     * Gap width in pixels, used alike by measuring, layout and drawing; 0 makes items touch.
     */
    private int dividerHeight;

    public HorizontalListView(Context context) {
        super(context);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only repaints, because the drawable changes no size.
     */
    public void setDivider(Drawable divider) {
        this.divider = divider;
        invalidate();
    }

    /**
     * Also asks for a new layout, because the gap changes the total width and every item's left
     * edge.
     */
    public void setDividerHeight(int dividerHeight) {
        this.dividerHeight = dividerHeight;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        ListAdapter adapter = getAdapter();
        // The measuring view is measured at its natural width and at the height this list allows,
        // before any item exists; an empty adapter or another adapter type skips this step.
        if (adapter instanceof HorizontalListViewAdapter && adapter.getCount() > 0) {
            View measuringView = ((HorizontalListViewAdapter) adapter).getViewForMeasuring(0, this);
            measuringView.measure(unspecified, getChildMeasureSpec(heightMeasureSpec, verticalPadding, LayoutParams.WRAP_CONTENT));
        }

        populateIfNeeded();

        int contentWidth = getPaddingLeft() + getPaddingRight();
        int contentHeight = 0;
        // Width is the sum of children and gaps: padding 8 and 8, items 100, 120 and 80 wide and a
        // gap of 4 give 16 + 100 + 4 + 120 + 4 + 80 = 324. Height is that of the tallest child.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            // This list never limits the width, so an item with a fixed width gets exactly that
            // width and a wrap-content item takes its own size.
            child.measure(getChildMeasureSpec(unspecified, 0, params.width),
                    getChildMeasureSpec(heightMeasureSpec, verticalPadding, params.height));

            contentWidth += child.getMeasuredWidth() + (i > 0 ? dividerHeight : 0);
            contentHeight = Math.max(contentHeight, child.getMeasuredHeight());
        }

        // resolveSize lets an exact or limiting parent spec win over the content size; vertical
        // padding is added to the tallest child here, while horizontal padding is already in the
        // sum.
        setMeasuredDimension(resolveSize(contentWidth, widthMeasureSpec), resolveSize(contentHeight + verticalPadding, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        // Each item starts at the top padding and keeps its measured size; the bounds passed in
        // are not used.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            left += child.getMeasuredWidth() + dividerHeight;
        }

        // Fewer or narrower items may leave the old scroll position past the end.
        scrollTo(Math.min(getScrollX(), getMaxScrollX()), 0);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // Dividers go only between neighbours, so the last item gets none; each spans the padded
        // height of the list, not the height of the item to its left.
        if (divider != null && dividerHeight > 0) {
            for (int i = 0; i < getChildCount() - 1; i++) {
                View child = getChildAt(i);
                divider.setBounds(child.getRight(), getPaddingTop(), child.getRight() + dividerHeight, getHeight() - getPaddingBottom());
                divider.draw(canvas);
            }
        }
    }
}
