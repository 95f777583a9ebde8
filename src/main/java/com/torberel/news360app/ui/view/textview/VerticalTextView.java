/*
 * Draws a TextView's text turned a quarter turn, reading bottom-to-top by default or top-to-bottom
 * when isTopDown is set. With isVertical on, measuring and drawing both work in a swapped frame;
 * with it off, both fall through to plain TextView.
 */
package com.torberel.news360app.ui.view.textview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class VerticalTextView extends TextView {

    private boolean isTopDown;
    private boolean isVertical;

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTopDown(false);
        setVertical(true);
    }

    /**
     * The setters only store the flag and do not request a new layout or redraw, so a change shows
     * at the next measure or draw pass.
     */
    public void setTopDown(boolean isTopDown) {
        this.isTopDown = isTopDown;
    }

    public boolean isTopDown() {
        return isTopDown;
    }

    public void setVertical(boolean isVertical) {
        this.isVertical = isVertical;
    }

    public boolean isVertical() {
        return isVertical;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(isVertical()) {
            onMeasureVertical(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @SuppressLint("WrongCall")
    private void onMeasureVertical(int widthMeasureSpec, int heightMeasureSpec) {
        // The text is measured against swapped constraints, and the result is swapped back.
        // Example: offered 100 wide by 400 tall, the text is laid out 400 wide, measures 400x50,
        // and the view takes 50x400.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isVertical()) {
            onDrawVertical(canvas);
        } else {
            super.onDraw(canvas);
        }
    }

    private void onDrawVertical(Canvas canvas) {
        // Drawing the Layout directly skips TextView.onDraw, which normally sets the paint's color
        // and drawable state, so they are set here.
        TextPaint textPaint = getPaint();
        textPaint.setColor(getCurrentTextColor());
        textPaint.drawableState = getDrawableState();

        canvas.save();
        // Top-down pivots about the top-right corner so lines run downward; bottom-up pivots about
        // the bottom-left corner so they run upward.
        if(isTopDown()) {
            canvas.translate(getWidth(), 0);
            canvas.rotate(90);
        } else {
            canvas.translate(0, getHeight());
            canvas.rotate(-90);
        }

        canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());

        Layout layout = getLayout();
        if (layout != null) {
            layout.draw(canvas);
        }
        canvas.restore();
    }
}
