/*
 * Lays out a flowing text block that insertions can interrupt. Text is only collected by the
 * append methods and is laid out lazily by layoutPendingText. Each pass of that loop places one
 * StaticLayout block at y, narrowed by any insertion beside it, and stops the block where the
 * insertion area changes. Text must be laid out before the insets change or an insertion is
 * placed, so every block sees the geometry that was in force when it was appended. height grows to
 * cover both text and insertions.
 */
package com.torberel.news360app.ui.view.textcore;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.LeadingMarginSpan;

import com.torberel.news360app.ui.span.HrefSpan;
import com.torberel.news360app.ui.span.TextStyleSpan;

/**
 * Layout built by appending text and insertions in reading order. Text flows within the current
 * left and right insets; an insertion is placed under what came before it, and text that follows
 * runs beside it where it leaves room, otherwise below it.
 */
public class WrappingLayout extends Layout implements HrefSpan.HrefSpanListener, TextStyleSpan.TextStyleSpanListener {

    /**
     * Pixels kept free on each side; the right edge of the text is params.width minus rightInset.
     */
    private int leftInset;
    private int rightInset;

    /**
     * Text from this offset on is appended but not laid out yet; it is laid out when the insets
     * change, an insertion comes, the text bottom is marked, or the layout is read.
     */
    private int pendingStart;
    /**
     * Where the next text starts.
     */
    private int y;
    /**
     * Bottom of the last insertion placed; the next insertion starts no higher than this, so
     * insertions stack down the page.
     */
    private int insertionsBottom;

    public WrappingLayout(TextPaint paint, LayoutParams params) {
        super(paint, params);
    }

    public int getLeftInset() {
        return leftInset;
    }

    public int getRightInset() {
        return rightInset;
    }

    public void setTextInset(int leftInset, int rightInset) {
        // Text appended earlier is laid out first with the old insets, so new insets apply only to
        // text appended from now on.
        if (leftInset != this.leftInset || rightInset != this.rightInset) {
            layoutPendingText();
            this.leftInset = leftInset;
            this.rightInset = rightInset;
        }
    }

    public void append(Spannable spannable) {
        text.append(spannable);
    }

    /**
     * A list item: the marker starts the first line, and the lines that wrap line up after it.
     */
    public void append(String marker, Spannable spannable) {
        SpannableStringBuilder item = new SpannableStringBuilder(marker);
        item.append(spannable);
        // The width is rounded up, so wrapped lines clear the marker; a marker measuring 17.3 px
        // gives an indent of 18.
        int markerWidth = (int) Math.ceil(paint.measureText(marker));
        // The first line gets no indent because the marker fills it; every later line is indented
        // by the marker's width.
        item.setSpan(new LeadingMarginSpan.Standard(0, markerWidth), 0, item.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        text.append(item);
    }

    /**
     * Placed under the text so far and under earlier insertions.
     */
    public void append(Insertion insertion) {
        layoutPendingText();

        // With text ending at y = 120 and an earlier insertion ending at 200, the new insertion
        // goes at 200.
        insertion.setTop(Math.max(y, insertionsBottom));
        insertions.add(insertion);
        insertionsBottom = insertion.getBottom();
        height = Math.max(height, insertionsBottom);
    }

    public void markTextBottom() {
        layoutPendingText();
        // Fixes where the text ends now; text appended later can still move y further down.
        textBottom = y;
    }

    /**
     * Lays out the text still pending; the layout is complete after this.
     */
    public void releaseTemporaryResources() {
        layoutPendingText();
    }

    @Override
    protected void prepare() {
        layoutPendingText();
    }

    private void layoutPendingText() {
        int end = text.length();

        // Each pass lays out one block of lines under a single width, then continues from where
        // that block ended.
        while (pendingStart < end) {
            int left = leftInset;
            int right = params.width - rightInset;
            // Lines are kept in this block only while they start above limit: the bottom of an
            // insertion beside them or the top of one further down.
            int limit = Integer.MAX_VALUE;

            for (Insertion insertion : insertions) {
                // An insertion that covers y sits beside the text and narrows it; a frame's width
                // is measured from the page edge it is aligned to.
                if (insertion.getTop() <= y && insertion.getBottom() > y) {
                    Insertion.Frame frame = insertion.getFrame();
                    if (frame.alignRight) {
                        right = Math.min(right, params.width - frame.width);
                    } else {
                        left = Math.max(left, frame.width);
                    }
                    limit = Math.min(limit, insertion.getBottom());
                } else if (insertion.getTop() > y) {
                    limit = Math.min(limit, insertion.getTop());
                }
            }

            // When there is no limit, the loop does not jump; it lays out at a width of 0 instead,
            // so it cannot loop forever.
            if (right <= left && limit != Integer.MAX_VALUE) {
                // No room beside the insertions here: the text goes on below them.
                y = limit;
                continue;
            }

            // Overlapping insets can make right smaller than left; the width is clamped to 0.
            int width = Math.max(0, right - left);
            StaticLayout layout = createLayout(pendingStart, end, width);
            int blockEnd = end;

            if (limit != Integer.MAX_VALUE) {
                int line = 1;
                while (line < layout.getLineCount() && y + layout.getLineTop(line) < limit) {
                    line++;
                }
                if (line < layout.getLineCount() && layout.getLineStart(line) < end) {
                    blockEnd = layout.getLineStart(line);
                    // The block is laid out again over the cut range, so its last line breaks the
                    // same way with nothing after it.
                    layout = createLayout(pendingStart, blockEnd, width);
                }
            }

            // y moves to the value addBlock returns.
            y = addBlock(layout, left, y, pendingStart, blockEnd);
            pendingStart = blockEnd;
        }

        height = Math.max(height, y);
    }

    @SuppressWarnings("deprecation")
    private StaticLayout createLayout(int start, int end, int width) {
        // Line padding is off, so line tops are exactly where the block is placed.
        return new StaticLayout(text, start, end, paint, width, params.alignment, params.spacingMult, params.spacingAdd, false);
    }

    @Override
    public void onHrefClick(String href) {
        // With no listener, the click is dropped.
        if (listener != null) {
            listener.onLayoutHrefClick(href);
        }
    }

    @Override
    public int getSpanTextColor(TextStyleSpan span) {
        // Without a listener the colour is 0.
        return listener != null ? listener.getLayoutSpanTextColor(span) : 0;
    }
}
