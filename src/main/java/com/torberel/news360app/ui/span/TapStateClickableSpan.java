/*
 * An abstract ClickableSpan whose text color follows a ColorStateList and a pressed state, with
 * subclasses supplying onClick. setPressed resolves the color once and caches it in currentColor.
 * updateDrawState then writes that cached color onto the paint, so a change shows only after the
 * view redraws.
 */
package com.torberel.news360app.ui.span;

import android.content.res.ColorStateList;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

public abstract class TapStateClickableSpan extends ClickableSpan implements TapStateSpan {

    private int currentColor;
    private ColorStateList colorStateList;

    public TapStateClickableSpan(ColorStateList colorStateList) {
        update(colorStateList);
    }

    /**
     * Resets the cached color to the list's default, so a span that was pressed shows as unpressed
     * after an update.
     */
    public void update(ColorStateList colorStateList) {
        this.colorStateList = colorStateList;
        currentColor = colorStateList.getDefaultColor();
    }

    @Override
    public void setPressed(boolean pressed) {
        final int[] state;
        if (pressed) {
            state = new int[]{android.R.attr.state_pressed};
        } else {
            state = new int[]{};
        }

        final int normalTextColor = colorStateList.getDefaultColor();
        currentColor = colorStateList.getColorForState(state, normalTextColor);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The superclass sets the link color and the underline. Setting currentColor afterwards
        // replaces that color but keeps the underline.
        super.updateDrawState(ds);
        ds.setColor(currentColor);
    }

    public int getCurrentColor() {
        return currentColor;
    }
}
