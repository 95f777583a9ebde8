/*
 * A WebView that forwards each scroll change to a single optional listener and always reports that
 * it cannot scroll horizontally.
 */
package com.torberel.news360app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ScrollTrackingWebView extends WebView {

    private OnScrollChangedListener onScrollChangedListener;

    public ScrollTrackingWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The listener runs after the superclass, so the view's scroll position is already
        // updated.
        if (this.onScrollChangedListener != null) {
            this.onScrollChangedListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public interface OnScrollChangedListener {
        void onScrollChanged(int x, int y, int oldX, int oldY);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
        this.onScrollChangedListener = onScrollChangedListener;
    }

    /**
     * By returning false from this method we prevent horizontal scroll
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        // This returns false for both directions, whatever the page width. Parents that query
        // canScrollHorizontally therefore see this view as never horizontally scrollable.
        return false;
    }
}
