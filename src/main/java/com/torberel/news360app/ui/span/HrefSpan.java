/*
 * A link span that gets its text styling from TextStyleSpan, reports its href to an
 * HrefSpanListener when clicked, and takes its color from a ColorStateList based on a pressed
 * flag. TapStateLinkMovementMethod sets the flag through TapStateSpan on touch down and up. The
 * click itself arrives through ClickableTextSpan's onClick.
 */
package com.torberel.news360app.ui.span;

import android.content.res.ColorStateList;
import android.text.TextPaint;
import android.view.View;

public class HrefSpan extends TextStyleSpan implements ClickableTextSpan, TapStateSpan {

    private HrefSpanListener listener;

    private ColorStateList color;
    private boolean isPressed;
    private String href;

    public interface HrefSpanListener {
        void onHrefClick(String href);
    }

    public HrefSpan(String href, ColorStateList color) {
        this.href = href;
        updateColor(color);
    }

    public void updateColor(ColorStateList color) {
        this.color = color;
    }

    @Override
    public void onClick(View widget) {
        // A click does nothing until both an href and a listener are present.
        if(href != null && listener != null) {
            listener.onHrefClick(href);
        }
    }

    @Override
    public void setPressed(boolean pressed) {
        isPressed = pressed;
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        super.updateMeasureState(paint);
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        super.updateMeasureState(textPaint);

        // The empty state set selects the unpressed color and the pressed set selects the pressed
        // color. getColorForState falls back to the default color when no entry matches. The flag
        // is read only here, so the view must redraw after setPressed before the change shows.
        int[] arr = new int[] {};
        if(isPressed) {
            arr = new int[]{android.R.attr.state_pressed};
        }

        textPaint.setColor(color.getColorForState(arr, color.getDefaultColor()));
    }

    public void setHrefSpanListener(HrefSpanListener listener) {
        this.listener = listener;
    }
}
