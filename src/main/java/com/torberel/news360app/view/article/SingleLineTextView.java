/*
 * Draws one line of text straight onto the canvas with a single TextPaint. The setters for
 * typeface, size and ellipsize mode update that paint and the cached font metrics, then request
 * layout. onMeasure finds the text width, or uses an explicit one, and limits it to an AT_MOST
 * bound. It also stores the text that fits, ellipsized if needed, in drawText, which onDraw paints
 * on a baseline taken from lineHeight and lineDescent. The colour comes from a ColorStateList that
 * is resolved again whenever the drawable state changes.
 */
package com.torberel.news360app.view.article;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Simple text view that displays one line of text with support for ellipsizing and accepting color state list.
 */
public class SingleLineTextView extends View {

    private TextPaint paint;

    /**
     * Result of the last measure pass; onDraw paints only this, so a new text appears only after
     * layout runs.
     */
    private CharSequence drawText;

    /**
     * Stays 0 until a typeface or text size is set, and until then the view measures with no text
     * height.
     */
    private int lineHeight;
    private int lineDescent;
    private TextUtils.TruncateAt ellipsize = TextUtils.TruncateAt.END;
    private int textWidth;
    /**
     * When non-zero it replaces the measured text width; 0 means measure the real text.
     */
    private int explicitTextWidth;

    private String text;

    private ColorStateList colorStateList;
    private int currentTextColor;

    public SingleLineTextView(Context context) {
        super(context);
        createPaint();
    }

    public SingleLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        createPaint();
    }

    public SingleLineTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        createPaint();
    }

    /**
     * Every constructor calls this, so the paint exists before any setter can use it.
     */
    private void createPaint() {
        paint = new TextPaint();
        paint.setAntiAlias(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is ignored; the view always asks for vertical padding plus one line
        // height.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int vPadding = getPaddingTop() + getPaddingBottom();
        int hPadding = getPaddingLeft() + getPaddingRight();

        updateTextWidth();

        int finalWidth = 0;

        finalWidth += hPadding;

        finalWidth += textWidth;

        // The natural width is used unless an AT_MOST bound is smaller; e.g. text 120 plus padding
        // 20 under AT_MOST 100 gives 100, but under EXACTLY 100 it still reports 140.
        if(widthMode != MeasureSpec.AT_MOST || finalWidth <= widthSize) {
            widthSize = finalWidth;
        }

        // Ellipsizing is decided here, so drawText always matches the width just reported.
        drawText = getDrawText(widthSize);

        setMeasuredDimension(widthSize, vPadding + lineHeight);
    }

    /**
     * Computes text width
     */
    private void updateTextWidth() {
        if(explicitTextWidth == 0) {
            textWidth = (int)paint.measureText(text);
        }
        else {
            textWidth = explicitTextWidth;
        }
    }

    /**
     * Returns the text to draw, ellipsized when it doesn't fit
     * @param width Width of view
     * @return Text to draw
     */
    private CharSequence getDrawText(int width) {
        // With width 100 and padding 20, text wider than 80 is shortened by TextUtils.ellipsize to
        // fit 80 pixels.
        width -= getPaddingLeft() + getPaddingRight();

        if(width < textWidth) {
            return TextUtils.ellipsize(text, paint, width, ellipsize);
        }

        return text;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(drawText != null) {
            int x = getPaddingLeft();
            // The baseline sits descent pixels above the bottom of the line box, so descenders
            // stay inside the view.
            int y = getPaddingTop() + lineHeight - lineDescent;

            canvas.drawText(drawText, 0, drawText.length(), x, y, paint);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        updateTextColor();
    }

    /**
     * Updates paint color when color state list was changed.
     */
    private void updateTextColor() {
        // A state with no matching entry in the list resolves to colour 0.
        currentTextColor = colorStateList.getColorForState(getDrawableState(), 0);
        paint.setColor(currentTextColor);

        invalidate();
    }

    public String getText() {
        return text;
    }

    /**
     * There is no equality check, so setting the same text still requests layout and redraw.
     */
    public void setText(String text) {
        this.text = text;

        requestLayout();
        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        if(!typeface.equals(paint.getTypeface())) {
            paint.setTypeface(typeface);

            updateFontMetrics();
        }
    }

    /**
     * Updates cached information about text such as line height, etc.
     */
    private void updateFontMetrics() {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Ascent is negative, so negating it and adding descent gives the full height; e.g. ascent
        // -28.5 and descent 7.5 give 36.
        lineHeight = (int)(-fontMetrics.ascent + fontMetrics.descent);
        lineDescent = (int)fontMetrics.descent;

        requestLayout();
        invalidate();
    }

    public void setTextColor(int color) {
        // A single colour is wrapped in a state list so both setters use the same state-driven
        // path.
        colorStateList = ColorStateList.valueOf(color);
        updateTextColor();
    }

    public void setTextColor(ColorStateList colorStateList) {
        this.colorStateList = colorStateList;
        updateTextColor();
    }

    public void setEllipsize(TextUtils.TruncateAt ellipsize) {
        if(this.ellipsize != ellipsize) {
            this.ellipsize = ellipsize;

            requestLayout();
            invalidate();
        }
    }

    public void setTextSize(int unit, float size) {
        Context c = getContext();
        Resources r;

        if (c == null) {
            r = Resources.getSystem();
        } else {
            r = c.getResources();
        }
        // Converts to pixels; e.g. 14 sp at a scaled density of 2.0 gives 28 px.
        final float rawValue = TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
        setRawTextSize(rawValue);
    }

    private void setRawTextSize(float size) {
        if(size != paint.getTextSize()) {
            paint.setTextSize(size);

            updateFontMetrics();
        }
    }

    /**
     * Does not request layout; the new width is used on the next measure pass.
     */
    public void setExplicitTextWidth(int width) {
        this.explicitTextWidth = width;
    }

    /**
     * Holds the value from the last measure pass.
     */
    public int getTextWidth() {
        return textWidth;
    }
}
