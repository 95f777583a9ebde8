/*
 * ViewPager whose swiping can be switched off and which reports its size to a single listener.
 * Touch starts disabled, since the flag defaults to false. While disabled, the pager neither
 * intercepts nor handles touches and claims it cannot scroll horizontally, so parent views may
 * take those gestures. The listener hears every size change and also gets one report on attach.
 */
package com.torberel.news360app.view.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SizeTrackingViewPager extends ViewPager {

    private OnSizeChangedListener listener;

    private boolean isTouchEnabled;

    public SizeTrackingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(OnSizeChangedListener listener) {
        this.listener = listener;
    }

    public OnSizeChangedListener getListener() {
        return listener;
    }

    public boolean isTouchEnabled() {
        return isTouchEnabled;
    }

    public void setTouchEnabled(boolean isTouchEnabled) {
        this.isTouchEnabled = isTouchEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Short-circuit evaluation skips the pager's own handling entirely while disabled, so it
        // never starts a drag.
        return isTouchEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return isTouchEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return isTouchEnabled && super.canScrollHorizontally(direction);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if(listener != null){
            // Reports the current measured size as a change from 0x0; before the first measure
            // pass both values may be zero.
            listener.onSizeChanged(getMeasuredWidth(), getMeasuredHeight(), 0, 0);
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        if(listener != null){
            listener.onSizeChanged(width, height, oldWidth, oldHeight);
        }
    }

    public interface OnSizeChangedListener {
        void onSizeChanged(int width, int height, int oldWidth, int oldHeight);
    }
}
