/*
 * A LinkMovementMethod that also shows pressed feedback. On touch down or up it finds the
 * TapStateSpan under the finger, sets its pressed state and invalidates the view. An up outside
 * any span, or a cancel, clears every TapStateSpan in the text. Each event is then passed to
 * LinkMovementMethod, which still handles link clicks. One shared instance comes from getInstance.
 */
package com.torberel.news360app.ui.span;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

public class TapStateLinkMovementMethod extends LinkMovementMethod {

    private static TapStateLinkMovementMethod sInstance;

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // These steps turn view coordinates into layout coordinates: subtract the padding,
            // then add the scroll. A touch at y 120 with top padding 20 and scrollY 300 maps to
            // layout y 400.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // A zero-length range returns the spans covering that offset. Only the first one found
            // changes state.
            TapStateSpan[] links = buffer.getSpans(off, off, TapStateSpan.class);

            if (links.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    links[0].setPressed(false);
                } else if (action == MotionEvent.ACTION_DOWN) {
                    links[0].setPressed(true);
                }
                widget.invalidate();
            } else if (action == MotionEvent.ACTION_UP) {
                clearTapState(widget, buffer);
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            clearTapState(widget, buffer);
        }
        // Always delegating keeps LinkMovementMethod's click handling and return value.
        return super.onTouchEvent(widget, buffer, event);
    }

    private void clearTapState(TextView widget, Spannable buffer) {
        TapStateSpan[] links = buffer.getSpans(0, buffer.length(), TapStateSpan.class);
        if(links.length > 0) {
            for (TapStateSpan link : links) {
                link.setPressed(false);
            }
            widget.invalidate();
        }
    }

    /**
     * The instance is created lazily on the first call and the same one is returned after that.
     */
    public static MovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new TapStateLinkMovementMethod();
        }

        return sInstance;
    }
}
