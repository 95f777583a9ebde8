/*
 * Displays a data holder's headlines as pages of cells in a paged grid, acting as both datasource
 * and listener of its CollectionView. Each change to the headline list goes through
 * updatePagesArray. It keeps a prefix of the current pages and has a HeadlineLayoutBuilder produce
 * the rest, either inline or on a LayoutBuilderTask. It then appends the new pages and runs a
 * completion that reloads, inserts or removes grid cells. Grid positions and headline positions
 * are translated through each page's index offset and headline count. Scroll callbacks drive
 * loading of further headline batches, advertisements, impression reporting and a pending scroll
 * target, and subclasses supply the impression delay.
 */
package com.torberel.news360app.controller.headline;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.torberel.news360app.R;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.application.SettingsManager;
import com.torberel.news360app.controller.article.ArticleFragment;
import com.torberel.news360app.controller.article.ArticleTextFragment;
import com.torberel.news360app.controller.cellfactory.headline.ActionPromoViewHolder;
import com.torberel.news360app.controller.cellfactory.headline.HeadlineCellFactory;
import com.torberel.news360app.controller.headline.gridstrategy.HeadlinesGridStrategy;
import com.torberel.news360app.model.article.layoutmanager.LayoutManager;
import com.torberel.news360app.model.article.layoutmanager.LayoutOptions;
import com.torberel.news360app.model.deprecated.model.actionpromo.ActionPromoCard;
import com.torberel.news360app.model.deprecated.model.actionpromo.AddTopicsCard;
import com.torberel.news360app.model.deprecated.model.actionpromo.ConnectAccountsCard;
import com.torberel.news360app.model.deprecated.model.actionpromo.EditionsCard;
import com.torberel.news360app.model.deprecated.model.actionpromo.SoccerWidgetCard;
import com.torberel.news360app.model.deprecated.model.base.AsyncServerCommand;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.deprecated.model.headline.HeadlinesDataHolder;
import com.torberel.news360app.model.deprecated.model.saved.SavedHeadlineDataHolder;
import com.torberel.news360app.model.deprecated.social.SocialManager;
import com.torberel.news360app.model.deprecated.ui.CollectionView;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.entity.soccer.SoccerMatch;
import com.torberel.news360app.model.headline.builder.HeadlineLayoutBuilder;
import com.torberel.news360app.model.headline.builder.HeadlineLayoutPage;
import com.torberel.news360app.model.headline.builder.SavedHeadlineLayoutBuilder;
import com.torberel.news360app.settings.FontSize;
import com.torberel.news360app.tools.DeviceManager;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.tools.thread.ThreadManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses must provide getImpressionsDelay. The datasource methods below read pagesArray
 * directly, and it is extended by updatePagesArray's completion, which runs either inline or from
 * a main-handler post.
 */
public abstract class GridHeadlineFragment extends HeadlineFragment implements CollectionView.CollectionViewDatasource,
        CollectionView.CollectionViewListener {

    protected static final String TAG = "GridHeadlineFragment";

    /**
     * Cached at creation and compared in checkLayoutModeChanged; a difference triggers a full
     * rebuild with cleanup.
     */
    protected SettingsManager.ContentDensityMode contentDensityMode;
    protected HeadlineCellFactory gridCellFactory;
    /**
     * Laid-out pages in display order: grid page i is pagesArray.get(i), and each page stores the
     * index offset of its first headline in the data holder list.
     */
    protected List<HeadlineLayoutPage> pagesArray = new ArrayList<>();
    /**
     * Screen layout size recorded when the view is created; on a configuration change a different
     * value forces a full rebuild instead of a plain reload.
     */
    protected int currentScreenSize;
    /**
     * Pending background build, or null; cancelled before any new build starts so only the latest
     * result is applied.
     */
    private LayoutBuilderTask currentLayoutTask;
    /**
     * Headline index that could not yet be mapped to a grid cell; reloadDataWithCleanUp tries it
     * once after the next rebuild and then resets it to -1.
     */
    protected int headlineIndexToScroll = -1;
    /**
     * Crop index of the build in progress, -1 when none is pending; reloads and insertions pass it
     * on, so a rebuild started while another is outstanding keeps the same number of old pages.
     */
    private int lastCropIndex = -1;

    /**
     * Posted with the subclass delay by restartImpressionsTracking and removed by
     * stopImpressionsTracking; when it fires it reports the headlines of the page shown at that
     * moment as seen, and any exception is logged instead of escaping into the main handler.
     */
    protected Runnable impressionsGridViewRunnable = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                try {
                    List<Headline> headlines = getVisibleHeadlines();
                    if (!headlines.isEmpty()) {
                        listener.sendSeenImpressions(headlines);
                    }
                } catch (Exception e) {
                    Log.w(TAG, e);
                }
            }
        }
    };

    /**
     * Maps the current page's headline cells to headlines; indices past the end of the list give
     * null and are skipped, so the result can be shorter than the page's headline cell count.
     */
    private List<Headline> getVisibleHeadlines() {
        List<Integer> headlineIndexArray = getHeadlineIndexList(getHeadlineGridView().getCurrentPage());
        List<Headline> headlines = new ArrayList<>();
        Headline headline;

        for (Integer index : headlineIndexArray) {
            headline = getHeadlineAtIndex(index);
            if (headline != null) {
                headlines.add(headline);
            }
        }

        return headlines;
    }

    public CollectionView getHeadlineGridView() {
        return (CollectionView) getView();
    }

    @Override
    public HeadlineCellFactory getHeadlineCellFactory() {
        return gridCellFactory;
    }

    @Override
    protected List<HeadlineLayoutPage> getLayoutPages() {
        return pagesArray;
    }

    @Override
    protected void setLayoutPages(List<HeadlineLayoutPage> pages) {
        pagesArray = pages;
    }

    /**
     * Density mode is read once here; later changes are picked up only through
     * checkLayoutModeChanged.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentDensityMode = SettingsManager.getInstance(getActivity()).getContentDensityMode();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_headline, null);
    }

    /**
     * The screen size is stored first so later configuration changes can compare against it. The
     * cell factory is created before the grid gets this fragment as datasource, because getCell
     * and shouldReloadCell use it without a null check.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateCurrentScreenSize();
        int maxReusableCount = getResources().getInteger(R.integer.headline_max_reusable_count);
        gridCellFactory = createCellFactory(maxReusableCount);
        gridCellFactory.setListener(this);
        CollectionView gridView = getHeadlineGridView();
        gridView.setInstantLayout(true);
        gridView.setCollectionViewDatasource(this);
        gridView.setCollectionViewListener(this);
    }

    @Override
    public ViewGroup getParent() {
        return getHeadlineGridView();
    }

    /**
     * Dropping the old pages makes the next build lay out every page from the restored data
     * instead of reusing pages computed for the previous holder.
     */
    @Override
    protected void onDataHolderRestored(Bundle data) {
        super.onDataHolderRestored(data);
        pagesArray.clear();
    }

    /**
     * Detaches the factory and the grid callbacks and cancels the pending build, so a build still
     * running does not deliver its pages after the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearCellFactory();
        clearCollectionView();
        cancelCurrentLayoutTask();
    }

    private void clearCollectionView() {
        CollectionView gridView = getHeadlineGridView();
        gridView.setCollectionViewDatasource(null);
        gridView.setCollectionViewListener(null);
        gridView.setCollectionViewScrollListener(null);
    }

    private void clearCellFactory() {
        if (gridCellFactory != null) {
            gridCellFactory.setListener(null);
            gridCellFactory = null;
        }
    }

    /**
     * The page stores an offset into the action promo card list, and the card at that offset is
     * the one shown on the page.
     */
    protected ActionPromoCard getActionPromoCard(HeadlineLayoutPage layoutPage) {
        return (ActionPromoCard) getActionPromoCards().get(layoutPage.getActionPromoOffset());
    }

    /**
     * Chooses where the builder starts placing action promo cards, judged by the first card only.
     * Example: with no cards the result is 0; when the first card is a client promo card or a
     * soccer widget it is also 0; any other first card gives 3 on a smartphone and 1 on other
     * devices.
     */
    private int getActionPromoOffset() {
        List<ActionPromoCard> actionPromoCards = getActionPromoCards();
        ActionPromoCard card = actionPromoCards.size() > 0
                ? actionPromoCards.get(0)
                : null;
        if (card != null) {
            boolean isClientPromoCard = isClientPromoCard(card);
            boolean isSoccerWidget =
                    card.getCardType() == ActionPromoCard.ActionPromoType.SoccerWidget;
            if (isClientPromoCard || isSoccerWidget) {
                return 0;
            }
            return DeviceManager.getInstance(getActivity()).isSmartphone() ? 3 : 1;
        }
        return 0;
    }

    public int getCurrentScrollPage() {
        return getHeadlineGridView().getCurrentPageDidScroll();
    }

    /**
     * A fragment shown again after being hidden refreshes its cells without dropping the existing
     * pages.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            reloadGridIfFragmentVisible();
        }
    }

    /**
     * Cancels the per-article layout work queued by buildLayouts; onResume queues it again.
     */
    @Override
    public void onPause() {
        super.onPause();
        cancelBuildLayoutTasks();
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadGridIfFragmentVisible();
        buildLayouts();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Hidden fragments skip the reload; onHiddenChanged repeats it once the fragment is shown.
     */
    private void reloadGridIfFragmentVisible() {
        if (!isHidden()) {
            getHeadlineGridView().reloadDataWithCleanUp(false);
        }
    }

    /**
     * cancel(true) may also interrupt doInBackground while it runs; LayoutBuilderTask re-checks
     * isCancelled before applying its result, which covers a cancel that lands after onPostExecute
     * has posted.
     */
    private void cancelCurrentLayoutTask() {
        if (currentLayoutTask != null) {
            currentLayoutTask.cancel(true);
            currentLayoutTask = null;
        }
    }

    /**
     * The pending build is dropped only when a data holder exists.
     */
    @Override
    public void reloadHeadlines(boolean smooth) {
        if (dataHolder != null) {
            cancelCurrentLayoutTask();
        }
        super.reloadHeadlines(smooth);
    }

    /**
     * The build in progress is cancelled after the superclass call, so pages laid out from the
     * shorter list are discarded.
     */
    @Override
    public void loadNextPage(boolean smooth) {
        super.loadNextPage(smooth);
        cancelCurrentLayoutTask();
    }

    /**
     * A holder in an error state does not ask for more headlines here, even if the superclass
     * would allow it.
     */
    @Override
    protected boolean canLoadMoreHeadlines(HeadlinesDataHolder dataHolder) {
        return super.canLoadMoreHeadlines(dataHolder) && !dataHolder.isError();
    }

    @Override
    public void headlineAdded(HeadlinesDataHolder dataHolder, final int index) {
        // A list of exactly one headline means this is the first one, so the grid is reloaded
        // instead of receiving an insert.
        final boolean reloadData = dataHolder.getHeadlines().size() == 1;

        updatePagesArray(lastCropIndex, new Runnable() {
            @Override
            public void run() {
                if (reloadData) {
                    getHeadlineGridView().reloadDataWithCleanUp(false);

                } else {
                    // Looked up after the rebuild, so the position reflects the new pages; null
                    // means the headline is not on any page and no cell is inserted.
                    CollectionView.GridIndex gridIndex = getGridIndexHeadlineIndex(index);
                    if (gridIndex != null) {
                        getHeadlineGridView().insertCell(gridIndex);
                    }
                }
            }
        });

        onHeadlineListUpdated(dataHolder);
    }

    @Override
    public void headlineRemoved(HeadlinesDataHolder dataHolder, final int index) {
        // Rebuilds from at most the last two pages onward, or from an earlier pending crop, since
        // removing a headline can shift later headlines back into earlier pages.
        updatePagesArray(getRemovedCropIndex(), new Runnable() {
            @Override
            public void run() {
                // Position is looked up in the rebuilt pages; when it cannot be found, the whole
                // grid reloads instead of removing a single cell.
                CollectionView.GridIndex gridIndex = getGridIndexHeadlineIndex(index);
                CollectionView gridView = getHeadlineGridView();

                if (gridIndex != null) {
                    gridView.removeCell(gridIndex);

                    // Once no page is left, the fragment-level reload builds pages again, passing
                    // the loading and error flags that buildPages computes for the now empty list.
                    if (pagesArray.isEmpty()) {
                        reloadDataWithCleanUp(false);
                    }

                } else {
                    gridView.reloadDataWithCleanUp(false);
                }
            }
        });

        onHeadlineListUpdated(dataHolder);
    }

    /**
     * Example: with 6 pages and no pending crop the result is 4, keeping pages 0 to 3; with a
     * pending crop of 2 the smaller value 2 wins; with 0 or 1 pages the result is 0, so everything
     * is rebuilt.
     */
    private int getRemovedCropIndex() {
        int index = Math.max(0, pagesArray.size() - 2);
        return lastCropIndex >= 0
                ? Math.min(lastCropIndex, index)
                : index;
    }

    /**
     * Used when an advertisement view loads, so pages the user has not reached yet are laid out
     * again with the new ad count, while pages already scrolled through keep their layout.
     */
    private void rebuildUnscrolledPages() {
        updatePagesArray(getFirstUnscrolledPageIndex(), new Runnable() {
            @Override
            public void run() {
                getHeadlineGridView().reloadDataWithCleanUp(false);
            }
        });
    }

    /**
     * Page 0 is never rebuilt by this path. Example: a marker of 0 or 1 gives 1; after settling on
     * page 3 the marker is at least 4.
     */
    private int getFirstUnscrolledPageIndex() {
        return Math.max(minUnscrolledPageIndex, 1);
    }

    /**
     * Queues per-article layout for the loaded headlines on top of the superclass handling.
     */
    @Override
    protected void processHeadlinesLoaded(HeadlinesDataHolder dataHolder, AsyncServerCommand.ErrorType errorType) {
        super.processHeadlinesLoaded(dataHolder, errorType);
        buildLayouts();
    }

    /**
     * Impression tracking restarts and the extra page check runs only after the new pages are in
     * place, through the completion.
     */
    @Override
    public void onHeadlineFirstPageLoaded(HeadlinesDataHolder dataHolder) {
        super.onHeadlineFirstPageLoaded(dataHolder);

        processHeadlinesListLoaded(dataHolder, new Runnable() {
            @Override
            public void run() {
                restartImpressionsTracking();
                loadNextPageForFilteredResult();
            }
        });
    }

    /**
     * The reload does not clear existing pages, and the listener is notified right away, before an
     * asynchronous rebuild has finished.
     */
    public void processHeadlinesListLoaded(HeadlinesDataHolder dataHolder, Runnable completion) {
        reloadDataWithCleanUp(false, completion);
        onHeadlineListUpdated(dataHolder);
    }

    /**
     * When the first load yields at most one page the user may have nothing to scroll, so the next
     * batch is checked for here instead of waiting for onDidScrollToPage.
     */
    private void loadNextPageForFilteredResult() {
        if (pagesArray.size() <= 1) {
            loadNextGridPageIfNeeded(getHeadlineGridView().getCurrentPageDidScroll());
        }
    }

    @Override
    protected void processNextHeadlinesListLoaded(HeadlinesDataHolder dataHolder, AsyncServerCommand.ErrorType error) {
        super.processNextHeadlinesListLoaded(dataHolder, error);

        // Only a successful batch checks for yet another batch, so a failed request does not
        // immediately chain another one.
        if (error == null)
            loadNextGridPageIfNeeded(getHeadlineGridView().getCurrentPageDidScroll());
        onHeadlineListUpdated(dataHolder);
    }

    /**
     * Works on a copy of the holder's list, so the loop in buildLayouts is unaffected by later
     * changes to the holder.
     */
    private void buildLayouts() {
        if (dataHolder != null) {
            List<Headline> headlines = new ArrayList<>();
            headlines.addAll(dataHolder.getHeadlines());
            buildLayouts(headlines);
        }
    }

    /**
     * Pre-computes article layouts for each headline through LayoutManager, using the grid's
     * measured width and the text inset. It does nothing while the fragment is invisible, while
     * the orientation is not the expected one, or before the view has been measured (width 0);
     * onConfigurationChanged calls it again after the next layout pass.
     */
    private void buildLayouts(List<Headline> headlines) {
        if (!isVisible()) {
            return;
        }

        if (!UIUtils.isOrientationCorrect(getActivity())) {
            return;
        }

        FontSize fontSize = SettingsManager.getInstance(getActivity()).getFontSize();
        View rootView = getView();
        int rootWidth = rootView != null ? rootView.getMeasuredWidth() : 0;
        int textWidth = ArticleTextFragment.getTextInset(getContext());

        if (rootWidth > 0) {
            for (Headline h : headlines) {
                boolean isOpenWeb = ArticleTextFragment.needShowOpenWeb(h);
                boolean isContinueReading = ArticleTextFragment.needShowContinueReading(h);
                boolean needSupportBanner = ArticleFragment.shouldSupportStickyBanner(getContext(), h);
                boolean maxCoverImageView = getResources().getBoolean(R.bool.article_with_cover);

                LayoutManager.getInstance(getActivity()).layout(h, new LayoutOptions(rootWidth,
                        textWidth,
                        fontSize,
                        maxCoverImageView,
                        isOpenWeb,
                        isContinueReading,
                        needSupportBanner), null);
            }
        }
    }

    private void cancelBuildLayoutTasks() {
        LayoutManager.getInstance(getActivity()).cancel(null);
    }

    /**
     * Requests more headlines when the given page is within four pages of the end. Example: at
     * page 6 of 10 pages, 6 + 4 = 10 is not below 10, so loadMore runs; at page 5 it does not.
     */
    protected void loadNextGridPageIfNeeded(int pageIndex) {
        if (pageIndex + 4 >= getHeadlineGridView().getPageCount()) {
            loadMore();
        }
    }

    @Override
    protected void reloadDataWithCleanUp(boolean cleanUp) {
        reloadDataWithCleanUp(cleanUp, null);
    }

    /**
     * With cleanUp the page list and the scrolled-page marker are reset first, so the rebuild lays
     * out every page from scratch. Without a listener it stops after that reset and no build
     * starts.
     */
    protected void reloadDataWithCleanUp(final boolean cleanUp, final Runnable completion) {
        if (cleanUp) {
            pagesArray.clear();
            minUnscrolledPageIndex = 0;
        }

        if (listener == null) {
            return;
        }

        // In the completion, a clean reload scrolls back to page 0 unless the grid is already
        // there; otherwise a headline index left pending by scrollToHeadlineIndex is tried once
        // against the new pages. The pending index is reset either way, then the grid reloads and
        // the caller's completion runs after that reload call.
        updatePagesArray(lastCropIndex, new Runnable() {
            @Override
            public void run() {
                Log.d("size", "new pagesArraySize: " + pagesArray.size());
                CollectionView gridView = getHeadlineGridView();
                if (cleanUp) {
                    boolean needReset = gridView.getScrollX() > 0 || gridView.getCurrentPage() > 0;
                    if (needReset) {
                        gridView.scrollToPage(0);
                    }

                } else if (headlineIndexToScroll >= 0) {
                    scrollToHeadlineIndex(headlineIndexToScroll);
                }

                headlineIndexToScroll = -1;
                gridView.reloadDataWithCleanUp(cleanUp);

                if (completion != null) {
                    completion.run();
                }
            }
        });
    }

    /**
     * Per-article layouts queued for the old width are cancelled and the grid is updated. A global
     * layout listener then rebuilds them once the view has been measured at the new size, and it
     * removes itself so it runs only once.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        cancelBuildLayoutTasks();
        updateGridByConfiguration();
        final View rootView = getView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                buildLayouts();
                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * Only a change in screen layout size needs new pages; otherwise cells are just reloaded, and
     * getCellFrame picks the frame for the new orientation.
     */
    private void updateGridByConfiguration() {
        if (isCurrentScreenSizeInvalid()) {
            updateCurrentScreenSize();
            updateLayoutByConfiguration();

        } else {
            getHeadlineGridView().reloadDataWithCleanUp(false);
        }
    }

    /**
     * Remembers the headline in the first cell of the current page, rebuilds everything for the
     * new size and scrolls back to that headline. If that cell holds no headline the index is -1
     * and no scroll happens.
     */
    private void updateLayoutByConfiguration() {
        final int headlineIndex = getHeadlineIndexForGridIndex(new CollectionView.GridIndex(
                getHeadlineGridView().getCurrentPage(), 0));
        reloadDataWithCleanUp(true, new Runnable() {
            @Override
            public void run() {
                scrollToHeadlineIndex(headlineIndex);
            }
        });
    }

    private int getCurrentScreenSize() {
        return UIUtils.getScreenLayoutSizeParam(getActivity());
    }

    /**
     * Smartphone layouts pass a height offset of 0.05 to the builder, other devices 0.
     */
    private float getLayoutHeightOffset() {
        DeviceManager deviceManager = DeviceManager.getInstance(getContext());
        return deviceManager.isSmartphone() ? 0.05f : 0.f;
    }

    private boolean isCurrentScreenSizeInvalid() {
        return getCurrentScreenSize() != currentScreenSize;
    }

    private void updateCurrentScreenSize() {
        currentScreenSize = getCurrentScreenSize();
    }

    @Override
    public void onAdViewLoaded(PublisherAdView ad) {
        rebuildUnscrolledPages();
    }

    @Override
    protected void showStickyBanner(PublisherAdView ad) {
    }

    /**
     * Returns early when the grid is not on screen; otherwise it refreshes the action panel
     * buttons for the first headline with the given id.
     */
    @Override
    protected void onHeadlineChanged(long headlineId) {
        CollectionView gridView = getHeadlineGridView();
        if (gridView == null || !gridView.isShown()) {
            return;
        }

        for (Headline headline : dataHolder.getHeadlines()) {
            if (headline.getId() == headlineId) {
                updateActionPanelButtons(headline);
                break;
            }
        }
    }

    /**
     * Cells are found by a tag equal to the headline id; a headline whose cell is not currently
     * attached is skipped.
     */
    protected void updateActionPanelButtons(Headline headline) {
        View headlineView = getHeadlineGridView().findViewWithTag(headline.getId());
        if (headlineView != null) {
            gridCellFactory.updateActionPanelStates(headlineView, headline);
        }
    }

    /**
     * The position is found with indexOf on a copy of the list, so it depends on Headline
     * equality; a headline not in the list is ignored.
     */
    public void scrollToHeadline(Headline headline) {
        int headlineIndex;
        if (dataHolder != null && dataHolder.getHeadlines() != null &&
                (headlineIndex = new ArrayList<>(dataHolder.getHeadlines()).indexOf(headline)) >= 0) {
            scrollToHeadlineIndex(headlineIndex);
        }
    }

    /**
     * When the headline is not on any page yet, for example because its page has not been built,
     * the index is stored and retried by the next reloadDataWithCleanUp.
     */
    @Override
    public void scrollToHeadlineIndex(int headlineIndex) {
        CollectionView.GridIndex gridIndex = getGridIndexHeadlineIndex(headlineIndex);
        if (gridIndex != null) {
            getHeadlineGridView().scrollToPage(gridIndex.pageIndex);
            headlineIndexToScroll = -1;

        } else {
            headlineIndexToScroll = headlineIndex;
        }
    }

    /**
     * After restoring a position, more headlines are requested if the restored page is near the
     * end.
     */
    @Override
    protected void restoreHeadlineIndex(int headlineIndex) {
        super.restoreHeadlineIndex(headlineIndex);
        loadNextGridPageIfNeeded(getHeadlineGridView().getCurrentPageDidScroll());
    }

    /**
     * Impressions, the page-change notification and the swipe statistic respond only to scrolls
     * that are not programmatic.
     */
    @Override
    public void afterCurrentPageChanged(CollectionView gridView, int currentPage) {
        if (!gridView.isProgrammaticScroll()) {
            restartImpressionsTracking();
            notifyHeadlinesPageChanged();
        }

        Theme theme = getCurrentTheme();

        if (theme != null) {
            String topicName = theme.getName();

            if (!gridView.isProgrammaticScroll()) {
                getStatisticsDispatcher().gridSwipe(topicName);
            }
        }
    }

    private void notifyHeadlinesPageChanged() {
        if (listener != null) {
            listener.onHeadlinesPageChanged();
        }
    }

    @Override
    public void beforeCurrentPageChanged(CollectionView gridView, int currentPage) {

    }

    @Override
    public void beforeLayoutPage(CollectionView gridView, int pageIndex) {

    }

    @Override
    public void onPageCountDidChange(CollectionView gridView) {

    }

    /**
     * Hides the soft keyboard when it is active and something has focus. Each settled page marks
     * every page up to it as scrolled; minUnscrolledPageIndex only grows here until a clean reload
     * resets it.
     */
    @Override
    public void onDidScrollToPage(CollectionView gridView, int currentPage) {
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (inputManager.isActive() && getActivity().getCurrentFocus() != null) {
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }

        // Example: settling on page 2 raises the marker to at least 3, so a later ad-driven
        // rebuild keeps pages 0 to 2.
        if (pagesArray.size() > 0) {
            minUnscrolledPageIndex = Math.max(minUnscrolledPageIndex, currentPage + 1);
        }

        // Only user scrolls fetch more headlines and prepare the ad for the following page.
        if (!gridView.isProgrammaticScroll()) {
            loadNextGridPageIfNeeded(currentPage);
            loadNextAdvertisementIfNeeded(currentPage);
        }
    }

    /**
     * Only the page after the current one is considered; its advertisement offset tells which ad
     * view to load.
     */
    private void loadNextAdvertisementIfNeeded(int currentPage) {
        int nextPageIndex = currentPage + 1;
        if (nextPageIndex < pagesArray.size()) {
            loadNextAdViewIfNeeded(pagesArray.get(nextPageIndex).getAdvertisementOffset());
        }
    }

    protected void changeWithAnimation(View view) {
    }

    @Override
    public void onDidScrollToPageMiddle(CollectionView gridView, int currentPage) {
        hideSnackbar();
    }

    @Override
    public int getNumberOfPages(CollectionView gridView) {
        return pagesArray.size();
    }

    /**
     * Pages past the end report zero cells instead of failing.
     */
    @Override
    public int getNumberOfCells(CollectionView gridView, int pageIndex) {
        return pageIndex < pagesArray.size() ? pagesArray.get(pageIndex).getNumberOfCells() : 0;
    }

    /**
     * A page may lack a frame for the current orientation; the frame for the other orientation is
     * used in that case.
     */
    @Override
    public RectF getCellFrame(CollectionView gridView, int cellIndex, int pageIndex) {
        boolean landscape = UIUtils.isLandscape(getContext());
        RectF cellFrame = pagesArray.get(pageIndex).getCellFrame(cellIndex, landscape);
        return cellFrame == null
                ? pagesArray.get(pageIndex).getCellFrame(cellIndex, !landscape)
                : cellFrame;
    }

    /**
     * A loading page is checked before the cell type, so every cell on it becomes a loading cell
     * whatever its type. Types that match no branch give null.
     */
    @Override
    public View getCell(CollectionView gridView, int cellIndex, int pageIndex) {
        HeadlineLayoutPage layoutPage = pagesArray.get(pageIndex);
        HeadlineLayoutPage.CellType cellType = layoutPage.getCellType(cellIndex);
        if (layoutPage.isLoadingPage()) {
            return getLoadingCell(cellIndex, pageIndex);

        } else if (HeadlineLayoutPage.isHeadlineCellType(cellType)) {
            return createHeadlineCell(pageIndex, cellIndex, cellType);

        } else if (cellType == HeadlineLayoutPage.CellType.Error) {
            return getErrorCell();

        } else if (cellType == HeadlineLayoutPage.CellType.AdvertisementSmall
                || cellType == HeadlineLayoutPage.CellType.Advertisement) {
            return getAdvertisementCell(layoutPage, cellType);

        } else if (cellType == HeadlineLayoutPage.CellType.ActionPromoVertical
                || cellType == HeadlineLayoutPage.CellType.ActionPromoSmall
                || cellType == HeadlineLayoutPage.CellType.ActionPromo) {
            View cell = createActionPromoCell(cellIndex, pageIndex, layoutPage, cellType);
            updateActionPromoCellPaddings(cell, cellIndex, pageIndex);
            return cell;

        }

        return null;
    }

    /**
     * The card comes from the page's action promo offset; the factory supplies a holder for the
     * cell type, and the card is then bound into its view.
     */
    private View createActionPromoCell(int cellIndex, int pageIndex, HeadlineLayoutPage page, HeadlineLayoutPage.CellType cellType) {
        ActionPromoCard card = getActionPromoCard(page);

        ActionPromoViewHolder holder = gridCellFactory.getActionPromoCell(card, cellType);
        View cell = holder.itemView;

        gridCellFactory.bindActionPromoCell(cell, card);
        return cell;
    }

    protected void updateActionPromoCellPaddings(View cell, int cellIndex, int pageIndex) {
    }

    protected View getErrorCell() {
        HeadlinesGridStrategy.ErrorType errorType = getCurrentErrorType();
        return gridCellFactory.getErrorCell(errorType, gridStrategy);
    }

    /**
     * Connection problems take precedence over an empty result, and anything else is reported as a
     * server error.
     */
    private HeadlinesGridStrategy.ErrorType getCurrentErrorType() {
        if (isConnectionError()) {
            return HeadlinesGridStrategy.ErrorType.CONNECTION_ERROR;
        } else if (hasEmptyResult(dataHolder)) {
            return gridStrategy.getEmptyErrorType();
        } else {
            return HeadlinesGridStrategy.ErrorType.SERVER_ERROR;
        }
    }

    /**
     * True when the device cannot use the internet while a holder exists that is not loading, or
     * when the holder's last error was an unknown host; && binds tighter than ||, so these are the
     * two alternatives.
     */
    private boolean isConnectionError() {
        return !GApp.instance.canUseInternet() && dataHolder != null && !dataHolder.isLoading() ||
                dataHolder != null && dataHolder.getErrorType() == AsyncServerCommand.ErrorType.UNKNOWN_HOST_ERROR;
    }

    /**
     * The page's advertisement offset selects the ad view from the holder, and the factory wraps
     * it for the cell type.
     */
    private View getAdvertisementCell(HeadlineLayoutPage layoutPage, HeadlineLayoutPage.CellType cellType) {
        int offset = layoutPage.getAdvertisementOffset();
        PublisherAdView adView = advertisementHolder.getAdvertisementView(getContext(), offset);
        return gridCellFactory.getAdvertisementView(cellType, adView);
    }

    /**
     * Loading cells are sized by the page's portrait size and shaped by the cell type at that
     * index.
     */
    protected View getLoadingCell(int cellIndex, int pageIndex) {
        HeadlineLayoutPage layoutPage = pagesArray.get(pageIndex);
        HeadlineLayoutPage.CellType cellType = layoutPage.getCellType(cellIndex);
        return gridCellFactory.getLoadingCell(layoutPage.getPortraitSize(), cellType);
    }

    /**
     * When the holder reports an empty result, the first view on the current page is taken to be
     * the empty-state error cell; it is refreshed only if the factory says it is out of date.
     */
    @Override
    public void updateEmptyErrorCell() {
        CollectionView gridView = getHeadlineGridView();
        List<View> currentViews = gridView.getAllViews(gridView.getCurrentPage());
        View emptyErrorCell = null;

        if (dataHolder != null && dataHolder.hasEmptyResult() && currentViews != null && currentViews.size() > 0) {
            emptyErrorCell = currentViews.get(0);
        }

        if (emptyErrorCell != null && gridCellFactory.needUpdateErrorView(emptyErrorCell, gridStrategy)) {
            gridCellFactory.updateErrorView(emptyErrorCell, gridStrategy);
        }
    }

    /**
     * Decides whether a cell view must be recreated. Cells that map to a headline are checked
     * first, then error, action promo, loading page and advertisement cells, and any other type is
     * reloaded. A kept headline or promo cell is updated in place through the hooks that
     * subclasses can override.
     */
    @Override
    public boolean shouldReloadCell(CollectionView gridView, View cellView, int cellIndex, int pageIndex) {
        HeadlineLayoutPage layoutPage = pagesArray.get(pageIndex);
        HeadlineLayoutPage.CellType cellType = layoutPage.getCellType(cellIndex);
        int headlineIndex = getHeadlineIndexForGridIndex(
                new CollectionView.GridIndex(pageIndex, cellIndex));

        boolean shouldReloadCell;
        if (headlineIndex >= 0) {
            Headline headline = getHeadlineAtIndex(headlineIndex);
            shouldReloadCell = gridCellFactory.shouldReloadHeadlineCell(
                    cellView,
                    headline,
                    cellType,
                    layoutPage.getPortraitSize());
            if (!shouldReloadCell) {
                updateHeadlineCell(cellView, cellIndex, pageIndex);
            }

        } else if (cellType == HeadlineLayoutPage.CellType.Error) {
            shouldReloadCell = gridCellFactory.shouldReloadErrorCell(
                    cellView,
                    getCurrentErrorType());

        } else if (HeadlineLayoutPage.isActionPromoCellType(cellType)) {
            shouldReloadCell = gridCellFactory.shouldReloadActionPromoCell(
                    cellView,
                    getActionPromoCard(layoutPage));
            if (!shouldReloadCell) {
                updateActionPromoCellPaddings(cellView, cellIndex, pageIndex);
            }

        } else if (layoutPage.isLoadingPage()) {
            shouldReloadCell = gridCellFactory.shouldReloadLoadingCell(
                    cellView,
                    cellType,
                    layoutPage.getPortraitSize());

        } else if (HeadlineLayoutPage.isAdvertisementCellType(cellType)) {
            shouldReloadCell = gridCellFactory.shouldReloadAdvertisementCell(cellView);

        } else {
            shouldReloadCell = true;
        }

        return shouldReloadCell;
    }

    /**
     * If no headline sits behind this cell, for example when the grid index maps past the loaded
     * list, a loading cell is shown instead.
     */
    protected View createHeadlineCell(int pageIndex, int cellIndex, HeadlineLayoutPage.CellType cellType) {
        CollectionView.GridIndex gridIndex = new CollectionView.GridIndex(pageIndex, cellIndex);
        int headlineIndex = getHeadlineIndexForGridIndex(gridIndex);
        Headline headline = headlineIndex >= 0
                ? getHeadlineAtIndex(headlineIndex)
                : null;

        View cellView;
        if (headline != null) {
            HeadlineLayoutPage layoutPage = pagesArray.get(gridIndex.pageIndex);
            cellView = gridCellFactory.getHeadlineCell(
                    cellType,
                    layoutPage.getPortraitSize(),
                    headline);

        } else {
            cellView = getLoadingCell(cellIndex, pageIndex);
        }

        return cellView;
    }

    protected void updateHeadlineCell(View headlineView, int index, int pageIndex) {
    }

    /**
     * Removed cells go back to the factory for reuse; after onDestroyView the factory is null and
     * nothing is recycled.
     */
    @Override
    public void onRemoveCells(final CollectionView gridView, final List<View> cells) {
        final HeadlineCellFactory cellFactory = getHeadlineCellFactory();
        if (cellFactory != null) {
            for (View cellView : cells) {
                cellFactory.recycleCell(cellView);
            }
        }
    }

    /**
     * No animator is given once the factory is gone; otherwise getUpdateCellAnimator decides, and
     * this class returns null from it.
     */
    @Override
    public Animator getOffsetAnimator(CollectionView gridView, View cell, CollectionView.GridIndex gridIndex) {
        return getHeadlineCellFactory() != null ? getUpdateCellAnimator(cell, gridIndex) : null;
    }

    protected abstract int getImpressionsDelay();

    @Override
    public SocialManager.ServiceType getThemeNetwork(Theme theme) {
        return null;
    }

    @Override
    public void onColorSchemeChanged() {
        super.onColorSchemeChanged();
        updateCellsColors();
    }

    private void updateCellsColors() {
        for (View view : getHeadlineGridView().getAllViews()) {
            gridCellFactory.updateViewColors(view);
        }
    }

    protected Animator getUpdateCellAnimator(View cell, final CollectionView.GridIndex gridIndex) {
        return null;
    }

    /**
     * Linear search by id over a copy of the list; -1 when absent.
     */
    protected int getHeadlineIndex(long headlineId) {
        int i = 0;
        for (Headline headline : getHeadlines()) {
            if (headline.getId() == headlineId) {
                return i;
            }
            i++;
        }

        return -1;
    }

    /**
     * Out-of-range indices, including the -1 returned by the lookups below, yield null.
     */
    protected Headline getHeadlineAtIndex(int headlineIndex) {
        return headlineIndex >= 0 && headlineIndex < getHeadlines().size()
                ? getHeadlines().get(headlineIndex) : null;
    }

    /**
     * Walks pages in order and stops at the first non-loading page whose range ends past the
     * index; loading pages are skipped. Example: page 0 has offset 0 and 5 headlines, page 1 has
     * offset 5 and 4; index 7 stops at page 1 because 5 + 4 > 7 and asks it for the cell of its
     * headline 2. Null when no page covers the index or the page has no cell for it.
     */
    CollectionView.GridIndex getGridIndexHeadlineIndex(int headlineIndex) {
        if (headlineIndex >= 0) {
            int pageIndex = 0;
            for (HeadlineLayoutPage layoutPage : pagesArray) {
                if (!layoutPage.isLoadingPage() &&
                        layoutPage.getIndexOffset() + layoutPage.getHeadlineCount() > headlineIndex) {
                    break;
                }
                pageIndex++;
            }

            if (pageIndex < pagesArray.size()) {
                HeadlineLayoutPage layoutPage = pagesArray.get(pageIndex);
                int cellIndex = layoutPage.getHeadlineCellIndex(headlineIndex - layoutPage.getIndexOffset());
                if (cellIndex >= 0) {
                    return new CollectionView.GridIndex(pageIndex, cellIndex);
                }
            }
        }

        return null;
    }

    CollectionView.GridIndex getGridIndexForArticleId(long articleId) {
        return getGridIndexHeadlineIndex(getHeadlineIndex(articleId));
    }

    /**
     * Inverse of the lookup above: the page's headline number at that cell plus its offset.
     * Example: offset 5 with the cell holding the page's headline 2 gives 7; cells without a
     * headline and pages out of range give -1.
     */
    int getHeadlineIndexForGridIndex(CollectionView.GridIndex gridIndex) {
        if (gridIndex != null && gridIndex.pageIndex < pagesArray.size()) {
            HeadlineLayoutPage layoutPage = pagesArray.get(gridIndex.pageIndex);
            int offset = layoutPage.getIndexOffset();
            int index = layoutPage.getHeadlineIndex(gridIndex.cellIndex);
            if (index >= 0) {
                return offset + index;
            }
        }

        return -1;
    }

    Headline getHeadlineAtGridIndex(CollectionView.GridIndex gridIndex) {
        return getHeadlineAtIndex(getHeadlineIndexForGridIndex(gridIndex));
    }

    /**
     * Numbers headline cells from the page's offset in cell order. Example: offset 10 with cells
     * headline, ad, headline gives 10 and 11. An out-of-range page gives an empty list.
     */
    List<Integer> getHeadlineIndexList(int pageIndex) {
        List<Integer> indexArray = new ArrayList<>();

        if (pageIndex < pagesArray.size() && pageIndex >= 0) {
            HeadlineLayoutPage layoutPage = pagesArray.get(pageIndex);
            int offset = layoutPage.getIndexOffset();

            for (int i = 0; i < layoutPage.getNumberOfCells(); i++) {
                HeadlineLayoutPage.CellType cellType = layoutPage.getCellType(i);
                if (HeadlineLayoutPage.isHeadlineCellType(cellType)) {
                    indexArray.add(offset++);
                }
            }
        }

        return indexArray;
    }

    /**
     * Returns a fresh copy on each call, so callers can iterate while the holder changes.
     */
    protected List<Headline> getHeadlines() {
        return dataHolder != null
                ? new ArrayList<>(dataHolder.getHeadlines())
                : new ArrayList<Headline>();
    }

    /**
     * Runs the layout builder off the main thread. Its result is applied on a later main-thread
     * turn, and only if the task has not been cancelled by then; the page count passed along is
     * read from the builder after build.
     */
    static class LayoutBuilderTask extends AsyncTask<Void, Void, List<HeadlineLayoutPage>> {
        private HeadlineLayoutBuilder layoutBuilder;
        private LayoutBuilderCompletion completion;

        public LayoutBuilderTask(HeadlineLayoutBuilder layoutBuilder, LayoutBuilderCompletion completion) {
            this.layoutBuilder = layoutBuilder;
            this.completion = completion;
        }

        @Override
        protected List<HeadlineLayoutPage> doInBackground(Void... params) {
            return layoutBuilder.build();
        }

        @Override
        protected void onPostExecute(final List<HeadlineLayoutPage> pages) {
            ThreadManager.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (!LayoutBuilderTask.this.isCancelled() && completion != null) {
                        completion.invoke(pages, layoutBuilder.getPages().size());
                    }
                }
            });
        }
    }

    /**
     * Receives the newly built pages and the number of existing pages to keep ahead of them.
     */
    interface LayoutBuilderCompletion {
        void invoke(List<HeadlineLayoutPage> pages, int pagesSize);
    }

    /**
     * Saved lists use their own builder, and buildPages also builds them inline rather than in a
     * task.
     */
    protected HeadlineLayoutBuilder createLayoutBuilder() {
        return isSaved()
                ? new SavedHeadlineLayoutBuilder()
                : new HeadlineLayoutBuilder();
    }

    /**
     * Keeps the first cropIndex pages of a snapshot, or all of them when cropIndex is negative,
     * and lets the builder add the rest. Example: 6 pages and cropIndex 4 hand the builder pages 0
     * to 3. The crop stays in lastCropIndex until the build completes.
     */
    private void updatePagesArray(final int cropIndex, final Runnable completion) {
        HeadlinesDataHolder dataHolder = getDataHolder();
        List<HeadlineLayoutPage> oldPages = new ArrayList<>(pagesArray);
        lastCropIndex = cropIndex;

        buildPages(dataHolder, cropIndex >= 0
                        ? oldPages.subList(0, Math.min(oldPages.size(), cropIndex))
                        : oldPages,
                new LayoutBuilderCompletion() {
                    @Override
                    public void invoke(List<HeadlineLayoutPage> pages, int pagesSize) {
                        // On completion the live list is cut to the builder's page count and the
                        // new pages are appended. Example: 6 live pages, pagesSize 4 and 3 new
                        // pages leave 7 pages.
                        lastCropIndex = -1;
                        if (pagesSize < pagesArray.size()) {
                            pagesArray = pagesArray.subList(0, pagesSize);
                        }

                        pagesArray.addAll(pages);
                        if (completion != null) {
                            completion.run();
                        }
                    }
                });
    }

    /**
     * Drops the data holder and rebuilds with cleanup, so the builder receives an empty headline
     * list and the loading and error flags computed for a null holder.
     */
    @Override
    public void showLoading() {
        changeDataHolder(null);
        reloadDataWithCleanUp(true);
    }

    /**
     * Configures a builder with the kept pages, a copy of the headlines, and the current density,
     * text mode, screen size, promo cards and advertisement settings before building.
     */
    private void buildPages(HeadlinesDataHolder dataHolder,
                            List<HeadlineLayoutPage> pages,
                            final LayoutBuilderCompletion completion) {

        List<Headline> headlines = new ArrayList<>();

        if (dataHolder != null) {
            headlines.addAll(dataHolder.getHeadlines());
        }

        boolean isError = hasLoadingError(dataHolder);
        boolean isLoading = isLoadingNeeded(dataHolder);
        int currentPageIndex = getHeadlineGridView().getCurrentPageDidScroll();
        // The builder may modify the loading page only when the page at the current scroll
        // position is among the kept pages and is not itself a loading page.
        boolean shouldUpdateLoadingPage = pages.size() > currentPageIndex &&
                !pages.get(currentPageIndex).isLoadingPage();

        HeadlineLayoutBuilder builder = createLayoutBuilder();
        builder.setPages(pages);
        builder.setHeadlines(headlines);
        builder.setLoadingPageNeeded(isLoading);
        builder.setErrorPageNeeded(isError);
        builder.setCanModifyLoadingPage(shouldUpdateLoadingPage);
        builder.setDensityMode(contentDensityMode);
        builder.setTextOnlyMode(isTextOnlyMode);
        builder.setScreenLayoutSize(getCurrentScreenSize());
        builder.setHeightOffset(getLayoutHeightOffset());
        builder.setTabletWelcomeLarge(isTabletWelcomeLarge());
        builder.setShowSmallActionPromoFullScreen(needShowSmallPromCardFullScreen());
        builder.setActionPromoCards(new ArrayList<ActionPromoCard>(getActionPromoCards()));
        builder.setActionPromoStart(getActionPromoOffset());
        builder.setAdvertisementConfig(
                SettingsManager.getInstance(getContext()).getServiceSettingsAdvertisementStart(),
                SettingsManager.getInstance(getContext()).getServiceSettingsAdvertisementRepeat());
        if (advertisementHolder != null) {
            builder.setAvailableAdvertisementCount(advertisementHolder.getAdvertisementCount());
        }

        // An older build is cancelled before this one starts, so its result cannot overwrite this
        // one.
        cancelCurrentLayoutTask();
        // Saved lists, and the loading-only state with no headlines, are built inline, and their
        // completion runs before this method returns; everything else runs on a LayoutBuilderTask.
        boolean isLoadingPage = headlines.size() == 0 && isLoading;

        if (isSaved() || isLoadingPage) {
            completion.invoke(builder.build(), builder.getPages().size());

        } else {
            currentLayoutTask = new LayoutBuilderTask(builder, new LayoutBuilderCompletion() {
                @Override
                public void invoke(List<HeadlineLayoutPage> pages, int pagesSize) {
                    // Cleared before the completion runs, so a newer build that the completion
                    // starts keeps its task in this field.
                    currentLayoutTask = null;
                    if (completion != null) {
                        completion.invoke(pages, pagesSize);
                    }
                }
            });

            currentLayoutTask.execute();
        }
    }

    private boolean needShowSmallPromCardFullScreen() {
        Context context = getContext();
        return ActionPromoViewHolder.shouldShowActionPromoFullscreen(context);
    }

    private boolean isTabletWelcomeLarge() {
        return getResources().getBoolean(R.bool.is_tablet_welcome_large);
    }

    /**
     * Places the soccer widget right after the competition promo card when there is one, otherwise
     * at the front. Example: a competition card at 2 gives 3; none gives 0.
     */
    @Override
    protected int getSoccerWidgetInsertionIndex() {
        int index = indexOfPromoCard(ActionPromoCard.ActionPromoType.Competition);
        if (index == -1) {
            index = 0;
        } else {
            index++;
        }
        return index;
    }

    /**
     * Runs only when the listener reports this fragment as visible. It tracks the promo card of
     * the current page and removes any pending impression runnable. For lists that are not saved
     * it posts a new one with the subclass delay and sends shown impressions at once if the
     * listener asks for them. The listener is non-null whenever this block runs, which
     * sendShownImpressionsIfNeeded relies on.
     */
    @Override
    public void restartImpressionsTracking() {
        boolean isTopLevelFragment = listener != null ? listener.isHeadlineFragmentVisible(this) : false;
        if (isTopLevelFragment) {
            trackActionPromoCard();
            stopImpressionsTracking();
            if (!isSaved()) {
                ThreadManager.getMainHandler().postDelayed(impressionsGridViewRunnable, getImpressionsDelay());
                sendShownImpressionsIfNeeded();
            }
        }
    }

    /**
     * Tracks only when the current page exists, is not a loading page and contains an action promo
     * cell.
     */
    private void trackActionPromoCard() {
        int currentPageIndex = getCurrentScrollPage();
        HeadlineLayoutPage layoutPage = pagesArray.size() > currentPageIndex
                ? pagesArray.get(currentPageIndex)
                : null;

        if (layoutPage != null &&
                !layoutPage.isLoadingPage() &&
                hasActionPromo(currentPageIndex)) {

            ActionPromoCard card = getActionPromoCard(layoutPage);
            trackActionPromoCard(card);
        }
    }

    /**
     * Null when the card's cell is not attached to the grid.
     */
    @Override
    protected List<Theme> addTopicVisibleThemes(AddTopicsCard addTopicsCard) {
        List<Theme> themes = null;
        View cardCell = getHeadlineGridView().findViewWithTag(addTopicsCard);
        if (cardCell != null) {
            themes = getHeadlineCellFactory().addTopicsViewVisibleThemes(addTopicsCard, cardCell);
        }
        return themes;
    }

    @Override
    protected List<SoccerMatch> soccerWidgetVisibleMatches(SoccerWidgetCard card) {
        List<SoccerMatch> matches = null;
        View cardCell = getHeadlineGridView().findViewWithTag(card);
        if (cardCell != null) {
            matches = getHeadlineCellFactory().soccerWidgetViewVisibleMatches(card, cardCell);
        }
        return matches;
    }

    private boolean isLoadingPage(int pageIndex) {
        return pagesArray.get(pageIndex).isLoadingPage();
    }

    private boolean hasActionPromo(int pageIndex) {
        HeadlineLayoutPage layoutPage = pagesArray.get(pageIndex);
        return layoutPage.indexOfActionPromoCellType() > -1;
    }

    private void sendShownImpressionsIfNeeded() {
        if (listener.needSendShownImpressions()) {
            listener.sendShownImpressions(getVisibleHeadlines());
        }
    }

    @Override
    public void stopImpressionsTracking() {
        ThreadManager.getMainHandler().removeCallbacks(impressionsGridViewRunnable);
    }

    /**
     * A change in either density mode or text-only mode triggers a full rebuild with cleanup; both
     * cached values are updated first so the rebuild uses them.
     */
    @Override
    public void checkLayoutModeChanged() {
        SettingsManager.ContentDensityMode densityMode =
                SettingsManager.getInstance(getActivity()).getContentDensityMode();
        boolean textOnlyMode = isTextOnlyModeSet();
        if (densityMode != contentDensityMode || textOnlyMode != isTextOnlyMode) {
            contentDensityMode = densityMode;
            isTextOnlyMode = textOnlyMode;
            reloadDataWithCleanUp(true);
        }
    }

    @Override
    public boolean isScrollDragging() {
        return getHeadlineGridView().isDragging();
    }

    /**
     * Only a saved-headline holder is handled. Deletion starts as temporary so the undo snackbar
     * can restore it, and the pages are cleared and rebuilt right away.
     */
    @Override
    public void deleteAll() {
        if (this.dataHolder instanceof SavedHeadlineDataHolder) {
            SavedHeadlineDataHolder dataHolder = (SavedHeadlineDataHolder) this.dataHolder;
            dataHolder.startTemporaryDeleting();
            pagesArray.clear();
            reloadDataWithCleanUp(true);
            onHeadlineListUpdated(dataHolder);

            showUndoDeleteAllSnackbar();
        }
    }

    /**
     * Undo rebuilds all pages from scratch from the current holder.
     */
    @Override
    protected void onUndoDeleteAll() {
        pagesArray.clear();
        reloadDataWithCleanUp(true);
        onHeadlineListUpdated(dataHolder);
    }

    @Override
    protected void onHeadlineListUpdated(HeadlinesDataHolder dataHolder) {
        if (listener != null) {
            listener.onHeadlinesListUpdated(dataHolder);
        }
    }

    /**
     * Every view except the given one is asked to hide its action panel, and the factory decides
     * per view.
     */
    @Override
    public void hideActionPanel(View ignoredHeadlineView) {
        List<View> allViews = getHeadlineGridView().getAllViews();
        for (View v : allViews) {
            if (v != ignoredHeadlineView) {
                gridCellFactory.hideActionPanelIfNeeded(v);
            }
        }
    }

    @Override
    public boolean needHideActionPanel(View headlineView, int page) {
        return true;
    }

    /**
     * Only views currently visible are checked; returns true at the first one with an open panel.
     */
    @Override
    public boolean hasVisibleActionPanel() {
        List<View> allViews = getHeadlineGridView().getAllVisibleViews();
        for (View v : allViews) {
            if (gridCellFactory.isActionPanelVisible(v)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The hint is offered only on its key page: page 4 when a welcome card exists, page 0
     * otherwise, and only if that page exists, is not loading and holds headlines.
     */
    @Override
    public boolean canShowLongTapHint() {
        int keyPageIndex = longTapHintPageIndex();
        boolean isStartingPage = getCurrentScrollPage() == keyPageIndex;

        if (isStartingPage && keyPageIndex < pagesArray.size()) {
            HeadlineLayoutPage layoutPage = pagesArray.get(keyPageIndex);
            return !layoutPage.isLoadingPage() && layoutPage.getHeadlineCount() > 0;
        }

        return false;
    }

    private int longTapHintPageIndex() {
        return hasWelcomeCard() ? 4 : 0;
    }

    private boolean hasWelcomeCard() {
        return containsActionPromoCard(ActionPromoCard.ActionPromoType.Welcome);
    }

    /**
     * Scans pages from last to first. A page qualifies when it has headlines and the cell at
     * position count − 1 is a headline cell; the result is offset + count − 1. Example: offset 20
     * with 5 headlines gives 24. No qualifying page gives -1.
     */
    @Override
    public int getLastHeadlineIndex() {
        int index;
        int pageIndex = pagesArray.size() - 1;
        while (pageIndex >= 0) {
            HeadlineLayoutPage layoutPage = pagesArray.get(pageIndex);
            if (layoutPage.getHeadlineCount() > 0 &&
                    HeadlineLayoutPage.isHeadlineCellType(layoutPage.getCellType(layoutPage.getHeadlineCount() - 1))) {
                index = layoutPage.getIndexOffset() + layoutPage.getHeadlineCount() - 1;
                return index;
            }
            --pageIndex;
        }

        return -1;
    }

    /**
     * Starting at the current page, applies image parameters for every headline with an image in
     * the remaining pages, using each cell's type and the page's portrait size.
     */
    @Override
    public void bindCurrentHeadlinesImages() {
        for (int i = getCurrentScrollPage(); i < pagesArray.size(); ++i) {
            HeadlineLayoutPage layoutPage = pagesArray.get(i);

            for (int j = 0; j < layoutPage.getNumberOfCells(); ++j) {
                int index = getHeadlineIndexForGridIndex(new CollectionView.GridIndex(i, j));
                Headline headline = index >= 0
                        ? getHeadlineAtIndex(index)
                        : null;

                if (headline != null && headline.getImage() != null) {
                    setImageParams(headline.getImage(), layoutPage.getCellType(j), layoutPage.getPortraitSize());
                }
            }
        }
    }

    /**
     * Among the attached headline cells of the current page, picks the one whose on-screen center
     * is nearest the window center; on equal distance the later cell wins because of >=. Returns
     * null when none is attached. The result rect is reused by getGlobalVisibleRect, so the winner
     * is copied.
     */
    @Override
    public Rect getLongTapHintRect() {
        Rect result = new Rect();
        int pageIndex = getCurrentScrollPage();
        HeadlineLayoutPage layoutPage = pagesArray.get(pageIndex);
        Point windowCenter = new Point(UIUtils.getWindowWidth(GApp.instance) / 2, UIUtils.getWindowHeight(GApp.instance) / 2);
        Rect closestToCenterCR = null;

        for (int j = 0; j < layoutPage.getNumberOfCells(); ++j) {
            if (HeadlineLayoutPage.isHeadlineCellType(layoutPage.getCellType(j))) {
                final View cellView = getHeadlineGridView().getViewAtGridIndex(new CollectionView.GridIndex(pageIndex, j));
                if (cellView != null) {
                    cellView.getGlobalVisibleRect(result);

                    Point closestCenterPoint = closestToCenterCR != null
                            ? new Point(closestToCenterCR.centerX(), closestToCenterCR.centerY())
                            : null;
                    Point resultCenterPoint = new Point(result.centerX(), result.centerY());
                    if (closestToCenterCR == null ||
                            UIUtils.getDistance(windowCenter, closestCenterPoint) >= UIUtils.getDistance(windowCenter, resultCenterPoint)) {

                        closestToCenterCR = new Rect(result);
                    }
                }
            }
        }

        return closestToCenterCR;
    }

    /**
     * Only the first ConnectAccountsCard is updated: the provider name is recorded, the service is
     * added to its authorized services, and its cell is refreshed if attached.
     */
    @Override
    public void connectAccount(SocialManager.ServiceType serviceType) {
        for (ActionPromoCard c : getActionPromoCards()) {
            if (c instanceof ConnectAccountsCard) {
                ConnectAccountsCard card = (ConnectAccountsCard) c;
                card.addConnectedProvider(serviceType.name());
                card.getAuthorizedServices().add(serviceType);

                final View cell = getHeadlineGridView().findViewWithTag(c);
                if (cell != null)
                    gridCellFactory.updateConnectAccountsCellState(cell, card);

                break;
            }
        }
    }

    /**
     * Refreshes the card's cell only if it is currently attached to the grid.
     */
    @Override
    public void updateEditionsCard(EditionsCard card) {
        final View cell = getHeadlineGridView().findViewWithTag(card);
        if (cell != null) {
            gridCellFactory.updateEditionsCellState(cell, card);
        }
    }
}
