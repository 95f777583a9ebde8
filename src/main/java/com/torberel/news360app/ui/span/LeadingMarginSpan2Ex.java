/*
 * Indents the first lines of a paragraph by a fixed number of pixels and leaves every later line
 * at zero. It draws nothing in the margin, so the space stays blank.
 */
package com.torberel.news360app.ui.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;

public class LeadingMarginSpan2Ex implements LeadingMarginSpan, LeadingMarginSpan.LeadingMarginSpan2 {

    private int leftMargin;
    private int lines;

    public LeadingMarginSpan2Ex(int lines, int leftMargin) {
        this.leftMargin = leftMargin;
        this.lines = lines;
    }

    @Override
    public int getLeadingMargin(boolean first) {
        return (first) ? leftMargin : 0;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout layout) {

    }

    @Override
    public int getLeadingMarginLineCount() {
        return this.lines;
    }
}
