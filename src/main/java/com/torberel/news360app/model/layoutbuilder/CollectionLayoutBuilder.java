/*
 * Lays out a run of cells onto fixed-size grid pages and gives each cell a frame expressed as
 * fractions of its page. For every index the data source suggests a cell size in grid units, and
 * the current page's LayoutMap finds a free rectangle for it. A page is closed once its whole area
 * is used or the last index is placed. build can continue from pages made earlier, numbering the
 * new cells after the last one already placed.
 */
package com.torberel.news360app.model.layoutbuilder;

import android.graphics.Rect;
import android.graphics.RectF;

import com.torberel.news360app.model.headline.builder.LayoutMap;
import com.torberel.news360app.tools.Size;

import java.util.ArrayList;
import java.util.List;

public class CollectionLayoutBuilder {

    /**
     * Working state for the page being filled; remainedWeight is the grid area still free.
     */
    private static class LayoutMetadata {
        public LayoutMap map;
        public LayoutPage page;
        public int remainedWeight;
    }

    public interface CollectionLayoutBuilderDataSource {
        Size getCellSize(CollectionLayoutBuilder layoutBuilder, int index, Size pageSize);
    }

    protected Size pageSize;

    protected CollectionLayoutBuilderDataSource dataSource;

    public CollectionLayoutBuilder(Size pageSize) {
        this.pageSize = pageSize;
    }

    public void setDataSource(CollectionLayoutBuilderDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public List<LayoutPage> build(List<LayoutPage> pages, int endIndex) {
        // The input pages are copied, and new pages are appended after them.
        List<LayoutPage> result = pages != null ? new ArrayList<>(pages) : new ArrayList<>();

        int indexOffset = continueIndexOffset(result);

        LayoutMetadata metadata = createMeta(newPageSize(), indexOffset);
        int index = indexOffset;
        while (index < endIndex) {
            // First get size for item and then place it on the page.
            Rect mapRect = getFrame(metadata, index);
            RectF normalizedRect = normalizeFrame(mapRect, metadata.page.getSize().getWidth(), metadata.page.getSize().getHeight());
            metadata.page.addFrame(normalizedRect);
            metadata.remainedWeight -= mapRect.width() * mapRect.height();

            // Example: a 4 by 3 page has weight 12, so three 2 by 2 cells and two 1 by 2 cells
            // fill it exactly; the last index closes its page even if some area is left.
            if (metadata.remainedWeight == 0 || index == endIndex - 1) {
                result.add(metadata.page);
                if (index < endIndex - 1) {
                    // Create new page meta.
                    metadata = createMeta(newPageSize(), index + 1);
                }
            }
            index++;
        }
        return result;
    }

    private int continueIndexOffset(List<LayoutPage> pages) {
        int offset = 0;
        if (pages.size() > 0) {
            LayoutPage previousPage = pages.get(pages.size() - 1);
            // Example: a last page that starts at index 5 and holds 4 cells makes the next index
            // 9; with no pages the offset is 0.
            offset = previousPage.getIndexOffset() + previousPage.getNumberOfCells();
        }

        return offset;
    }

    private LayoutMetadata createMeta(Size size, int indexOffset) {
        LayoutMetadata meta = new LayoutMetadata();

        meta.page = new LayoutPage(size, indexOffset);
        meta.map = new LayoutMap(size.getWidth(), size.getHeight());
        meta.remainedWeight = size.getWidth() * size.getHeight();

        return meta;
    }

    protected Size newPageSize() {
        return new Size(pageSize);
    }

    private Rect getFrame(LayoutMetadata meta, int index) {
        Size size = dataSource.getCellSize(this, index, meta.page.getSize());
        Rect mapRect = meta.map.fillRect(size.getWidth(), size.getHeight());

        if (mapRect == null) {
            // Retries at most as many times as the requested width times height, stopping at the
            // first size that fits.
            int tries = size.getHeight() * size.getWidth();
            for (int i = 0; i < tries; i++) {
                size = compressSize(size);
                mapRect = meta.map.fillRect(size.getWidth(), size.getHeight());
                if (mapRect != null) {
                    break;
                }
            }
        }
        return mapRect;
    }

    /**
     * Subclasses can override this to shrink step by step; the default drops straight to a single
     * grid unit.
     */
    protected Size compressSize(Size size) {
        return new Size(1, 1);
    }

    protected RectF normalizeFrame(Rect frame, float pageWidth, float pageHeight) {
        // Example: a frame from (2,0) to (4,2) on a 4 by 3 page becomes (0.5, 0, 1, 0.667).
        return new RectF(frame.left / pageWidth, frame.top / pageHeight, frame.right / pageWidth, frame.bottom / pageHeight);
    }

}
