/*
 * DiffUtil callback comparing two cell lists built by ListMenuAdapter. Identity is decided by cell
 * type plus, for plain theme cells, the theme id. Whether a matched cell needs rebinding is left
 * to ThemeCellFactory.needRebindTheme.
 */
package com.torberel.news360app.controller.menu;

import android.support.v7.util.DiffUtil;

import com.torberel.news360app.controller.cellfactory.theme.ThemeCellFactory;
import com.torberel.news360app.model.entity.profile.theme.Theme;

import java.util.List;

public class ListMenuDiffCallback extends DiffUtil.Callback {

    private List<ListMenuAdapter.CellInfo> oldCells;
    private List<ListMenuAdapter.CellInfo> newCells;

    private ThemeCellFactory cellFactory;

    public ListMenuDiffCallback(List<ListMenuAdapter.CellInfo> oldCells,
                                List<ListMenuAdapter.CellInfo> newCells,
                                ThemeCellFactory cellFactory) {

        this.oldCells = oldCells;
        this.newCells = newCells;
        this.cellFactory = cellFactory;
    }

    @Override
    public int getOldListSize() {
        return oldCells.size();
    }

    @Override
    public int getNewListSize() {
        return newCells.size();
    }

    @Override
    public boolean areItemsTheSame(int oldPosition, int newPosition) {
        return areCellsTheSame(oldCells.get(oldPosition), newCells.get(newPosition));
    }

    private boolean areCellsTheSame(ListMenuAdapter.CellInfo oldCell, ListMenuAdapter.CellInfo newCell) {
        // Home, explorer and saved cells match on type alone, since rebuildCells adds each of them
        // at most once.
        boolean equal = oldCell.type == newCell.type;

        if (equal && isThemeCell(newCell)) {
            // Two plain theme cells are the same item only when their theme ids match. This lets
            // DiffUtil detect moves rather than replace every cell.
            equal = oldCell.theme.getId() == newCell.theme.getId();
        }

        return equal;
    }

    @Override
    public boolean areContentsTheSame(int oldPosition, int newPosition) {
        ListMenuAdapter.CellInfo oldCell = oldCells.get(oldPosition);
        ListMenuAdapter.CellInfo newCell = newCells.get(newPosition);

        // Non-theme cells, including the home cell, are always reported unchanged here, so the
        // diff never rebinds them.
        boolean equal = true;

        if (isThemeCell(newCell)) {
            Theme oldTheme = oldCell.theme;
            Theme newTheme = newCell.theme;

            // The factory decides which theme changes are visible enough to require a rebind.
            equal = !cellFactory.needRebindTheme(oldTheme, newTheme);
        }
        return equal;
    }


    private boolean isThemeCell(ListMenuAdapter.CellInfo cellInfo) {
        // HOME_CELL_TYPE is deliberately not counted, even though it also holds a theme.
        return cellInfo.type == ListMenuAdapter.THEME_CELL_TYPE;
    }
}
