/*
 * Supplies a paged grid of headlines to a CollectionView. Each page holds rows × columns cells,
 * and a page-and-cell position maps to one index in a flat headline list. Positions past the end
 * of the list are filled with loading cells. When more items can be fetched (isNextAvailable), a
 * full list gets one extra page and every page is reported as full, so loading cells stand in for
 * items still to come. Cells are built, checked for reload and recycled through the
 * HeadlineCellFactory, which must be set before any cell callback runs.
 */
package com.torberel.news360app.controller.search;

import android.animation.Animator;
import android.graphics.RectF;
import android.view.View;

import com.torberel.news360app.controller.cellfactory.headline.HeadlineCellFactory;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.deprecated.ui.CollectionView;
import com.torberel.news360app.model.headline.builder.HeadlineLayoutPage;
import com.torberel.news360app.tools.Size;

import java.util.ArrayList;
import java.util.List;

public class HeadlinesDatasource implements CollectionView.CollectionViewDatasource {
    private List<Headline> headlines;
    private HeadlineCellFactory cellFactory;
    private int rows;
    private int columns;
    private boolean isNextAvailable;

    public HeadlinesDatasource(int rows, int columns) {
        this.rows = rows;
        this.columns = columns;
        this.headlines = new ArrayList<Headline>();
    }

    public List<Headline> getHeadlines() {
        return headlines;
    }

    /**
     * Keeps the given list itself rather than a copy, so later changes to it show up in the page
     * and cell counts.
     */
    public void setHeadlines(List<Headline> headlines) {
        this.headlines = headlines;
    }

    public HeadlineCellFactory getCellFactory() {
        return cellFactory;
    }

    public void setCellFactory(HeadlineCellFactory cellFactory) {
        this.cellFactory = cellFactory;
    }

    public boolean isNextAvailable() {
        return isNextAvailable;
    }

    public void setNextAvailable(boolean isNextAvailable) {
        this.isNextAvailable = isNextAvailable;
    }

    public int getRows() {
        return rows;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public int getColumns() {
        return columns;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    /**
     * Rows and columns must both be positive, since the page count divides by this size.
     */
    private int getPageSize() {
        return getRows() * getColumns();
    }

    private Headline getHeadline(int cellIndex, int page) {
        List<Headline> items = getHeadlines();
        // With 2 rows and 3 columns, cell 4 on page 1 maps to 4 + 1 × 6 = 10. An index at or past
        // the list size gives null, which marks a loading slot.
        int index = cellIndex + page * getPageSize();
        return (index < items.size() ? items.get(index) : null);
    }

    @Override
    public int getNumberOfPages(CollectionView collectionView) {
        int itemsCount = getHeadlines().size();
        int pageSize = getPageSize();
        // Rounds up without floating point: 13 items in pages of 6 give 12 / 6 + 1 = 3 pages, and
        // 0 items give 1 page because -1 / 6 truncates to 0.
        int pagesCount = (itemsCount - 1) / pageSize + 1;
        // An extra page is added only when the list exactly fills its pages. For example, 12 items
        // give 2 pages plus 1 to hold loading cells; otherwise the last partial page is padded
        // instead.
        return (isNextAvailable() && itemsCount % pageSize == 0 ? pagesCount + 1 : pagesCount);
    }

    @Override
    public int getNumberOfCells(CollectionView collectionView, int page) {
        int itemsCount = getHeadlines().size();
        int pageSize = getPageSize();
        // With no further items the last page is trimmed, so 13 items on page 2 give min(6, 1) = 1
        // cell. With more to come, every page is full and the gaps become loading cells.
        return (!isNextAvailable() ? Math.min(pageSize, itemsCount - page * pageSize) : pageSize);
    }

    @Override
    public RectF getCellFrame(CollectionView collectionView, int cellIndex, int page) {
        // Frames are fractions of the page and do not depend on the page number. With 3 columns
        // and 2 rows, cell 4 is column 1, row 1, spanning 1/3 to 2/3 across and 1/2 to 1 down.
        int col = cellIndex % getColumns();
        int row = cellIndex / getColumns();

        float width = 1f / getColumns();
        float height = 1f / getRows();

        return new RectF(col * width, row * height, (col * width + width), (row * height + height));
    }

    @Override
    public View getCell(CollectionView collectionView, int cellIndex, int page) {
        Headline headline = getHeadline(cellIndex, page);
        return headline != null ? getCellFactory().getHeadlineCell(HeadlineLayoutPage.CellType.Normal, null, headline) : getCellFactory().getLoadingCell();
    }

    @Override
    public boolean shouldReloadCell(CollectionView collectionView, View cell, int cellIndex, int page) {
        // The headline is null for a loading slot and is passed on as is, so the factory decides
        // whether a loading cell must be replaced.
        Headline headline = getHeadline(cellIndex, page);
        return getCellFactory().shouldReloadHeadlineCell(cell, headline, HeadlineLayoutPage.CellType.Normal, new Size(2, 3));
    }

    @Override
    public Animator getOffsetAnimator(CollectionView collectionView, View cell, CollectionView.GridIndex gridIndex) {
        // No offset animation is supplied for any cell.
        return null;
    }

    @Override
    public void onRemoveCells(CollectionView collectionView, List<View> removedCells) {
        HeadlineCellFactory cellFactory = getCellFactory();
        // Hands every removed cell back to the factory for reuse.
        for (View cell : removedCells) {
            cellFactory.recycleCell(cell);
        }
    }
}
