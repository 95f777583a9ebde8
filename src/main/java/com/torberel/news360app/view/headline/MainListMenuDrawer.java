/*
 * Overlay drawer that refuses to enter the open state until its offset is within mCloseEnough
 * pixels of the full menu size. All other states pass through unchanged.
 */
package com.torberel.news360app.view.headline;

import android.content.Context;
import android.util.AttributeSet;

import net.simonvt.menudrawer.OverlayDrawer;

public class MainListMenuDrawer extends OverlayDrawer {

    public MainListMenuDrawer(Context context) {
        super(context);
    }

    public MainListMenuDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void setDrawerState(int state) {
        // Example: with mMenuSize 600, mCloseEnough 3 and an offset of 590, the difference is 10.
        // The open state is therefore not passed on, and the stored state stays as it was.
        if (state == STATE_OPEN && Math.abs(mOffsetPixels - mMenuSize) > mCloseEnough) {
            return;
        }

        super.setDrawerState(state);
    }
}
