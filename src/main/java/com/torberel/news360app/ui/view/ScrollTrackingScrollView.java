/*
 * A ScrollView that reports scroll changes, size changes, and the start and end of touch sequences
 * to listeners. It also flags scrolls made through its own scrollTo. startScrollingY holds the
 * scroll offset when a touch sequence began, or NOT_SCROLLING when no touch sequence is active.
 * onTouchEvent sets it, onSizeChanged resets it, and hasTouch reads it.
 */
package com.torberel.news360app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class ScrollTrackingScrollView extends ScrollView {

    private OnScrollChangedListener onScrollChangedListener;
    private OnSizeChangedListener onSizeChangedListener;
    private OnScrollingListener onScrollingListener;

    /**
     * True only while a scrollTo call on this view runs, so an onScrollChanged listener triggered
     * by that call can tell it apart.
     */
    private boolean isProgrammaticScroll;

    private final float NOT_SCROLLING = -1.F;
    private float startScrollingY = NOT_SCROLLING;

    public ScrollTrackingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnScrollChangedListener {
        void onScrollChanged(int left, int top, int oldLeft, int oldTop);
    }

    public interface OnSizeChangedListener {
        void onSizeChanged(int width, int height, int oldWidth, int oldHeight);
    }

    public interface OnOverScrolledListener {
        void onOverScrolled(int left, int top, boolean clampedX, boolean clampedY);
    }

    public interface OnScrollingListener {
        void onScrollingStarted(float y);
        void onScrollingFinished(float y);
    }

    public boolean isProgrammaticScroll() {
        return isProgrammaticScroll;
    }

    public float getStartScrollingY() {
        return startScrollingY;
    }

    @Override
    public void scrollTo(int x, int y) {
        isProgrammaticScroll = true;

        super.scrollTo(x, y);

        isProgrammaticScroll = false;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (this.onScrollChangedListener != null) {
            this.onScrollChangedListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Clearing focus first keeps ScrollView's own size-change handling from scrolling to keep
        // a focused child visible.
        View focus = findFocus();
        if(focus != null) {
            focus.clearFocus();
        }

        super.onSizeChanged(w, h, oldw, oldh);

        // A size change ends touch tracking without calling onScrollingFinished.
        startScrollingY = NOT_SCROLLING;

        if (onSizeChangedListener != null) {
            onSizeChangedListener.onSizeChanged(w, h, oldw, oldh);
        }
    }

    public void setOnSizeChangedListener(OnSizeChangedListener onSizeChangedListener) {
        this.onSizeChangedListener = onSizeChangedListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Tracking runs before ScrollView handles the event.
        updateStartScrollingY(ev.getAction());
        return super.onTouchEvent(ev);
    }

    private void updateStartScrollingY(int action) {
        // isUp is true for DOWN and MOVE. The first such event records the offset and reports a
        // start, and later ones do nothing. Any other action reports a finish and resets the
        // offset; this includes UP, CANCEL and a second pointer going down, and a later MOVE then
        // starts a new sequence. For example, DOWN at scrollY 250 reports start 250, and the
        // following UP reports finished 250, which is the start offset rather than the current
        // one. A finish with no recorded start reports -1.
        boolean isUp = action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_DOWN;

        if(isUp) {
            if(startScrollingY == NOT_SCROLLING) {
                startScrollingY = getScrollY();
                if(onScrollingListener != null) {
                    onScrollingListener.onScrollingStarted(startScrollingY);
                }
            }
        } else {
            if(onScrollingListener != null) {
                onScrollingListener.onScrollingFinished(startScrollingY);
            }
            startScrollingY = NOT_SCROLLING;
        }
    }

    public boolean hasTouch() {
        return startScrollingY != NOT_SCROLLING;
    }

    public OnScrollChangedListener getOnScrollChangedListener() {
        return onScrollChangedListener;
    }

    public void setOnScrollChangedListener(OnScrollChangedListener changedListener) {
        this.onScrollChangedListener = changedListener;
    }

    public void setOnScrollingListener(OnScrollingListener onScrollingListener) {
        this.onScrollingListener = onScrollingListener;
    }
}
