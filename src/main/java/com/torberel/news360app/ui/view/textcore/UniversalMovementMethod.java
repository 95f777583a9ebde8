/*
 * Tracks which clickable span the current touch gesture pressed and turns a release over that same
 * span into a click. The pressed state lives both in the spans and in pressedSpan. Down presses
 * the span, up or cancel clears it, and onSpanTapStateChanged tells the widget to redraw after
 * each change. Because the one shared instance holds pressedSpan, it keeps track of only one
 * gesture at a time.
 */
package com.torberel.news360app.ui.view.textcore;

import android.text.Selection;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;

import com.torberel.news360app.ui.span.ClickableTextSpan;
import com.torberel.news360app.ui.span.TapStateSpan;

/**
 * Movement method for WrappingTextView: allows free text selection and gives TapStateSpan spans
 * their pressed state while touched, clicking them when the finger is lifted over them.
 */
public class UniversalMovementMethod implements MovementMethod {

    /**
     * Created on the first getInstance call and reused by every widget after that.
     */
    private static UniversalMovementMethod sInstance;

    // The span pressed by the current gesture; main thread only, like the shared instance.
    private TapStateSpan pressedSpan;

    @Override
    public void initialize(WrappingTextView widget, Spannable text) {
        // New text starts without a selection.
        Selection.removeSelection(text);
    }

    @Override
    public void onTakeFocus(WrappingTextView widget, Spannable text, int direction) {
    }

    @Override
    public boolean canSelectArbitrarily() {
        return true;
    }

    @Override
    public void clearTapState(WrappingTextView widget, Spannable text) {
        pressedSpan = null;
        // Every TapStateSpan in the text is reset, not only the pressed one, so no pressed state
        // from an earlier gesture is left behind.
        TapStateSpan[] spans = text.getSpans(0, text.length(), TapStateSpan.class);
        if (spans.length > 0) {
            for (TapStateSpan span : spans) {
                span.setPressed(false);
            }
            // The widget is told only when there were spans to reset, which avoids a needless
            // redraw for plain text.
            widget.onSpanTapStateChanged();
        }
    }

    @Override
    public boolean onTouchEvent(WrappingTextView widget, Spannable text, MotionEvent event) {
        int action = event.getActionMasked();

        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
            // Both down and up map the touch point to a character offset, so a click needs the
            // finger over the span at the start and at the end of the gesture.
            int off = widget.getOffset((int) event.getX(), (int) event.getY());
            TapStateSpan[] spans = text.getSpans(off, off, TapStateSpan.class);
            // When spans overlap at this offset, the first one returned wins.
            TapStateSpan span = spans.length > 0 ? spans[0] : null;

            if (action == MotionEvent.ACTION_DOWN) {
                // The state is cleared before pressing, so a gesture that was never ended by up or
                // cancel does not leave a second span pressed.
                clearTapState(widget, text);
                if (span != null) {
                    pressedSpan = span;
                    span.setPressed(true);
                    widget.onSpanTapStateChanged();
                    return true;
                }
            } else {
                // The pressed span is read before clearTapState, because clearTapState sets
                // pressedSpan to null.
                TapStateSpan pressed = pressedSpan;
                clearTapState(widget, text);
                // Only a release over the span pressed on down counts as a click.
                if (span != null && span == pressed) {
                    // A matching span that is neither kind of clickable still consumes the release
                    // and does nothing else.
                    if (span instanceof ClickableTextSpan) {
                        ((ClickableTextSpan) span).onClick(widget);
                    } else if (span instanceof ClickableSpan) {
                        ((ClickableSpan) span).onClick(widget);
                    }
                    return true;
                }
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            clearTapState(widget, text);
        }
        // Moves, and downs or ups away from a span, are reported as unhandled.
        return false;
    }

    /**
     * Lazily created shared instance; there is no locking, so it is meant for the main thread.
     */
    public static UniversalMovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new UniversalMovementMethod();
        }
        return sInstance;
    }
}
