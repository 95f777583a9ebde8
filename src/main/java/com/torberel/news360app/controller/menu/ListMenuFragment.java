/*
 * Menu screen that shows the profile's home theme and its child themes in a two-column grid, with
 * optional explorer and saved-stories shortcut cells. The adapter is built in onCreateView before
 * the grid is set up in onViewCreated, and the shortcut views are handed to it before the first
 * theme update so they are included. A long click starts an action mode in which delete buttons
 * appear and deletions offer an undo snackbar. When edit mode is supported, an ItemTouchHelper
 * drags small theme cells to reorder both the grid and the profile.
 */
package com.torberel.news360app.controller.menu;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.cellfactory.theme.ThemeCellFactory;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.statistics.N360Statistics;
import com.torberel.news360app.tools.Size;
import com.torberel.news360app.tools.font.FontsManager;
import com.torberel.news360app.tools.thread.ThreadManager;
import com.torberel.news360app.view.error.ConnectionErrorView;
import com.torberel.news360app.view.error.ServerErrorView;
import com.torberel.news360app.view.snackbar.Snackbar;
import com.torberel.news360app.view.theme.ThemeCell;

import java.util.ArrayList;
import java.util.List;

public class ListMenuFragment extends MenuFragment implements ListMenuAdapter.Listener {

    ActionMode actionMode;
    ListMenuAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // The adapter must exist before onViewCreated, because prepareRecyclerView attaches it and
        // hands it the shortcut cells.
        initializeAdapter();

        return inflater.inflate(R.layout.fragment_list_menu, null);
    }

    private void initializeAdapter() {
        // The factory reports theme events back to this fragment through setListener. The football
        // titles are set only when soccer home is enabled.
        ThemeCellFactory cellFactory = new ThemeCellFactory(getContext(), R.integer.menu_theme_max_reusable_count);
        cellFactory.setExplicitHomeName(getString(R.string.menu_home_cell_title));
        if (isSoccerHomeEnabled()) {
            cellFactory.setExplicitFootballTitle(getString(R.string.menu_football_cell_title));
            cellFactory.setExplicitFootballSubtitle(getString(R.string.menu_football_cell_subtitle));
        }
        cellFactory.setListener(this);
        adapter = new ListMenuAdapter(getContext(), cellFactory, this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        parseViews(view);
        initErrorViews();
        prepareRecyclerView();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        updateColors();
    }

    private void parseViews(View parent) {
        serverErrorView = (ServerErrorView) parent.findViewById(R.id.server_error);
        connectionErrorView = (ConnectionErrorView) parent.findViewById(R.id.connection_error);
        snackbar = (Snackbar) parent.findViewById(R.id.snackbar);
    }

    private void prepareRecyclerView() {
        // Two spans per row. Large cells take both spans through the span size lookup.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        layoutManager.setSpanSizeLookup(getLayoutSpanSizeLookup());

        RecyclerView recyclerView = getRecyclerView();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        prepareTouchHelperIfNeeded(recyclerView);

        // The shortcut cells are set before updateThemes so that rebuildCells adds them. Without
        // menu buttons, the grid holds only themes.
        if (listener != null && listener.isMenuButtonsDisplayed()) {
            adapter.setExplorerCell(getExplorerCell(recyclerView));
            adapter.setSaveCell(getSavedStoriesCell(recyclerView));
        }
        if (getProfileHolder().getProfile() != null) {
            updateThemes();
        }
    }

    private void prepareTouchHelperIfNeeded(RecyclerView view) {
        if (isEditModeSupported()) {
            prepareTouchHelper(view);
        }
    }

    private void prepareTouchHelper(RecyclerView view) {
        ItemTouchHelper.Callback callback = new CallbackImplementation();
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(view);
    }

    public View getExplorerCell(ViewGroup recyclerView) {
        // The cell is created once and cached. Later calls return the same view, which the adapter
        // reuses for its single explorer holder.
        if (exploreCell == null) {
            exploreCell = createExploreCell(recyclerView);

            ViewGroup container = (ViewGroup) exploreCell.findViewById(R.id.root);
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onExplorerPressed();
                }
            });
        }
        return exploreCell;
    }

    private View createExploreCell(ViewGroup parent) {
        View cell = LayoutInflater.from(getActivity()).inflate(R.layout.explore_list_cell, parent, false);
        TextView title = (TextView) cell.findViewById(R.id.title);
        title.setTypeface(FontsManager.getInstance(getActivity()).getDefaultTypeface());

        TextView subtitle = (TextView) cell.findViewById(R.id.subtitle);
        // The subtitle view is optional in the layout and is styled only when present.
        if (subtitle != null) {
            subtitle.setTypeface(FontsManager.getInstance(getActivity()).getDefaultTypeface(FontsManager.FontStyle.Italic));
        }
        return cell;
    }


    protected void onExplorerPressed() {
        // Any open edit action mode is closed before navigating away.
        hideActionMode();

        if (getListener() != null) {
            getListener().onExplorerClick();
        }
    }

    public View getSavedStoriesCell(ViewGroup recyclerView) {
        if (savedCell == null) {
            savedCell = LayoutInflater.from(getActivity()).inflate(R.layout.saved_list_cell, recyclerView, false);
            TextView textView = (TextView) savedCell.findViewById(R.id.title);
            textView.setTypeface(FontsManager.getInstance(getActivity()).getDefaultTypeface());

            ViewGroup container = (ViewGroup) savedCell.findViewById(R.id.root);
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSavedPressed();
                }
            });
        }
        return savedCell;
    }

    protected void onSavedPressed() {
        hideActionMode();

        if (getListener() != null) {
            getListener().onSavedClick();
        }
    }

    @Override
    public boolean isSoccerHome(Theme theme) {
        return isSoccerHomeEnabled() && getProfile().isSoccerHome(theme);
    }

    private boolean isSoccerHomeEnabled() {
        return GApp.isSoccerHomeEnabled(getContext());
    }

    private GridLayoutManager.SpanSizeLookup getLayoutSpanSizeLookup() {
        return new GridLayoutManager.SpanSizeLookup() {
            // A cell spans the full width when it is the home theme, a soccer-home theme, or the
            // explorer cell with menu_explore_cell_large set. For cells [H, S, E, Sv, A, B], that
            // gives spans 2, 2, 2 (or 1), 1, 1, 1.
            @Override
            public int getSpanSize(int position) {
                Theme theme = adapter.getTheme(position);
                boolean large = theme != null && isThemeLarge(theme);
                boolean explorerLargeCell = adapter.getType(position) == ListMenuAdapter.EXPLORER_CELL_TYPE && isExploreCellLarge();
                return large || explorerLargeCell ? 2 : 1;
            }
        };
    }

    private boolean isExploreCellLarge() {
        return getResources().getBoolean(R.bool.menu_explore_cell_large);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void updateThemes() {
        // Without a profile, the grid is left as is and error handling takes over instead.
        if (getProfile() == null) {
            checkForCategoriesLoadErrors();
            return;
        }

        hideErrors();
        // The grid is made visible again after onErrorShown hid it.
        getRecyclerView().setVisibility(View.VISIBLE);
        // The home theme is put first so the adapter can turn index 0 into the home cell. Its
        // child themes follow in profile order.
        List<Theme> themes = new ArrayList<>();
        themes.add(getProfile().getHome());
        themes.addAll(getProfile().getHome().getThemes());
        adapter.updateThemes(themes);
    }

    public RecyclerView getRecyclerView() {
        return (RecyclerView) getChildView(R.id.categories_grid);
    }

    @Override
    public void updateLocalCell() {
        updateThemes();
    }


    @Override
    protected void onErrorShown() {
        getRecyclerView().setVisibility(View.INVISIBLE);
    }

    @Override
    public void onColorSchemeChanged() {
        updateCellsColors();
        updateColors();
    }

    private void updateCellsColors() {
        // Only the children currently attached are recolored. Plain theme cells scrolled in later
        // are recolored by the adapter's onViewAttachedToWindow.
        RecyclerView recyclerView = getRecyclerView();
        int childCount = recyclerView.getChildCount();

        for (int i = 0; i < childCount; i++) {
            adapter.updateViewColors(recyclerView.getChildAt(i));
        }
    }

    private void updateColors() {
        int backgroundColor = getMainColorScheme().getBackgroundColor();
        getView().setBackgroundColor(backgroundColor);
    }

    @Override
    public void onProfileHolderStateChanged() {
        // The refresh is posted to the main handler so it touches views on the main thread. It is
        // skipped if isFinishing reports true by the time it runs.
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                updateThemes();
            }
        });
    }

    @Override
    public void onHideMenu() {
        super.onHideMenu();
        hideActionMode();
    }

    @Override
    protected Size getEditMenuHintMargins() {
        // The hint is centered horizontally and placed below the explorer cell, so exploreCell
        // must already exist. For example, a 1080 px view and a 400 px hint give left = 540 - 200
        // = 340.
        int left = getView().getMeasuredWidth() / 2 - editMenuHint.getMeasuredWidth() / 2;
        int top = getRecyclerView().getTop() + exploreCell.getBottom();
        return new Size(left, top);
    }

    @Override
    protected List<List<View>> getVisibleMutableCellsList() {
        // Visible children are grouped into rows. The child at adapter position 0 is alone in its
        // group, and each other child is paired with the next. Children at positions 0 to 4 give
        // [0], [1, 2], [3, 4], and a trailing odd child stands alone.
        List<List<View>> cellsList = new ArrayList<>();
        RecyclerView recyclerView = getRecyclerView();
        int childCount = recyclerView.getChildCount();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            List<View> cells = new ArrayList<>();
            View child = recyclerView.getChildAt(i);
            cells.add(child);
            if (recyclerView.getChildAdapterPosition(child) != 0 && i + 1 < childCount) {
                View nextChild = recyclerView.getChildAt(i + 1);
                cells.add(nextChild);
                i++;
            }
            cellsList.add(cells);
        }
        return cellsList;
    }

    @Override
    public void resetCellsAfterAnimation() {
        RecyclerView recyclerView = getRecyclerView();
        int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            adapter.resetView(recyclerView.getChildAt(i));
        }
    }

    @Override
    public void onThemeLongClick(Theme theme) {
        // A second long click while already in edit mode does nothing.
        if (!isActionModeVisible()) {
            startActionMode();
        }
    }

    private void startActionMode() {
        getBaseActivity().startSupportActionMode(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // The mode is stored before onActionModeChanged, which reads it to choose between
                // start and finish.
                actionMode = mode;
                onActionModeChanged();
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Clearing the field makes isActionModeVisible false again, so delete buttons hide
                // and theme clicks open themes again.
                actionMode = null;
                onActionModeChanged();
            }
        });
    }

    private void hideActionMode() {
        if (isActionModeVisible()) {
            actionMode.finish();
        }
    }

    private void onActionModeChanged() {
        // Delete buttons are refreshed only on visible ThemeCell children. Other children, such as
        // the shortcut cells, are skipped.
        updateDeleteButtons();
        disableMenuEditHint();

        if (listener != null) {
            if (actionMode != null) {
                listener.onMenuEditModeStarted();
            } else {
                listener.onMenuEditModeFinished();
            }
        }
    }

    private void updateDeleteButtons() {
        RecyclerView recyclerView = getRecyclerView();
        int childCount = recyclerView.getChildCount();

        for (int i = 0; i < childCount; i++) {
            if (recyclerView.getChildAt(i) instanceof  ThemeCell) {
                adapter.updateDeleteButton((ThemeCell) recyclerView.getChildAt(i));
            }
        }
    }

    @Override
    public boolean isThemeDeleteVisible(Theme theme) {
        // The home theme never shows a delete button. Other themes show one only while the action
        // mode is open.
        boolean home = getProfile() != null && getProfile().getHome().equals(theme);
        return isActionModeVisible() && !home;
    }

    private boolean isActionModeVisible() {
        return actionMode != null;
    }

    @Override
    public void onThemeDeleteClick(Theme theme) {
        // The index is read before removal so the undo snackbar knows where the theme used to sit.
        int index = getProfileHolder().getProfileThemeIndex(theme);
        getProfile().removeTheme(theme);
        updateThemes();
        getStatisticsDispatcher().themeDelete(theme.getName(), N360Statistics.ThemePlace.ThemePlaceMenu);
        showDeleteUndoSnackbar(theme, index);
    }

    @Override
    public void onThemeClick(Theme theme) {
        // While editing, plain clicks on themes are ignored.
        if (!isActionModeVisible()) {
            super.onThemeClick(theme);
        }
    }

    private void showDeleteUndoSnackbar(final Theme theme, final int index) {
        new ThemeEditSnackbarBuilder(getActivity())
                .setTheme(theme, index)
                .showUndoDelete(snackbar, new Runnable() {
                    @Override
                    public void run() {
                        updateThemes();
                    }
                });
    }

    @Override
    public boolean canHandleLongClick(Theme theme) {
        return isEditModeSupported();
    }

    @Override
    public boolean isThemeLarge(Theme theme) {
        Profile profile = getProfile();
        // The home theme and soccer-home themes are large. Large themes also cannot be dragged or
        // used as drop targets.
        return profile != null && (profile.getHome().equals(theme) || isSoccerHome(theme));
    }

    private boolean isEditModeSupported() {
        return listener != null && listener.isMenuEditSupported();
    }


    private class CallbackImplementation extends ItemTouchHelper.Callback {

        /**
         * Dragging is allowed in all four directions because the grid has two columns. Swipe flags
         * are always zero, so onSwiped is never triggered.
         */
        private static final int DRAG_FLAGS = ItemTouchHelper.UP |
                ItemTouchHelper.DOWN |
                ItemTouchHelper.LEFT |
                ItemTouchHelper.RIGHT;

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            boolean canDrag = canMoveHolder(viewHolder);
            int dragFlags = canDrag ? DRAG_FLAGS : 0;
            return makeMovementFlags(dragFlags, 0);
        }

        private boolean canMoveHolder(RecyclerView.ViewHolder viewHolder) {
            // Only plain small theme cells can move. Explorer and saved cells have a null theme,
            // and large themes are excluded.
            int position = viewHolder.getAdapterPosition();
            Theme theme = adapter.getTheme(position);
            return theme != null && !isThemeLarge(theme);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            // The target is checked as well, so a dragged cell never swaps with a large or
            // shortcut cell.
            boolean canMove = canMoveHolder(target);
            if (canMove) {
                move(recyclerView, source, target);
            }
            return canMove;
        }

        private void move(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            int fromPosition = source.getAdapterPosition();
            int toPosition = target.getAdapterPosition();

            // The themes are read before moveAdapterCells changes the positions, so both refer to
            // the order before the move.
            Theme first = adapter.getTheme(fromPosition);
            Theme second = adapter.getTheme(toPosition);

            reorderProfileThemes(first, second);
            adapter.moveAdapterCells(fromPosition, toPosition);
        }

        @Override
        public int interpolateOutOfBoundsScroll(RecyclerView recyclerView, int viewSize, int viewSizeOutOfBounds, int totalSize, long msSinceStartScroll) {
            // The auto-scroll speed is fixed at 10 pixels in the direction of the overflow,
            // whatever the distance or elapsed time. Math.signum yields -1, 0 or 1 before scaling.
            return (int) Math.signum(viewSizeOutOfBounds) * 10;
        }

        @Override
        public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y) {

        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        }
    }
}
