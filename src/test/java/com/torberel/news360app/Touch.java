/*
 * Helpers that find views in a view tree by text or content description and press them the way a
 * user would. The three finders share one depth-first search: it skips any branch not set to
 * VISIBLE and returns the first match in child order. tap instead sends real touch events through
 * the activity's window at the centre of the view's on-screen part.
 */
package com.torberel.news360app;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A person's hand on the screen: finding what is shown and tapping it.
 */
final class Touch {

    private Touch() {
    }

    /** Taps the shown text, as a finger would: on the nearest clickable view holding it. */
    static boolean clickText(View view, String text) {
        // INVISIBLE and GONE both end the search in this branch, so a hidden copy of the text is
        // never clicked.
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            // Climbs from the text view to the first clickable ancestor, stopping when a parent is
            // not a View, as with the window's root.
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.isClickable()) {
                    return v.performClick();
                }
            }
            // A matching text with nothing clickable above it gives false here, and the parent's
            // loop goes on to search the remaining siblings.
            return false;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (clickText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The shown text view with the text. */
    static TextView shownText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = shownText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown view with the content description. */
    static View described(View view, String description) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // String.valueOf turns a missing description into the text null, which is then compared
        // like any other text.
        if (description.equals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = described(group.getChildAt(i), description);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list cell that holds the view. */
    static View cellOf(View view) {
        // The view must lie inside a RecyclerView; the result is the RecyclerView's direct child,
        // the row that holds the view.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** A finger's tap on the middle of the view's shown part, through the activity's window. */
    static void tap(Activity activity, View view) throws InterruptedException {
        // at a person's pace: the app refuses a second action within 300 ms of the last
        Thread.sleep(400);
        Rect shown = new Rect();
        // getGlobalVisibleRect gives only the part of the view not clipped by its parents, in
        // window coordinates, and a view wholly off screen fails here.
        assertTrue("the view is on screen", view.getGlobalVisibleRect(shown));
        float x = shown.exactCenterX();
        // For a visible part from (100, 200) to (300, 260), the tap lands at (200, 230).
        float y = shown.exactCenterY();
        long time = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up follows the down by 50 ms at the same point, so it reads as a tap rather than a
        // long press or a drag.
        activity.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
