/*
 * Shows headlines and promo cards in a vertical RecyclerView, and swaps it for a full-screen
 * loading view or one of four error views depending on the data holder's state. Data-holder events
 * (first page, next page, single insert or removal, delete-all, undo) reach the adapter through
 * addNewHeadlines, insertHeadline or removeHeadline. reloadDataWithCleanUp decides which view is
 * visible and, when asked, resets the adapter and all tracking state. Scrolling drives paging
 * through loadNextGridPageIfNeeded and impression tracking: headlines at least half inside the
 * list are reported once as shown, and once as seen after staying visible for 750 ms. The adapter
 * exists only between onViewCreated and onDestroyView, which is why most methods check it for
 * null.
 */
package com.torberel.news360app.controller.headline;

import android.content.res.Configuration;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.torberel.news360app.R;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.application.SettingsManager;
import com.torberel.news360app.controller.cellfactory.headline.ActionPromoViewHolder;
import com.torberel.news360app.controller.cellfactory.headline.HeadlineCellFactory;
import com.torberel.news360app.controller.cellfactory.headline.HeadlineViewHolder;
import com.torberel.news360app.controller.cellfactory.headline.LoadingViewHolder;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.headline.HeadlineColorScheme;
import com.torberel.news360app.controller.headline.gridstrategy.HeadlinesGridStrategy;
import com.torberel.news360app.model.command.binary.ImageCommand;
import com.torberel.news360app.model.deprecated.model.actionpromo.ActionPromoCard;
import com.torberel.news360app.model.deprecated.model.actionpromo.AddTopicsCard;
import com.torberel.news360app.model.deprecated.model.actionpromo.ConnectAccountsCard;
import com.torberel.news360app.model.deprecated.model.actionpromo.EditionsCard;
import com.torberel.news360app.model.deprecated.model.actionpromo.SoccerScheduleCard;
import com.torberel.news360app.model.deprecated.model.actionpromo.SoccerWidgetCard;
import com.torberel.news360app.model.deprecated.model.base.AsyncServerCommand;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.deprecated.model.headline.HeadlinesDataHolder;
import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.model.deprecated.model.saved.SavedHeadlineDataHolder;
import com.torberel.news360app.model.deprecated.social.SocialManager;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.entity.soccer.SoccerMatch;
import com.torberel.news360app.model.headline.builder.HeadlineLayoutPage;
import com.torberel.news360app.tools.Size;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.tools.thread.ThreadManager;
import com.torberel.news360app.view.error.ConnectionErrorView;
import com.torberel.news360app.view.error.EmptyErrorView;
import com.torberel.news360app.view.error.ServerErrorView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ListHeadlineFragment extends HeadlineFragment implements ListHeadlineAdapter.Listener {

    /**
     * Bundle keys for the first visible adapter position and its top offset; saveRecyclerPosition
     * writes them and restoreRecyclerPosition reads them.
     */
    private static final String CELL_POSITION_KEY = "CELL_POSITION_KEY";
    private static final String CELL_OFFSET_KEY = "CELL_OFFSET_KEY";

    private static final int SCROLL_HANDLE_THRESHOLD = (int) UIUtils.convertDipToPixels(100f);

    private ListHeadlineAdapter adapter;

    /**
     * Pending "seen" callbacks, keyed by headline, each posted on the main handler with a 750 ms
     * delay. The whole map is replaced on every impressions pass, so only headlines that are
     * visible now and not yet seen keep a pending callback.
     */
    private HashMap<Headline, Runnable> seenImpressionsRunnableMap = new HashMap<>();
    /**
     * Headlines already reported as seen. A headline is added only when its delayed callback
     * fires, and resetContent clears the set.
     */
    private final Set<Headline> seenHeadlines = new HashSet<>();
    /**
     * Headlines already reported as shown, so none is sent twice. resetContent clears the set.
     */
    private final Set<Headline> shownHeadlines = new HashSet<>();

    /**
     * True when the list image height dimension resolves to -1. setImageParams then asks for
     * medium images for every cell instead of small ones.
     */
    private boolean isDynamicSmallCell = false;

    protected View getFullScreenLoadingView() {
        return getChildView(R.id.full_screen_loading);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent view, so the root's layout_ attributes are not turned into
        // layout params here.
        return inflater.inflate(R.layout.fragment_list_headline, null);
    }


    @Override
    protected int getSoccerWidgetInsertionIndex() {
        // Collections.max picks the latest of these four promo cards, and the soccer widget goes
        // right after it. For example, Welcome at 0 and SoccerIntro at 2 give 3. When the maximum
        // is -1 the widget goes at index 0.
        List<Integer> indexes = Arrays.asList(indexOfPromoCard(ActionPromoCard.ActionPromoType.Intro),
                indexOfPromoCard(ActionPromoCard.ActionPromoType.Welcome),
                indexOfPromoCard(ActionPromoCard.ActionPromoType.Competition),
                indexOfPromoCard(ActionPromoCard.ActionPromoType.SoccerIntro)
        );
        int index = Collections.max(indexes);
        return index != -1 ? index + 1 : 0;
    }

    @Override
    public AdvertisementHolder getAdvertisementHolder() {
        return advertisementHolder;
    }

    @Override
    public ListHeadlineLayoutBuilder createLayoutBuilder() {
        // The builder gets a snapshot of the current state. It is told to show a loading page
        // while loading with no headlines, an error page on a load error with no headlines, the
        // text-only flag, large cells unless the list shows saved items, the ad start and repeat
        // values from service settings, and the promo repeat.
        ListHeadlineLayoutBuilder builder = new ListHeadlineLayoutBuilder();
        builder.setLoadingPageNeeded(isFullScreenLoadingNeeded(dataHolder));
        builder.setErrorPageNeeded(isErrorViewNeeded(dataHolder));
        builder.setTextOnlyMode(isTextOnlyMode);
        builder.setLargeCellsSupported(shouldSupportLargeCells());
        builder.setAdvertisementConfig(SettingsManager.getInstance(getContext()).getServiceSettingsAdvertisementStart(),
                SettingsManager.getInstance(getContext()).getServiceSettingsAdvertisementRepeat());
        builder.setActionPromoRepeat(getActionPromoRepeat(getActionPromoCards()));
        return builder;
    }

    /**
     * Returns 5 by default, and 0 when the first card is Competition or the second is SoccerWidget
     * or SoccerSchedule. For example, [Competition, Editions] gives 0, [Intro, SoccerSchedule]
     * gives 0, [Intro, Editions] gives 5, and an empty list gives 5.
     */
    private int getActionPromoRepeat(List<ActionPromoCard> actionPromoCards) {
        int repeat = 5;
        boolean competitionFirst = actionPromoCards.size() > 0 && actionPromoCards.get(0).getCardType() == ActionPromoCard.ActionPromoType.Competition;
        boolean soccerSecond = false;
        if (actionPromoCards.size() > 1) {
            ActionPromoCard.ActionPromoType type = actionPromoCards.get(1).getCardType();
            if (type == ActionPromoCard.ActionPromoType.SoccerWidget || type == ActionPromoCard.ActionPromoType.SoccerSchedule) {
                soccerSecond = true;
            }
        }
        if (competitionFirst || soccerSecond) {
            repeat = 0;
        }
        return repeat;
    }

    protected boolean shouldSupportLargeCells() {
        return !isSaved();
    }

    @Override
    protected List<HeadlineLayoutPage> getLayoutPages() {
        // Returns a new empty list when no adapter exists, before onViewCreated or after
        // onDestroyView, so callers never get null.
        return adapter != null ? adapter.getPages() : new ArrayList<HeadlineLayoutPage>();
    }

    @Override
    protected void setLayoutPages(List<HeadlineLayoutPage> pages) {
        // Pages passed in while no adapter exists are dropped without notice.
        if (adapter != null) {
            adapter.setPages(pages);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Order matters here. The adapter must exist before prepareRecyclerView attaches it, and
        // updateLoadingColors needs the loading view that the paddings step also touches.
        updateByConfiguration();
        initializeAdapter();
        prepareRecyclerView();
        updateLoadingColors();
        specifyDynamicSmallCell();
    }

    private void specifyDynamicSmallCell() {
        // Read again on each view creation, so it follows the value that the current
        // configuration's resources resolve.
        isDynamicSmallCell = getResources().getDimensionPixelSize(R.dimen.headline_list_image_height) == -1;
    }

    @Override
    public ViewGroup getParent() {
        return getRecyclerView();
    }

    private void initializeAdapter() {
        // The cell factory is set to list mode and gets this fragment as listener before the
        // adapter wraps it. The adapter also gets this fragment as its own listener.
        int maxReusableCount = getResources().getInteger(R.integer.headline_max_reusable_count);
        HeadlineCellFactory cellFactory = createCellFactory(maxReusableCount);
        cellFactory.setListMode(true);
        cellFactory.setListener(this);
        adapter = new ListHeadlineAdapter(getActivity(), cellFactory, this);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Fills the new adapter only on a fresh start with data already loaded; with saved state
        // this step is skipped. The reload that follows only syncs view visibility and does not
        // reset content.
        if (savedInstanceState == null && dataHolder != null) {
            addNewHeadlines(dataHolder);
        }
        reloadDataWithCleanUp(false);
    }

    @Override
    protected HeadlineCellFactory getHeadlineCellFactory() {
        // Dereferences the adapter, so it is valid only between onViewCreated and onDestroyView.
        return adapter.getCellFactory();
    }

    @Override
    protected void saveState(Bundle bundle) {
        super.saveState(bundle);

        saveRecyclerPosition(bundle);
    }

    /**
     * Stores the first visible position and that view's top minus the recycler's top padding. For
     * example, a top of 40 with padding 12 gives an offset of 28. Nothing is written when the
     * recycler view or the first view is missing.
     */
    private void saveRecyclerPosition(Bundle bundle) {
        RecyclerView recyclerView = getRecyclerView();
        if (recyclerView != null) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            int position = linearLayoutManager.findFirstVisibleItemPosition();
            View firstView = linearLayoutManager.findViewByPosition(position);
            if (firstView != null) {
                int offset = firstView.getTop() - recyclerView.getPaddingTop();

                bundle.putInt(CELL_POSITION_KEY, position);
                bundle.putInt(CELL_OFFSET_KEY, offset);
            }
        }
    }

    @Override
    protected void onHeadlinesRestoreSuccess(Bundle savedInstanceState) {
        super.onHeadlinesRestoreSuccess(savedInstanceState);

        restoreRecyclerPosition(savedInstanceState);
    }

    private void restoreRecyclerPosition(Bundle savedInstanceState) {
        RecyclerView recyclerView = getRecyclerView();
        if (recyclerView != null) {
            // Bundle.getInt returns 0 for missing keys, so an unsaved position restores to the top
            // of the list with no offset.
            int position = savedInstanceState.getInt(CELL_POSITION_KEY);
            int offset = savedInstanceState.getInt(CELL_OFFSET_KEY);

            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // The offset was saved without the padding, which matches how
            // scrollToPositionWithOffset measures it from the padded start.
            linearLayoutManager.scrollToPositionWithOffset(position, offset);
        }
    }

    private void prepareRecyclerView() {
        // Vertical LinearLayoutManager; every cast to LinearLayoutManager elsewhere in this class
        // depends on it.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        RecyclerView recyclerView = getRecyclerView();
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(getRecyclerScrollListener());
    }

    private RecyclerView.OnScrollListener getRecyclerScrollListener() {
        // Only onScrolled does work, by forwarding to the fragment; scroll state changes just call
        // super.
        return new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                ListHeadlineFragment.this.onScrolled(recyclerView, dx, dy);
            }
        };
    }

    @Override
    public void onAdViewLoaded(PublisherAdView adView) {
        if (adapter != null) {
            // The adapter rebuilds its layout from the first index past anything already scrolled
            // to, so the slot for the newly loaded ad lies ahead of the user.
            int firstUnscrolledPageIndex = getFirstUnscrolledPageIndex();

            adapter.rebuildLayout(firstUnscrolledPageIndex);
        }
    }

    @Override
    protected void showStickyBanner(PublisherAdView adView) {
        ViewGroup recyclerView = getRecyclerView();
        // Reserves the banner height at the bottom of the list before the banner is shown, so the
        // last cells are not covered by it.
        updateRecyclerViewBottomMargin(true);

        StickyBannerViewHolder viewHolder = getStickyBannerViewHolder();
        // The container copies the list's visibility, so the banner stays hidden while loading or
        // error views replace the list.
        viewHolder.container.setVisibility(recyclerView.getVisibility());
        // Adds the ad view only when it is not already in this container, so repeated calls do not
        // re-add it.
        if (adView.getParent() != viewHolder.container) {
            viewHolder.addStickyBanner(adView);
        }
    }

    private void updateRecyclerViewBottomMargin(boolean hasBanner) {
        RecyclerView recyclerView = getRecyclerView();
        ViewGroup.MarginLayoutParams recyclerViewParams = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
        // Sets the sticky banner height in pixels when a banner is present, or 0 when there is
        // none.
        recyclerViewParams.bottomMargin = hasBanner ? getResources().getDimensionPixelOffset(R.dimen.sticky_banner_height) : 0;
    }

    private int getFirstUnscrolledPageIndex() {

        // last visible item, not item closest to the screen bottom
        int lastVisibleAdapterPosition = getLastVisibleAdapterPosition();

        // The result never moves backwards. For example, a last visible position of 7 with
        // minUnscrolledPageIndex 5 gives 8, but with minUnscrolledPageIndex 12 it gives 12.
        return Math.max(minUnscrolledPageIndex, lastVisibleAdapterPosition + 1);
    }

    @Override
    public void prepareNextAdView(int pageIndex) {
        loadNextAdViewIfNeeded(pageIndex);
    }

    private void onScrolled(RecyclerView rv, int dx, int dy) {
        onScrolled(dy);
    }

    private void onScrolled(int dy) {
        // Paging is checked on every scroll callback, including ones with no vertical movement.
        // Impressions are updated only when the fragment is resumed and dy is nonzero.
        loadNextGridPageIfNeeded();
        if (isResumed() && dy != 0) {
            updateImpressionsIfNeeded();
        }
    }

    private void setToolBarVisible(boolean visible) {
        // Does nothing unless a listener exists and reports this fragment as visible; the toolbar
        // change is animated.
        if (listener != null && listener.isHeadlineFragmentVisible(this)) {
            if (visible) {
                listener.showToolbar(true);
            } else {
                listener.hideToolbar(true);
            }
        }
    }

    private void updateByConfiguration() {
        updateRecyclerPaddings();
        updateFullscreenViewsPaddings();
    }

    private void updateRecyclerPaddings() {
        RecyclerView recyclerView = getRecyclerView();
        updateDefaultPaddings(recyclerView);
    }

    private void updateFullscreenViewsPaddings() {
        View fullscreenLoading = getFullScreenLoadingView();
        EmptyErrorView unauthorizedSavedEmptyView = getUnauthorizedSavedEmptyErrorView();

        updateDefaultPaddings(fullscreenLoading);
        updateDefaultPaddings(unauthorizedSavedEmptyView);
    }

    private void updateDefaultPaddings(View view) {
        // The padding is the list cell margin plus 4 dp in pixels, the same on all four sides. For
        // example, an 8 px margin at density 2 gives 8 + 8 = 16 px.
        int margin = getResources().getDimensionPixelSize(R.dimen.headline_list_cells_margin) +
                (int) UIUtils.convertDipToPixels(4f);

        view.setPadding(margin, margin, margin, margin);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Paddings are applied again because dimension resources can differ by configuration.
        updateByConfiguration();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearRecyclerView();
    }

    /**
     * Detaches the adapter, drops the reference and removes scroll listeners. After this, the
     * adapter-guarded methods skip their work. Nothing happens if the recycler view can no longer
     * be found.
     */
    private void clearRecyclerView() {
        RecyclerView recyclerView = getRecyclerView();
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            adapter = null;
            recyclerView.clearOnScrollListeners();
        }
    }

    public RecyclerView getRecyclerView() {
        return (RecyclerView) getChildView(R.id.headlines_grid);
    }

    public StickyBannerViewHolder getStickyBannerViewHolder() {
        View view = getChildView(R.id.sticky_banner_container);

        // A new holder is created on every call; returns null when the container view is absent.
        return view != null ? new StickyBannerViewHolder(view) : null;
    }

    public ServerErrorView getServerErrorView() {
        return (ServerErrorView) getChildView(R.id.server_error);
    }

    public ConnectionErrorView getConnectionErrorView() {
        return (ConnectionErrorView) getChildView(R.id.connection_error);
    }

    public EmptyErrorView getEmptyErrorView() {
        return (EmptyErrorView) getChildView(R.id.empty_result);
    }

    public EmptyErrorView getUnauthorizedSavedEmptyErrorView() {
        return (EmptyErrorView) getChildView(R.id.unauthorized_saved_empty_result);
    }

    @Override
    public void updateEmptyErrorCell() {
        final View errorView = getVisibleErrorView();
        // Rebinds the visible error view only when the adapter reports that its content is out of
        // date for the current grid strategy.
        if (errorView != null && adapter != null && adapter.needUpdateErrorView(errorView, gridStrategy)) {
            adapter.updateErrorView(errorView, gridStrategy);
        }

    }

    @Override
    public void checkLayoutModeChanged() {
        boolean textOnlyMode = isTextOnlyModeSet();

        // A change in text-only mode forces a full reset, so every cell is rebuilt.
        // createLayoutBuilder reads isTextOnlyMode.
        if (textOnlyMode != isTextOnlyMode) {
            isTextOnlyMode = textOnlyMode;
            reloadDataWithCleanUp(true);
        }
    }

    @Override
    public void onColorSchemeChanged() {
        super.onColorSchemeChanged();

        updateCellsColors();
        updateLoadingColors();
        updateStickyBannerColors();
    }

    /**
     * Recolors only the children currently attached to the list. This needs a non-null adapter.
     */
    private void updateCellsColors() {
        RecyclerView recyclerView = getRecyclerView();
        for (int index = 0; index < recyclerView.getChildCount(); index++) {
            View itemView = recyclerView.getChildAt(index);
            adapter.updateCellColors(itemView);
        }
    }

    private void updateLoadingColors() {
        View fullScreenLoadingView = getFullScreenLoadingView();
        // Both placeholder wireframes inside the full-screen loading view get the scheme's
        // background and their three rows recolored.
        View wireframeFirst = fullScreenLoadingView.findViewById(R.id.first_loading_wireframe);
        View wireframeSecond = fullScreenLoadingView.findViewById(R.id.second_loading_wireframe);
        updateLoadingViewColors(wireframeFirst);
        updateLoadingViewColors(wireframeSecond);
    }

    private void updateStickyBannerColors() {
        StickyBannerViewHolder viewHolder = getStickyBannerViewHolder();
        if (viewHolder != null) {
            int color = getHeadlineColorScheme().getStickyBannerBackgroundColor();
            viewHolder.parent.setBackgroundColor(color);
        }
    }

    private void updateLoadingViewColors(View fullScreenLoadingView) {
        LoadingViewHolder viewHolder = new LoadingViewHolder(fullScreenLoadingView);

        viewHolder.background.setBackgroundDrawable(getHeadlineColorScheme().getBackgroundDrawable());
        viewHolder.firstRow.updateColors();
        viewHolder.secondRow.updateColors();
        viewHolder.thirdRow.updateColors();
    }

    private HeadlineColorScheme getHeadlineColorScheme() {
        return ColorSchemeManager.getInstance(getContext()).getApplicationColorScheme().getHeadlineColorScheme();
    }

    @Override
    protected void onHeadlineChanged(long headlineId) {
        final RecyclerView recyclerView = getRecyclerView();
        // Acts only while the list is shown on screen. The first headline with a matching id is
        // refreshed and the search stops.
        if (recyclerView != null && recyclerView.isShown()) {

            for (Headline headline : dataHolder.getHeadlines()) {
                if (headline.getId() == headlineId) {
                    updateActionPanelButtons(headline);
                    break;
                }
            }
        }
    }

    protected void updateActionPanelButtons(Headline headline) {
        RecyclerView recyclerView = getRecyclerView();

        // The cell is found by a tag equal to the headline id, so this works only if cells are
        // tagged with that id when bound. Cells that are off screen are not found and are skipped.
        View itemView = recyclerView.findViewWithTag(headline.getId());
        if (itemView != null && adapter != null) {
            adapter.updateActionPanelStates(itemView, headline);
        }
    }

    @Override
    public void deleteAll() {
        // Acts only on saved-headline holders. Items are marked for temporary deletion, the
        // listener is told, an undo snackbar is offered, the loading row is updated and the list
        // is fully reset. onUndoDeleteAll handles the undo path.
        if (dataHolder instanceof SavedHeadlineDataHolder) {
            final SavedHeadlineDataHolder savedDataHolder = (SavedHeadlineDataHolder) dataHolder;
            savedDataHolder.startTemporaryDeleting();

            onHeadlineListUpdated(savedDataHolder);

            showUndoDeleteAllSnackbar();

            if (adapter != null) {
                adapter.setNeedLoadingCell(isLoadingRowNeeded(dataHolder));
            }

            reloadDataWithCleanUp(true);
        }
    }

    @Override
    public void hideActionPanel(View actionPanelView) {
        RecyclerView recyclerView = getRecyclerView();
        for (int index = 0; index < recyclerView.getChildCount(); index++) {
            View itemView = recyclerView.getChildAt(index);

            if (itemView != actionPanelView) {
                adapter.hideActionPanel(itemView);
            }
        }
    }

    @Override
    public void showLoading() {
        // Clearing the data holder first means the reset adds no headlines. The loading view is
        // then shown and the list hidden explicitly, whatever reloadDataWithCleanUp chose.
        changeDataHolder(null);
        reloadDataWithCleanUp(true);
        showFullScreenLoading();
        hideRecyclerView();
    }

    @Override
    public void updateEditionsCard(final EditionsCard card) {
        RecyclerView recyclerView = getRecyclerView();
        final View itemView = recyclerView.findViewWithTag(card);
        if (itemView != null) {
            getHeadlineCellFactory().updateEditionsCellState(itemView, card);
        }
    }

    @Override
    public boolean canShowLongTapHint() {
        // The long-tap hint is allowed only when there are no promo cards at all.
        return getActionPromoCards().size() == 0;
    }

    @Override
    public Rect getLongTapHintRect() {
        final RecyclerView recyclerView = getRecyclerView();
        Rect smallHeadlineRect = null;
        // Uses the on-screen rectangle of the first attached child. Returns null when the list is
        // missing or empty.
        if (recyclerView != null && recyclerView.getChildCount() > 0) {
            final View itemView = recyclerView.getChildAt(0);

            smallHeadlineRect = new Rect();
            itemView.getGlobalVisibleRect(smallHeadlineRect);
        }

        return smallHeadlineRect;
    }

    @Override
    public void scrollToHeadlineIndex(int headlineIndex) {
        RecyclerView recyclerView = getRecyclerView();
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();

        // Jumps with no animation and lines the item up with the list's padded top.
        manager.scrollToPositionWithOffset(headlineIndex, 0);
    }

    @Override
    public boolean smoothScrollToTop() {
        final RecyclerView recyclerView = getRecyclerView();
        int firstVisibleHeadlineIndex = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0));
        // Skips scrolling when the first child has no adapter position, but still returns true.
        if (firstVisibleHeadlineIndex != RecyclerView.NO_POSITION) {
            LinearSmoothScroller scroller = getScroller(firstVisibleHeadlineIndex, recyclerView);
            scroller.setTargetPosition(0);
            recyclerView.getLayoutManager().startSmoothScroll(scroller);
        }

        return true;
    }

    /**
     * Speed grows with distance. Milliseconds per inch fall linearly from 25 at index 0 to 5 at
     * index 100 or beyond. For example, index 40 gives 25 - 40 * 20 / 100 = 17, and index 250 is
     * capped to 100, giving 5.
     */
    private LinearSmoothScroller getScroller(int firstVisibleHeadlineIndex, RecyclerView recyclerView) {
        final float MAX = 25;
        final float MIN = 5;

        final int MAX_CELL_COUNT = 100;

        final float DISTANCE = MAX - MIN;
        final int cellCount = firstVisibleHeadlineIndex > MAX_CELL_COUNT ? MAX_CELL_COUNT : firstVisibleHeadlineIndex;

        final float millisecondsPerInch = MAX - cellCount * DISTANCE / MAX_CELL_COUNT;
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        return new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Delegates to the layout manager, so the scroller knows which direction the
                // target lies in.
                return layoutManager.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Converts milliseconds per inch into milliseconds per pixel for the screen
                // density. A lower value means a faster scroll.
                return millisecondsPerInch / displayMetrics.densityDpi;
            }
        };
    }

    @Override
    public void stopImpressionsTracking() {
        // Cancels and forgets pending seen callbacks. seenHeadlines and shownHeadlines are kept,
        // so headlines already reported stay reported.
        clearImpressionRunnables();

        seenImpressionsRunnableMap.clear();
    }

    @Override
    public void restartImpressionsTracking() {
        // Acts only while the fragment is visible. It cancels every pending timer and starts a new
        // 750 ms timer for each visible headline not yet seen.
        boolean isVisible = listener != null && listener.isHeadlineFragmentVisible(this);
        if (isVisible) {
            stopImpressionsTracking();

            updateImpressionsIfNeeded();
        }
    }

    @Override
    public boolean hasVisibleActionPanel() {
        boolean hasVisibleActionPanel = false;
        RecyclerView recyclerView = getRecyclerView();
        for (int index = 0; index < recyclerView.getChildCount(); index++) {
            View itemView = recyclerView.getChildAt(index);
            // Needs a non-null adapter; the loop stops at the first cell with a visible action
            // panel.
            if (adapter.isActionPanelVisible(itemView)) {
                hasVisibleActionPanel = true;
                break;
            }
        }

        return hasVisibleActionPanel;
    }

    @Override
    public int getLastHeadlineIndex() {
        // Returns -1 when there are no headlines.
        return getDataHolder().getHeadlines().size() - 1;
    }

    @Override
    public void bindCurrentHeadlinesImages() {
        Collection<? extends Headline> headlines = getDataHolder().getHeadlines();

        for (Headline headline : headlines) {
            NewsImage image = headline.getImage();
            // With a null cell type, each image is medium only in dynamic small cell mode and
            // small otherwise.
            setImageParams(image, null, null);
        }
    }

    /**
     * Clears everything tied to the current content: adapter items, the paging mark, both
     * impression sets and pending timers. A reload therefore starts paging and tracking from
     * scratch.
     */
    private void resetContent() {
        resetAdapter();
        minUnscrolledPageIndex = 0;

        seenHeadlines.clear();
        shownHeadlines.clear();

        stopImpressionsTracking();
    }

    private void resetAdapter() {
        if (adapter != null) {
            adapter.reset();
        }
    }

    @Override
    protected void reloadDataWithCleanUp(boolean reset) {
        // Hides everything and shows the list, then lets at most one of loading or error replace
        // it; loading takes priority. Content is rebuilt only when reset is true.
        hideFullScreenLoading();
        hideErrors();
        showRecyclerView();

        if (isFullScreenLoadingNeeded(dataHolder)) {
            showFullScreenLoading();
            hideRecyclerView();
        } else if (isErrorViewNeeded(dataHolder)) {
            showErrorView();
            hideRecyclerView();
        }
        if (reset) {
            resetContent();
            // The headlines are added back after the reset, and notifyDataSetChanged then
            // refreshes every bound cell.
            if (dataHolder != null) {
                addNewHeadlines(dataHolder);
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void showErrorView() {
        View errorView = getErrorView();
        if (errorView != null) {
            errorView.setVisibility(View.VISIBLE);
            if (adapter != null) {
                adapter.bindErrorView(errorView, gridStrategy);
            }
        }
    }

    private View getErrorView() {
        // Connection errors win. Otherwise an empty result shows the unauthorized-saved view when
        // the grid strategy asks for it, or the plain empty view; any other case shows the server
        // error.
        return isConnectionError() ? getConnectionErrorView() :
                                     (hasEmptyResult(dataHolder) ? gridStrategy.getEmptyErrorType() == HeadlinesGridStrategy.ErrorType.UNAUTHORIZED_SAVED_EMPTY_CONTENT_ERROR ? getUnauthorizedSavedEmptyErrorView() : getEmptyErrorView() : getServerErrorView());
    }

    private View getVisibleErrorView() {
        View errorView = null;
        View connectionErrorView = getConnectionErrorView();
        View serverErrorView = getServerErrorView();
        View emptyErrorView = getEmptyErrorView();
        View unauthorizedSavedEmptyView = getUnauthorizedSavedEmptyErrorView();
        // Checked in the order connection, server, empty, unauthorized-saved; the first visible
        // one is returned, or null when none is shown.
        if (connectionErrorView != null && connectionErrorView.getVisibility() == View.VISIBLE) {
            errorView = connectionErrorView;
        } else if (serverErrorView != null && serverErrorView.getVisibility() == View.VISIBLE) {
            errorView = serverErrorView;
        } else if (emptyErrorView != null && emptyErrorView.getVisibility() == View.VISIBLE) {
            errorView = emptyErrorView;
        } else if (unauthorizedSavedEmptyView != null && unauthorizedSavedEmptyView.getVisibility() == View.VISIBLE) {
            errorView = unauthorizedSavedEmptyView;
        }

        return errorView;
    }

    private boolean isConnectionError() {
        HeadlinesDataHolder dataHolder = this.dataHolder;
        boolean hasDataHolder = dataHolder != null;
        // Having no internet counts only once the holder has stopped loading. An unknown-host
        // error counts even while loading. For example, offline with a holder still loading is not
        // a connection error unless its error type is UNKNOWN_HOST_ERROR.
        boolean isOffline = !GApp.instance.canUseInternet() && hasDataHolder && !dataHolder.isLoading();

        boolean unknownHostError = hasDataHolder &&
                dataHolder.getErrorType() == AsyncServerCommand.ErrorType.UNKNOWN_HOST_ERROR;

        return isOffline || unknownHostError;
    }

    protected boolean isFullScreenLoadingNeeded(HeadlinesDataHolder dataHolder) {
        // The full-screen loader and the loading row differ only in whether headlines already
        // exist.
        return isLoadingNeeded(dataHolder) && !hasHeadlines(dataHolder);
    }

    protected boolean isLoadingRowNeeded(HeadlinesDataHolder dataHolder) {
        return isLoadingNeeded(dataHolder) && hasHeadlines(dataHolder);
    }

    protected boolean isErrorViewNeeded(HeadlinesDataHolder dataHolder) {
        // The error page appears only when there is nothing to show; with headlines present, the
        // load error does not hide the list.
        return hasLoadingError(dataHolder) && !hasHeadlines(dataHolder);
    }

    protected boolean hasHeadlines(HeadlinesDataHolder dataHolder) {
        // A null holder, a null collection or an empty collection all count as having no
        // headlines.
        Collection<? extends Headline> headlines = dataHolder != null ? dataHolder.getHeadlines() : null;

        return headlines != null && headlines.size() > 0;
    }

    private void showRecyclerView() {
        getRecyclerView().setVisibility(View.VISIBLE);
        onRecyclerViewShown();
    }

    private void onRecyclerViewShown() {
        StickyBannerViewHolder viewHolder = getStickyBannerViewHolder();
        if (viewHolder != null) {
            // The banner container is shown again only if it already holds a banner.
            boolean hasBanner = viewHolder.parent.getChildCount() > 0;
            if (hasBanner) {
                viewHolder.container.setVisibility(View.VISIBLE);
            }
        }
    }

    private void hideRecyclerView() {
        // INVISIBLE keeps the list's layout space. The sticky banner is hidden along with it.
        getRecyclerView().setVisibility(View.INVISIBLE);

        hideStickyBanner();
    }

    private void hideStickyBanner() {
        StickyBannerViewHolder viewHolder = getStickyBannerViewHolder();
        if (viewHolder != null) {
            viewHolder.container.setVisibility(View.INVISIBLE);
        }
    }

    private void showFullScreenLoading() {
        getFullScreenLoadingView().setVisibility(View.VISIBLE);
    }

    private void hideFullScreenLoading() {
        getFullScreenLoadingView().setVisibility(View.INVISIBLE);
    }

    private void hideErrors() {
        getServerErrorView().setVisibility(View.INVISIBLE);
        getConnectionErrorView().setVisibility(View.INVISIBLE);
        getEmptyErrorView().setVisibility(View.INVISIBLE);
        getUnauthorizedSavedEmptyErrorView().setVisibility(View.INVISIBLE);
    }

    @Override
    public void headlineAdded(final HeadlinesDataHolder dataHolder, int position) {
        // The collection is copied to an array so it can be indexed; position must be within the
        // holder's current headlines.
        Object[] headlines = dataHolder.getHeadlines().toArray();
        addHeadline(dataHolder, position, (Headline) headlines[position]);
    }

    @Override
    public void headlineRemoved(final HeadlinesDataHolder dataHolder, int position) {
        removeHeadline(dataHolder, position);
    }

    @Override
    public void onSoccerHintPressed() {
        super.onSoccerHintPressed();
        int indexOfPromoCard = indexOfPromoCard(ActionPromoCard.ActionPromoType.SoccerHint);
        // The hint is removed only when it is the first card. The card list and the adapter both
        // drop index 0 so they stay in step.
        if (indexOfPromoCard == 0) {
            getActionPromoCards().remove(indexOfPromoCard);
            adapter.removeActionPromo(indexOfPromoCard);
        }
    }

    @Override
    public void onHeadlineFirstPageLoaded(final HeadlinesDataHolder dataHolder) {
        super.onHeadlineFirstPageLoaded(dataHolder);

        // The finish action is posted to the main handler, so it runs after the current work. The
        // getView check skips it if the view was destroyed meanwhile.
        processHeadlinesListLoaded(dataHolder, new Runnable() {
            @Override
            public void run() {
                if (getView() != null) {
                    restartImpressionsTracking();
                }
            }
        });
    }

    public void processHeadlinesListLoaded(HeadlinesDataHolder dataHolder, Runnable finishAction) {
        // Refreshes view visibility without a reset, then appends the loaded headlines.
        reloadDataWithCleanUp(false);
        addNewHeadlines(dataHolder);
        if (finishAction != null) {
            ThreadManager.getMainHandler().post(finishAction);
        }
    }

    @Override
    protected void processNextHeadlinesListLoaded(HeadlinesDataHolder dataHolder, AsyncServerCommand.ErrorType errorType) {
        super.processNextHeadlinesListLoaded(dataHolder, errorType);
        // Paging is checked again only on success. Headlines are added even after an error, so the
        // loading row state is still updated.
        if (errorType == null) {
            loadNextGridPageIfNeeded();
        }

        addNewHeadlines(dataHolder);
    }

    private int getLastVisibleAdapterPosition() {
        // last visible item, not item closest to the screen bottom
        RecyclerView recyclerView = getRecyclerView();
        return recyclerView.getChildAdapterPosition(recyclerView.getChildAt(recyclerView.getChildCount() - 1));
    }

    protected void loadNextGridPageIfNeeded() {
        int lastVisibleAdapterPosition = getLastVisibleAdapterPosition();

        minUnscrolledPageIndex = Math.max(minUnscrolledPageIndex, lastVisibleAdapterPosition + 1);

        // Loads more when the last child is within 4 positions of the end. For example, with 20
        // items, position 16 gives 20 >= 20 and loads, while 15 gives 19 and does not.
        // minUnscrolledPageIndex is updated first, whatever the outcome.
        if (adapter != null && lastVisibleAdapterPosition + 4 >= adapter.getItemCount()) {
            loadMore();
        }
    }

    @Override
    protected void onHeadlineListUpdated(HeadlinesDataHolder dataHolder) {
        if (listener != null) {
            listener.onHeadlinesListUpdated(dataHolder);
        }
    }

    @Override
    protected void onUndoDeleteAll() {
        // The full reset rebuilds the list from the restored holder, and the headlines are then
        // passed to the adapter once more through getDataHolder().
        reloadDataWithCleanUp(true);
        addNewHeadlines(getDataHolder());
    }

    private void addHeadline(HeadlinesDataHolder dataHolder, int index, Headline headline) {
        // When the new headline is the only one, the view may be leaving a loading or error state,
        // so a full reload is done; otherwise the single item is inserted.
        if (dataHolder.getHeadlines().size() == 1) {
            reloadDataWithCleanUp(true);
        } else if (adapter != null) {
            adapter.insertHeadline(index, headline);
            adapter.setNeedLoadingCell(isLoadingRowNeeded(dataHolder));
        }

        onHeadlineListUpdated(dataHolder);
    }


    private void removeHeadline(HeadlinesDataHolder dataHolder, int index) {
        // When the last headline goes, a full reload shows the empty state and the toolbar is
        // forced visible. Otherwise the toolbar is shown only if the whole list fits on screen,
        // checked before the removal.
        if (dataHolder.getHeadlines().size() == 0) {
            reloadDataWithCleanUp(true);

            setToolBarVisible(true);
        } else if (adapter != null) {
            showToolbarIfNeeded();

            adapter.removeHeadline(index);
            adapter.setNeedLoadingCell(isLoadingRowNeeded(dataHolder));
        }

        onHeadlineListUpdated(dataHolder);
    }

    private void showToolbarIfNeeded() {
        RecyclerView recyclerView = getRecyclerView();
        // The first child at position 0 together with the last child being the last item means the
        // content fits without scrolling, so scrolling could never reveal the toolbar again.
        if (recyclerView != null && recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0)) == 0 &&
                getLastVisibleAdapterPosition() == adapter.getItemCount() - 1) {

            setToolBarVisible(true);
        }
    }

    private void addNewHeadlines(HeadlinesDataHolder dataHolder) {
        if (adapter != null) {
            // Promo cards are set before headlines. The items come from getDataHolder(), while the
            // parameter feeds only the loading-row check and the listener.
            adapter.setActionPromoCards(getActionPromoCards());
            adapter.addHeadlines(getDataHolder().getHeadlines());
            adapter.setNeedLoadingCell(isLoadingRowNeeded(dataHolder));
        }

        onHeadlineListUpdated(dataHolder);
    }

    @Override
    protected List<Theme> addTopicVisibleThemes(AddTopicsCard card) {
        RecyclerView recyclerView = getRecyclerView();

        // Returns null when the card's cell is not attached to the list.
        final View itemView = recyclerView.findViewWithTag(card);
        if (itemView != null) {
            return getHeadlineCellFactory().addTopicsViewVisibleThemes(card, itemView);
        }

        return null;
    }

    @Override
    protected List<SoccerMatch> soccerWidgetVisibleMatches(SoccerWidgetCard card) {
        RecyclerView recyclerView = getRecyclerView();

        // Returns null when the widget card's cell is not attached.
        final View itemView = recyclerView.findViewWithTag(card);
        if (itemView != null) {
            return getHeadlineCellFactory().soccerWidgetViewVisibleMatches(card, itemView);
        }

        return null;
    }

    @Override
    protected List<SoccerMatch> soccerScheduleVisibleMatches(SoccerScheduleCard card) {
        RecyclerView recyclerView = getRecyclerView();

        // Returns null when the schedule card's cell is not attached.
        final View itemView = recyclerView.findViewWithTag(card);
        if (itemView != null) {
            return getHeadlineCellFactory().soccerScheduleViewVisibleMatches(card, itemView);
        }

        return null;
    }

    @Override
    public void connectAccount(SocialManager.ServiceType serviceType) {
        List<ActionPromoCard> cards = getActionPromoCards();
        // Only the first ConnectAccountsCard is updated. The service name and type are recorded on
        // it, its cell is refreshed if attached, and the loop then stops.
        for (ActionPromoCard card : cards) {
            if (!(card instanceof ConnectAccountsCard)) {
                continue;
            }

            ConnectAccountsCard connectAccountsCard = (ConnectAccountsCard) card;

            connectAccountsCard.addConnectedProvider(serviceType.name());
            connectAccountsCard.getAuthorizedServices().add(serviceType);

            RecyclerView recyclerView = getRecyclerView();
            View itemView = recyclerView.findViewWithTag(card);
            if (itemView != null) {
                getHeadlineCellFactory().updateConnectAccountsCellState(itemView, connectAccountsCard);

            }
            break;
        }
    }

    @Override
    public void setImageParams(NewsImage newsImage, HeadlineLayoutPage.CellType cellType, Size size) {
        ImageCommand.ImageSize imageSize = ImageCommand.ImageSize.MEDIUM;
        // Large cells and dynamic small cell mode use medium images, and every other cell uses
        // small. The initial MEDIUM is always overwritten.
        boolean large = cellType == HeadlineLayoutPage.CellType.Large;
        if (isDynamicSmallCell || large) {
            imageSize = ImageCommand.ImageSize.MEDIUM;
        } else {
            imageSize = ImageCommand.ImageSize.SMALL;
        }
        setImageParams(newsImage, imageSize);
    }

    @Override
    public boolean isScrollDragging() {
        final RecyclerView recyclerView = getRecyclerView();
        // True only while a finger drags the list, not during a fling or settling.
        return recyclerView != null && recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING;
    }

    @Override
    public boolean needHideActionPanel(View indicatedView, int indicatedViewPreviousTop) {
        // The threshold is one tenth of the fragment view's height. For example, a height of 1200
        // gives 120 px, so a move of 121 px hides the panel. This needs the view to exist.
        final int viewHeight = getView().getHeight();
        final int threshold = viewHeight / 10;

        return Math.abs(indicatedView.getTop() - indicatedViewPreviousTop) > threshold;
    }

    private void updateImpressionsIfNeeded() {
        RecyclerView recyclerView = getRecyclerView();
        // Never tracks lists of saved items, or a list hidden behind loading or error views.
        if (!isSaved() && recyclerView.getVisibility() == View.VISIBLE) {
            updateImpressions(recyclerView);
        }
    }

    /**
     * Collects children that are at least half inside the list and splits them into headline cells
     * and promo cells. Promo cards are tracked on every pass; headlines go through shown-once and
     * seen-after-delay tracking.
     */
    private void updateImpressions(RecyclerView recyclerView) {
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        final int childCount = linearLayoutManager.getChildCount();
        List<ActionPromoCard> shownActionPromoCards = new ArrayList<>();
        List<Headline> visibleHeadlines = new ArrayList<>();

        final int recyclerViewHeight = recyclerView.getHeight();

        for (int index = 0; index < childCount; index++) {
            View child = linearLayoutManager.getChildAt(index);
            final float halfViewHeight = 0.5f * child.getHeight();

            // a child counts as visible when at least half of it is inside the recycler view
            boolean upperHalfVisible = child.getTop() - 0 > -halfViewHeight;
            // For example, with a recycler 1000 px tall, a child from 800 to 1100 px has a half
            // height of 150 and sticks out by 100 < 150, so it counts. From 900 to 1200 px it
            // sticks out by 200 and does not.
            boolean lowerHalfVisible = child.getBottom() - recyclerViewHeight < halfViewHeight;

            if (upperHalfVisible && lowerHalfVisible) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
                HeadlineCellFactory cellFactory = getHeadlineCellFactory();
                if (holder instanceof HeadlineViewHolder) {
                    HeadlineViewHolder headlineViewHolder = (HeadlineViewHolder) holder;
                    visibleHeadlines.add(cellFactory.getHolderHeadline(headlineViewHolder));
                } else if (holder instanceof ActionPromoViewHolder) {
                    ActionPromoViewHolder actionPromoHolder = (ActionPromoViewHolder) holder;
                    shownActionPromoCards.add(cellFactory.getHolderCard(actionPromoHolder));
                }
            }
        }

        trackActionPromoCards(shownActionPromoCards);

        updateShownImpressions(visibleHeadlines);
        updateSeenImpressions(visibleHeadlines);
    }

    private void trackActionPromoCards(List<ActionPromoCard> visibleActionPromoCards) {
        for (ActionPromoCard card : visibleActionPromoCards) {
            trackActionPromoCard(card);
        }
    }

    private void updateShownImpressions(List<Headline> visibleHeadlines) {
        // Dereferences the listener. When the listener declines, nothing is marked shown either,
        // so those headlines can still be reported on a later pass.
        if (!listener.needSendShownImpressions()) {
            return;
        }

        ArrayList<Headline> showImpressionTrackingCodes = new ArrayList<>();

        for (Headline headline : visibleHeadlines) {
            if (shownHeadlines.contains(headline)) {
                continue;
            }

            showImpressionTrackingCodes.add(headline);
            shownHeadlines.add(headline);
        }

        if (!showImpressionTrackingCodes.isEmpty()) {
            listener.sendShownImpressions(showImpressionTrackingCodes);
        }
    }

    private void updateSeenImpressions(List<Headline> visibleHeadlines) {
        // Builds a new map of visible, unseen headlines. startTrackHeadline moves a running timer
        // over from the old map, so a headline that stays visible keeps its original deadline.
        // Timers left in the old map belong to headlines that scrolled away.
        HashMap<Headline, Runnable> actualHeadlineMap = new HashMap<>();

        for (Headline headline : visibleHeadlines) {
            if (seenHeadlines.contains(headline)) {
                continue;
            }

            Runnable runnable = startTrackHeadline(headline);
            actualHeadlineMap.put(headline, runnable);
        }

        // Must run after the loop: reused timers have already been removed from the old map, so
        // only those of headlines no longer visible are cancelled.
        clearImpressionRunnables();
        seenImpressionsRunnableMap = actualHeadlineMap;
    }

    private void clearImpressionRunnables() {
        for (Headline headline : seenImpressionsRunnableMap.keySet()) {
            ThreadManager.getMainHandler().removeCallbacks(seenImpressionsRunnableMap.get(headline));
        }
    }

    private Runnable startTrackHeadline(Headline visibleHeadline) {
        Runnable runnable = seenImpressionsRunnableMap.remove(visibleHeadline);

        if (runnable == null) {
            runnable = getTrackRunnable(visibleHeadline);
            // The headline must stay at least half visible for 750 ms across scroll passes before
            // it counts as seen.
            ThreadManager.getMainHandler().postDelayed(runnable, 750);
        }

        return runnable;
    }

    private Runnable getTrackRunnable(final Headline visibleHeadline) {
        return new Runnable() {
            @Override
            public void run() {
                // Checked again when the callback fires. The headline is sent as a one-item list,
                // then added to the seen set so it is not sent again.
                if (!seenHeadlines.contains(visibleHeadline)) {
                    ArrayList<String> seenTrackingCodes = new ArrayList<>();
                    seenTrackingCodes.add(visibleHeadline.getTrackingCode());

                    ArrayList<Headline> seenHeadlines = new ArrayList<>();
                    seenHeadlines.add(visibleHeadline);

                    listener.sendSeenImpressions(seenHeadlines);

                    ListHeadlineFragment.this.seenHeadlines.add(visibleHeadline);
                }
            }
        };
    }

    @Override
    protected boolean shouldShowTutorialPromoCard() {
        // Tutorial promo cards are never requested for this list.
        return false;
    }
}
