package com.torberel.news360app.ui.layout;

import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class AlignedFlowLayoutManager extends RecyclerView.LayoutManager {

    private static final String LOGTAG = "FlowLayoutManager";

    private boolean mIsVertical = true;

    private int mLayoutStart;

    private int mLayoutEnd;

    private int maxRowCells = 0;

    private boolean needCenterVertically;

    private SparseArray<Rect> cachedRects;

    private int lastLayoutWidth;

    private SavedState mPendingSavedState = null;

    private int mPendingScrollPosition = RecyclerView.NO_POSITION;

    private int mPendingScrollOffset = 0;

    private boolean allowCachedRects = true;

    public AlignedFlowLayoutManager(Orientation orientation) {
        this.cachedRects = new SparseArray<>();
        this.mIsVertical = orientation == Orientation.VERTICAL;
    }

    public AlignedFlowLayoutManager(boolean allowCachedRects) {
        this(Orientation.VERTICAL);
        this.allowCachedRects = allowCachedRects;
    }

    public AlignedFlowLayoutManager() {
        this(Orientation.VERTICAL);
    }

    public int getMaxRowCells() {
        return maxRowCells;
    }

    public void setMaxRowCells(int maxRowCells) {
        this.maxRowCells = maxRowCells;
    }

    public void setNeedCenterVertically(boolean needCenterVertically) {
        this.needCenterVertically = needCenterVertically;
    }

    /**
     * Return the total layout space.
     *
     * @return Total space.
     * @see #getWidth()
     * @see #getHeight()
     */
    private int getTotalSpace() {
        if (mIsVertical) {
            return getHeight() - getPaddingBottom() - getPaddingTop();
        } else {
            //noinspection SuspiciousNameCombination
            return getWidth() - getPaddingRight() - getPaddingLeft();
        }
    }

    protected int getStart() {
        return getClipToPadding() ? getStartWithPadding() : getStartWithoutPadding();
    }

    protected int getStartWithPadding() {
        return mIsVertical ? getPaddingTop() : getPaddingLeft();
    }

    protected int getStartWithoutPadding() {
        return 0;
    }

    protected int getEnd() {
        return getClipToPadding() ? getEndWithPadding() : getEndWithoutPadding();
    }

    protected int getEndWithPadding() {
        if (mIsVertical) {
            return getHeight() - getPaddingBottom();
        } else {
            return getWidth() - getPaddingRight();
        }
    }

    protected int getEndWithoutPadding() {
        //noinspection SuspiciousNameCombination
        return mIsVertical ? getHeight() : getWidth();
    }

    protected int getChildStart(View view) {
        return mIsVertical ? getDecoratedTop(view) : getDecoratedLeft(view);
    }

    protected int getChildEnd(View view) {
        return mIsVertical ? getDecoratedBottom(view) : getDecoratedRight(view);
    }

    private void offsetChildren(int amount) {
        if (mIsVertical) {
            offsetChildrenVertical(amount);
        } else {
            offsetChildrenHorizontal(amount);
        }
        mLayoutStart += amount;
        mLayoutEnd += amount;
    }

    private void recycleChildrenOutOfBounds(Direction dir, RecyclerView.Recycler recycler) {
        if (dir == Direction.END) {
            recycleChildrenFromStart(dir, recycler);
        } else {
            recycleChildrenFromEnd(dir, recycler);
        }
    }

    private void recycleChildrenFromStart(Direction dir, RecyclerView.Recycler recycler) {
        int childCount = getChildCount();
        int start = getStart();

        int detachedCount = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // Stops at the first child still reaching the visible start; every child after it lies
            // further down.
            if (getChildEnd(child) >= start) {
                break;
            }
            detachedCount++;
            detachChild(child, dir);
        }

        // Each removal shifts the remaining children down, so index 0 is taken every time. The
        // detached children were exactly the first detachedCount ones.
        for (int i = detachedCount - 1; i >= 0; i--) {
            View child = getChildAt(0);
            removeAndRecycleView(child, recycler);
            updateLayoutEdgesFromRemovedChild(child, dir);
        }
    }

    /**
     * Recycle any children off the end that are below the start of parent's visible space. Walk
     * up from the end of the list and check for views that are off the end. Track how many views we
     * find that are offscreen and detach them. Then in reverse order after detaching, actually
     * remove them from the RecyclerView and recycle them for reuse.
     *
     * @param dir The direction of the layout
     * @param recycler The Recycler
     */
    private void recycleChildrenFromEnd(Direction dir, RecyclerView.Recycler recycler) {
        int childCount = getChildCount();
        int end = getEnd();

        int detachedCount = 0;
        int detachedStart = 0;
        for (int i = childCount - 1; i >= 0; i--) {
            View child = getChildAt(i);
            // Stops at the first child starting at or before the visible end; every child before
            // it lies further up.
            if (getChildStart(child) <= end) {
                break;
            }
            detachedCount++;
            detachedStart = i;
            detachChild(child, dir);
        }

        for (int i=0; i < detachedCount; i++) {
            // detachedStart is the lowest index of the trailing run. Removing at that same index
            // repeatedly consumes the whole run, because the later children shift into it.
            View child = getChildAt(detachedStart);
            removeAndRecycleViewAt(detachedStart, recycler);
            updateLayoutEdgesFromRemovedChild(child, dir);
        }
    }

    /**
     * Scroll the view by the given amount
     * @param amount The amount to scroll by. Positive numbers will cause the view
     * to scroll down and negative numbers will cause the view to scroll up
     * @param recycler The Recycler
     * @param state The RecyclerView State
     * @return The amount that was actually scrolled by
     */
    private int scrollBy(int amount, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Early return if scrolling isn't necessary
        int childCount = getChildCount();
        if (childCount == 0 || amount == 0) {
            return 0;
        }

        int start = getStartWithPadding();
        int end = getEndWithPadding();

        int firstPos = getFirstVisiblePosition();

        // Cap value to not scroll more than the remaining space
        // of in direction content is going
        int totalSpace = getTotalSpace();
        if (amount < 0) {
            // A single call never moves content by a full viewport, e.g. a 1200 px request with
            // 800 px of space is cut to 799.
            amount = Math.max(-(totalSpace - 1), amount);
        } else {
            amount = Math.min(totalSpace - 1, amount);
        }

        // Cache the min and max extents
        final boolean atStart = firstPos == 0 && mLayoutStart >= start
                && amount <= 0;
        final boolean atEnd = firstPos + childCount == state.getItemCount()
                && mLayoutEnd <= end
                && amount >= 0;
        // Once the first or last item's edge has reached the padding, the call scrolls nothing
        // rather than part of the amount.
        if (atStart || atEnd) {
            return 0;
        }

        // Perform the scroll
        offsetChildren(-amount);

        // Recycle non visible child views
        recycleChildrenOutOfBounds(amount > 0 ? Direction.END : Direction.START, recycler);

        // possibly layout more child views
        if (canAddMoreViews(Direction.START) || canAddMoreViews(Direction.END)) {
            fillGap(amount > 0 ? Direction.END : Direction.START, recycler, state);
        }
        return amount;
    }

    /**
     * Check if another view should be laid out in the given direction
     * @param layoutDir The direction on screen being laid out
     * @return True if another view should be laid out
     */
    protected boolean canAddMoreViews(Direction layoutDir) {
        if (layoutDir == Direction.END) {
            return mLayoutEnd < getEnd();
        } else {
            return mLayoutStart > getStart();
        }
    }

    private void fillGap(Direction layoutDir, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int childCount = getChildCount();
        int startPos = getFirstVisiblePosition();
        if (layoutDir == Direction.END) {
            // Relies on children being contiguous in position, so the next item to add is first
            // position + child count.
            fillAfter(startPos + childCount, recycler, state);
            correctTooHigh(childCount, recycler, state);
        } else {
            fillBefore(startPos - 1, recycler);
            correctTooLow(childCount, recycler, state);
        }
    }

    /**
     * From the anchor position, fill views above
     * until there are no more to fill
     * @param anchorItemPosition The position to start filling from
     * @param recycler Recycler
     */
    private void fillBefore(final int anchorItemPosition, RecyclerView.Recycler recycler) {
        int pos = anchorItemPosition;
        // Row width always comes from the horizontal padding and width, whichever orientation is
        // set.
        int layoutWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        RowHelper row = new RowHelper(layoutWidth);
        while (canAddMoreViews(Direction.START) && pos >= 0) {
            View child = recycler.getViewForPosition(pos);
            measureChildWithMargins(child, 0, 0);

            // Add view to row, layout row if row is filled
            if (!row.addView(child)) {
                // Positions are visited in descending order, so the row holds views right-to-left.
                // Laying it out from the right keeps adapter order running left to right on
                // screen.
                layoutRowFromRight(row, Direction.START);
                row.addView(child);
            }

            boolean atTop = pos == 0;
            // Rows are rebuilt backwards here, so they could group differently than they did when
            // filled forwards. If the cached rect of pos - 1 ends right of where pos started, pos
            // opened a new row last time, so the row is closed here to repeat that break. Position
            // 0 always closes its row.
            if (shouldLayoutRow(row) || atTop || shouldLayoutPositionBefore(pos)) {
                layoutRowFromRight(row, Direction.START);
            }

            pos--;
        }
    }

    /**
     * From the anchor position, will fill views below
     * until there are no more to fill
     * @param anchorItemPosition The position to start filling from
     * @param recycler Recycler
     * @param state State
     */
    private void fillAfter(final int anchorItemPosition, RecyclerView.Recycler recycler,
                           RecyclerView.State state) {
        int pos = anchorItemPosition;
        int layoutWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        RowHelper row = new RowHelper(layoutWidth);
        while (canAddMoreViews(Direction.END) && pos < state.getItemCount()) {
            View child = recycler.getViewForPosition(pos);
            measureChildWithMargins(child, 0, 0);

            // Add view to row, layout row if row is filled
            if (!row.addView(child)) {
                layoutRowFromLeft(row, Direction.END);
                row.addView(child);
            }

            // Only when centering vertically: a row that would pass the bottom of the view is not
            // laid out, and filling stops. One child's vertical margins are taken off, e.g. end
            // 900 + row 120 - margins 20 = 1000 still fits a height of 1000.
            if (!canAddRow(row, child)) {
                break;
            }

            boolean atBottom = pos == state.getItemCount() - 1;
            // Mirror of the backward case: if the cached rect of the next position starts left of
            // this one's right edge, the next item wrapped to a new row last time, so the current
            // row is closed here.
            if (shouldLayoutRow(row) || atBottom || shouldLayoutPositionAfter(pos)) {
                layoutRowFromLeft(row, Direction.END);
            }

            pos++;
        }
    }

    private boolean canAddRow(RowHelper row, View child) {
        int height = getHeight();
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) child
                .getLayoutParams();
        boolean rowsOverflow = mLayoutEnd + row.rowHeight
                - params.topMargin - params.bottomMargin > height;
        return !needCenterVertically || !rowsOverflow;
    }

    private boolean shouldLayoutRow(RowHelper row) {
        // A limit of 0 or less means rows close only when the width runs out.
        return maxRowCells > 0 && row.views.size() >= maxRowCells;
    }

    private boolean shouldLayoutPositionBefore(int position) {
        Rect prevRect = cachedRects.get(position - 1);
        Rect currentRect = cachedRects.get(position);

        return prevRect != null && currentRect != null && prevRect.right > currentRect.left;
    }

    private boolean shouldLayoutPositionAfter(int position) {
        Rect nextRect = cachedRects.get(position + 1);
        Rect currentRect = cachedRects.get(position);

        return nextRect != null && currentRect != null && nextRect.left < currentRect.right;
    }

    private void layoutRowFromLeft(RowHelper row, Direction layoutDir) {
        // Going towards START, the row is placed with its bottom on the current top edge.
        int top = layoutDir == Direction.END ? mLayoutEnd : mLayoutStart - row.rowHeight;
        int bottom;

        // Leftover width is split evenly to center the row, e.g. width 1000 with two 300 px items
        // leaves 400, so the first item starts at 200 plus the left padding.
        int left = row.remainWidth / 2 + getPaddingLeft();
        int right;
        // END appends (-1) and START prepends (0), so child index order always follows adapter
        // position order.
        int index = layoutDir == Direction.END ? -1 : 0;

        for (View child : row.views) {
            addView(child, index);
            right = left + getDecoratedMeasuredWidth(child);
            bottom = top + getDecoratedMeasuredHeight(child);

            layoutDecorated(child, left, top, right, bottom);
            updateLayoutEdgesFromNewChild(child);
            updateCachedRects(child, left, top, right, bottom);

            left = right;
        }

        row.clear();
    }

    private void layoutRowFromRight(RowHelper row, Direction layoutDir) {
        int top = layoutDir == Direction.END ? mLayoutEnd : mLayoutStart - row.rowHeight;
        int bottom;

        //left and right is reversed for right to left layouting
        int right = row.maxWidth - row.remainWidth / 2 + getPaddingLeft();
        int left;
        // Each view is inserted at index 0 while the row is walked from highest to lowest
        // position. This leaves child indices ascending by position, which getFirstVisiblePosition
        // and the recycle loops rely on.
        int index = layoutDir == Direction.END ? -1 : 0;

        for (View child : row.views) {
            addView(child, index);
            left = right - getDecoratedMeasuredWidth(child);
            bottom = top + getDecoratedMeasuredHeight(child);

            layoutDecorated(child, left, top, right, bottom);
            updateLayoutEdgesFromNewChild(child);
            updateCachedRects(child, left, top, right, bottom);

            right = left;
        }

        row.clear();
    }

    private void correctTooHigh(int childCount, RecyclerView.Recycler recycler,
                                RecyclerView.State state) {
        int lastPos = getLastVisiblePosition();

        // No children means nothing to correct
        if (lastPos != (state.getItemCount() - 1) || childCount == 0) {
            return;
        }

        int start = getStartWithPadding();
        int end = getEndWithPadding();
        int firstPos = getFirstVisiblePosition();

        // What is the diff in bottom of layout and end-padding
        int viewSpaceBelow = end - mLayoutEnd;

        // Is there space to correct?
        if (viewSpaceBelow > 0 && (firstPos > 0 || mLayoutStart < start)) {
            // If the first visible position is 0, we can't let the views be below
            // the start padding. Determine how much we need to move so that we dont
            int viewOffset = viewSpaceBelow;
            if (firstPos == 0) {
                // With item 0 showing, the move stops once it reaches the top padding, e.g. start
                // 16, mLayoutStart -30 and a 100 px gap give a 46 px move.
                viewOffset = Math.min(viewSpaceBelow, start - mLayoutStart);
            }

            offsetChildren(viewOffset);

            if (firstPos > 0) {
                fillBefore(firstPos - 1, recycler);
                // Filling in rows above may still leave the first row below the top padding. This
                // pulls the content back up.
                adjustViewsStartOrEnd();
            }
        }
    }

    private void correctTooLow(int childCount, RecyclerView.Recycler recycler,
                               RecyclerView.State state) {
        if (getFirstVisiblePosition() != 0 || childCount == 0) {
            return;
        }
        int start = getStartWithPadding();
        int end = getEndWithPadding();
        int lastPosition = state.getItemCount() - 1;
        int lastVisiblePosition = getLastVisiblePosition();
        int viewSpaceAbove = mLayoutStart - start;

        if (viewSpaceAbove > 0) {
            // If the last visible position is the last item in the itemCount,
            // we can't let the views move above the end padding
            boolean isLessThanLastPosition = lastVisiblePosition < lastPosition;
            boolean isLayoutEndGreaterThanPadding = mLayoutEnd > end;

            if (isLessThanLastPosition || isLayoutEndGreaterThanPadding) {
                // Check if lastVisiblePosition is end of view
                if (lastVisiblePosition == lastPosition) {
                    // The last item must not move above the end padding, so the shift is capped at
                    // how far the content overruns the end.
                    viewSpaceAbove = Math.min(viewSpaceAbove, mLayoutEnd - end);
                }

                offsetChildren(-viewSpaceAbove);

                // Fill if last visible position is less than last position
                if (lastVisiblePosition < lastPosition) {
                    fillAfter(lastVisiblePosition + 1, recycler, state);
                    adjustViewsStartOrEnd();
                }
            } else if (lastVisiblePosition == lastPosition) {
                adjustViewsStartOrEnd();
            }

        }
    }

    private void adjustViewsStartOrEnd() {
        if (getChildCount() == 0) {
            return;
        }

        // Only moves content up to close a gap under the top padding. Content that overflows the
        // top is left alone.
        int offsetAmount = mLayoutStart - getStartWithPadding();
        if (offsetAmount < 0) {
            offsetAmount = 0;
        }

        if (offsetAmount != 0) {
            offsetChildren(-offsetAmount);
        }
    }

    private void updateCachedRects(View child, int left, int top, int right, int bottom) {
        if (allowCachedRects) {
            int position = getPosition(child);
            Rect rect = new Rect(left, top, right, bottom);
            cachedRects.put(position, rect);
        }
    }

    private void updateLayoutEdgesFromNewChild(View child) {
        int childStart = getChildStart(child);
        if (childStart < mLayoutStart) {
            mLayoutStart = childStart;
        }

        int childEnd = getChildEnd(child);
        if (childEnd > mLayoutEnd) {
            mLayoutEnd = childEnd;
        }
    }

    private void updateLayoutEdgesFromRemovedChild(View child, Direction viewDir) {
        final int childCount = getChildCount();
        // With no children left, both edges fall back to the top padding.
        if (childCount == 0) {
            resetLayoutEdges();
            return;
        }

        final int start = getChildStart(child);
        final int end = getChildEnd(child);

        // If we are already within the bounds don't bother recalculating
        if (start > mLayoutStart && end < mLayoutEnd) {
            return;
        }

        if (viewDir == Direction.END) {
            // Removed child was first (start most) in the view.
            // Reset the mLayoutStart, then work from the first child
            // until one starts at or after the removed child's end
            mLayoutStart = Integer.MAX_VALUE;
            for (int i = 0; i <= childCount - 1; i++) {
                View nextChild = getChildAt(i);
                int nextChildStart = getChildStart(nextChild);
                if (nextChildStart < mLayoutStart) {
                    mLayoutStart = nextChildStart;
                }
                if (nextChildStart >= end) {
                    break;
                }
            }
        } else {
            // Removed child was the last (end most) in the view.
            // Reset the mLayoutEnd, then work from the last child
            // until one ends at or before the removed child's start
            mLayoutEnd = Integer.MIN_VALUE;
            // Same scan from the last child for the new end, stopping at the first child that ends
            // at or above the removed child's start.
            for (int i = childCount - 1; i >= 0; i--) {
                View nextChild = getChildAt(i);
                int nextChildEnd = getChildEnd(nextChild);
                if (nextChildEnd > mLayoutEnd) {
                    mLayoutEnd = nextChildEnd;
                }
                if (nextChildEnd <= start) {
                    break;
                }
            }
        }
    }

    /**
     * Resets the layout edges to the start padding.
     */
    private void resetLayoutEdges() {
        mLayoutStart = getStartWithPadding();
        mLayoutEnd = mLayoutStart;
    }

    protected int getExtraLayoutSpace(RecyclerView.State state) {
        // Allows one extra screen of layout space while a scroll target is pending.
        return state.hasTargetScrollPosition() ? getTotalSpace() : 0;
    }

    protected void setPendingScrollPositionWithOffset(int position, int offset) {
        mPendingScrollPosition = position;
        mPendingScrollOffset = offset;
    }

    protected int getPendingScrollPosition() {
        // A restored saved state wins over a requested scroll and always brings a zero offset.
        if (mPendingSavedState != null) {
            return mPendingSavedState.anchorItemPosition;
        }
        return mPendingScrollPosition;
    }

    protected int getPendingScrollOffset() {
        if (mPendingSavedState != null) {
            return 0;
        }
        return mPendingScrollOffset;
    }

    /**
     * Find what position the recycler view should start at. If there is a valid pending scroll
     * already queued, then that position should be used. Otherwise, use the first valid child
     * position.
     *
     * If there is no valid pending position and there are no children, default to 0
     *
     * @param state The RecyclerView State
     * @return The position to use as the starting position
     */
    protected int getAnchorItemPosition(RecyclerView.State state) {
        int itemCount = state.getItemCount();
        int position = getPendingScrollPosition();
        // A pending position outside the adapter range is ignored and the first valid child is
        // used instead.
        if (position != RecyclerView.NO_POSITION && (position < 0 || position >= itemCount)) {
            position = RecyclerView.NO_POSITION;
        }
        if (position == RecyclerView.NO_POSITION) {
            if (getChildCount() > 0) {
                position = findFirstValidChildPosition(itemCount);
            } else {
                position = 0;
            }
        }
        return position;
    }

    /**
     * Determine what the first position from the current children that is within the
     * valid bounds of the adapter. If no children are valid, default to 0
     * @param itemCount The number of items in the RecyclerView
     * @return The position to use as the starting position
     */
    private int findFirstValidChildPosition(int itemCount) {
        int firstChildPos = 0;
        for (int i = 0, childCount = getChildCount(); i < childCount; i++) {
            int pos = getPosition(getChildAt(i));
            if ((pos >= 0 && pos < itemCount)) {
                firstChildPos = pos;
                break;
            }
        }
        return firstChildPos;
    }

    /**
     * Find what the pixel offset should be for beginning the layout. If there is a non-zero
     * pending scroll offset, then that offset should be used. Otherwise, the offset of the
     * first valid child should be used.
     *
     * If there are no children, default to 0
     * @param state The RecyclerView State
     * @return The offset to use as a starting point for an offset
     */
    protected int getAnchorItemOffset(RecyclerView.State state) {
        int itemCount = state.getItemCount();
        int offset = getPendingScrollOffset();
        // A pending offset of 0 cannot be told apart from no offset, so it falls back to the first
        // child's start edge, less the start padding.
        if (offset != 0) {
            return offset;
        } else {
            if (getChildCount() > 0) {
                offset = findFirstValidChildOffset(itemCount);
            } else {
                offset = 0;
            }
        }
        return offset;
    }

    private int offsetToCenterContent() {
        // Half the space left below the content, e.g. end 1000 and mLayoutEnd 600 shift everything
        // by 200. The result is negative when the content overflows.
        return (getEnd() - mLayoutEnd) / 2;
    }

    /**
     * Get the offset of the first valid child.
     * @param itemCount The number of items in the RecyclerView
     * @return The start edge of the first valid child less the start padding, or 0 if there is none
     */
    private int findFirstValidChildOffset(int itemCount) {
        int firstChildOffset = 0;
        for (int i = 0, childCount = getChildCount(); i < childCount; i++) {
            View child = getChildAt(i);
            int pos = getPosition(child);
            if ((pos >= 0 && pos < itemCount)) {
                firstChildOffset = getChildStart(child) - getStartWithPadding();
                break;
            }
        }
        return firstChildOffset;
    }

    /**
     * We override the methods about getting the bounding
     * rectangle of views to take into account the margins.
     * @param child The view to get the decorated measured width for
     * @return The measured width
     */
    @Override
    public int getDecoratedMeasuredWidth(View child) {
        // These overrides count margins as part of the decorated bounds. The cast needs
        // MarginLayoutParams, which RecyclerView.LayoutParams extends.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
        return super.getDecoratedMeasuredWidth(child) + params.leftMargin + params.rightMargin;
    }

    @Override
    public int getDecoratedMeasuredHeight(View child) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
        return super.getDecoratedMeasuredHeight(child) + params.topMargin + params.bottomMargin;
    }

    @Override
    public int getDecoratedLeft(View child) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
        return super.getDecoratedLeft(child) - params.leftMargin;
    }

    @Override
    public int getDecoratedTop(View child) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
        return super.getDecoratedTop(child) - params.topMargin;
    }

    @Override
    public int getDecoratedRight(View child) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
        return super.getDecoratedRight(child) + params.rightMargin;
    }

    @Override
    public int getDecoratedBottom(View child) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
        return super.getDecoratedBottom(child) + params.bottomMargin;
    }

    /**
     * Lays out the child inside the given bounds, which include its margins.
     * @param child The child to layout
     * @param left The left of the child
     * @param top The top of the child
     * @param right The right of the child
     * @param bottom The bottom of the child
     */
    @Override
    public void layoutDecorated(View child, int left, int top, int right, int bottom) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
        // Callers pass bounds that include margins, and the margins are taken back off here,
        // matching the decorated getters above.
        super.layoutDecorated(child, left + params.leftMargin,
                top + params.topMargin,
                right - params.rightMargin,
                bottom - params.bottomMargin);
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        super.onAdapterChanged(oldAdapter, newAdapter);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Reset layout edges
        resetLayoutEdges();

        // Check for layout size changes
        checkSizeChanges();

        // Get the location of the anchor view, this will stay fixed
        // If the child has been laid out before, use that View's offset
        int anchorPos = getAnchorItemPosition(state);
        int anchorOffset = getAnchorItemOffset(state);

        // Layout the children
        detachAndScrapAttachedViews(recycler);

        fillAfter(anchorPos, recycler, state);
        // When centering, the content is moved down by half the free space instead of to the
        // anchor offset. The anchor offset is a child's old start edge less the start padding, and
        // is added on top of the start padding.
        offsetChildren(needCenterVertically ? offsetToCenterContent() : anchorOffset);

        // If there is space left over, layout some more views
        if (canAddMoreViews(Direction.END)) {
            fillGap(Direction.END, recycler, state);
        }

        // Cleanup the pending states since the were already applied
        setPendingScrollPositionWithOffset(RecyclerView.NO_POSITION, 0);
        mPendingSavedState = null;
    }

    private void checkSizeChanges() {
        int width = getWidth();
        // Row breaks depend only on the width, so cached rects are kept until the width changes.
        if (lastLayoutWidth != width) {
            lastLayoutWidth = width;
            onSizeChanged();
        }
    }

    private void onSizeChanged() {
        clearCachedRects();
    }

    @Override
    public void onItemsChanged(RecyclerView recyclerView) {
        // After a full data change, positions may refer to different items, so their cached rects
        // no longer apply.
        clearCachedRects();
    }

    @Override
    public void onItemsAdded(RecyclerView recyclerView, int positionStart, int itemCount) {

    }

    @Override
    public void onItemsRemoved(RecyclerView recyclerView, int positionStart, int itemCount) {

    }

    @Override
    public void onItemsUpdated(RecyclerView recyclerView, int positionStart, int itemCount) {

    }

    @Override
    public void onItemsMoved(RecyclerView recyclerView, int from, int to, int itemCount) {

    }

    private void clearCachedRects() {
        cachedRects.clear();
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return true;
    }

    /**
     * Return the default layout params for the current orientation.
     * @return The LayoutParams to use.
     */
    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return mIsVertical ? new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT) : new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.WRAP_CONTENT,
                        RecyclerView.LayoutParams.MATCH_PARENT);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return mIsVertical ? 0 : scrollBy(dx, recycler, state);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return !mIsVertical ? 0 : scrollBy(dy, recycler, state);
    }

    @Override
    public boolean canScrollHorizontally() {
        // Centering vertically turns off scrolling in both orientations.
        return !needCenterVertically && !mIsVertical;
    }

    @Override
    public boolean canScrollVertically() {
        return !needCenterVertically && mIsVertical;
    }

    @Override
    public void scrollToPosition(int position) {
        scrollToPositionWithOffset(position, 0);
    }

    public void scrollToPositionWithOffset(int position, int offset) {
        setPendingScrollPositionWithOffset(position, offset);
        requestLayout();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                       int position) {
        RecyclerView.SmoothScroller linearSmoothScroller =
                new LinearSmoothScroller(recyclerView.getContext()) {
                    @Override
                    public PointF computeScrollVectorForPosition(int targetPosition) {
                        if (getChildCount() == 0) {
                            return null;
                        }
                        final int firstChildPos = getFirstVisiblePosition();
                        // Scroll towards the start only when the target is before the first child;
                        // otherwise scroll towards the end.
                        final int direction = targetPosition < firstChildPos ? -1 : 1;
                        return mIsVertical
                            ? new PointF(0, direction) : new PointF(direction, 0);
                    }

                    @Override
                    protected int getVerticalSnapPreference() {
                        return SNAP_TO_START;
                    }

                    @Override
                    protected int getHorizontalSnapPreference() {
                        return SNAP_TO_START;
                    }
        };
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }

    @Override
    public int computeHorizontalScrollOffset(RecyclerView.State state) {
        if (getChildCount() == 0) {
            return 0;
        }
        // Scroll offset, extent and range are counted in items, not pixels, so the scrollbar
        // reflects item counts.
        return getFirstVisiblePosition();
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        if (getChildCount() == 0) {
            return 0;
        }
        return getFirstVisiblePosition();
    }

    @Override
    public int computeHorizontalScrollExtent(RecyclerView.State state) {
        return getChildCount();
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return getChildCount();
    }

    @Override
    public int computeHorizontalScrollRange(RecyclerView.State state) {
        return state.getItemCount();
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        return state.getItemCount();
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        super.onMeasure(recycler, state, widthSpec, heightSpec);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Passing EMPTY_STATE leaves superState null. Only the anchor position is written to the
        // parcel.
        SavedState savedState = new SavedState(SavedState.EMPTY_STATE);
        int pendingPosition = getPendingScrollPosition();
        savedState.anchorItemPosition = pendingPosition != RecyclerView.NO_POSITION
                ? pendingPosition : getFirstVisiblePosition();
        return savedState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        mPendingSavedState = (SavedState) state;
        requestLayout();
    }

    public Orientation getOrientation() {
        return (mIsVertical) ? Orientation.VERTICAL : Orientation.HORIZONTAL;
    }

    public void setOrientation(Orientation orientation) {
        boolean vertical = orientation == Orientation.VERTICAL;
        if (mIsVertical == vertical) {
            return;
        }
        mIsVertical = vertical;
        requestLayout();
    }

    public int getFirstVisiblePosition() {
        final int childCount = getChildCount();
        // Child index 0 always holds the lowest position, and 0 is returned when no children are
        // attached.
        return childCount == 0 ? 0 : getPosition(getChildAt(0));
    }

    public int getLastVisiblePosition() {
        final int childCount = getChildCount();
        return childCount == 0 ? 0 : getPosition(getChildAt(childCount - 1));
    }

    /**
     * Hook called for each child before it is recycled; does nothing by default.
     */
    protected void detachChild(View child, Direction dir) {
    }

    protected static class SavedState implements Parcelable {
        protected static final SavedState EMPTY_STATE = new SavedState();

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable
                .Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        @SuppressWarnings("NullableProblems")
        private final Parcelable superState;

        private int anchorItemPosition;

        /**
         * Used only for the EMPTY_STATE marker.
         */
        private SavedState() {
            superState = null;
        }

        /**
         * Creates a state wrapping the given super state.
         *
         * @param superState The Parcelable super state to save from
         */
        protected SavedState(Parcelable superState) {
            if (superState == null) {
                throw new IllegalArgumentException("superState must not be null");
            }
            // EMPTY_STATE is a marker and is stored as null.
            this.superState = superState != EMPTY_STATE
                    ? superState : null;
        }

        /**
         * Restores a state from a parcel.
         *
         * @param other The Parcel to read from
         */
        protected SavedState(Parcel other) {
            // A state read from a parcel gets EMPTY_STATE as its superState, because the super
            // state is never written.
            superState = EMPTY_STATE;
            anchorItemPosition = other.readInt();
        }

        public Parcelable getSuperState() {
            return superState;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(anchorItemPosition);
        }
    }

    private class RowHelper {
        private int maxWidth = 0;
        private int remainWidth = 0;
        private List<View> views = new ArrayList<View>();
        private int rowHeight = 0;

        public RowHelper(int maxWidth) {
            this.maxWidth = maxWidth;
            this.remainWidth = maxWidth;
        }

        /**
         * Add a view for laying out.
         * If the view cannot fit, not added and return false.
         *
         * @param view The view to add
         * @return True if the view was added.
         */
        public boolean addView(View view) {
            // Widths include decorations and margins through the overridden
            // getDecoratedMeasuredWidth.
            int remain = this.remainWidth - getDecoratedMeasuredWidth(view);
            if (remain < 0) {
                return false;
            }

            this.remainWidth = remain;
            this.views.add(view);
            // The row height is its tallest child's. Shorter children keep the shared top and are
            // not stretched or centered.
            this.rowHeight = Math.max(this.rowHeight, getDecoratedMeasuredHeight(view));
            return true;
        }

        public void clear() {
            this.views.clear();
            this.remainWidth = maxWidth;
            this.rowHeight = 0;
        }
    }

    public enum Direction {
        START, END
    }

    public enum Orientation {
        HORIZONTAL, VERTICAL
    }
}
