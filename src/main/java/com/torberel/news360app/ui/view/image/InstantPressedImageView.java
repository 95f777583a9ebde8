/*
 * Shows the pressed state as soon as a touch goes down and consumes that event itself. Later
 * events go to the standard ImageView handling, and a release clears the pressed state.
 */
package com.torberel.news360app.ui.view.image;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class InstantPressedImageView extends AppCompatImageView {
    public InstantPressedImageView(Context context) {
        super(context);
    }

    public InstantPressedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InstantPressedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        boolean result = true;

        if (action == MotionEvent.ACTION_DOWN) {
            final float x = ev.getX();
            final float y = ev.getY();
            // A disabled or non-clickable view still returns true, so it keeps getting the gesture
            // but shows no pressed state.
            final boolean hitView = isEnabled() && isClickable();

            if (hitView) {
                setPressed(true);
                // drawableHotspotChanged exists from API 21 and moves the hotspot to the touch
                // point.
                if (Build.VERSION.SDK_INT >= 21) {
                    drawableHotspotChanged(x, y);
                }
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            // The base class handles the release first; pressed is then cleared whatever it
            // returned.
            result = super.onTouchEvent(ev);
            setPressed(false);
        } else {
            result = super.onTouchEvent(ev);
        }
        return result;
    }
}
