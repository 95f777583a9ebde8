/*
 * A span that changes how its text is measured and drawn. Measuring applies only the typeface and
 * the size, so line breaks depend only on those. Drawing also applies the colour.
 */
package com.torberel.news360app.ui.span;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws its text in the given typeface and, when a colour other than 0 is given, in that colour;
 * a text size set in pixels replaces the text's own.
 */
public class CustomTypefaceSpan extends MetricAffectingSpan {

    private final Typeface typeface;
    private final int color;
    /**
     * Starts at 0, which leaves the paint's size unchanged. Unlike the other fields it is not
     * final, so it can be set after the span is built.
     */
    private int textSize;

    public CustomTypefaceSpan(Typeface typeface) {
        this(typeface, 0);
    }

    public CustomTypefaceSpan(Typeface typeface, int color) {
        this.typeface = typeface;
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
        // Colour does not change metrics, which is why updateMeasureState leaves it out.
        if (color != 0) {
            paint.setColor(color);
        }
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    private void apply(TextPaint paint) {
        paint.setTypeface(typeface);
        // Example: after setTextSize(32) the text is drawn 32 pixels high. A value of 0 or less
        // keeps the paint's own size.
        if (textSize > 0) {
            paint.setTextSize(textSize);
        }
    }
}
