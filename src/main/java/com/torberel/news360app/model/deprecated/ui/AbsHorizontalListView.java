/*
 * Horizontally scrolling adapter view that builds one child for every adapter item instead of
 * recycling off-screen views. Adapter changes only set a flag and request layout; subclasses call
 * populateIfNeeded, then measure and place the children, and scrolling is clamped to the right
 * edge of the last child. Touch handling separates a tap from a drag. A tap is tracked through
 * pressedPosition for the selector and the click, and a drag scrolls with scrollTo and may end in
 * an OverScroller fling advanced in computeScroll.
 */
package com.torberel.news360app.model.deprecated.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of views from a list adapter that the user scrolls sideways by dragging and flinging. Every
 * item of the adapter is a child; a tap on an item that does not take the tap itself is reported
 * to the item click listener, and the selector is drawn under the pressed item. Subclasses measure
 * and place the children.
 */
public abstract class AbsHorizontalListView extends HorizontalAdapterView<ListAdapter> {

    /**
     * Children must carry this type. Any other params are converted in populateIfNeeded, keeping
     * only width and height.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    private ListAdapter adapter;
    /**
     * Both a change and an invalidation just schedule a rebuild on the next layout pass.
     */
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            onDataChanged();
        }

        @Override
        public void onInvalidated() {
            onDataChanged();
        }
    };
    /**
     * Set by any data change and cleared by populateIfNeeded, so several changes before one layout
     * cause a single rebuild.
     */
    private boolean dataChanged;
    /**
     * View type of each child, so a child is handed back to the adapter only for an item of its
     * own type.
     */
    private final List<Integer> childViewTypes = new ArrayList<>();

    private Drawable selector;
    private int cacheColorHint;

    private final OverScroller scroller;
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private final int minimumFlingVelocity;
    private final int maximumFlingVelocity;
    private float downX;
    private float downY;
    private float lastX;
    private boolean isBeingDragged;
    /**
     * Index of the child under the finger, used for the selector and the click, or -1 when nothing
     * is pressed.
     */
    private int pressedPosition = -1;

    public AbsHorizontalListView(Context context) {
        this(context, null);
    }

    public AbsHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregistering the previous adapter stops its later changes from triggering rebuilds
        // here.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }

        // Old children belong to the previous adapter, so they are dropped, not offered for reuse.
        // childViewTypes is cleared with them so the two stay in step.
        removeAllViews();
        childViewTypes.clear();
        scroller.abortAnimation();
        // The scroll returns to the left edge for the new content.
        scrollTo(0, 0);
        onDataChanged();
    }

    private void onDataChanged() {
        dataChanged = true;
        // The press is cleared because its child index may no longer point at the same item.
        pressedPosition = -1;
        requestLayout();
        invalidate();
    }

    /**
     * Creates the children from the adapter if its data changed since the last time, passing each
     * old child back for the item at its position when the view types match.
     */
    protected void populateIfNeeded() {
        if (!dataChanged) {
            return;
        }
        dataChanged = false;

        // Children are copied out before removal so they can be passed back as convert views,
        // matched by position.
        List<View> oldChildren = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            oldChildren.add(getChildAt(i));
        }
        List<Integer> oldViewTypes = new ArrayList<>(childViewTypes);
        // removeAllViewsInLayout and addViewInLayout skip the extra requestLayout that
        // removeAllViews and addView would trigger.
        removeAllViewsInLayout();
        childViewTypes.clear();

        int count = adapter != null ? adapter.getCount() : 0;
        for (int position = 0; position < count; position++) {
            int viewType = adapter.getItemViewType(position);
            // Reuse goes by position only. If old child 2 had view type 1 and item 2 still has
            // type 1, that child is offered back; otherwise the adapter gets null. Old children
            // that are not reused are discarded.
            View convertView = position < oldChildren.size() && oldViewTypes.get(position) == viewType
                    ? oldChildren.get(position) : null;

            View child = adapter.getView(position, convertView, this);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = generateDefaultLayoutParams();
            } else if (!checkLayoutParams(params)) {
                params = generateLayoutParams(params);
            }
            // Index -1 appends, so a child's index always equals its adapter position; true skips
            // the layout request that adding would cause.
            addViewInLayout(child, -1, params, true);
            childViewTypes.add(viewType);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams params) {
        return params instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams params) {
        return new LayoutParams(params.width, params.height);
    }

    // ---------------------------------------------------------------------------------------------
    // Selector and cache colour
    // ---------------------------------------------------------------------------------------------

    public void setSelector(int resID) {
        selector = getResources().getDrawable(resID);
        invalidate();
    }

    /**
     * The colour the list is known to be drawn on, as for a list view.
     */
    public void setCacheColorHint(int color) {
        // Only stored here and returned by getSolidColor, which the framework uses when drawing
        // fading edges.
        cacheColorHint = color;
    }

    @Override
    public int getSolidColor() {
        return cacheColorHint;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The selector is drawn before the children so it sits behind the pressed item. The bounds
        // check covers an index that is stale after the children changed.
        if (selector != null && pressedPosition >= 0 && pressedPosition < getChildCount()) {
            View child = getChildAt(pressedPosition);
            selector.setBounds(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
            selector.setState(PRESSED_STATE_SET);
            selector.draw(canvas);
        }
        super.dispatchDraw(canvas);
    }

    // ---------------------------------------------------------------------------------------------
    // Scrolling
    // ---------------------------------------------------------------------------------------------

    private int getContentWidth() {
        int count = getChildCount();
        // Content width is the last child's right edge plus the right padding, or 0 with no
        // children.
        return count > 0 ? getChildAt(count - 1).getRight() + getPaddingRight() : 0;
    }

    protected int getMaxScrollX() {
        // For example, content 1500 px wide in a 600 px view gives 900; content narrower than the
        // view gives 0, so it cannot scroll.
        return Math.max(0, getContentWidth() - getWidth());
    }

    private void scrollToClamped(int x) {
        // Clamps to the range 0 to getMaxScrollX, so neither dragging nor flinging shows space
        // past either end; the vertical scroll is always 0.
        scrollTo(Math.max(0, Math.min(x, getMaxScrollX())), 0);
    }

    @Override
    protected int computeHorizontalScrollRange() {
        return Math.max(getContentWidth(), getWidth());
    }

    @Override
    public void computeScroll() {
        // While a fling runs, each frame moves to the scroller's current x and schedules the next
        // frame. Clamping also covers content that shrank during the fling.
        if (scroller.computeScrollOffset()) {
            scrollToClamped(scroller.getCurrX());
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private int getPositionAt(float x, float y) {
        // Touch points are shifted by the scroll offset into the coordinates used by child bounds.
        // Points over padding or gaps give -1.
        int contentX = (int) x + getScrollX();
        int contentY = (int) y + getScrollY();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (contentX >= child.getLeft() && contentX < child.getRight()
                    && contentY >= child.getTop() && contentY < child.getBottom()) {
                return i;
            }
        }
        return -1;
    }

    // ---------------------------------------------------------------------------------------------
    // Touch
    // ---------------------------------------------------------------------------------------------

    /**
     * Takes the gesture from the children once it moves sideways beyond the touch slop.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The down point is also recorded here because, when a child takes the down,
                // onTouchEvent only sees the events after interception.
                downX = lastX = event.getX();
                downY = event.getY();
                // A touch during a fling stops it and starts a drag.
                isBeingDragged = !scroller.isFinished();
                scroller.abortAnimation();
                break;

            case MotionEvent.ACTION_MOVE:
                if (!isBeingDragged && isHorizontalMove(event)) {
                    startDragging(event);
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isBeingDragged = false;
                break;
        }
        // Returning true takes over the gesture: the child gets a cancel, and later events go to
        // onTouchEvent.
        return isBeingDragged;
    }

    private boolean isHorizontalMove(MotionEvent event) {
        float deltaX = Math.abs(event.getX() - downX);
        // A move counts as horizontal only if its x distance from the down point exceeds both the
        // slop and its y distance. With a slop of 16, dx 20 and dy 5 start a drag, but dx 20 and
        // dy 25 do not.
        return deltaX > touchSlop && deltaX > Math.abs(event.getY() - downY);
    }

    private void startDragging(MotionEvent event) {
        isBeingDragged = true;
        // lastX restarts at the current point, so the content does not jump by the slop distance.
        lastX = event.getX();
        // Starting a drag cancels the pending tap and its selector highlight.
        setPressedPosition(-1);
        if (getParent() != null) {
            // Stops ancestors, such as a vertical scroller, from taking over the drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void setPressedPosition(int position) {
        pressedPosition = position;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // One tracker serves each gesture; it is obtained lazily and recycled in endTouch.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.abortAnimation();
                downX = lastX = event.getX();
                downY = event.getY();
                // When a touch catches a running fling, it is already a drag, so no item is
                // pressed.
                if (!isBeingDragged) {
                    setPressedPosition(getPositionAt(event.getX(), event.getY()));
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (!isBeingDragged && isHorizontalMove(event)) {
                    startDragging(event);
                }
                if (isBeingDragged) {
                    // A finger moving left, where lastX is greater than x, increases the scroll.
                    // For example, 10 px to the left scrolls the content 10 px further.
                    scrollToClamped(getScrollX() + (int) (lastX - event.getX()));
                    lastX = event.getX();
                }
                break;

            case MotionEvent.ACTION_UP:
                if (isBeingDragged) {
                    // Velocity is in px per second, capped at the system maximum. It is negated
                    // for the scroller because a leftward finger flings toward larger scroll x.
                    velocityTracker.computeCurrentVelocity(1000, maximumFlingVelocity);
                    int velocity = (int) velocityTracker.getXVelocity();
                    if (Math.abs(velocity) > minimumFlingVelocity) {
                        scroller.fling(getScrollX(), 0, -velocity, 0, 0, getMaxScrollX(), 0, 0);
                        ViewCompat.postInvalidateOnAnimation(this);
                    }
                } else if (pressedPosition >= 0 && pressedPosition == getPositionAt(event.getX(), event.getY())) {
                    performItemClick(getChildAt(pressedPosition), pressedPosition, adapter.getItemId(pressedPosition));
                }
                endTouch();
                break;

            case MotionEvent.ACTION_CANCEL:
                endTouch();
                break;
        }
        // Always true, so this view keeps receiving the gesture even where no child is hit.
        return true;
    }

    private void endTouch() {
        // Clears the drag and press state so the next gesture starts fresh.
        isBeingDragged = false;
        setPressedPosition(-1);
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
