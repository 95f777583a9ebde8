/*
 * A FrameLayout that, while intercepting is enabled, asks its ancestors not to intercept touch
 * events. Gestures that start inside it then stay with it and its children instead of being taken
 * over by an enclosing scrolling parent.
 */
package com.torberel.news360app.ui.view.touch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.FrameLayout;

public class InterceptingFrameLayout extends FrameLayout {

  private boolean isInterceptingEnabled = true;

  public InterceptingFrameLayout(Context context) {
    super(context);
  }

  public InterceptingFrameLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public InterceptingFrameLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public void setInterceptingEnabled(boolean isInterceptingEnabled) {
    this.isInterceptingEnabled = isInterceptingEnabled;
  }

  public boolean isInterceptingEnabled() {
    return isInterceptingEnabled;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // The request is repeated on each intercept check because a ViewGroup clears it when a new
    // gesture begins. The layout's own intercept decision is still left to FrameLayout.
    if (isInterceptingEnabled()) {
      requestParentDisallowInterceptTouchEvent();
    }
    return super.onInterceptTouchEvent(ev);
  }

  private void requestParentDisallowInterceptTouchEvent() {
    ViewParent parent = getParent();
    if(parent != null) {
      parent.requestDisallowInterceptTouchEvent(true);
    }
  }
}
