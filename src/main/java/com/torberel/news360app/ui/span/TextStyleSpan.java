/*
 * A span that carries optional style overrides and applies them to the paint for both measuring
 * and drawing: text scale, typeface, underline, strike-through and baseline shift. Only drawing
 * sets the color, which is either a fixed value or asked from a listener. Subclasses such as
 * HrefSpan build on these metrics.
 */
package com.torberel.news360app.ui.span;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class TextStyleSpan extends MetricAffectingSpan {

    /**
     * Zero means no fixed color, so the listener is asked instead.
     */
    private int textColor;
    private int baselineModifier;
    private float textScaleFactor = 1.f;
    private Typeface typeface;
    private boolean isUnderline;
    private boolean isStrike;

    private TextStyleSpanListener listener;

    public interface TextStyleSpanListener {
        int getSpanTextColor(TextStyleSpan span);
    }

    public void setTextScaleFactor(float scale) {
        textScaleFactor = scale;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setUnderline(boolean isUnderline) {
        this.isUnderline = isUnderline;
    }

    public void setStrike(boolean isStrike) {
        this.isStrike = isStrike;
    }

    public void setBaselineModifier(int baselineModifier) {
        this.baselineModifier = baselineModifier;
    }

    public void setListener(TextStyleSpanListener listener) {
        this.listener = listener;
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyMetrics(paint);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        applyMetrics(paint);

        // A fixed color wins. The listener is asked only when none is set, and if it also returns
        // 0 the paint keeps its current color.
        if (textColor != 0) {
            paint.setColor(textColor);
        } else if (listener != null) {
            int color = listener.getSpanTextColor(this);

            if(color != 0) {
                paint.setColor(color);
            }
        }
    }

    private void applyMetrics(TextPaint p) {
        // The scale multiplies the size already on the paint, so 16 px at 1.5 becomes 24 px.
        if (textScaleFactor != 1.f) {
            p.setTextSize(p.getTextSize() * textScaleFactor);
        }

        if (typeface != null) {
            p.setTypeface(typeface);
        }

        // Both flags are always written, so a false value turns off an underline or strike-through
        // the paint already had.
        p.setStrikeThruText(isStrike);
        p.setUnderlineText(isUnderline);

        if (baselineModifier != 0) {
            // Ascent is negative, and this runs after the scale and typeface are set, so it uses
            // the final metrics. With ascent -20 the step is -10. A modifier of 1 moves the
            // baseline up by 10 and -1 moves it down by 10.
            int baseline = (int) (p.ascent() / 2);
            p.baselineShift = baselineModifier * baseline;
        }
    }
}
