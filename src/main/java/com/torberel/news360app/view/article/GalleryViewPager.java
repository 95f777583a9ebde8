/*
 * A ViewPager that can block swipes in one direction. While both directions are enabled, events go
 * straight to ViewPager. When either direction is disabled, the class tracks each gesture's
 * direction from its down point. It hands an event to ViewPager's intercept logic only once the
 * finger has moved toward an enabled side, and the first event passed on is relabeled ACTION_DOWN
 * so the pager starts the drag there. Exceptions thrown by the pager's intercept are swallowed.
 */
package com.torberel.news360app.view.article;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Will disable some scrolls
 */
public class GalleryViewPager extends ViewPager {

    private enum ScrollState {
        STOPPED,
        SCROLLING,
        SCROLLING_LEFT,
        SCROLLING_RIGHT
    }

    private float initialX;
    private ScrollState scrollState = ScrollState.STOPPED;
    /**
     * Set on every tracked down and cleared when an event is finally forwarded as a synthetic
     * down.
     */
    boolean needCreateDownAction = false;

    private boolean isScrollLeftEnabled = true;
    private boolean isScrollRightEnabled = true;

    public GalleryViewPager(Context context) {
        super(context);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        boolean shouldScroll = true;

        if(isAnyDirectionDisabled()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                initialX = event.getX();
                // A down is tracked as undirected SCROLLING, so canScroll is false and the down
                // itself is not passed to ViewPager.
                scrollState = ScrollState.SCROLLING;
                needCreateDownAction = true;
            } else if (event.getAction() == MotionEvent.ACTION_UP && isScrolling()) {
                // After an up the state is STOPPED, so later moves are ignored until the next
                // down, and the up itself is not forwarded.
                scrollState = ScrollState.STOPPED;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE && isScrolling()) {
                // The direction comes from the sign of the total offset from the down point, and a
                // zero offset leaves the state as it was. For example, a down at x=100 and a move
                // to 80 give SCROLLING_LEFT; with left scrolling disabled that move is withheld.
                if (event.getX() - initialX > 0) {
                    scrollState = ScrollState.SCROLLING_RIGHT;
                } else if (event.getX() - initialX < 0) {
                    scrollState = ScrollState.SCROLLING_LEFT;
                }
            }
            shouldScroll = canScroll();
        }

        if(shouldScroll) {
            if (needCreateDownAction) {
                // The forwarded event's action is overwritten with ACTION_DOWN, so ViewPager
                // treats this move as the start of the gesture.
                event.setAction(MotionEvent.ACTION_DOWN);
                needCreateDownAction = false;
            }
            try {
                shouldScroll = super.onInterceptTouchEvent(event);
            }catch (Exception e){
                // keep intercepting if the pager fails on this event
            }
        }
        return shouldScroll;
    }

    private boolean isScrolling() {
        return (scrollState == ScrollState.SCROLLING || scrollState == ScrollState.SCROLLING_LEFT || scrollState == ScrollState.SCROLLING_RIGHT);
    }

    private boolean isAnyDirectionDisabled() {
        return !isScrollLeftEnabled || !isScrollRightEnabled;
    }

    private boolean canScroll() {
        return canScrollToRight() || canScrollToLeft();
    }

    private boolean canScrollToLeft() {
        return scrollState == ScrollState.SCROLLING_LEFT && isScrollLeftEnabled;
    }

    private boolean canScrollToRight() {
        return scrollState == ScrollState.SCROLLING_RIGHT && isScrollRightEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only interception is filtered: once ViewPager has taken a gesture, touch events reach it
        // unchanged.
        return super.onTouchEvent(event);
    }

    public boolean isScrollLeftEnabled() {
        return isScrollLeftEnabled;
    }

    public void setScrollLeftEnabled(boolean isScrollLeftEnabled) {
        this.isScrollLeftEnabled = isScrollLeftEnabled;
    }

    public boolean isScrollRightEnabled() {
        return isScrollRightEnabled;
    }

    public void setScrollRightEnabled(boolean isScrollRightEnabled) {
        this.isScrollRightEnabled = isScrollRightEnabled;
    }
}
