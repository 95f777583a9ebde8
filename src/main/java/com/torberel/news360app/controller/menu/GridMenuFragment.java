/*
 * Shows the profile's themes as a paged grid of cells, with an Explore cell and a Saved cell
 * pinned to the first page whenever the listener reports that menu buttons are displayed.
 * buildPages turns the theme count and the configured grid dimensions into two page layouts, one
 * for landscape and one for portrait. The collection view then pulls page counts, frames and cells
 * through the datasource callbacks, which use the layout matching the current orientation. Drag
 * edits convert a grid index back to a profile theme position using the page's index offset minus
 * the action-cell count, then rebuild the pages. categoriesGrid and dragContainer must already be
 * set when onViewCreated runs, because the listener wiring dereferences them.
 */
package com.torberel.news360app.controller.menu;

import android.animation.Animator;
import android.content.res.Configuration;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.application.SettingsManager;
import com.torberel.news360app.controller.cellfactory.theme.ThemeCellFactory;
import com.torberel.news360app.model.deprecated.ui.CollectionView;
import com.torberel.news360app.model.deprecated.ui.CollectionView.GridIndex;
import com.torberel.news360app.model.deprecated.ui.CollectionViewListenerAdapter;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.layoutbuilder.CollectionLayoutBuilder;
import com.torberel.news360app.model.layoutbuilder.LayoutPage;
import com.torberel.news360app.statistics.N360Statistics;
import com.torberel.news360app.statistics.N360StatisticsDispatcher;
import com.torberel.news360app.tools.DeviceManager;
import com.torberel.news360app.tools.Size;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.tools.font.FontsManager;
import com.torberel.news360app.tools.thread.ThreadManager;
import com.torberel.news360app.utils.ExclusiveActionManager;
import com.torberel.news360app.view.collection.DottedCollectionView;
import com.torberel.news360app.view.hint.HintView;
import com.torberel.news360app.view.pageindicator.PageIndicatorPainter;
import com.torberel.news360app.view.theme.ThemeCell;

import java.util.ArrayList;
import java.util.List;

public abstract class GridMenuFragment extends MenuFragment implements CollectionView.CollectionViewDatasource,
                                                                                 CollectionView.CollectionViewEditListener,
                                                                                 CollectionLayoutBuilder.CollectionLayoutBuilderDataSource {

    /**
     * Grid dimensions in cells, read from resources in updatePageSize. A landscape page is
     * longSideCount wide and shortSideCount tall; a portrait page is the reverse.
     */
    protected int shortSideCount;
    protected int longSideCount;

    /**
     * Both layouts are rebuilt together so that a rotation only needs to switch lists;
     * getCurrentPages chooses between them.
     */
    protected List<LayoutPage> landscapeGridPages = new ArrayList<>();
    protected List<LayoutPage> portraitGridPages = new ArrayList<>();

    protected DottedCollectionView categoriesGrid;
    protected ThemeCellFactory cellFactory;
    protected HintView closeMenuHint;
    protected View root;
    protected View dragContainer;

    /**
     * UI
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The factory is created here, before onViewCreated, because initListeners registers this
        // fragment as the factory's listener.
        cellFactory = new ThemeCellFactory(getActivity(), getResources().getInteger(R.integer.menu_theme_max_reusable_count));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Listeners are wired before initUI, so the grid already has its datasource when it is
        // configured.
        initListeners();
        initUI();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // The grid dimensions are first read here, via updateLayout, so pages are not built before
        // the view state is restored.
        updateColors();
        updateLayout();
    }

    private void initListeners() {
        categoriesGrid.setCollectionViewDatasource(this);

        categoriesGrid.setCollectionViewListener(new CollectionViewListenerAdapter() {
            @Override
            public void onDidScrollToPageMiddle(CollectionView collectionView, int page) {
                // Programmatic scrolls leave the snackbar alone; only a scroll by the user
                // dismisses it.
                if (!collectionView.isProgrammaticScroll()) {
                    hideSnackbar();
                }
            }

            @Override
            public void beforeCurrentPageChanged(CollectionView collectionView, int page) {
                N360StatisticsDispatcher.getProxy(getActivity()).menuSwipe();
            }
        });
        cellFactory.setListener(this);
        setDragListener();
    }

    private void setDragListener() {
        dragContainer.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent e) {
                switch (e.getAction()) {
                    case DragEvent.ACTION_DRAG_STARTED:
                        // Whatever the grid returns here decides whether this container receives
                        // the later events of this drag. Returning false means Android sends it
                        // nothing more until the drag ends.
                        return categoriesGrid.shouldHandleDragStart(e);
                    case DragEvent.ACTION_DRAG_ENTERED:
                        categoriesGrid.setActionModeHovered(true);
                        break;
                    case DragEvent.ACTION_DRAG_EXITED:
                        categoriesGrid.setActionModeHovered(false);
                        break;
                    case DragEvent.ACTION_DROP:
                        // A drop on the drag container counts as a request to remove the dragged
                        // cell, not to reorder it.
                        categoriesGrid.postFinishEditModeByRemove();
                        break;
                }
                return true;
            }
        });
    }

    private void initUI() {
        initGrid();
        initErrorViews();
        initHints();
        applyTypeface();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        updateLayout();
    }

    /**
     * The order matters. The counts are re-read because the resources vary by configuration, and
     * buildPages needs the new counts before the grid reloads from the new layouts.
     */
    public void updateLayout() {
        updateCellsByConfiguration();
        updatePageSize();
        buildPages();

        categoriesGrid.reloadDataWithCleanUp(false);
    }

    private void updateCellsByConfiguration() {
        // The action cells are created lazily by getCell, so they may not exist yet and are only
        // refreshed when they do.
        if (savedCell != null) {
            updateSavedCell();
        }

        if (exploreCell != null) {
            updateExploreCell();
        }
    }

    private void updatePageSize() {
        longSideCount = getResources().getInteger(R.integer.menu_grid_long_side);
        shortSideCount = getResources().getInteger(R.integer.menu_grid_short_side);
    }

    public DottedCollectionView getCategoriesGrid() {
        return categoriesGrid;
    }

    /**
     * Hints
     */
    @Override
    protected boolean shouldShowMenuHint() {
        // The menu hint is wanted if the superclass wants it or if the one-time swipe-up close
        // hint has not been shown yet.
        return super.shouldShowMenuHint() ||
               shouldShowCloseHint();
    }

    @Override
    protected boolean shouldShowEditHint() {
        // The edit hint waits until the close hint is gone, pages exist and the current page has
        // not been scrolled.
        return super.shouldShowEditHint() &&
               !closeMenuHint.isShown() &&
               getCurrentPages().size() > 0 &&
               categoriesGrid.getCurrentPageDidScroll() == 0;
    }

    private boolean shouldShowCloseHint() {
        // A display count of zero means the swipe-up hint has never been shown. showCloseMenuHint
        // increments that count, so the hint appears once.
        return !closeMenuHint.isShown() &&
               getSettings().getHintDisplayCount(SettingsManager.HintType.SWIPE_UP) == 0;
    }

    @Override
    protected void showMenuHint() {
        if (shouldShowCloseHint()) {
            showCloseMenuHint();
        } else {
            super.showMenuHint();
        }
    }

    private void showCloseMenuHint() {
        TextView textView = (TextView) closeMenuHint.findViewById(R.id.text);
        textView.setTypeface(FontsManager.getInstance(GApp.instance).getDefaultTypeface());
        // The close hint stays visible for 4000 ms.
        closeMenuHint.show(4000L);
        getSettings().incrementHintDisplayCount(SettingsManager.HintType.SWIPE_UP);
    }

    @Override
    protected Size getEditMenuHintMargins() {
        return isSmartphone() ? getPhoneEditHintMargins() : getTabletEditHintMargins();
    }

    private Size getPhoneEditHintMargins() {
        // On phones the hint is centred horizontally in the fragment's view, and its top sits at
        // the grid's top plus the Explore cell's bottom. This needs exploreCell to have been
        // created.
        int x = getView().getMeasuredWidth() / 2 - (editMenuHint.getMeasuredWidth() / 2);
        int y = getCategoriesGrid().getTop() + exploreCell.getBottom();
        return new Size(x, y);
    }

    private Size getTabletEditHintMargins() {
        boolean isLandscape = UIUtils.isLandscape(getContext());
        LayoutPage page = getCurrentPages().get(0);
        int pageCellsCount = page.getNumberOfCells();
        int savedButtonIndex = getSavedButtonCellIndex(page.getSize());
        // The hint is centred over a cell a few slots after the Saved cell, clamped to the last
        // cell of the first page. Example: a landscape page 4 cells wide has the Saved index at 4,
        // so the target is min(count - 1, 6).
        int bottomCell = Math.min(pageCellsCount - 1, savedButtonIndex + (isLandscape ? 2 : 4));
        GridIndex bottomIndex = new GridIndex(0, bottomCell);
        android.view.View bottomCellView = getCategoriesGrid().getViewAtGridIndex(bottomIndex);
        int x = bottomCellView.getLeft() + (bottomCellView.getMeasuredWidth() / 2) - (editMenuHint.getMeasuredWidth() / 2);
        int y = bottomCellView.getTop() + (bottomCellView.getMeasuredHeight() / 2) - (editMenuHint.getMeasuredHeight() / 2);
        return new Size(x, y);
    }

    /**
     * Grid
     */
    protected void initGrid() {
        categoriesGrid.setInstantLayout(true);
        categoriesGrid.setIndicatorType(PageIndicatorPainter.IndicatorType.DOTS);
        categoriesGrid.setEditListener(this);
        categoriesGrid.updateDragPlaceholder(R.layout.view_menu_drag_placeholder);
        int gridInset = getResources().getDimensionPixelSize(R.dimen.menu_theme_cell_inset);
        categoriesGrid.setCellVerticalInset(gridInset);
        categoriesGrid.setCellHorizontalInset(gridInset);
        int smallDot = getResources().getDimensionPixelSize(R.dimen.menu_category_grid_dot_radius_normal);
        int bigDot = getResources().getDimensionPixelSize(R.dimen.menu_category_grid_dot_radius_selected);
        categoriesGrid.setDotRadius(smallDot, bigDot);
        categoriesGrid.setDotGap(getResources().getDimensionPixelSize(R.dimen.menu_category_grid_dot_gap));
        categoriesGrid.setDotPadding(getResources().getDimensionPixelSize(R.dimen.menu_category_grid_dot_padding));
    }

    private void initHints() {
        // The close hint starts hidden; showCloseMenuHint is what makes it visible.
        closeMenuHint.setVisibility(View.GONE);
    }

    private int getMenuButtonsCount() {
        // The value is 2 when there is a listener and it displays the buttons, otherwise 0. Every
        // index mapping and pinned slot below depends on this value.
        return listener != null && listener.isMenuButtonsDisplayed() ? 2 : 0; // saved + explore
    }

    protected final void buildPages() {
        // With no profile, the error check builds a page of loading cells. With a profile but zero
        // themes, the previously built pages are left unchanged.
        if (getProfile() == null) {
            checkForCategoriesLoadErrors();
        } else {
            hideErrors();
            categoriesGrid.setVisibility(View.VISIBLE);

            int themesCount = getAllThemesCount();
            if (themesCount > 0) {
                buildPages(themesCount + getMenuButtonsCount());
            }
        }
    }

    @Override
    protected void checkForCategoriesLoadErrors() {
        super.checkForCategoriesLoadErrors();

        if (getProfile() == null) {
            // In the loading state the pages get one cell fewer than a full page. Example: a 4×3
            // grid gives 4 * 3 - 1 = 11 placeholder cells.
            buildPages(longSideCount * shortSideCount - 1);
        }
    }

    private void buildPages(int cellCount) {
        // The same cell count is laid out twice, with the page size transposed for portrait.
        landscapeGridPages = buildPages(cellCount, new Size(longSideCount, shortSideCount));
        portraitGridPages = buildPages(cellCount, new Size(shortSideCount, longSideCount));
    }

    public List<LayoutPage> buildPages(int cellCount, Size pageSize) {
        CollectionLayoutBuilder builder = new CollectionLayoutBuilder(pageSize);
        builder.setDataSource(this);

        // Make sure the first page has room up to the Saved button slot
        int menuButtonsCount = getMenuButtonsCount();
        int builtCellCount = cellCount;
        if (menuButtonsCount > 0) {
            // The Saved button starts at index pageSize width, so the layout must contain at least
            // that many cells. Example: width 3 and cellCount 3 give builtCellCount max(3, 4) = 4.
            builtCellCount = Math.max(cellCount, getSavedButtonCellIndex(pageSize) + 1);
        }

        List<LayoutPage> pages = builder.build(null, builtCellCount);
        if (pages.size() > 0) {
            if (menuButtonsCount > 0) {
                LayoutPage page = pages.get(0);
                page.move(getSavedButtonCellIndex(pageSize), 2); // place Saved button at cell 2
                page.move(getExploreButtonCellIndex(pageSize), 1); // place Explore button at cell 1

                // Padding cells past the real count are cleared from the highest index downward.
                // In the example above only index 3 is cleared.
                for (int i = builtCellCount - 1; i >= cellCount; i--) {
                    page.clear(i);
                }
            }
        }

        return pages;
    }

    private int getExploreButtonCellIndex(Size pageSize) {
        // On a normal layout the first cell is two cells wide on portrait pages, so Explore takes
        // the last column of the first row (index width - 1). Otherwise the first cell is one cell
        // wide and Explore takes index 1.
        boolean isNormalSize = getCellSize(0, pageSize).getWidth() != 1;
        return isNormalSize ? pageSize.getWidth() - 1 : 1;
    }

    private int getSavedButtonCellIndex(Size pageSize) {
        // The Saved button's initial index is the first cell of the second row, which is the page
        // width.
        return pageSize.getWidth();
    }

    @Override
    protected void onErrorShown() {
        // INVISIBLE keeps the grid's space in the layout while the error view is shown.
        categoriesGrid.setVisibility(View.INVISIBLE);
    }

    @Override
    public void resetCellsAfterAnimation() {
        for (View view : categoriesGrid.getAllViews()) {
            // Each view in the grid, action cells included, is handed to the factory to reset.
            cellFactory.resetView(view);
        }
    }

    @Override
    protected List<List<View>> getVisibleMutableCellsList() {
        List<List<View>> rows = new ArrayList<>();

        int page = categoriesGrid.getCurrentPage();
        if (getCurrentPages().size() > page) {
            LayoutPage layoutPage = getCurrentPages().get(page);
            Size size = layoutPage.getSize();
            for (int i = 0; i < size.getHeight(); i++) {
                rows.add(new ArrayList<View>());
            }
            int index = 0;
            int indexOffset = layoutPage.getIndexOffset();
            for (int row = 0; row < size.getHeight(); row++) {
                List<View> viewRow = rows.get(row);
                // The row's width count starts at its current size, because a tall cell in the row
                // above may already have put a null placeholder here.
                int rowX = viewRow.size();
                for (int column = row; column < size.getWidth() + row; column++) {
                    GridIndex gridIndex = new GridIndex(page, index);
                    viewRow.add(categoriesGrid.getViewAtGridIndex(gridIndex));

                    // The offset turns the page-local index into a global one, so only the global
                    // first cell can have a non-unit size.
                    Size cellSize = getCellSize(index + indexOffset, size);
                    rowX += cellSize.getWidth();
                    // On the first page a cell two units tall also takes the same column in the
                    // next row, so that row gets a null for the space. Example: a landscape page 3
                    // wide whose first cell is 1×2 gives row 0 cells 0–2 and row 1 a null plus
                    // cells 3 and 4.
                    if (page == 0 && cellSize.getHeight() == 2 && row < (size.getHeight() - 1)) {
                        // invisible cell
                        rows.get(row + 1).add(null);
                    }

                    index++;
                    if (rowX >= size.getWidth()) {
                        break;
                    }
                }
            }
        }
        return rows;
    }

    protected Size getCellSize(int index, Size pageSize) {
        return isNormalLayout() ? getNormalCellSize(index, pageSize) : getLargeCellSize(index);
    }

    private Size getNormalCellSize(int index, Size pageSize) {
        // A page whose height equals the long side is a portrait page. There the first cell is
        // 2×1; on landscape it is 1×2. Every other cell is 1×1.
        return pageSize.getHeight() == longSideCount
               ? new Size(index != 0 ? 1 : 2, 1)
               : new Size(1, index != 0 ? 1 : 2);
    }

    private Size getLargeCellSize(int index) {
        // Large layouts always make the first cell two units tall, whatever the orientation.
        return new Size(1, index == 0 ? 2 : 1);
    }

    private boolean isNormalLayout() {
        return UIUtils.isNormalLayout(getContext());
    }

    protected void applyTypeface() {
        FontsManager.getInstance(GApp.instance);
    }

    protected List<LayoutPage> getCurrentPages() {
        return UIUtils.isLandscape(getContext())? landscapeGridPages : portraitGridPages;
    }

    private Theme getTheme(int position, int page) {
        return getProfileTheme(getThemePosition(position, page));
    }

    private int getThemePosition(int position, int page) {
        int index = position + getCurrentPages().get(page).getIndexOffset();
        // Index 0, the large first cell, maps straight to theme 0. Later indexes skip the action
        // slots. Example: with 2 buttons, global index 3 maps to theme 1. Slots 1 and 2 are served
        // by getCell before this mapping is used.
        return index > 0 ? index - getMenuButtonsCount() : index;
    }

    @Override
    public void onProfileHolderStateChanged() {
        // The rebuild is posted to the main thread, and it is skipped if the fragment is finishing
        // by the time it runs.
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    buildPages();
                    categoriesGrid.reloadDataWithCleanUp(false);
                    categoriesGrid.invalidate();
                }
            }
        });
    }

    @Override
    protected void onTryAgainPressed() {
        super.onTryAgainPressed();
        // The errors are hidden and the grid shown again, reversing onErrorShown.
        hideErrors();
        categoriesGrid.setVisibility(View.VISIBLE);
    }

    /**
     * Hierarchy
     */
    @Override
    public void onColorSchemeChanged() {
        updateCellsColors();
        updateColors();
    }

    private void updateCellsColors() {
        for (View view : categoriesGrid.getAllViews()) {
            cellFactory.updateViewColors(view);
        }
    }

    private void updateColors() {
        int backgroundColor = getMainColorScheme().getBackgroundColor();
        getMainColorScheme().getActionBarColor();
        int dotColor = getMainColorScheme().getMenuDotColor();

        root.setBackgroundColor(backgroundColor);
        // The normal and selected dots use the same color.
        categoriesGrid.setDotColors(dotColor, dotColor);
    }

    /**
     * CollectionViewDatasource
     */
    @Override
    public int getNumberOfPages(CollectionView collectionView) {
        return getCurrentPages().size();
    }

    @Override
    public int getNumberOfCells(CollectionView collectionView, int page) {
        // This indexes into the current orientation's list, so page must lie within
        // getNumberOfPages.
        return getCurrentPages().get(page).getNumberOfCells();
    }

    @Override
    public boolean shouldReloadCell(CollectionView collectionView, View view, int position, int page) {
        // Slots 1 and 2 of the first page are the Explore and Saved cells.
        boolean isActionCell = page == 0 && position > 0 && position < 3;
        boolean shouldReload;
        // A ThemeCell in an action slot, or any other view in a theme slot, has the wrong kind and
        // is reloaded. A ThemeCell in a theme slot lets the factory compare it with the theme. A
        // non-ThemeCell in an action slot is kept.
        if (view instanceof ThemeCell) {
            if (!isActionCell) {
                Theme theme = getTheme(position, page);
                shouldReload = cellFactory.shouldReloadCell(view, theme);
            } else {
                shouldReload = true;
            }
        } else {
            shouldReload = !isActionCell;
        }
        return shouldReload;
    }

    @Override
    public RectF getCellFrame(CollectionView collectionView, int position, int page) {
        return getCurrentPages().get(page).getFrame(position);
    }

    @Override
    public View getCell(CollectionView collectionView, int position, int page) {
        View result = null;
        int menuButtonsCount = getMenuButtonsCount();
        boolean isLoadingState = getProfile() == null;

        // The action cells are only served once a profile is loaded. In the loading state, every
        // slot goes through the theme lookup and falls back to a loading cell when no theme is
        // found.
        if (menuButtonsCount > 0 && page == 0 && position == 1 && !isLoadingState) {
            result = getExplorerCell(null);
        } else if (menuButtonsCount > 0 && page == 0 && position == 2 && !isLoadingState) {
            result = getSavedStoriesCell(null);
        } else {
            Theme theme = getTheme(position, page);
            if (theme != null) {
                result = getThemeCell(theme);
            } else {
                result = cellFactory.getThemeLoadingCell(false);
            }
        }

        return result;
    }

    private View getThemeCell(Theme theme) {
        // The profile's home theme gets its own cell style.
        return theme.equals(getProfile().getHome())
               ? cellFactory.getHomeCell(theme, false)
               : cellFactory.getThemeCell(theme, false);
    }

    public View getExplorerCell(ViewGroup parent) {
        // Inflated once and cached. Later calls return the same view whatever parent is passed,
        // and the parent is used only to resolve layout params.
        if (exploreCell == null) {
            exploreCell = LayoutInflater.from(getActivity()).inflate(R.layout.explore_cell, parent, false);
            TextView title = (TextView) exploreCell.findViewById(R.id.title);
            title.setTypeface(FontsManager.getInstance(getActivity()).getDefaultTypeface());
            exploreCell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getListener() != null) {
                        getListener().onExplorerClick();
                    }
                }
            });
        }
        return exploreCell;
    }

    private void updateExploreCell() {
        updateExploreCellImage(exploreCell);
        updateActionCellText(exploreCell);
    }

    private void updateExploreCellImage(View exploreCell) {
        ImageView image = (ImageView) exploreCell.findViewById(R.id.image);
        image.setImageDrawable(getResources().getDrawable(R.drawable.menu_explore_add));
    }

    private void updateActionCellText(View cell) {
        TextView title = (TextView) cell.findViewById(R.id.title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.theme_cell_name_size));
        int topPadding = getResources().getDimensionPixelOffset(R.dimen.menu_action_cell_top_text_inset);
        title.setPadding(title.getPaddingLeft(), topPadding, title.getPaddingRight(), title.getPaddingBottom());
        // On small screen layouts the action cell's title is hidden.
        title.setVisibility(UIUtils.getScreenLayoutSizeParam(getContext()) == Configuration.SCREENLAYOUT_SIZE_SMALL ? View.GONE : View.VISIBLE);
    }

    public View getSavedStoriesCell(ViewGroup parent) {
        // Lazily inflated and cached in the same way as the Explore cell.
        if (savedCell == null) {
            savedCell = LayoutInflater.from(getActivity()).inflate(R.layout.saved_cell, parent, false);
            TextView title = (TextView) savedCell.findViewById(R.id.title);
            title.setTypeface(FontsManager.getInstance(getActivity()).getDefaultTypeface());
            savedCell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks on Saved are ignored while a cell animation is in progress.
                    if (getListener() != null && cellAnimation == null) {
                        getListener().onSavedClick();
                    }
                }
            });
        }
        return savedCell;
    }

    private void updateSavedCell() {
        updateSavedCellImage(savedCell);
        updateActionCellText(savedCell);
    }

    private void updateSavedCellImage(View savedCell) {
        ImageView image = (ImageView) savedCell.findViewById(R.id.image);
        image.setImageDrawable(getResources().getDrawable(R.drawable.menu_saved_cell));
    }

    /**
     * CollectionViewEditListener
     */
    @Override
    public void onRemoveCells(CollectionView collectionView, List<View> removingViews) {
        for (View removingView : removingViews) {
            // Only theme cells go back to the factory; the cached action cells are kept for reuse.
            if (removingView instanceof ThemeCell) {
                cellFactory.recycleCell(removingView);
            }
        }
    }

    @Override
    public boolean canMoveCell(CollectionView collectionView, GridIndex index) {
        // Outside edit mode a move may start only if the exclusive-action timer allows it. In
        // every case the listener must support menu editing.
        boolean result = collectionView.isEditMode() || ExclusiveActionManager.updateExclusiveActionTime();
        result = result && listener != null && listener.isMenuEditSupported();
        // On the first page, the slots up to the action-cell count are fixed. Example: with 2
        // buttons cells 0, 1 and 2 cannot move; with none only cell 0 is fixed.
        result = result && (index.pageIndex != 0 || index.cellIndex >= getMenuButtonsCount() + 1);
        return result;
    }

    @Override
    public void onCellDropReorder(CollectionView collectionView, GridIndex index, GridIndex indexTo) {
        N360StatisticsDispatcher.getProxy(getActivity()).themesRearrange();

        reorderThemes(index, indexTo);
    }

    @Override
    public void onCellDropRemove(CollectionView collectionView, GridIndex index) {
        removeTheme(index);
    }

    @Override
    public void onEditModeStarted(CollectionView collectionView) {
        if (getListener() != null) {
            getListener().onMenuEditModeStarted();
        }

        ViewGroup.LayoutParams params = dragContainer.getLayoutParams();
        int translucentTopsPadding = isSmartphone() ? getTranslucentTopPadding() : 0;
        // The drop-to-remove area is the drag placeholder's height divided by 2.5, plus the
        // translucent top padding on phones. Example: a 200 px placeholder gives 80 px plus the
        // padding.
        params.height = (int) (categoriesGrid.getDragPlaceholder().getHeight() / 2.5f + translucentTopsPadding);
        dragContainer.setLayoutParams(params);
        hideSnackbar();
        disableMenuEditHint();
    }

    private boolean isSmartphone() {
        return DeviceManager.getInstance(getActivity()).isSmartphone();
    }

    @Override
    public void onEditModeFinished(CollectionView collectionView) {
        if (getListener() != null) {
            getListener().onMenuEditModeFinished();
        }
    }

    private void reorderThemes(GridIndex from, GridIndex to) {
        // Both grid indexes are converted to theme positions before the profile is changed, so the
        // two themes are looked up in the old order.
        int positionFrom = getThemePosition(from.cellIndex, from.pageIndex);
        int positionTo = getThemePosition(to.cellIndex, to.pageIndex);
        reorderProfileThemes(getProfileTheme(positionFrom), getProfileTheme(positionTo));
    }

    private void removeTheme(GridIndex index) {
        // The position is computed, and the theme fetched, before removal so that the undo
        // snackbar can refer to the original slot.
        final int position = getThemePosition(index.cellIndex, index.pageIndex);
        Theme theme = getProfileTheme(position);
        getProfile().removeTheme(theme);
        // Pages are rebuilt right after the removal so the layouts match the shorter theme list.
        buildPages();
        getStatisticsDispatcher().themeDelete(theme.getName(), N360Statistics.ThemePlace.ThemePlaceMenu);

        showDeleteUndoSnackbar(theme, position, index);
    }

    private void showDeleteUndoSnackbar(Theme deletedTheme, int position, final GridIndex gridIndex) {
        new ThemeEditSnackbarBuilder(getActivity()).setTheme(deletedTheme, position).showUndoDelete(snackbar, new Runnable() {
            @Override
            public void run() {
                buildPages();
                // Undo rebuilds the pages and then inserts a cell at the grid index the theme was
                // removed from.
                categoriesGrid.insertCell(gridIndex);
            }
        });
    }

    @Override
    public void updateLocalCell() {
        // Reloads the grid from the current layouts without rebuilding them.
        categoriesGrid.reloadDataWithCleanUp(false);
    }

    @Override
    public Animator getOffsetAnimator(CollectionView collectionView, View sourceView, GridIndex gridIndex) {
        return null;
    }
}
