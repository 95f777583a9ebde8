/*
 * A paging collection view that takes over a touch gesture only when it is clearly horizontal. The
 * DOWN event records the start point. Each MOVE compares the travel from that start point with
 * CubeView.MIN_SCROLL_LENGTH and with the vertical travel, so child views keep vertical and short
 * gestures.
 */
package com.torberel.news360app.view.collection;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.torberel.news360app.model.deprecated.ui.CollectionView;
import com.torberel.news360app.model.deprecated.ui.CubeView;

public class HeadlineGridView extends CollectionView {

    /**
     * The start point is set only on ACTION_DOWN, so every MOVE measures the total travel from the
     * first touch, not the step since the last event.
     */
    protected float fromPositionX;
    protected float fromPositionY;
    protected float toPositionX;
    protected float toPositionY;

    public HeadlineGridView(Context context) {
        super(context);
    }

    public HeadlineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean isHorizontalGesture = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                fromPositionX = ev.getX();
                fromPositionY = ev.getY();
                toPositionX = ev.getX();
                toPositionY = ev.getY();
                isHorizontalGesture = super.onInterceptTouchEvent(ev);
                break;

            case MotionEvent.ACTION_MOVE:
                toPositionX = ev.getX();
                toPositionY = ev.getY();

                // The superclass is called on every MOVE, even when the checks here will reject
                // the gesture, so its own drag tracking still sees the whole event stream.
                boolean isHorizontalMove = Math.abs(fromPositionX - toPositionX) > CubeView.MIN_SCROLL_LENGTH;
                boolean isVertical = Math.abs(fromPositionX - toPositionX) < Math.abs(fromPositionY - toPositionY);
                boolean result = super.onInterceptTouchEvent(ev);

                // Example: a start at (0,0) and a move to (30,10) gives a horizontal travel of 30
                // and a vertical travel of 10, so the gesture is not vertical. It is intercepted
                // only if 30 exceeds MIN_SCROLL_LENGTH and the superclass also wants to intercept.
                // A tie between horizontal and vertical travel counts as horizontal.
                isHorizontalGesture = result && isHorizontalMove && !isVertical;
                break;
            default:
                isHorizontalGesture = super.onInterceptTouchEvent(ev);
                break;
        }
        return isHorizontalGesture;
    }
}
