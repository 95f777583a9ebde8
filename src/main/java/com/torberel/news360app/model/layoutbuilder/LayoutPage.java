/*
 * Stores the frames laid out on one page in cell order, together with the page size and the index
 * of the first cell on the page.
 */
package com.torberel.news360app.model.layoutbuilder;

import android.graphics.RectF;

import com.torberel.news360app.tools.Size;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LayoutPage {
    private Size size;
    private int indexOffset;

    private final List<RectF> frames = new ArrayList<>();

    public LayoutPage(Size size, int indexOffset) {
        this.size = size;
        this.indexOffset = indexOffset;
    }

    public int getIndexOffset() {
        return indexOffset;
    }

    public void setIndexOffset(int indexOffset) {
        this.indexOffset = indexOffset;
    }

    /**
     * The builder adds this to indexOffset to find where a following page begins.
     */
    public int getNumberOfCells() {
        return frames.size();
    }

    public Size getSize() {
        return size;
    }

    public RectF getFrame(int index) {
        return frames.get(index);
    }

    public void addFrame(RectF rect) {
        frames.add(rect);
    }

    public void clear() {
        frames.clear();
    }

    public void clear(int position) {
        frames.remove(position);
    }

    public void exchange(int indexA, int indexB) {
        if (indexA != indexB)
            Collections.swap(frames, indexA, indexB);
    }

    /**
     * Shifts the frames between the two positions by one place so the moved frame lands at
     * indexTo. Example: move(1, 3) on [a, b, c, d] rotates [b, c, d] left, giving [a, c, d, b].
     */
    public void move(int indexFrom, int indexTo) {
        if (indexFrom != indexTo) {
            int i = Math.min(indexFrom, indexTo);
            int j = Math.max(indexFrom, indexTo);
            Collections.rotate(frames.subList(i, j + 1), indexFrom < indexTo ? -1 : +1);
        }
    }

}
