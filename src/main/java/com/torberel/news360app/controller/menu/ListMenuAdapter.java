/*
 * Turns a list of themes into the cells of a menu grid and builds their views through a
 * ThemeCellFactory. updateThemes rebuilds the private cell list, diffs it against the previous
 * list with ListMenuDiffCallback and dispatches only the changes. The first theme can become the
 * home cell. Themes the Listener reports as soccer home are placed right after that first cell,
 * followed by the explorer and saved cells. moveAdapterCells keeps the list in step with drag
 * reordering.
 */
package com.torberel.news360app.controller.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.cellfactory.theme.ThemeCellFactory;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.view.theme.ThemeCell;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListMenuAdapter extends RecyclerView.Adapter<ListMenuAdapter.ThemeHolder> {

    /**
     * One of these values is stored in each CellInfo and returned by getItemViewType, so
     * RecyclerView builds and reuses each kind of view separately.
     */
    public static final int EXPLORER_CELL_TYPE = 0;
    public static final int SAVED_CELL_TYPE = 1;
    public static final int THEME_CELL_TYPE = 2;
    public static final int HOME_CELL_TYPE = 3;

    private List<CellInfo> cells = new ArrayList<>();

    private ThemeCellFactory cellFactory;
    private Listener listener;

    /**
     * These are single views supplied by the owner. Both must be set before updateThemes is
     * called, or rebuildCells leaves the explorer and saved cells out.
     */
    private View saveCell;
    private View explorerCell;

    public ListMenuAdapter(Context context, ThemeCellFactory cellFactory, Listener listener) {
        this.cellFactory = cellFactory;
        this.listener = listener;
    }


    public void updateThemes(List<Theme> themes) {
        // The old list is kept untouched because rebuildCells assigns a new list rather than
        // mutating this one. DiffUtil needs both lists intact to work out the changes.
        List<CellInfo> oldCells = cells;
        rebuildCells(themes);
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new ListMenuDiffCallback(oldCells, cells, this.cellFactory));
        result.dispatchUpdatesTo(this);
    }

    private void rebuildCells(List<Theme> themes) {
        CellInfo cellInfo;
        // This is the insertion point for soccer-home themes. It starts just after the first cell
        // and advances with each one inserted, so they keep their relative order. Inserting at 1
        // requires that the first theme has already been added as a regular cell.
        int soccerHomeIndex = 1;

        cells = new ArrayList<>();

        if (themes.size() > 0) {
            for (int i = 0; i < themes.size(); i++) {
                Theme theme = themes.get(i);

                // Only the theme at index 0 can become the home cell, and only when the factory
                // asks for one.
                boolean isHome = i == 0 && cellFactory.needHomeCell();
                cellInfo = new CellInfo(isHome ? HOME_CELL_TYPE : THEME_CELL_TYPE, theme);
                if (listener.isSoccerHome(theme)) {
                    // For themes [H, A, S, B] where only S is soccer home, the list becomes [H],
                    // then [H, A], then [H, S, A] with the index now at 2, then [H, S, A, B].
                    cells.add(soccerHomeIndex, cellInfo);
                    soccerHomeIndex++;
                } else {
                    cells.add(cellInfo);
                }
            }

            // The action cells go straight after the soccer-home block. Continuing the example,
            // explorer goes to index 2 and saved to index 3, giving [H, S, E, Sv, A, B]. They are
            // never added to an empty list.
            if (explorerCell != null && saveCell != null) {
                cellInfo = new CellInfo(EXPLORER_CELL_TYPE, null);
                cells.add(soccerHomeIndex, cellInfo);
                cellInfo = new CellInfo(SAVED_CELL_TYPE, null);
                cells.add(soccerHomeIndex + 1, cellInfo);
            }
        }
    }


    public void moveAdapterCells(int fromPosition, int toPosition) {
        moveCells(cells, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    private void moveCells(List<CellInfo> cells, int fromPosition, int toPosition) {
        // Adjacent swaps slide the item into place while the items in between shift one step,
        // matching notifyItemMoved. For example, moving 1 to 3 swaps (1,2) then (2,3).
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(cells, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(cells, i, i - 1);
            }
        }
    }

    public void setSaveCell(View saveCell) {
        this.saveCell = saveCell;
    }

    public void setExplorerCell(View explorerCell) {
        this.explorerCell = explorerCell;
    }


    @Override
    public int getItemCount() {
        return cells.size();
    }

    @Override
    public int getItemViewType(int position) {
        return cells.get(position).type;
    }

    @Override
    public ThemeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ThemeHolder holder;

        if (viewType == EXPLORER_CELL_TYPE) {
            // The same supplied view is wrapped every time, so these view types can have only one
            // holder in use at a time.
            holder = new ThemeHolder(explorerCell);
            prepareActionCell(holder);

        } else if (viewType == SAVED_CELL_TYPE) {
            holder = new ThemeHolder(saveCell);
            prepareActionCell(holder);

        } else {

            holder = createThemeViewHolder(viewType == HOME_CELL_TYPE);
            prepareThemeCell(holder.itemView);
        }
        return holder;
    }

    private ThemeHolder createThemeViewHolder(boolean home) {
        ThemeCell cell = (ThemeCell) (home ? cellFactory.getHomeCell() : cellFactory.getThemeCell(false));
        return new ThemeHolder(cell);
    }

    private void prepareActionCell(ThemeHolder holder) {
        // The height goes on the inner root view, not the item view, which keeps its inflated
        // layout params.
        holder.root.getLayoutParams().height = getThemeCellHeight();
        setCellMargins(holder.root);
        holder.itemView.setClickable(true);
        holder.itemView.setFocusable(true);
    }

    private void prepareThemeCell(View cell) {
        // The size is set first because setCellSize replaces the layout params. Setting the
        // margins before it would lose them. RecyclerView.LayoutParams is a MarginLayoutParams, so
        // the cast in setCellMargins holds.
        setCellSize(cell);
        setCellMargins(cell);
        cell.setClickable(true);
        cell.setFocusable(true);
        refreshForeground((ThemeCell) cell);
    }

    private void refreshForeground(ThemeCell cell) {
        // The same drawable is cleared and set again so the newly created cell applies its
        // foreground afresh.
        Drawable foreground = cell.getForeground();
        cell.setForeground(null);
        cell.setForeground(foreground);
    }

    private void setCellMargins(View cell) {
        // This is a 4 dp margin on all sides, applied to both theme and action cells.
        int margin = (int) UIUtils.convertDipToPixels(4);

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) cell.getLayoutParams();
        lp.topMargin = margin;
        lp.leftMargin = margin;
        lp.rightMargin = margin;
        lp.bottomMargin = margin;
    }

    private void setCellSize(View cell) {
        int height = getThemeCellHeight();
        cell.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, height));
    }

    private int getThemeCellHeight() {
        return (int) UIUtils.convertDipToPixels(104);
    }

    public void updateViewColors(View cell) {
        cellFactory.updateViewColors(cell);
    }

    @Override
    public void onBindViewHolder(ThemeHolder holder, int position) {
        int type = holder.getItemViewType();
        // Explorer and saved cells carry no theme and are never bound. Their content is fixed when
        // the owner inflates them.
        if (type == THEME_CELL_TYPE || type == HOME_CELL_TYPE) {
            CellInfo cellInfo = cells.get(position);
            cellFactory.bindThemeCell(holder.itemView, cellInfo.theme);
        }
    }

    public void updateDeleteButton(ThemeCell cell) {
        cellFactory.updateButtonsVisibility(cell);
    }


    @Override
    public void onViewAttachedToWindow(ThemeHolder holder) {
        super.onViewAttachedToWindow(holder);

        // Only plain theme cells get their colors and button visibility refreshed on attach. Home
        // cells are skipped.
        if (holder.getItemViewType() == THEME_CELL_TYPE) {
            cellFactory.updateThemeCellColors((ThemeCell) holder.itemView);
            cellFactory.updateButtonsVisibility((ThemeCell) holder.itemView);
        }
    }

    @Override
    public void onViewRecycled(ThemeHolder holder) {
        super.onViewRecycled(holder);

        cellFactory.onRecycle(holder.itemView);
    }

    public void resetView(View view) {
        cellFactory.resetView(view);
    }

    /**
     * Returns null for explorer and saved cells, whose CellInfo holds no theme. Callers use this
     * to tell action cells apart.
     */
    public Theme getTheme(int position) {
        return cells.get(position).theme;
    }


    public int getType(int position) {
        return cells.get(position).type;
    }

    public class CellInfo {
        public int type;
        public Theme theme;

        public CellInfo(int type, Theme theme) {
            this.type = type;
            this.theme = theme;
        }
    }

    public class ThemeHolder extends RecyclerView.ViewHolder {
        public View root;

        public ThemeHolder(View itemView) {
            super(itemView);
            // Action cells rely on this child to size themselves in prepareActionCell.
            root = itemView.findViewById(R.id.root);
        }
    }

    public interface Listener {
        boolean isSoccerHome(Theme theme);
    }
}
