/*
 * Narrows when a menudrawer SlidingDrawer may start dragging. onDownAllowDrag decides from where
 * the touch began, and onMoveAllowDrag from the motion so far. When the menu is closed, the
 * gesture must begin within mTouchSize of the drawer's edge. When it is open, the touch is tested
 * against the current offset mOffsetPixels. setMenuTouchEnabled(false) blocks drag-on-move
 * whenever the menu is visible.
 */
package com.torberel.news360app.view.headline;

import android.content.Context;
import android.util.AttributeSet;

import net.simonvt.menudrawer.SlidingDrawer;

public class MainGridMenuDrawer extends SlidingDrawer {

    /**
     * Only consulted while the menu is visible, so a closed menu can still be opened by an edge
     * drag.
     */
    private boolean isMenuTouchEnabled = true;

    public MainGridMenuDrawer(Context context) {
        super(context);
    }

    public MainGridMenuDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isMenuTouchEnabled() {
        return isMenuTouchEnabled;
    }

    public void setMenuTouchEnabled(boolean isMenuTouchEnabled) {
        this.isMenuTouchEnabled = isMenuTouchEnabled;
    }

    @Override
    protected boolean onDownAllowDrag(int x, int y) {
        boolean allowDrag;
        switch (getPosition()) {
            case LEFT:
                // Uses the initial down position, not x and y. A closed drawer needs the touch to
                // start within mTouchSize of the left edge; an open one needs it to start at or
                // left of mOffsetPixels.
                allowDrag = (!mMenuVisible && mInitialMotionX <= mTouchSize)
                        || (mMenuVisible && mInitialMotionX <= mOffsetPixels);
                break;
            case RIGHT:
                final int width = getWidth();
                final int right = (int) mInitialMotionX;
                // Mirrors the LEFT case from the right edge. With width 1080 and mTouchSize 48, a
                // closed drawer accepts touches from x 1032. When open, the bound is width +
                // mOffsetPixels, for example 480 when the offset is -600.
                allowDrag = (!mMenuVisible && right >= width - mTouchSize)
                        || (mMenuVisible && right >= width + mOffsetPixels);
                break;
            case TOP:
                allowDrag = (!mMenuVisible && mInitialMotionY <= mTouchSize)
                        || (mMenuVisible && mInitialMotionY <= mOffsetPixels);
                break;
            case BOTTOM:
                final int height = getHeight();
                allowDrag = (!mMenuVisible && mInitialMotionY >= height - mTouchSize)
                        || (mMenuVisible && mInitialMotionY >= height + mOffsetPixels);
                break;
            default:
                allowDrag = false;
        }

        return allowDrag;
    }

    @Override
    protected boolean onMoveAllowDrag(int x, int y, float dx, float dy) {
        boolean allowDrag;
        // This is checked first, so a disabled menu also overrides full-screen touch mode.
        if (mMenuVisible && !isMenuTouchEnabled) {
            return false;
        }

        // In full-screen touch mode, an open menu can be dragged from any point.
        if (mMenuVisible && mTouchMode == TOUCH_MODE_FULLSCREEN) {
            return true;
        }

        switch (getPosition()) {
            case LEFT:
                // A closed menu needs the gesture to start at the edge and move in the opening
                // direction: dx > 0 here, dx < 0 for RIGHT. An open menu tests the current x
                // rather than the initial one.
                allowDrag = (!mMenuVisible && mInitialMotionX <= mTouchSize && dx > 0)
                        || (mMenuVisible && x <= mOffsetPixels);
                break;
            case RIGHT:
                final int width = getWidth();
                allowDrag = (!mMenuVisible && mInitialMotionX >= width - mTouchSize && dx < 0)
                        || (mMenuVisible && x >= width + mOffsetPixels);
                break;
            case TOP:
                allowDrag = (!mMenuVisible && mInitialMotionY <= mTouchSize && dy > 0)
                        || (mMenuVisible && y <= mOffsetPixels);
                break;
            case BOTTOM:
                final int height = getHeight();
                allowDrag = (!mMenuVisible && mInitialMotionY >= height - mTouchSize && dy < 0)
                        || (mMenuVisible && y >= height + mOffsetPixels);
                break;
            default:
                allowDrag = false;
        }

        return allowDrag;
    }
}
