/*
 * Shows a sideways-paged grid on top of ViewPager. The inner adapter makes one page view per
 * position and fills it from the data source, which gives the counts, the fractional frames and
 * the cell views. Reload, insert, remove and drag moves all go through fill. fill keeps existing
 * cells where it can and collects every dropped cell into one list, which is handed back through
 * onRemoveCells. It also gathers offset animators, which start only after the pages have their new
 * cells. Edit mode runs on shared drag fields: a long press starts it, platform drag events move
 * the shown cells across the loaded pages, and the data source hears of the new order only at the
 * drop.
 */
package com.torberel.news360app.model.deprecated.ui;

import android.animation.Animator;
import android.content.ClipData;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torberel.news360app.tools.Size;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Paged grid. The data source gives the pages, the cells of each page and each cell's frame as
 * fractions of the page; the user pages by swiping and flinging sideways. Pages near the current
 * one hold their cells; a page that goes away hands its cells back to the data source.
 *
 * With an edit listener, a long press on a cell that may move starts edit mode: the cell is
 * dragged with the platform drag and drop, the other cells make room where it hovers, and
 * dropping it on the grid reorders, while a remove area outside ends it with
 * postFinishEditModeByRemove.
 */
public class CollectionView extends ViewPager {

    /**
     * Milliseconds a drag must stay near a side edge before the first page turn, and then between
     * further turns while it stays there.
     */
    private static final int EDGE_FLIP_DELAY = 600;

    /**
     * A place in the grid, as a page number and a cell number on that page; immutable.
     */
    public static class GridIndex {
        public final int pageIndex;
        public final int cellIndex;

        public GridIndex(int pageIndex, int cellIndex) {
            this.pageIndex = pageIndex;
            this.cellIndex = cellIndex;
        }

        /**
         * Compares by value and accepts null; GridIndex does not override equals, so callers use
         * this method instead.
         */
        private boolean isSame(GridIndex index) {
            return index != null && index.pageIndex == pageIndex && index.cellIndex == cellIndex;
        }
    }

    /**
     * Where the last page rests when pages are narrower than the view: LEFT lets it scroll to the
     * left edge like the others, RIGHT keeps it against the right edge.
     */
    public enum Gravity {
        LEFT,
        RIGHT
    }

    /**
     * Every index is page-relative, and for each page the places are 0 to getNumberOfCells - 1.
     * All methods are asked again on every reload, insert, remove and drag move.
     */
    public interface CollectionViewDatasource {
        int getNumberOfPages(CollectionView collectionView);

        int getNumberOfCells(CollectionView collectionView, int page);

        /**
         * left and right are multiplied by the page content width, top and bottom by the page
         * height, and each side is then inset; see PageView.getCellRect.
         */
        RectF getCellFrame(CollectionView collectionView, int cellIndex, int page);

        /**
         * Called only for places that have no reused cell: new pages, clean-up reloads, places
         * after an insert, or cells the data source chose to reload.
         */
        View getCell(CollectionView collectionView, int cellIndex, int page);

        /**
         * Whether the cell shown at this place must be replaced by a new one from getCell.
         */
        boolean shouldReloadCell(CollectionView collectionView, View cell, int cellIndex, int page);

        /**
         * An animation for a kept cell that moved to a new place, or null.
         */
        Animator getOffsetAnimator(CollectionView collectionView, View cell, GridIndex gridIndex);

        /**
         * Receives the cells the grid lets go, in one batch per change or destroyed page; the grid
         * calls it only with a non-empty list.
         */
        void onRemoveCells(CollectionView collectionView, List<View> removedCells);
    }

    public interface CollectionViewListener {
        void onPageCountDidChange(CollectionView collectionView);

        /**
         * A scroll came to rest on the page.
         */
        void onDidScrollToPage(CollectionView collectionView, int page);

        /**
         * The scroll passed the middle between two pages; the page is the one now mostly shown.
         */
        void onDidScrollToPageMiddle(CollectionView collectionView, int page);

        /**
         * Called from onPageSelected, so it fires as soon as the pager picks a page, which can be
         * before the scroll comes to rest.
         */
        void beforeCurrentPageChanged(CollectionView collectionView, int page);

        /**
         * Called when a scroll rests on a page other than the one it last rested on.
         */
        void afterCurrentPageChanged(CollectionView collectionView, int page);

        /**
         * Called at the start of every fill of the page, including each move during a drag.
         */
        void beforeLayoutPage(CollectionView collectionView, int page);
    }

    public interface CollectionViewEditListener {
        /**
         * Asked both for the pressed cell and for each place the dragged cell hovers over.
         */
        boolean canMoveCell(CollectionView collectionView, GridIndex index);

        /**
         * index is the place at drag start and indexTo the place shown at the drop; the grid
         * already shows the new order, and the data source must match it.
         */
        void onCellDropReorder(CollectionView collectionView, GridIndex index, GridIndex indexTo);

        /**
         * Called before the grid removes the cell at this index, and the cell counts are read
         * again only after this returns.
         */
        void onCellDropRemove(CollectionView collectionView, GridIndex index);

        void onEditModeStarted(CollectionView collectionView);

        void onEditModeFinished(CollectionView collectionView);
    }

    private CollectionViewDatasource datasource;
    private CollectionViewListener listener;
    private CollectionViewEditListener editListener;
    /**
     * Kept so that a replaced scroll listener can be unregistered before the new one is added.
     */
    private OnPageChangeListener scrollListener;

    private final PagesAdapter pagesAdapter = new PagesAdapter();
    /**
     * The page views the pager holds now, in creation order rather than page order; getSortedPages
     * orders them.
     */
    private final List<PageView> pages = new ArrayList<>();
    /**
     * The last page count read from the data source. The adapter reports it, and only
     * updatePageCount changes it.
     */
    private int pageCount;

    private float relativePageSize = 1f;
    private Gravity gravity = Gravity.RIGHT;
    private int cellHorizontalInset;
    private int cellVerticalInset;
    private boolean instantLayout;

    private int scrollState = SCROLL_STATE_IDLE;
    /**
     * The page the last scroll rested on; afterCurrentPageChanged fires only when this changes. It
     * starts at 0.
     */
    private int settledPage;
    private int currentPageDidScroll;
    private boolean programmaticScroll;

    private boolean editMode;
    private View dragPlaceholder;
    /**
     * The cell being dragged. It stays in its page, hidden, and moves place there while the drag
     * goes on.
     */
    private View draggedCell;
    /**
     * The place where the drag started. The data source still has the cell there until the drop.
     */
    private GridIndex dragStartIndex;
    /**
     * Set by a drop that moved the cell, so that ACTION_DRAG_ENDED keeps the shown order.
     */
    private boolean reordered;
    /**
     * True from postFinishEditModeByRemove until its posted run, so ACTION_DRAG_ENDED leaves the
     * ending of edit mode to that run.
     */
    private boolean removing;
    /**
     * -1 while a drag is near the left edge, 1 near the right edge, 0 otherwise.
     */
    private int edgeDirection;

    public CollectionView(Context context) {
        super(context);
        initialize();
    }

    public CollectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    /**
     * The one adapter is set for the view's lifetime. The internal listener turns pager events
     * into the grid's own callbacks.
     */
    private void initialize() {
        setAdapter(pagesAdapter);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (listener != null) {
                    listener.beforeCurrentPageChanged(CollectionView.this, position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Every scroll ends in the idle state, which is where the settle callbacks come
                // from.
                scrollState = state;
                if (state == SCROLL_STATE_IDLE) {
                    onScrollFinished();
                }
            }
        });
    }

    // ---------------------------------------------------------------------------------------------
    // Settings
    // ---------------------------------------------------------------------------------------------

    public void setCollectionViewDatasource(CollectionViewDatasource datasource) {
        this.datasource = datasource;
    }

    public void setCollectionViewListener(CollectionViewListener listener) {
        this.listener = listener;
    }

    /**
     * Only one outside scroll listener is registered at a time; null just removes the current one.
     */
    public void setCollectionViewScrollListener(OnPageChangeListener scrollListener) {
        if (this.scrollListener != null) {
            removeOnPageChangeListener(this.scrollListener);
        }
        this.scrollListener = scrollListener;
        if (scrollListener != null) {
            addOnPageChangeListener(scrollListener);
        }
    }

    public void setEditListener(CollectionViewEditListener editListener) {
        this.editListener = editListener;
    }

    /**
     * With instant layout, cells are measured and placed as soon as the data is reloaded, so their
     * positions can be read right after, instead of on the next layout pass.
     */
    public void setInstantLayout(boolean instantLayout) {
        this.instantLayout = instantLayout;
    }

    /**
     * Page width as a fraction of the view width; below 1 the next page shows at the side.
     */
    public void setRelativePageSize(float relativePageSize) {
        // notifyDataSetChanged makes getItemPosition compare each page's stored width factor, so
        // pages made with the old width are destroyed and made again.
        this.relativePageSize = relativePageSize;
        pagesAdapter.notifyDataSetChanged();
    }

    public void setGravity(Gravity gravity) {
        // Only the last page's width depends on gravity, so at most that page is made again.
        this.gravity = gravity;
        pagesAdapter.notifyDataSetChanged();
    }

    /**
     * How many pages past the current one keep their cells.
     */
    public void setRightOffscreenLimit(int limit) {
        setOffscreenPageLimit(limit);
    }

    public void setCellHorizontalInset(int inset) {
        cellHorizontalInset = inset;
        // The inset applies on every side, so a cell loses twice the inset in width. Only the
        // pages already loaded are laid out again; new pages read the value when they are made.
        requestPagesLayout();
    }

    public void setCellVerticalInset(int inset) {
        cellVerticalInset = inset;
        requestPagesLayout();
    }

    private void requestPagesLayout() {
        for (PageView page : pages) {
            page.requestLayout();
        }
    }

    /**
     * The size of a page's cell area.
     */
    public Size getPageSize() {
        // The width is scaled by relativePageSize, the height is not. Both are zero before the
        // first measure.
        return new Size(getPageContentWidth(), getMeasuredHeight() - getPaddingTop() - getPaddingBottom());
    }

    private int getPageContentWidth() {
        // For example, a measured width of 1080 with no padding and a relative size of 0.8 gives
        // 864; the cast drops any fraction.
        return (int) ((getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) * relativePageSize);
    }

    // ---------------------------------------------------------------------------------------------
    // Pages and scrolling
    // ---------------------------------------------------------------------------------------------

    public int getPageCount() {
        return pageCount;
    }

    public int getCurrentPage() {
        // The pager changes this on selection, which can be before the scroll rests.
        return getCurrentItem();
    }

    /**
     * The page mostly shown at the moment, which changes in the middle of a scroll.
     */
    public int getCurrentPageDidScroll() {
        return currentPageDidScroll;
    }

    public boolean isDragging() {
        return scrollState == SCROLL_STATE_DRAGGING;
    }

    /**
     * True while the scroll comes from scrollToPage rather than from the user.
     */
    public boolean isProgrammaticScroll() {
        return programmaticScroll;
    }

    public void scrollToPage(int page) {
        // Set before the jump so that listeners called during it see a programmatic scroll;
        // onScrollFinished clears it.
        programmaticScroll = true;
        setCurrentItem(page, false);
        onScrollFinished();
    }

    /**
     * onDidScrollToPage always fires, afterCurrentPageChanged only on a new page. For example,
     * with settledPage 2, a drag that springs back to 2 gives only onDidScrollToPage.
     */
    private void onScrollFinished() {
        int page = getCurrentItem();
        if (page != settledPage) {
            settledPage = page;
            if (listener != null) {
                listener.afterCurrentPageChanged(this, page);
            }
        }
        if (listener != null) {
            listener.onDidScrollToPage(this, page);
        }
        programmaticScroll = false;
    }

    @Override
    protected void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);

        // The next page counts once it is more than half shown. Position 3 with offset 0.6 gives
        // 4, while an offset of exactly 0.5 stays at 3.
        int page = positionOffset > 0.5f ? position + 1 : position;
        if (page != currentPageDidScroll) {
            currentPageDidScroll = page;
            if (listener != null) {
                listener.onDidScrollToPageMiddle(this, page);
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Cells
    // ---------------------------------------------------------------------------------------------

    private List<PageView> getSortedPages() {
        // A sorted copy, because pages keeps the order in which the pager made them.
        List<PageView> sorted = new ArrayList<>(pages);
        Collections.sort(sorted, new Comparator<PageView>() {
            @Override
            public int compare(PageView first, PageView second) {
                return first.index - second.index;
            }
        });
        return sorted;
    }

    /**
     * Linear search over the loaded pages; null when the page is not loaded.
     */
    private PageView getPageView(int index) {
        for (PageView page : pages) {
            if (page.index == index) {
                return page;
            }
        }
        return null;
    }

    /**
     * Null when the page is not loaded or has fewer cells than the index asks for.
     */
    public View getViewAtGridIndex(GridIndex index) {
        PageView page = getPageView(index.pageIndex);
        return page != null && index.cellIndex < page.cells.size() ? page.cells.get(index.cellIndex) : null;
    }

    /**
     * Read from the view's parent, so it finds only cells attached to a page; any other view gives
     * null.
     */
    private GridIndex getGridIndex(View cell) {
        if (cell != null && cell.getParent() instanceof PageView) {
            PageView page = (PageView) cell.getParent();
            return new GridIndex(page.index, page.cells.indexOf(cell));
        }
        return null;
    }

    /**
     * The cells of the loaded pages only, in page order.
     */
    public List<View> getAllViews() {
        List<View> views = new ArrayList<>();
        for (PageView page : getSortedPages()) {
            views.addAll(page.getCells());
        }
        return views;
    }

    public List<View> getAllViews(int pageIndex) {
        PageView page = getPageView(pageIndex);
        // Returns a new list in both cases, so callers may change it.
        return page != null ? page.getCells() : new ArrayList<View>();
    }

    /**
     * Cells of the pages that are at least partly on screen.
     */
    public List<View> getAllVisibleViews() {
        List<View> views = new ArrayList<>();
        for (PageView page : getSortedPages()) {
            // The page's bounds are in the pager's scrolled content coordinates, so it is visible
            // when they overlap scrollX up to scrollX plus the view width.
            if (page.getRight() > getScrollX() && page.getLeft() < getScrollX() + getWidth()) {
                views.addAll(page.getCells());
            }
        }
        return views;
    }

    /**
     * Asks the data source again for everything. A cell the data source does not ask to reload
     * stays where it is; with clean up, every cell is made anew.
     */
    public void reloadDataWithCleanUp(boolean cleanUp) {
        if (datasource == null) {
            return;
        }

        // The count is read first, because getItemPosition and fill below both depend on it.
        boolean pageCountChanged = updatePageCount();
        List<View> removed = new ArrayList<>();
        List<Animator> animators = new ArrayList<>();

        for (PageView page : getSortedPages()) {
            // Only pages that stay, still in range and at the same width, are filled here. The
            // others are destroyed by notifyDataSetChanged in afterCellsChanged, which hands their
            // cells back through destroyItem.
            if (pagesAdapter.getItemPosition(page) == PagerAdapter.POSITION_UNCHANGED) {
                List<View> candidates = page.cells;
                // With clean up, every cell goes to removed and fill gets no candidates, so each
                // place gets a new cell from getCell.
                if (cleanUp) {
                    removed.addAll(page.getCells());
                    candidates = Collections.emptyList();
                }
                fill(page, candidates, true, removed, animators);
            }
        }

        afterCellsChanged(pageCountChanged, removed, animators);
    }

    /**
     * The data source got a new cell at the index: the cells from there on move one place on.
     */
    public void insertCell(GridIndex index) {
        updateCells(index, true);
    }

    /**
     * The data source lost the cell at the index: the cells after it move one place back.
     */
    public void removeCell(GridIndex index) {
        updateCells(index, false);
    }

    /**
     * Joins the cells of every loaded page from the changed page on into one sequence. It opens a
     * null hole or takes out one cell at the flat position, then deals the sequence back to the
     * pages using the new counts, so cells cross page borders. For example, two loaded pages of 4
     * cells and an insert at (0, 2) give 9 entries with the hole third. Page 0 takes the first 4,
     * and the hole gets a new cell from fill. Page 1 takes the next 4 and the last one is removed.
     */
    private void updateCells(GridIndex index, boolean insert) {
        if (datasource == null) {
            return;
        }

        boolean pageCountChanged = updatePageCount();
        List<View> removed = new ArrayList<>();
        List<Animator> animators = new ArrayList<>();

        List<PageView> following = new ArrayList<>();
        List<View> cells = new ArrayList<>();
        int position = 0;
        for (PageView page : getSortedPages()) {
            if (page.index >= index.pageIndex) {
                // If the changed page is not loaded, position stays 0, so the change lands at the
                // start of the first later loaded page.
                if (page.index == index.pageIndex) {
                    // Clamped, so an index past the page's last cell inserts at its end.
                    position = Math.min(index.cellIndex, page.cells.size());
                }
                following.add(page);
                cells.addAll(page.cells);
            }
        }

        if (insert) {
            cells.add(position, null);
        } else if (position < cells.size()) {
            View cell = cells.remove(position);
            if (cell != null) {
                removed.add(cell);
            }
        }

        int offset = 0;
        for (PageView page : following) {
            // Pages past the new count are emptied; the adapter update then destroys them.
            if (page.index < pageCount) {
                int count = datasource.getNumberOfCells(this, page.index);
                // When the new counts ask for more cells than the sequence holds, the slice is cut
                // short and fill gets new cells for the missing places.
                int end = Math.min(offset + count, cells.size());
                fill(page, new ArrayList<>(cells.subList(Math.min(offset, end), end)), true, removed, animators);
                offset += count;
            } else {
                page.setCells(new ArrayList<View>(), new RectF[0]);
            }
        }
        // Whatever no page took, such as a cell pushed past the last loaded page, is handed back.
        for (int i = offset; i < cells.size(); i++) {
            if (cells.get(i) != null) {
                removed.add(cells.get(i));
            }
        }

        afterCellsChanged(pageCountChanged, removed, animators);
    }

    private boolean updatePageCount() {
        int count = datasource.getNumberOfPages(this);
        boolean changed = count != pageCount;
        pageCount = count;
        return changed;
    }

    /**
     * The order matters. Dropped cells go back to the data source first. Then the adapter update
     * destroys or makes pages. Then an instant layout gives the cells their positions, and only
     * after that do the animators start.
     */
    private void afterCellsChanged(boolean pageCountChanged, List<View> removed, List<Animator> animators) {
        if (!removed.isEmpty()) {
            datasource.onRemoveCells(this, removed);
        }

        pagesAdapter.notifyDataSetChanged();

        if (pageCountChanged && listener != null) {
            listener.onPageCountDidChange(this);
        }

        // A width of 0 means no layout has happened yet, so the forced layout waits for the normal
        // pass.
        if (instantLayout && getWidth() > 0) {
            measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
            layout(getLeft(), getTop(), getRight(), getBottom());
        }

        for (Animator animator : animators) {
            animator.start();
        }
    }

    /**
     * Gives the page its cells: each place takes the candidate at its index unless the data source
     * asks to reload it (when checked), and places without a cell get a new one. Candidates that
     * are not kept go to removed; kept cells that moved get their offset animation.
     */
    private void fill(PageView page, List<View> candidates, boolean check, List<View> removed, List<Animator> animators) {
        if (listener != null) {
            listener.beforeLayoutPage(this, page.index);
        }

        // The count comes from the data source, not from the candidates. Frames are kept in step
        // with cells by index.
        int count = datasource.getNumberOfCells(this, page.index);
        List<View> cells = new ArrayList<>();
        RectF[] frames = new RectF[count];

        for (int i = 0; i < count; i++) {
            // Places past the end of the candidates, and null candidates, get a new cell below.
            View cell = i < candidates.size() ? candidates.get(i) : null;
            if (cell != null && check && datasource.shouldReloadCell(this, cell, i, page.index)) {
                removed.add(cell);
                cell = null;
            }

            if (cell == null) {
                cell = datasource.getCell(this, i, page.index);
            } else if (cell.getParent() != page || page.cells.indexOf(cell) != i) {
                Animator animator = datasource.getOffsetAnimator(this, cell, new GridIndex(page.index, i));
                if (animator != null) {
                    animators.add(animator);
                }
            }

            cells.add(cell);
            // The frame is read again for every place, whether its cell is new or kept.
            frames[i] = datasource.getCellFrame(this, i, page.index);
        }

        // Candidates past the new count are not shown any more.
        for (int i = count; i < candidates.size(); i++) {
            if (candidates.get(i) != null) {
                removed.add(candidates.get(i));
            }
        }

        page.setCells(cells, frames);
    }

    // ---------------------------------------------------------------------------------------------
    // Edit mode
    // ---------------------------------------------------------------------------------------------

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * The view shown in the place of the dragged cell.
     */
    public void updateDragPlaceholder(int layoutId) {
        // Inflated without a parent, and the same view is reused for every drag until this is
        // called again.
        dragPlaceholder = LayoutInflater.from(getContext()).inflate(layoutId, null);
    }

    public View getDragPlaceholder() {
        return dragPlaceholder;
    }

    /**
     * Shows whether the dragged cell is over the remove area.
     */
    public void setActionModeHovered(boolean hovered) {
        if (dragPlaceholder != null) {
            // The activated state lets the placeholder's look show the hover.
            dragPlaceholder.setActivated(hovered);
        }
    }

    /**
     * True for a drag of a cell of this grid.
     */
    public boolean shouldHandleDragStart(DragEvent event) {
        // startDragging passes this grid as the local state. Any other drag gets false at
        // ACTION_DRAG_STARTED, so the grid gets no further events for it.
        return event.getLocalState() == this;
    }

    /**
     * The dragged cell was dropped on the remove area: after the drop is handled, the data source
     * is told, the cell goes and edit mode ends.
     */
    public void postFinishEditModeByRemove() {
        // Set at once, so the ACTION_DRAG_ENDED that follows neither restores the order nor ends
        // edit mode itself.
        removing = true;
        post(new Runnable() {
            @Override
            public void run() {
                removing = false;
                if (editMode) {
                    // The cell is put back at its start place first, so removeCell below takes out
                    // the very place the data source dropped.
                    restoreDragOrder();
                    // Saved before finishEditMode because the posted code needs it after the
                    // dragged cell is cleared.
                    GridIndex index = dragStartIndex;
                    finishEditMode();

                    editListener.onCellDropRemove(CollectionView.this, index);
                    removeCell(index);
                }
            }
        });
    }

    /**
     * One shared listener, set on each cell a page attaches while an edit listener is present.
     */
    private final OnLongClickListener cellLongClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View cell) {
            return startDragging(cell);
        }
    };

    private boolean startDragging(View cell) {
        GridIndex index = getGridIndex(cell);
        // Returning false lets the long click go on unhandled.
        if (editMode || editListener == null || index == null || !editListener.canMoveCell(this, index)) {
            return false;
        }

        // The clip is left empty; only the local state identifies the drag.
        ClipData data = ClipData.newPlainText("", "");
        // When the platform does not start the drag, nothing in the grid changes.
        if (!cell.startDrag(data, new DragShadowBuilder(cell), this, 0)) {
            return false;
        }

        editMode = true;
        reordered = false;
        draggedCell = cell;
        dragStartIndex = index;
        // Invisible, not gone, so the cell keeps its place and layout and can still be moved.
        cell.setVisibility(INVISIBLE);
        showDragPlaceholder();

        editListener.onEditModeStarted(this);
        return true;
    }

    private void showDragPlaceholder() {
        if (dragPlaceholder != null && draggedCell.getParent() instanceof PageView) {
            PageView page = (PageView) draggedCell.getParent();
            if (dragPlaceholder.getParent() != page) {
                if (dragPlaceholder.getParent() instanceof ViewGroup) {
                    ((ViewGroup) dragPlaceholder.getParent()).removeView(dragPlaceholder);
                }
                // Added at index 0 so that it draws below the page's cells.
                page.addView(dragPlaceholder, 0);
            }
            page.layoutPlaceholder();
        }
    }

    @Override
    public boolean onDragEvent(DragEvent event) {
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                // Returning true only for the grid's own drag registers this view for the rest of
                // that drag.
                return shouldHandleDragStart(event);

            case DragEvent.ACTION_DRAG_LOCATION:
                onDragLocation(event.getX(), event.getY());
                break;

            case DragEvent.ACTION_DRAG_EXITED:
                setEdgeDirection(0);
                break;

            case DragEvent.ACTION_DROP:
                // The cell has already moved while hovering, so its present place is the drop
                // target.
                GridIndex index = getGridIndex(draggedCell);
                if (editMode && index != null && !index.isSame(dragStartIndex)) {
                    reordered = true;
                    editListener.onCellDropReorder(this, dragStartIndex, index);
                }
                break;

            case DragEvent.ACTION_DRAG_ENDED:
                setEdgeDirection(0);
                // With no reordering drop, such as a drop outside the grid or back on the start
                // place, the shown order goes back to match the data.
                if (editMode && !removing) {
                    if (!reordered) {
                        restoreDragOrder();
                    }
                    finishEditMode();
                }
                break;
        }
        // Every other event is also reported as handled.
        return true;
    }

    /**
     * Over another place that may take it, the dragged cell moves there; near the left or right
     * edge the grid turns the page after a moment.
     */
    private void onDragLocation(float x, float y) {
        // The edge zone is a tenth of the width. With a width of 1080 it is 108 pixels, so x below
        // 108 turns left and x above 972 turns right.
        int edge = getWidth() / 10;
        setEdgeDirection(x < edge ? -1 : (x > getWidth() - edge ? 1 : 0));

        GridIndex current = getGridIndex(draggedCell);
        GridIndex target = getGridIndexAt(x, y);
        // The hovered place must be movable too, and hovering over the cell's own place does
        // nothing.
        if (current != null && target != null && !target.isSame(current) && editListener.canMoveCell(this, target)) {
            moveDraggedCell(current, target);
        }
    }

    private GridIndex getGridIndexAt(float x, float y) {
        // Touch x plus the scroll gives the pager content coordinates in which the pages lie.
        int contentX = (int) x + getScrollX();
        for (PageView page : pages) {
            if (contentX >= page.getLeft() && contentX < page.getRight() && y >= page.getTop() && y < page.getBottom()) {
                int pageX = contentX - page.getLeft();
                int pageY = (int) y - page.getTop();
                for (int i = 0; i < page.cells.size(); i++) {
                    // Cell rects are page-relative and inset, so the gaps between cells match no
                    // place.
                    if (page.getCellRect(i).contains(pageX, pageY)) {
                        return new GridIndex(page.index, i);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Moves the dragged cell to the place, shifting the cells between across the pages.
     */
    private void moveDraggedCell(GridIndex from, GridIndex to) {
        // Works like updateCells but keeps each page's own cell count. For example, with pages 0
        // and 1 of three cells [a,b,c] and [d,e,f], a move from (0,0) to (1,1) takes a out at flat
        // position 0 and puts it in at position 4. Page 0 then gets b,c,d and page 1 gets e,a,f.
        List<PageView> sorted = getSortedPages();
        List<View> cells = new ArrayList<>();
        int fromPosition = -1;
        int toPosition = -1;
        for (PageView page : sorted) {
            if (page.index == from.pageIndex) {
                fromPosition = cells.size() + from.cellIndex;
            }
            if (page.index == to.pageIndex) {
                toPosition = cells.size() + to.cellIndex;
            }
            cells.addAll(page.cells);
        }
        // Nothing moves when either page is not loaded.
        if (fromPosition < 0 || toPosition < 0) {
            return;
        }
        cells.add(toPosition, cells.remove(fromPosition));

        List<View> removed = new ArrayList<>();
        List<Animator> animators = new ArrayList<>();
        int offset = 0;
        for (PageView page : sorted) {
            int count = page.cells.size();
            // No reload check, and no cells come or go. fill still reads the counts and frames
            // from the data source, which has not changed yet.
            fill(page, new ArrayList<>(cells.subList(offset, offset + count)), false, removed, animators);
            offset += count;
        }
        // The placeholder follows the dragged cell to its new page and place.
        showDragPlaceholder();

        for (Animator animator : animators) {
            animator.start();
        }
    }

    /**
     * Puts the dragged cell back where the drag started, as the data still has it there.
     */
    private void restoreDragOrder() {
        GridIndex current = getGridIndex(draggedCell);
        // If the cell has come off its page or the start page is no longer loaded, the pages are
        // rebuilt from the data order, keeping every cell the data source does not ask to reload.
        if (current != null && getPageView(dragStartIndex.pageIndex) != null) {
            if (!current.isSame(dragStartIndex)) {
                moveDraggedCell(current, dragStartIndex);
            }
        } else {
            reloadDataWithCleanUp(false);
        }
    }

    /**
     * dragStartIndex stays set; only the flags, the placeholder, the edge timer and the dragged
     * cell are reset.
     */
    private void finishEditMode() {
        editMode = false;
        setEdgeDirection(0);
        setActionModeHovered(false);
        if (dragPlaceholder != null && dragPlaceholder.getParent() instanceof ViewGroup) {
            ((ViewGroup) dragPlaceholder.getParent()).removeView(dragPlaceholder);
        }
        if (draggedCell != null) {
            draggedCell.setVisibility(VISIBLE);
            draggedCell = null;
        }

        if (editListener != null) {
            editListener.onEditModeFinished(this);
        }
    }

    private final Runnable edgeFlip = new Runnable() {
        @Override
        public void run() {
            // Turns one page toward the edge with animation and posts itself again, so holding a
            // drag at the edge keeps turning until the first or last page.
            int page = getCurrentItem() + edgeDirection;
            if (edgeDirection != 0 && page >= 0 && page < pageCount) {
                setCurrentItem(page, true);
                postDelayed(this, EDGE_FLIP_DELAY);
            }
        }
    };

    private void setEdgeDirection(int direction) {
        // The timer is restarted only when the direction changes, so ongoing drag moves inside one
        // edge zone do not delay the turn.
        if (direction != edgeDirection) {
            edgeDirection = direction;
            // Cleared before any new post, so at most one turn is pending.
            removeCallbacks(edgeFlip);
            if (direction != 0) {
                postDelayed(edgeFlip, EDGE_FLIP_DELAY);
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Pages
    // ---------------------------------------------------------------------------------------------

    private class PagesAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public float getPageWidth(int position) {
            // The last page takes the whole width, so it can scroll to the left edge as well.
            return gravity == Gravity.LEFT && position == pageCount - 1 ? 1f : relativePageSize;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page stores the width factor it was made with, so getItemPosition can tell when
            // the width has changed.
            PageView page = new PageView(getContext(), position, getPageWidth(position));
            pages.add(page);
            if (datasource != null) {
                // A new page has no candidates, so every place gets a new cell. Nothing can be
                // removed or animated, and the lists are thrown away.
                fill(page, Collections.<View>emptyList(), false, new ArrayList<View>(), new ArrayList<Animator>());
            }
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            PageView page = (PageView) object;
            pages.remove(page);
            container.removeView(page);

            List<View> cells = page.getCells();
            // Emptied before the cells are handed back, so they are detached from the page.
            page.setCells(new ArrayList<View>(), new RectF[0]);
            if (datasource != null && !cells.isEmpty()) {
                datasource.onRemoveCells(CollectionView.this, cells);
            }
        }

        /**
         * A page made for another width is made again, as the pager keeps a page's width.
         */
        @Override
        public int getItemPosition(Object object) {
            PageView page = (PageView) object;
            // POSITION_NONE makes the pager destroy the page and make a new one at that position.
            return page.index < pageCount && page.widthFactor == getPageWidth(page.index) ? POSITION_UNCHANGED : POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * One page: its cells placed at their frames over the page's cell area, inset on every side.
     */
    private class PageView extends ViewGroup {

        /**
         * Fixed for the page's life: inserts and moves shift cells between pages instead of
         * changing indexes.
         */
        final int index;
        final float widthFactor;
        List<View> cells = new ArrayList<>();
        RectF[] frames = new RectF[0];

        PageView(Context context, int index, float widthFactor) {
            super(context);
            this.index = index;
            this.widthFactor = widthFactor;
        }

        /**
         * A copy without null entries.
         */
        List<View> getCells() {
            List<View> result = new ArrayList<>();
            for (View cell : cells) {
                if (cell != null) {
                    result.add(cell);
                }
            }
            return result;
        }

        /**
         * First detaches the old cells that are not in the new list. Then it attaches new cells,
         * taking each from any other parent, such as another page during a move. The long click
         * listener is set only on cells that arrive from elsewhere.
         */
        void setCells(List<View> newCells, RectF[] newFrames) {
            for (View cell : cells) {
                if (cell != null && cell.getParent() == this && !newCells.contains(cell)) {
                    removeView(cell);
                }
            }
            for (View cell : newCells) {
                if (cell != null && cell.getParent() != this) {
                    if (cell.getParent() instanceof ViewGroup) {
                        ((ViewGroup) cell.getParent()).removeView(cell);
                    }
                    if (editListener != null) {
                        cell.setOnLongClickListener(cellLongClickListener);
                    }
                    addView(cell);
                }
            }
            // The caller's list is stored as is, not copied.
            cells = newCells;
            frames = newFrames;
            requestLayout();
        }

        /**
         * The frame is scaled by the grid's page content width, not by this page's own width, so a
         * last page widened by Gravity.LEFT keeps the same scale. For example, the frame (0.5, 0,
         * 1, 0.5) with width 864, height 1600 and insets of 8 gives (440, 8, 856, 792).
         */
        Rect getCellRect(int cellIndex) {
            RectF frame = frames[cellIndex];
            int width = getPageContentWidth();
            int height = getMeasuredHeight();
            return new Rect(Math.round(frame.left * width) + cellHorizontalInset,
                    Math.round(frame.top * height) + cellVerticalInset,
                    Math.round(frame.right * width) - cellHorizontalInset,
                    Math.round(frame.bottom * height) - cellVerticalInset);
        }

        private void measureCell(View cell, Rect rect) {
            // Insets larger than the frame would give a negative size, which is clamped to 0.
            cell.measure(MeasureSpec.makeMeasureSpec(Math.max(0, rect.width()), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, rect.height()), MeasureSpec.EXACTLY));
        }

        private boolean hasPlaceholder() {
            // The placeholder is shown only while it is attached here and the dragged cell sits on
            // this page.
            return dragPlaceholder != null && dragPlaceholder.getParent() == this && cells.contains(draggedCell);
        }

        void layoutPlaceholder() {
            if (hasPlaceholder()) {
                Rect rect = getCellRect(cells.indexOf(draggedCell));
                measureCell(dragPlaceholder, rect);
                dragPlaceholder.layout(rect.left, rect.top, rect.right, rect.bottom);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The page takes whatever size the pager gives it and sizes each cell to its inset
            // frame.
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));

            for (int i = 0; i < cells.size(); i++) {
                if (cells.get(i) != null) {
                    measureCell(cells.get(i), getCellRect(i));
                }
            }
            if (hasPlaceholder()) {
                measureCell(dragPlaceholder, getCellRect(cells.indexOf(draggedCell)));
            }
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // The rects are already page-relative, so the page's own bounds are not needed.
            for (int i = 0; i < cells.size(); i++) {
                View cell = cells.get(i);
                if (cell != null) {
                    Rect rect = getCellRect(i);
                    cell.layout(rect.left, rect.top, rect.right, rect.bottom);
                }
            }
            layoutPlaceholder();
        }
    }
}
