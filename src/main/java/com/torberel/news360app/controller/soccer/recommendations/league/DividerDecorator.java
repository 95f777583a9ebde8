/*
 * Item decoration that draws a divider along the bottom of rows chosen by a listener.
 * getItemOffsets reserves the divider's intrinsic height below each chosen row, and onDraw paints
 * the drawable into that reserved strip. Both steps ask needShowDivider, so the space reserved and
 * the lines drawn stay in step. Without a listener, no row gets space or a divider.
 */
package com.torberel.news360app.controller.soccer.recommendations.league;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerDecorator extends RecyclerView.ItemDecoration {

    private Drawable mDivider;
    /**
     * Scratch rectangle overwritten with each child's decorated bounds while drawing.
     */
    private final Rect mBounds = new Rect();

    private Listener listener;

    public DividerDecorator(Drawable drawable) {
        this.mDivider = drawable;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Swapping the drawable does not invalidate the list; the new height takes effect only when
     * offsets and drawing next run.
     */
    public void setDrawable(Drawable drawable) {
        this.mDivider = drawable;
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // With no layout manager attached, nothing is drawn.
        if (parent.getLayoutManager() == null) {
            return;
        }
        draw(canvas, parent);
    }

    private void draw(Canvas canvas, RecyclerView parent) {
        // The save and restore pair keeps the clip below from affecting any later drawing on the
        // canvas.
        canvas.save();
        final int left;
        final int right;
        // With clipToPadding the divider spans only the content width and is clipped to the padded
        // area; otherwise it runs the full width of the list.
        if (parent.getClipToPadding()) {
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            canvas.clipRect(left, parent.getPaddingTop(), right,
                    parent.getHeight() - parent.getPaddingBottom());
        } else {
            left = 0;
            right = parent.getWidth();
        }

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            boolean needShowDivider = needShowDivider(child);

            parent.getDecoratedBoundsWithMargins(child, mBounds);
            // Adding the translation keeps the divider attached to a moving row. For example, a
            // bounds bottom of 200 with translationY 10.4 gives 210, and a 2px drawable then spans
            // 208 to 210.
            final int bottom = mBounds.bottom + Math.round(child.getTranslationY());
            final int top = bottom - mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, bottom);

            if (needShowDivider) {
                mDivider.draw(canvas);
            }
        }
        canvas.restore();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        boolean needShowDivider = needShowDivider(view);

        // The offset equals the height that gets drawn, so the divider fills its own strip inside
        // the decorated bounds instead of covering the next row.
        int bottom = needShowDivider ? mDivider.getIntrinsicHeight() : 0;

        outRect.set(0, 0, 0, bottom);
    }

    private boolean needShowDivider(View view) {
        // A missing listener means no divider.
        return (listener != null) && listener.needShowDivider(view);
    }

    public interface Listener {
        boolean needShowDivider(View view);
    }

}
