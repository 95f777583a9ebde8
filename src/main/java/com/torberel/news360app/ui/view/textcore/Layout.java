/*
 * Joins a sequence of platform text layouts into one. Ranges of the shared builder are laid out
 * through addBlock, and prepare runs before every read so pending work is done first. Line queries
 * find a block by binary search on firstLine and shift the block's answer by its top. Offset
 * queries scan the blocks by end and shift by left. Selection paths and drawing translate each
 * block the same way. getHeight and getTextBottom return fields that this class never writes
 * itself.
 */
package com.torberel.news360app.ui.view.textcore;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.torberel.news360app.ui.span.TextStyleSpan;

import java.util.ArrayList;
import java.util.List;

/**
 * Text laid out in blocks placed one under another, with insertions between or beside them. Each
 * block is a platform layout over a range of the one shared text, so spans and the selection apply
 * to the whole text; line numbers and offsets here run over all blocks together.
 */
public class Layout {

    /**
     * Shared by every block laid out with these values. width is also the width of the bounds from
     * getLineBounds.
     */
    public static class LayoutParams {
        public int width;
        public android.text.Layout.Alignment alignment = android.text.Layout.Alignment.ALIGN_NORMAL;
        public float spacingMult = 1f;
        public float spacingAdd = 0f;

        public LayoutParams(int width) {
            this.width = width;
        }
    }

    /**
     * Receives taps on links and picks colours for style spans that have none of their own.
     */
    public interface LayoutListener {
        void onLayoutHrefClick(String href);

        int getLayoutSpanTextColor(TextStyleSpan span);
    }

    /**
     * One laid out range of the text, at a position within this layout.
     */
    protected static class Block {
        /**
         * start and end are offsets into the shared text. firstLine is the block's first line
         * number in the whole layout, and lineCount may be one less than the platform layout's own
         * count.
         */
        final android.text.Layout layout;
        final int left;
        final int top;
        final int start;
        final int end;
        final int firstLine;
        final int lineCount;

        Block(android.text.Layout layout, int left, int top, int start, int end, int firstLine, int lineCount) {
            this.layout = layout;
            this.left = left;
            this.top = top;
            this.start = start;
            this.end = end;
            this.firstLine = firstLine;
            this.lineCount = lineCount;
        }

        int getBottom() {
            // getLineTop(lineCount) is the bottom of the last counted line, so a dropped trailing
            // empty line adds no height.
            return top + layout.getLineTop(lineCount);
        }
    }

    protected final SpannableStringBuilder text = new SpannableStringBuilder();
    protected final TextPaint paint;
    protected final LayoutParams params;
    /**
     * Kept apart from the blocks. getInsertionsSublist filters them by their own vertical extent.
     */
    protected final List<Insertion> insertions = new ArrayList<>();
    private final List<Block> blocks = new ArrayList<>();

    protected int height;
    protected int textBottom;
    protected LayoutListener listener;

    public Layout(TextPaint paint, LayoutParams params) {
        this.paint = paint;
        this.params = params;
    }

    public static float getDesiredWidth(CharSequence source, TextPaint paint) {
        return android.text.Layout.getDesiredWidth(source, paint);
    }

    /**
     * Called before the blocks are read, so a subclass can lay out text still pending.
     */
    protected void prepare() {
    }

    /**
     * A layout without text still has one empty line, as platform layouts do.
     */
    private List<Block> getBlocks() {
        prepare();
        if (blocks.isEmpty()) {
            // An empty StaticLayout has one line, so getLineCount is 1 and every line query has a
            // block to land in.
            addBlock(new StaticLayout("", paint, params.width, params.alignment, params.spacingMult, params.spacingAdd, false), 0, 0, 0, 0);
        }
        return blocks;
    }

    /**
     * Adds a block for text from start to end, already laid out by a platform layout. A range that
     * ends with a newline gets an empty last line from the platform layout; that line is left out,
     * because the text that follows starts a block of its own.
     */
    protected int addBlock(android.text.Layout layout, int left, int top, int start, int end) {
        int lineCount = layout.getLineCount();
        // Example: a block over "ab\n" from 0 to 3 has two platform lines, the second starting at
        // 3, so it counts as one. The check lineCount > 1 keeps a single empty line.
        if (lineCount > 1 && layout.getLineStart(lineCount - 1) == end) {
            lineCount--;
        }

        int firstLine = blocks.isEmpty() ? 0 : blocks.get(blocks.size() - 1).firstLine + blocks.get(blocks.size() - 1).lineCount;
        Block block = new Block(layout, left, top, start, end, firstLine, lineCount);
        blocks.add(block);

        // Returning the bottom lets a caller place the next block directly below this one.
        return block.getBottom();
    }

    public void setListener(LayoutListener listener) {
        this.listener = listener;
    }

    public Spannable getText() {
        return text;
    }

    public TextPaint getPaint() {
        return paint;
    }

    public float getSpacingMultiplier() {
        return params.spacingMult;
    }

    public float getSpacingAdd() {
        return params.spacingAdd;
    }

    public int getWidth() {
        return params.width;
    }

    public int getHeight() {
        getBlocks();
        return height;
    }

    /**
     * The bottom of the article text, before what follows it (buttons and the like).
     */
    public int getTextBottom() {
        getBlocks();
        return textBottom;
    }

    public List<Insertion> getInsertions() {
        return insertions;
    }

    /**
     * Insertions that reach into the vertical range from top to bottom.
     */
    public List<Insertion> getInsertionsSublist(int top, int bottom) {
        List<Insertion> result = new ArrayList<>();
        for (Insertion insertion : insertions) {
            // The overlap test has open ends: an insertion that ends exactly at top, or starts
            // exactly at bottom, is left out.
            if (insertion.getBottom() > top && insertion.getTop() < bottom) {
                result.add(insertion);
            }
        }
        return result;
    }

    // ---------------------------------------------------------------------------------------------
    // Lines
    // ---------------------------------------------------------------------------------------------

    public int getLineCount() {
        List<Block> blocks = getBlocks();
        Block last = blocks.get(blocks.size() - 1);
        return last.firstLine + last.lineCount;
    }

    private Block getBlockForLine(int line) {
        List<Block> blocks = getBlocks();
        int low = 0;
        int high = blocks.size() - 1;
        while (low < high) {
            int middle = (low + high + 1) / 2;
            if (blocks.get(middle).firstLine <= line) {
                low = middle;
            } else {
                high = middle - 1;
            }
        }
        return blocks.get(low);
    }

    private Block getBlockForOffset(int offset) {
        List<Block> blocks = getBlocks();
        for (Block block : blocks) {
            // A block owns offsets from its start up to, but not including, its end, so an offset
            // equal to a block's end falls into the next block. Offsets past every block go to the
            // last one.
            if (offset < block.end) {
                return block;
            }
        }
        return blocks.get(blocks.size() - 1);
    }

    public int getLineForOffset(int offset) {
        Block block = getBlockForOffset(offset);
        // Capped so that an offset on a dropped trailing empty line maps to the block's last
        // counted line.
        return block.firstLine + Math.min(block.layout.getLineForOffset(offset), block.lineCount - 1);
    }

    /**
     * A position in a gap between blocks (beside an insertion) belongs to the first line below it.
     */
    public int getLineForVertical(int vertical) {
        List<Block> blocks = getBlocks();
        for (Block block : blocks) {
            if (vertical < block.getBottom()) {
                // The position lies in the gap above this block, for example beside an insertion.
                if (vertical < block.top) {
                    return block.firstLine;
                }
                // Converted to a vertical position within the block before the platform lookup,
                // then capped the same way offsets are.
                return block.firstLine + Math.min(block.layout.getLineForVertical(vertical - block.top), block.lineCount - 1);
            }
        }
        // A position below the last block gives the last line.
        return getLineCount() - 1;
    }

    /**
     * The line count itself gives the bottom of the last line.
     */
    public int getLineTop(int line) {
        List<Block> blocks = getBlocks();
        // Lets callers use getLineTop(line + 1) as the bottom of the last line.
        if (line >= getLineCount()) {
            return blocks.get(blocks.size() - 1).getBottom();
        }
        Block block = getBlockForLine(line);
        // The block's line index plus its top gives the position in the whole layout.
        return block.top + block.layout.getLineTop(line - block.firstLine);
    }

    public int getLineBottom(int line) {
        Block block = getBlockForLine(line);
        return block.top + block.layout.getLineBottom(line - block.firstLine);
    }

    public int getLineBaseline(int line) {
        Block block = getBlockForLine(line);
        return block.top + block.layout.getLineBaseline(line - block.firstLine);
    }

    public int getLineDescent(int line) {
        Block block = getBlockForLine(line);
        // A descent is a distance, not a position, so the block's top is not added.
        return block.layout.getLineDescent(line - block.firstLine);
    }

    /**
     * The line count itself gives the end of the text.
     */
    public int getLineStart(int line) {
        if (line >= getLineCount()) {
            return text.length();
        }
        Block block = getBlockForLine(line);
        // No conversion is needed here, because each platform layout spans a range of the shared
        // text and already returns offsets into that text.
        return block.layout.getLineStart(line - block.firstLine);
    }

    public int getLineEnd(int line) {
        Block block = getBlockForLine(line);
        return block.layout.getLineEnd(line - block.firstLine);
    }

    public float getLineWidth(int line) {
        Block block = getBlockForLine(line);
        return block.layout.getLineWidth(line - block.firstLine);
    }

    /**
     * Bounds span the whole layout width; returns the baseline.
     */
    public int getLineBounds(int line, Rect bounds) {
        if (bounds != null) {
            // Left and right are 0 and the layout width, not the block's left edge or the line's
            // width.
            bounds.set(0, getLineTop(line), params.width, getLineBottom(line));
        }
        return getLineBaseline(line);
    }

    public float getPrimaryHorizontal(int offset) {
        Block block = getBlockForOffset(offset);
        // Horizontal positions shift by the block's left, which is how text placed beside an
        // insertion moves sideways.
        return block.left + block.layout.getPrimaryHorizontal(offset);
    }

    public int getOffsetForHorizontal(int line, float horizontal) {
        Block block = getBlockForLine(line);
        // The reverse of getPrimaryHorizontal: the block's left is taken off before the platform
        // lookup.
        return block.layout.getOffsetForHorizontal(line - block.firstLine, horizontal - block.left);
    }

    // ---------------------------------------------------------------------------------------------
    // Drawing
    // ---------------------------------------------------------------------------------------------

    public void getSelectionPath(int start, int end, Path dest) {
        dest.reset();
        // An empty selection leaves dest reset, so nothing is drawn.
        if (start == end) {
            return;
        }
        // The ends may come in either order, for example when a selection is dragged backwards.
        int min = Math.min(start, end);
        int max = Math.max(start, end);

        Path blockPath = new Path();
        for (Block block : getBlocks()) {
            // Clips the selection to this block's range. Blocks that lie wholly outside it are
            // skipped.
            int blockStart = Math.max(min, block.start);
            int blockEnd = Math.min(max, block.end);
            if (blockStart < blockEnd) {
                block.layout.getSelectionPath(blockStart, blockEnd, blockPath);
                // Each block's path is in the block's own coordinates, so it is offset by the
                // block's position. blockPath can be reused because the platform getSelectionPath
                // resets it.
                dest.addPath(blockPath, block.left, block.top);
            }
        }
    }

    public void drawHighlight(Canvas canvas, Path highlight, Paint highlightPaint) {
        if (highlight != null) {
            // A null path draws nothing.
            canvas.drawPath(highlight, highlightPaint);
        }
    }

    public void draw(Canvas canvas) {
        for (Block block : getBlocks()) {
            // Save and restore stop each block's translation from adding onto the next block's.
            canvas.save();
            canvas.translate(block.left, block.top);
            block.layout.draw(canvas);
            canvas.restore();
        }
    }
}
