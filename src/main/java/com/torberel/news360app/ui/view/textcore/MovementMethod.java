package com.torberel.news360app.ui.view.textcore;

import android.text.Spannable;
import android.view.MotionEvent;

/**
 * Mirrors the platform MovementMethod callbacks but targets WrappingTextView instead of TextView.
 */
public interface MovementMethod {
    /**
     * Sets the initial selection and scrolling parameters of the specified
     * TextView.
     */
    public void initialize(WrappingTextView widget, Spannable text);

    /**
     * This method is called to inform the MovementMethod that focus has moved
     * into the widget.  If the MovementMethod handles cursor control, it
     * can set the selection and initial cursor location in this method.
     */
    public void onTakeFocus(WrappingTextView widget, Spannable text, int direction);

    /**
     * Returns true if the specified MovementMethod is useful for navigating
     * the contents of the TextView for accessibility.  For example, a
     * MovementMethod that only scrolls would not be accessible-friendly;
     * the user wouldn't be able to traverse the text in order.
     */
    public boolean canSelectArbitrarily();
    
    /**
     * This method is called if the TextView was tapped but not moved since
     * it was put into selection mode.  If the MovementMethod supports
     * extending the selection after it has been refined (such as by
     * another tap), this method can reset its internal state so that a
     * later tap will be treated as the initial tap to refine it.
     */
    public void clearTapState(WrappingTextView widget, Spannable text);

    /**
     * This method is called when the MovementMethod is associated with a
     * TextView and needs to handle a touch event or other MotionEvent.
     * It may choose to set the selection or scroll the TextView in
     * response to the event.
     */
    public boolean onTouchEvent(WrappingTextView widget, Spannable text,
    		MotionEvent event);
}
