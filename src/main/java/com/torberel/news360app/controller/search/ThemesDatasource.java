/*
 * Supplies a paged grid of themes to a CollectionView, using the same paging as the headlines
 * source. Each page has rows × columns cells mapped onto one flat list, with loading cells for
 * positions past its end. When more items can be fetched, a full list gets an extra page and every
 * page counts as full. Theme cells, reload checks and recycling all go through the
 * ThemeCellFactory, which must be set before any cell callback.
 */
package com.torberel.news360app.controller.search;

import android.animation.Animator;
import android.graphics.RectF;
import android.view.View;

import com.torberel.news360app.controller.cellfactory.theme.ThemeCellFactory;
import com.torberel.news360app.model.deprecated.ui.CollectionView;
import com.torberel.news360app.model.entity.profile.theme.Theme;

import java.util.ArrayList;
import java.util.List;

public class ThemesDatasource implements CollectionView.CollectionViewDatasource {
    private List<Theme> themes;
    private ThemeCellFactory cellFactory;
    private int rows;
    private int columns;
    private boolean isNextAvailable;

    public ThemesDatasource(int rows, int columns) {
        this.rows = rows;
        this.columns = columns;
        this.themes = new ArrayList<Theme>();
    }

    public List<Theme> getThemes() {
        return themes;
    }

    /**
     * Stores the given list itself, so later changes to it change the page and cell counts.
     */
    public void setThemes(List<Theme> themes) {
        this.themes = themes;
    }

    public ThemeCellFactory getCellFactory() {
        return cellFactory;
    }

    public void setCellFactory(ThemeCellFactory cellFactory) {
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
     * Both dimensions must be positive, as the page count divides by this product.
     */
    private int getPageSize() {
        return getRows() * getColumns();
    }

    private Theme getTheme(int cellIndex, int page) {
        List<Theme> items = getThemes();
        // With 3 columns and 3 rows, cell 2 on page 2 is index 2 + 2 × 9 = 20. An index past the
        // end gives null, which marks a loading slot.
        int index = cellIndex + page * getPageSize();
        return (index < items.size() ? items.get(index) : null);
    }

    @Override
    public int getNumberOfPages(CollectionView collectionView) {
        int itemsCount = getThemes().size();
        int pageSize = getPageSize();
        // Ceiling division: 10 items in pages of 9 give 9 / 9 + 1 = 2 pages, and an empty list
        // still yields 1 page.
        int pagesCount = (itemsCount - 1) / pageSize + 1;
        // With 18 items and more to come, 18 % 9 == 0, so a third page of loading cells is added.
        return (isNextAvailable() && itemsCount % pageSize == 0 ? pagesCount + 1 : pagesCount);
    }

    @Override
    public int getNumberOfCells(CollectionView collectionView, int page) {
        int itemsCount = getThemes().size();
        int pageSize = getPageSize();
        // Without more items the last page holds only what remains, so 10 items on page 1 give
        // min(9, 1) = 1. With more to come, unfilled slots show loading cells.
        return (!isNextAvailable() ? Math.min(pageSize, itemsCount - page * pageSize) : pageSize);
    }

    @Override
    public boolean shouldReloadCell(CollectionView collectionView, View cell, int cellIndex, int page) {
        Theme item = getTheme(cellIndex, page);
        // A null item, marking a loading slot, is passed to the factory unchanged.
        return getCellFactory().shouldReloadCell(cell, item);
    }

    @Override
    public RectF getCellFrame(CollectionView collectionView, int cellIndex, int page) {
        // The frame is a page-independent unit rectangle; with 3 columns, cell 5 sits at column 2,
        // row 1.
        int col = cellIndex % getColumns();
        int row = cellIndex / getColumns();

        float width = 1f / getColumns();
        float height = 1f / getRows();

        return new RectF(col * width, row * height, (col * width + width), (row * height + height));
    }

    @Override
    public View getCell(CollectionView collectionView, int cellIndex, int page) {
        Theme theme = getTheme(cellIndex, page);
        // Returns a loading cell when the index falls past the end of the list.
        return theme != null ? getCellFactory().getThemeCell(theme, true) : getCellFactory().getThemeLoadingCell(true);
    }

    @Override
    public Animator getOffsetAnimator(CollectionView collectionView, View cell, CollectionView.GridIndex gridIndex) {
        return null;
    }

    @Override
    public void onRemoveCells(CollectionView collectionView, List<View> removedCells) {
        ThemeCellFactory cellFactory = getCellFactory();
        for (View cell : removedCells) {
            cellFactory.recycleCell(cell);
        }
    }
}
