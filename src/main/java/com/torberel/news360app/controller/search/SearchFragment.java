/*
 * Shows search results as two horizontally paged grids, one of topics (themes) and one of
 * headlines, each fed by its own holder and datasource. A query enters through search(), which
 * shows the progress bar, clears both holders and queries them at once. Each completion whose
 * query still matches calls onDidSearch, and the results are applied only after both holders
 * report loaded. Further pages are fetched whenever fewer than three pages remain past the current
 * one. Holder state goes into the saved Bundle as restore copies and is restored asynchronously in
 * onCreate. The UI update from that restore is held as a Runnable until a view exists, and the
 * error view shown is picked from holder errors, empty results and connectivity.
 */
package com.torberel.news360app.controller.search;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseFragment;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.cellfactory.headline.HeadlineCellFactory;
import com.torberel.news360app.controller.cellfactory.headline.HeadlineCellFactoryListenerAdapter;
import com.torberel.news360app.controller.cellfactory.headline.HeadlineViewHolder;
import com.torberel.news360app.controller.cellfactory.theme.ThemeCellFactory;
import com.torberel.news360app.controller.cellfactory.theme.ThemeCellFactoryListenerAdapter;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.controller.headline.gridstrategy.SearchStrategy;
import com.torberel.news360app.controller.helper.ProfileHelper;
import com.torberel.news360app.controller.main.MainActivity;
import com.torberel.news360app.managers.BusinessApp;
import com.torberel.news360app.model.command.binary.ImageCommand;
import com.torberel.news360app.model.deprecated.model.articles.Article;
import com.torberel.news360app.model.deprecated.model.base.BaseDataHolder;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.model.deprecated.model.search.SearchDataHolder;
import com.torberel.news360app.model.deprecated.storage.AppStorage;
import com.torberel.news360app.model.deprecated.storage.SaveListener;
import com.torberel.news360app.model.deprecated.ui.CollectionView;
import com.torberel.news360app.model.deprecated.ui.CollectionViewListenerAdapter;
import com.torberel.news360app.model.entity.image.ImageCompletion;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.model.entity.profile.theme.Tag;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.headline.builder.HeadlineLayoutPage;
import com.torberel.news360app.model.holder.Holder;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.model.holder.SearchHolder;
import com.torberel.news360app.model.loader.ImageLoader;
import com.torberel.news360app.network.exception.ConnectionError;
import com.torberel.news360app.statistics.N360Statistics;
import com.torberel.news360app.tools.DeviceManager;
import com.torberel.news360app.tools.Size;
import com.torberel.news360app.tools.font.FontsManager;
import com.torberel.news360app.utils.ViewColorUtils;
import com.torberel.news360app.view.error.ConnectionErrorView;
import com.torberel.news360app.view.error.EmptyErrorView;
import com.torberel.news360app.view.error.ServerErrorView;
import com.torberel.news360app.view.snackbar.Snackbar;
import com.torberel.news360app.view.snackbar.SnackbarToast;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class SearchFragment extends BaseFragment implements ColorSchemeManager.ColorSchemeManagerListener,
                                                            BaseDataHolder.ImageLoadedListener, SaveListener {

    /**
     * Bundle keys for the holders' restore copies; saveState writes them and restoreState reads
     * them, so both must keep using the same keys.
     */
    private static final String THEMES_HOLDER_KEY = "themesHolder";
    private static final String HEADLINES_HOLDER_KEY = "headlinesHolder";

    /**
     * Minimum gap in milliseconds between two accepted theme or headline clicks; allowNextClick
     * compares the time since the last accepted click against it.
     */
    private static final int NEXT_CLICK_DELAY = 300; // 300 ms

    private ProfileHelper profileHelper;

    /**
     * Holds topic results and the current query; getSearchQuery and the try-again button read the
     * query from here.
     */
    private SearchHolder themesHolder;
    /**
     * Separate holder for suggestion lookups, so typing suggestions never clears or replaces the
     * results the grids show.
     */
    private SearchHolder suggestHolder;
    private SearchDataHolder headlinesHolder;
    private ImageLoader imageLoader;
    /**
     * An empty anonymous BaseDataHolder used only to load news images for headline cells; it
     * reports back through imageLoaded.
     */
    private BaseDataHolder newsImageLoader;

    private ProgressBar loading;

    private TextView themesTitle;
    private TextView headlinesTitle;
    private CollectionView themesGrid;
    private CollectionView headlinesGrid;
    private ScrollView scrollView;

    private View rootView;
    private ServerErrorView serverErrorView;
    private ConnectionErrorView connectionErrorView;
    private EmptyErrorView emptyErrorView;
    private LinearLayout content;

    private ThemesDatasource themesDatasource;
    private HeadlinesDatasource headlinesDatasource;

    private SearchFragmentListener listener;

    /**
     * Starts at 0, so the first click is always accepted because the current time minus 0 is far
     * above NEXT_CLICK_DELAY.
     */
    private long lastClickTimestamp;

    /**
     * Pending UI update from a finished holder restore, kept until a view exists; fireRestoreCall
     * runs it at most once and then clears it.
     */
    private Runnable restoreCall;
    /**
     * Set in onCreateView from the layout; the save, like and dislike messages are shown on it.
     */
    Snackbar snackbar;

    public Snackbar getSnackbar() {
        return snackbar;
    }

    /**
     * Host callbacks for clicks, search requests and story actions; the storage-related calls hand
     * back a completion that updates the cell's action panel state.
     */
    public interface SearchFragmentListener {
        void onSearchThemeClick(Theme theme);
        void onSearchHeadlineClick(Headline headline, HeadlineViewHolder holder);
        void onSearchRequest(String search);
        void checkStorySavedState(Headline headline, AppStorage.SavedStateCompletion completion);
        void checkStoryLikedState(Headline headline, AppStorage.LikedStateCompletion completion);
        void saveStory(Headline headline, AppStorage.SavedStateCompletion completion);
        void likeStory(Headline headline, AppStorage.LikedStateCompletion completion);
        void dislikeStory(Headline headline, AppStorage.LikedStateCompletion completion);
        void shareStory(Headline headline);
    }

    /**
     * Receives the query echoed back with the suggested themes, so the caller can match late
     * answers to the text they belong to.
     */
    public interface SuggestionCompletion {
        void invoke(String search, List<Theme> themes, Exception error);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initProfileHelper();

        themesHolder = new SearchHolder();
        suggestHolder = new SearchHolder();
        headlinesHolder = new SearchDataHolder(getContext());
        imageLoader = new ImageLoader();

        newsImageLoader = new BaseDataHolder() { };
        newsImageLoader.setImageLoadedListener(this);

        // On recreation this replaces the two holders just built with the saved copies and starts
        // their asynchronous data restore; suggestHolder and the loaders stay as created.
        restoreStateIfNeeded(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (themesHolder != null) {
            themesHolder.destroy();
            themesHolder = null;
        }

        if (suggestHolder != null) {
            suggestHolder.destroy();
            suggestHolder = null;
        }

        if (headlinesHolder != null) {
            headlinesHolder.destroy();
            headlinesHolder = null;
        }

        if (imageLoader != null) {
            imageLoader.destroy();
            imageLoader = null;
        }

        if (newsImageLoader != null) {
            newsImageLoader.shutdown();
            newsImageLoader = null;
        }
    }

    /**
     * The helper gets the context lazily through its listener, so it follows the fragment's
     * current attachment, and it tags theme actions with the search place for statistics.
     */
    private void initProfileHelper() {
        profileHelper = new ProfileHelper();
        profileHelper.setListener(new ProfileHelper.ListenerAdapter() {
            @Override
            public Context getContext() {
                return SearchFragment.this.getContext();
            }

            @Override
            public N360Statistics.ThemePlace getStatisticsPlace() {
                return N360Statistics.ThemePlace.ThemePlaceSearch;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);

        content = (LinearLayout) view.findViewById(R.id.content);
        loading = (ProgressBar) view.findViewById(R.id.progress_bar);

        themesTitle = (TextView) view.findViewById(R.id.themes_title);
        headlinesTitle = (TextView) view.findViewById(R.id.headlines_title);
        themesGrid = (CollectionView) view.findViewById(R.id.themes_grid);
        headlinesGrid = (CollectionView) view.findViewById(R.id.headlines_grid);
        rootView = view.findViewById(R.id.root);
        scrollView = (ScrollView) view.findViewById(R.id.scroll_view);

        serverErrorView = (ServerErrorView) view.findViewById(R.id.server_error);
        connectionErrorView = (ConnectionErrorView) view.findViewById(R.id.connection_error);
        emptyErrorView = (EmptyErrorView) view.findViewById(R.id.empty_result);
        SearchStrategy strategy = new SearchStrategy(getActivity());
        serverErrorView.setDescription(strategy.getServerErrorString());
        connectionErrorView.setDescription(strategy.getConnectionErrorString());
        emptyErrorView.setDescription(strategy.getEmptyResultErrorString(false));
        emptyErrorView.setNeedShowBackToHomeButton(strategy.needShowBackToHomeButtonForEmptyResult());
        View.OnClickListener tryAgainListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries the query stored in themesHolder through search(), which shows the
                // progress bar again and clears both holders before querying.
                search(getSearchQuery());
            }
        };
        serverErrorView.setOnTryAgainClick(tryAgainListener);
        connectionErrorView.setOnTryAgainClick(tryAgainListener);

        serverErrorView.setVisibility(View.INVISIBLE);
        connectionErrorView.setVisibility(View.INVISIBLE);
        emptyErrorView.setVisibility(View.INVISIBLE);

        snackbar = (Snackbar) view.findViewById(R.id.snackbar);

        // Swallow clicks so they do not reach views underneath
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppStorage.getInstance(getActivity()).removeListener(this);
        getColorSchemeManager().removeListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppStorage.getInstance(getActivity()).addListener(this);

        applyTypeface();
        initGrids();
        initGridSources();
        updateLayoutByOrientation();
        updateColorScheme();
        getColorSchemeManager().addListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        snackbar.hide(true, null);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            fireRestoreCall();
        }
    }

    /**
     * Stores the runnable and runs it at once when a view exists, otherwise leaves it for
     * onViewStateRestored; a later call replaces a runnable that has not run yet.
     */
    private void tryRestoreViewState(Runnable runnable) {
        restoreCall = runnable;

        if (getView() != null) {
            fireRestoreCall();
        }
    }

    /**
     * Clearing after running ensures the same restore update is applied at most once.
     */
    private void fireRestoreCall() {
        if (restoreCall != null) {
            restoreCall.run();
            restoreCall = null;
        }
    }

    private void restoreStateIfNeeded(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
    }

    /**
     * Reassigns both holder fields to the parceled copies before their data is restored, so the
     * captured-holder check in restoreHoldersData compares against these objects.
     */
    private void restoreState(Bundle savedInstanceState) {
        themesHolder = savedInstanceState.getParcelable(THEMES_HOLDER_KEY);
        headlinesHolder = savedInstanceState.getParcelable(HEADLINES_HOLDER_KEY);

        restoreHoldersData();
    }

    /**
     * The current holders are captured in locals so the combined completion can tell whether the
     * fields were replaced meanwhile, for example set to null by onDestroy; a stale result is then
     * dropped.
     */
    private void restoreHoldersData() {
        final SearchHolder themesHolder = this.themesHolder;
        final SearchDataHolder headlinesHolder = this.headlinesHolder;

        // A count of 2 makes the success path wait for both holders; either holder's error reaches
        // the inner completion at once.
        Holder.RestoreCompletion completion = createRestoreCompletion(2, new Holder.RestoreCompletion() {
            @Override
            public void invoke(Exception error) {
                if (themesHolder != SearchFragment.this.themesHolder ||
                        headlinesHolder != SearchFragment.this.headlinesHolder) {
                    return;
                }

                if (error != null) {
                    onRestoreFail();
                } else {
                    onRestoreSuccess();
                }
            }
        });

        themesHolder.restoreData(completion);
        headlinesHolder.restoreData(completion);
    }

    private void onRestoreFail() {
        tryRestoreViewState(new Runnable() {
            @Override
            public void run() {
                // On failure both holders are emptied before results are applied, so the grids
                // come up empty and updateErrorView picks the state from the cleared holders.
                themesHolder.clearHolder();
                headlinesHolder.clear();

                applySearchResults();
            }
        });
    }

    private void onRestoreSuccess() {
        tryRestoreViewState(new Runnable() {
            @Override
            public void run() {
                applySearchResults();
            }
        });
    }

    /**
     * Forwards any error immediately and calls the completion with null only when every expected
     * success has arrived. With count 2, the first success drops the counter to 1 and does
     * nothing, and the second drops it to 0 and invokes with null. If both fail, the completion
     * receives an error twice.
     */
    private Holder.RestoreCompletion createRestoreCompletion(int count, final Holder.RestoreCompletion completion) {
        final AtomicInteger restoreCount = new AtomicInteger(count);

        return new Holder.RestoreCompletion() {
            @Override
            public void invoke(Exception error) {
                if (error != null) {
                    completion.invoke(error);
                } else if (restoreCount.decrementAndGet() == 0) {
                    completion.invoke(null);
                }
            }
        };
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveState(outState);
    }

    /**
     * Stores the objects returned by createRestoreCopy under the two keys; suggestHolder is not
     * saved, so suggestions start fresh after recreation.
     */
    private void saveState(Bundle outState) {
        outState.putParcelable(THEMES_HOLDER_KEY, themesHolder.createRestoreCopy());
        outState.putParcelable(HEADLINES_HOLDER_KEY, headlinesHolder.createRestoreCopy());
    }

    public SearchDataHolder getHeadlinesHolder() {
        return headlinesHolder;
    }

    private void applyTypeface() {
        FontsManager fontsManager = FontsManager.getInstance(getActivity());
        themesTitle.setTypeface(fontsManager.getDefaultTypeface(FontsManager.FontStyle.Regular));
        headlinesTitle.setTypeface(fontsManager.getDefaultTypeface(FontsManager.FontStyle.Regular));
    }

    private void initGrids() {
        initThemesGrid();
        initHeadlinesGrid();
    }

    /**
     * Left padding is twice the cell inset and right padding is the same amount negated. An inset
     * of 8 px gives left 16 and right −16, so the horizontal padding sums to zero.
     */
    private void initThemesGrid() {
        themesGrid.setInstantLayout(true);
        themesGrid.setRelativePageSize(0.93f);
        themesGrid.setGravity(CollectionView.Gravity.LEFT);

        int paddingHorizontal = getResources().getDimensionPixelSize(R.dimen.search_themes_cell_horizontal_inset);
        themesGrid.setCellHorizontalInset(paddingHorizontal);
        themesGrid.setPadding(
                paddingHorizontal * 2,
                themesGrid.getPaddingTop(),
                -paddingHorizontal * 2,
                themesGrid.getPaddingBottom()
        );

        themesGrid.setRightOffscreenLimit(2);
    }

    /**
     * Same configuration as the themes grid, but using the headline cell inset dimension.
     */
    private void initHeadlinesGrid() {
        headlinesGrid.setInstantLayout(true);
        headlinesGrid.setRelativePageSize(0.93f);
        headlinesGrid.setGravity(CollectionView.Gravity.LEFT);

        int paddingHorizontal = getResources().getDimensionPixelSize(R.dimen.search_headlines_cell_horizontal_inset);
        headlinesGrid.setCellHorizontalInset(paddingHorizontal);
        headlinesGrid.setPadding(
                paddingHorizontal * 2,
                headlinesGrid.getPaddingTop(),
                -paddingHorizontal * 2,
                headlinesGrid.getPaddingBottom()
        );

        headlinesGrid.setRightOffscreenLimit(2);
    }

    private void initGridSources() {
        initThemesGridSource();
        initHeadlinesGridSource();
    }

    /**
     * The datasource starts at (1, 1); updateGridLayoutByOrientation later sets the real column
     * count from resources. Page changes flagged as programmatic scrolls do not count as swipes in
     * statistics.
     */
    private void initThemesGridSource() {
        ThemeCellFactory cellFactory = createThemesFactory();
        themesDatasource = new ThemesDatasource(1, 1);
        themesDatasource.setCellFactory(cellFactory);

        themesGrid.setCollectionViewDatasource(themesDatasource);
        themesGrid.setCollectionViewListener(new CollectionViewListenerAdapter() {
            @Override
            public void onDidScrollToPage(final CollectionView collectionView, int page) {
                onThemesGridDidScrollToPage(page);
            }

            @Override
            public void beforeCurrentPageChanged(CollectionView collectionView, int page) {
                if (!collectionView.isProgrammaticScroll()){
                    getStatisticsDispatcher().searchTopicsSwipe();
                }
            }
        });
    }

    /**
     * The cell factory gets its listener before it is handed to the datasource, so every cell
     * built through the datasource can already reach the fragment.
     */
    private void initHeadlinesGridSource() {
        HeadlineCellFactory cellFactory = createHeadlinesFactory();
        cellFactory.setListener(getHeadlineCellFactoryListener());
        headlinesDatasource = new HeadlinesDatasource(1, 1);
        headlinesDatasource.setCellFactory(cellFactory);

        headlinesGrid.setCollectionViewDatasource(headlinesDatasource);
        headlinesGrid.setCollectionViewListener(new CollectionViewListenerAdapter() {
            @Override
            public void onDidScrollToPage(final CollectionView collectionView, int page) {
                onHeadlinesGridDidScrollToPage(page);
            }

            @Override
            public void beforeCurrentPageChanged(CollectionView collectionView, int page) {
                if (!collectionView.isProgrammaticScroll()){
                    getStatisticsDispatcher().searchArticlesSwipe();
                }
            }
        });
    }

    /**
     * Routes factory callbacks back to the fragment: images through loadImage, subscribe state and
     * toggling through profileHelper, and clicks through the debounced onThemeClick. Description
     * and subscribe button are shown for every theme, and the theme's own name is used as its
     * local news name.
     */
    private ThemeCellFactory createThemesFactory() {
        ThemeCellFactory cellFactory = new ThemeCellFactory(
                getActivity(),
                getResources().getInteger(R.integer.search_themes_max_reusable_count));

        cellFactory.setListener(new ThemeCellFactoryListenerAdapter() {
            @Override
            public void loadImage(Theme theme, ImageCompletion completion) {
                SearchFragment.this.loadImage(theme, completion);
            }

            @Override
            public void onThemeSubscribeClick(Theme theme) {
                profileHelper.toggleTheme(theme);
            }

            @Override
            public void onThemeClick(Theme theme) {
                SearchFragment.this.onThemeClick(theme);
            }

            @Override
            public boolean isThemeSubscribed(Theme theme) {
                return profileHelper.isThemeSubscribed(theme);
            }

            @Override
            public boolean isThemeLoved(Theme theme) {
                return profileHelper.isThemeLoved(theme);
            }

            @Override
            public String localNewsName(Theme theme) {
                return theme.getName();
            }

            @Override
            public boolean isThemeDescriptionVisible(Theme theme) {
                return true;
            }

            @Override
            public boolean isThemeSubscribeVisible(Theme theme) {
                return true;
            }
        });

        return cellFactory;
    }

    /**
     * Overridable factory for headline cells; initHeadlinesGridSource attaches the listener
     * afterwards, so an override does not need to set one.
     */
    protected HeadlineCellFactory createHeadlinesFactory() {
        return new HeadlineCellFactory(
                getActivity(),
                getResources().getInteger(R.integer.search_headlines_max_reusable_count));
    }

    /**
     * Without a host listener, the saved and liked checks report (false, false), so cells show the
     * story as neither saved nor liked. The save, like, dislike and share clicks then do nothing,
     * and their completion is never invoked.
     */
    private HeadlineCellFactoryListenerAdapter getHeadlineCellFactoryListener(){
        return new HeadlineCellFactoryListenerAdapter() {

            @Override
            public ViewGroup getParent() {
                return headlinesGrid;
            }

            @Override
            public void loadNewsImage(NewsImage newsImage) {
                SearchFragment.this.loadNewsImage(newsImage);
            }

            @Override
            public void openArticle(Headline headline, HeadlineViewHolder headlineViewHolder) {
                onHeadlineClick(headline, headlineViewHolder);
            }

            @Override
            public void setImageParams(NewsImage newsImage, HeadlineLayoutPage.CellType cellType, Size imageSize) {
                setGridImageParams(newsImage, cellType, imageSize);
            }

            @Override
            public boolean isScrollDragging() {
                return headlinesGrid.isDragging();
            }

            @Override
            public void checkStorySavedState(Headline headline, AppStorage.SavedStateCompletion completion) {
                if (listener != null) {
                    listener.checkStorySavedState(headline, completion);
                } else {
                    completion.invoke(false, false);
                }
            }

            @Override
            public void checkStoryLikedState(Headline headline, AppStorage.LikedStateCompletion completion) {
                if (listener != null) {
                    listener.checkStoryLikedState(headline, completion);
                } else {
                    completion.invoke(false, false);
                }
            }

            @Override
            public void onSaveStoryClick(final Headline headline, final AppStorage.SavedStateCompletion completion) {
                if (listener != null) {
                    listener.saveStory(headline, new AppStorage.SavedStateCompletion() {
                        @Override
                        public void invoke(boolean saved, boolean liked) {
                            completion.invoke(saved, liked);
                            // The cell's completion runs first; the save message is shown when
                            // either flag is true. This cast requires the host activity to be
                            // MainActivity, otherwise it throws ClassCastException.
                            if (saved || liked) {
                                ((MainActivity) getActivity()).showSaveToast(snackbar);
                            }
                        }
                    });
                }
            }

            @Override
            public void onLikeStoryClick(final Headline headline, final AppStorage.LikedStateCompletion completion) {
                if (listener != null) {
                    listener.likeStory(headline, new AppStorage.LikedStateCompletion() {
                        @Override
                        public void invoke(boolean liked, boolean disliked) {
                            // The liked message is shown before the cell completion runs, unlike
                            // the dislike path below, which updates the cell first.
                            if (liked) {
                                showLikedSnackbar();
                            }

                            completion.invoke(liked, disliked);
                        }
                    });
                }
            }

            @Override
            public void onDislikeStoryClick(final Headline headline, final AppStorage.LikedStateCompletion completion) {
                if (listener != null) {
                    listener.dislikeStory(headline, new AppStorage.LikedStateCompletion() {
                        @Override
                        public void invoke(boolean liked, boolean disliked) {
                            completion.invoke(liked, disliked);

                            if (disliked) {
                                showDislikeSnackbar(headline);
                            }
                        }
                    });
                }
            }

            @Override
            public void onShareStoryClick(final Headline headline) {
                if (listener != null) {
                    listener.shareStory(headline);
                }
            }

            @Override
            public void onActionPanelShown(View rootView) {
                // Closes the action panel on every other cell in the grid, leaving open only the
                // panel just shown among the grid's views.
                for (View view : headlinesGrid.getAllViews()) {
                    if (view != rootView) {
                        headlinesDatasource.getCellFactory().hideActionPanelIfNeeded(view);
                    }
                }
                getStatisticsDispatcher().showQuickActions();
            }

            @Override
            public boolean needHideActionPanel(View view, int action) {
                // Every action on a cell hides its action panel.
                return true;
            }
        };
    }

    /**
     * True when neither holder is loading and neither has results, for example before the first
     * search.
     */
    public boolean isEmpty() {
        return !isContentLoading() && !hasLoadedContent();
    }

    /**
     * Results in either holder count as content, so one non-empty side is enough to suppress the
     * error view.
     */
    private boolean hasLoadedContent() {
        return themesHolder.getTagsCount() > 0 || headlinesHolder.getHeadlinesCount() > 0;
    }

    private boolean isContentLoading() {
        return themesHolder.isSearching() || headlinesHolder.isLoadingHeadlines();
    }

    private void showLikedSnackbar() {
        ((MainActivity)getActivity()).showLikedToast(snackbar);
    }

    /**
     * Tapping the dislike snackbar opens the mute dialog and tracks the "Mute" screen. Dismissing
     * the dialog switches tracking back to "Menu Search", and a muted result shows a second
     * snackbar with the muted tags.
     */
    private void showDislikeSnackbar(final Headline headline) {
        final MainActivity activity = (MainActivity) getActivity();

        activity.showDislikeSnackbar(snackbar, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getStatisticsDispatcher().trackScreen(activity, "Mute");
                activity.showMuteDialog(headline, new MainActivity.OnMuteDialogDismissListener() {
                    @Override
                    public void onDismiss(boolean muted, List<Tag> tags) {
                        if (muted) {
                            activity.showDislikedSnackbar(snackbar, tags);
                        }

                        getStatisticsDispatcher().trackScreen(activity, "Menu Search");
                    }
                });
            }
        });
    }

    protected ProfileHolder getProfileHolder() {
        return BusinessApp.getProfileHolder(getActivity());
    }

    private Profile getProfile() {
        return getProfileHolder().getProfile();
    }

    public ColorSchemeManager getColorSchemeManager() {
        return ColorSchemeManager.getInstance(getActivity());
    }

    private MainColorScheme getMainColorScheme() {
        return getColorSchemeManager().getApplicationColorScheme().getMainColorScheme();
    }

    /**
     * Same loop as onActionPanelShown, exposed to the host; passing null closes the panel in every
     * cell because no view equals null.
     */
    public void hideActionPanel(View exclude) {
        for (View view : headlinesGrid.getAllViews()) {
            if (view != exclude) {
                headlinesDatasource.getCellFactory().hideActionPanelIfNeeded(view);
            }
        }
    }

    /**
     * Only views currently visible are checked, so a panel left open on an off-screen cell does
     * not count.
     */
    public boolean hasVisibleActionPanel() {
        for (View view : headlinesGrid.getAllVisibleViews()) {
            if (headlinesDatasource.getCellFactory().isActionPanelVisible(view)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        updateLayoutByOrientation();
        updateErrorView();
        loadNextThemesIfNeeded();
        loadNextHeadlinesIfNeeded();
    }

    private void updateLayoutByOrientation() {
        updateGridLayoutByOrientation();
        updateTitlesByOrientation();
        updatePaddings();
    }

    /**
     * Column counts and grid heights and weights come from resources that may differ per
     * orientation. The layout params are changed in place, and the grids reload so the new column
     * counts take effect.
     */
    private void updateGridLayoutByOrientation() {
        themesDatasource.setColumns(getResources().getInteger(R.integer.search_topics_page_size));
        headlinesDatasource.setColumns(getResources().getInteger(R.integer.search_articles_page_size));

        LinearLayout.LayoutParams themeGridLayoutParams = (LinearLayout.LayoutParams) themesGrid.getLayoutParams();
        themeGridLayoutParams.height = getResources().getDimensionPixelSize(R.dimen.search_topics_grid_height);
        themeGridLayoutParams.weight = getResources().getInteger(R.integer.search_topics_grid_weight);

        LinearLayout.LayoutParams headlineGridLayoutParams = (LinearLayout.LayoutParams) headlinesGrid.getLayoutParams();
        headlineGridLayoutParams.height = getResources().getDimensionPixelSize(R.dimen.search_articles_grid_height);
        headlineGridLayoutParams.weight = getResources().getInteger(R.integer.search_articles_grid_weight);

        themesGrid.reloadDataWithCleanUp(false);
        headlinesGrid.reloadDataWithCleanUp(false);
    }

    private void updateTitlesByOrientation() {
        updateTitleSizesByConfiguration();
        updateTitlePaddingsByConfiguration();
    }

    /**
     * The dimension is already resolved to pixels, so passing COMPLEX_UNIT_PX stops setTextSize
     * from scaling it a second time.
     */
    private void updateTitleSizesByConfiguration() {
        int textSize = getResources().getDimensionPixelSize(R.dimen.search_title_text_size);
        themesTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        headlinesTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    private void updateTitlePaddingsByConfiguration() {
        int paddingLeft = getResources().getDimensionPixelSize(R.dimen.search_title_left_padding);
        int paddingTop = getResources().getDimensionPixelSize(R.dimen.search_title_top_padding);
        int paddingBottom = getResources().getDimensionPixelSize(R.dimen.search_title_bottom_padding);

        // Only left, top and bottom come from resources; each title keeps its current right
        // padding.
        themesTitle.setPadding(paddingLeft, paddingTop, themesTitle.getPaddingRight(), paddingBottom);
        headlinesTitle.setPadding(paddingLeft, paddingTop, headlinesTitle.getPaddingRight(), paddingBottom);
    }

    /**
     * Hides any error view first, so only the progress bar stays visible during a search.
     */
    private void showLoading() {
        hideErrorViews();
        loading.setVisibility(View.VISIBLE);
        content.setVisibility(View.INVISIBLE);
    }

    private void showResults() {
        hideErrorViews();
        content.setVisibility(View.VISIBLE);
        loading.setVisibility(View.INVISIBLE);
    }

    private void setThemesVisibility(boolean visible) {
        themesTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
        themesGrid.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setHeadlinesVisibility(boolean visible) {
        headlinesTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
        headlinesGrid.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Priority is connection error, then empty result, then server error as the fallback; only the
     * connection and server cases are reported to statistics.
     */
    private void showErrorView() {
        loading.setVisibility(View.INVISIBLE);
        content.setVisibility(View.INVISIBLE);

        if (isConnectionError()) {
            connectionErrorView.setVisibility(View.VISIBLE);
            getStatisticsDispatcher().showError(N360Statistics.ErrorType.ErrorTypeConnection);
        } else if (isEmptyError()) {
            emptyErrorView.setVisibility(View.VISIBLE);
        } else {
            serverErrorView.setVisibility(View.VISIBLE);
            getStatisticsDispatcher().showError(N360Statistics.ErrorType.ErrorTypeServer);
        }
    }

    /**
     * Requires nothing loading and nothing loaded, plus one of three conditions: a connection
     * error, an empty result on both sides, or an error in both holders. && binds tighter than ||,
     * so the last condition fails when only the themes holder has an error.
     */
    private boolean needShowError() {
        return !isContentLoading() && !hasLoadedContent() &&
                (isConnectionError() || isEmptyError() || themesHolder.getError() != null && headlinesHolder.getError() != null);
    }

    /**
     * Always hides all three error views first, so a stale error view disappears when the state no
     * longer needs one.
     */
    private void updateErrorView() {
        hideErrorViews();

        if (needShowError()) {
            showErrorView();
        }
    }

    private void hideErrorViews() {
        emptyErrorView.setVisibility(View.INVISIBLE);
        serverErrorView.setVisibility(View.INVISIBLE);
        connectionErrorView.setVisibility(View.INVISIBLE);
    }

    /**
     * True when the device cannot use the internet while neither holder is loading, or when both
     * holders failed with ConnectionError. One ConnectionError with no error on the other side
     * counts only when the device is offline.
     */
    private boolean isConnectionError() {
        boolean noInternetConnection = !GApp.instance.canUseInternet() && !themesHolder.isSearching() &&
                !headlinesHolder.isLoadingHeadlines();

        boolean connectionErrors = themesHolder.getError() instanceof ConnectionError &&
                headlinesHolder.getError() instanceof ConnectionError;

        return noInternetConnection || connectionErrors;
    }

    /**
     * A connection error takes precedence, and both holders must report an empty result for this
     * case to apply.
     */
    private boolean isEmptyError() {
        boolean themesEmptyError = themesHolder.hasEmptyResult();
        boolean headlinesEmptyError = headlinesHolder.hasEmptyHeadlineResult();
        return !isConnectionError() && themesEmptyError && headlinesEmptyError;
    }

    public void onSearchSubmitted(String search) {
        search(search);
    }

    /**
     * Both searches start together after the progress bar appears; each completion calls
     * onDidSearch, which waits until both holders are loaded.
     */
    private void search(final String search) {
        showLoading();

        searchThemes(search);
        searchHeadlines(search);
    }

    /**
     * Uses suggestHolder only, so displayed results and their query stay untouched; the completion
     * is optional.
     */
    public void searchSuggestion(final String search, final SuggestionCompletion completion) {
        suggestHolder.search(search, new SearchHolder.SearchHolderCompletion() {
            @Override
            public void invoke(List<Theme> themes, Exception error) {
                if (completion != null) {
                    completion.invoke(search, themes, error);
                }
            }
        });
    }

    /**
     * A result is dropped when the holder's current query no longer equals the captured one. If
     * the user searches "a" and then "b", a late callback for "a" is ignored.
     */
    private void searchThemes(final String search) {
        searchThemes(search, new SearchHolder.SearchHolderCompletion() {
            @Override
            public void invoke(List<Theme> themes, Exception error) {
                if (search.equals(themesHolder.getQuery())) {
                    onDidSearch();
                }
            }
        });
    }

    /**
     * The holder is cleared before the new search. The host learns of the request only here, so it
     * is told once per search rather than once per holder.
     */
    private void searchThemes(String search, SearchHolder.SearchHolderCompletion completion) {
        clearThemesHolder();

        themesHolder.search(search, completion);
        if (getListener() != null) {
            getListener().onSearchRequest(search);
        }
    }

    private void clearThemesHolder() {
        themesHolder.clearHolder();
    }

    /**
     * Same stale-query check as for themes, against the headlines holder's current query.
     */
    private void searchHeadlines(final String search) {
        searchHeadlines(search, new SearchDataHolder.SearchDataHolderCompletion() {
            @Override
            public void invoke(Exception error) {
                if (search.equals(headlinesHolder.getQuery())) {
                    onDidSearch();
                }
            }
        });
    }

    private void searchHeadlines(String search, SearchDataHolder.SearchDataHolderCompletion completion) {
        clearHeadlinesHolder();
        headlinesHolder.searchHeadlines(search, completion);
    }

    /**
     * Cancels the running command only when one exists, then empties the holder.
     */
    private void clearHeadlinesHolder() {
        if (headlinesHolder.getHeadlinesCommand() != null) {
            headlinesHolder.cancel();
        }

        headlinesHolder.clear();
    }

    /**
     * The first holder to finish returns without effect, and the second shows the results. Both
     * grids go back to page 0 before the new data is applied.
     */
    private void onDidSearch() {
        boolean didSearchThemes = themesHolder.isLoaded();
        boolean didSearchHeadlines = headlinesHolder.isLoaded();

        if (didSearchThemes && didSearchHeadlines) {
            showResults();
            resetGrids();
            applySearchResults();
        }
    }

    /**
     * Shared by fresh searches and the restore path; updateErrorView runs last so it judges the
     * final holder states.
     */
    private void applySearchResults() {
        onDidSearchThemes();
        onDidSearchHeadlines();
        updateErrorView();
    }

    private void resetGrids() {
        themesGrid.scrollToPage(0);
        headlinesGrid.scrollToPage(0);
    }

    /**
     * Also runs when a further page arrives and pushes the whole tag list each time. The paging
     * check at the end can chain loads until three pages remain ahead or no next page exists. With
     * results and an error but no error view, a toast reports the error.
     */
    private void onDidSearchThemes() {
        setThemesVisibility(themesHolder.getTags().size() > 0);
        themesDatasource.setThemes(themesHolder.getTags());
        boolean hasNextPage = themesHolder.hasNextPageAvailable();
        themesDatasource.setNextAvailable(hasNextPage);
        themesGrid.reloadDataWithCleanUp(false);
        loadNextThemesIfNeeded();

        if (themesHolder.getTags().size() > 0 && themesHolder.getError() != null &&
                !needShowError()) {
            showErrorToast();
        }
    }

    /**
     * The text follows isConnectionError, so partial results after a failed page get either the
     * connection or the server message.
     */
    private void showErrorToast() {
        SearchStrategy strategy = new SearchStrategy(getActivity());
        CharSequence errorText = isConnectionError() ? strategy.getConnectionErrorString() : strategy.getServerErrorString();
        SnackbarToast toast = new SnackbarToast(getActivity(), errorText, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Mirrors onDidSearchThemes for headlines, including chained page loads and the error toast
     * for partial results.
     */
    private void onDidSearchHeadlines() {
        setHeadlinesVisibility(headlinesHolder.getHeadlines().size() > 0);
        headlinesDatasource.setHeadlines(headlinesHolder.getHeadlines());
        boolean hasNextPage = headlinesHolder.isNextResultAvailable();
        headlinesDatasource.setNextAvailable(hasNextPage);
        headlinesGrid.reloadDataWithCleanUp(false);
        loadNextHeadlinesIfNeeded();

        if (headlinesHolder.getHeadlines().size() > 0 && headlinesHolder.getError() != null &&
                !needShowError()) {
            showErrorToast();
        }
    }

    /**
     * Smartphones request the SMALL image size and other devices MEDIUM.
     */
    private void loadImage(Theme theme, ImageCompletion completion) {
        DeviceManager deviceManager = DeviceManager.getInstance(getContext());
        ImageCommand.ImageSize imageSize = deviceManager.isSmartphone() ?
                ImageCommand.ImageSize.SMALL : ImageCommand.ImageSize.MEDIUM;

        ImageCommand imageCommand = new ImageCommand(theme.getImage(), imageSize);
        imageLoader.loadImage(imageCommand, completion);
    }

    /**
     * Skipped once onDestroy has nulled the loader or while the activity is finishing.
     */
    private void loadNewsImage(NewsImage newsImage) {
        if (newsImageLoader != null && !getActivity().isFinishing()) {
            newsImageLoader.loadImage(newsImage);
        }
    }

    /**
     * The cell type and size are ignored; every non-null news image is set to MEDIUM with the
     * mixed soft reference flag on.
     */
    private void setGridImageParams(NewsImage newsImage, HeadlineLayoutPage.CellType cellType, Size bitmapSize) {
        if (newsImage != null) {
            newsImage.setImageSize(ImageCommand.ImageSize.MEDIUM);
            newsImage.setUseMixedSoftReferenceImage(true);
        }
    }

    /**
     * Only user scrolls trigger paging; programmatic scrolls such as resetGrids are skipped.
     */
    private void onThemesGridDidScrollToPage(int page) {
        if (!themesGrid.isProgrammaticScroll()) {
            loadNextThemesIfNeeded();
        }
    }

    private void onHeadlinesGridDidScrollToPage(int page) {
        if (!headlinesGrid.isProgrammaticScroll()) {
            loadNextHeadlinesIfNeeded();
        }
    }

    /**
     * Remaining pages are the page count minus the current page, and a load starts when fewer than
     * 3 remain. With 5 pages, page 2 leaves 3 and loads nothing, while page 3 leaves 2 and loads.
     * The query is captured so a late page for an older search is dropped.
     */
    private void loadNextThemesIfNeeded() {
        boolean shouldLoadNext = themesGrid.getPageCount() - themesGrid.getCurrentPageDidScroll() < 3;

        if (shouldLoadNext && themesHolder.hasNextPageAvailable()) {
            final String search = themesHolder.getQuery();

            themesHolder.loadNext(new SearchHolder.SearchHolderCompletion() {
                @Override
                public void invoke(List<Theme> tags, Exception error) {
                    if (search.equals(themesHolder.getQuery())) {
                        onDidSearchThemes();
                    }
                }
            });
        }
    }

    /**
     * Same threshold and stale-query check as for themes, using the headlines holder's next-result
     * flag.
     */
    private void loadNextHeadlinesIfNeeded() {
        boolean shouldLoadNext = headlinesGrid.getPageCount() - headlinesGrid.getCurrentPageDidScroll() < 3;

        if (shouldLoadNext && headlinesHolder.isNextResultAvailable()) {
            final String headline = headlinesHolder.getQuery();

            headlinesHolder.nextHeadlines(new SearchDataHolder.SearchDataHolderCompletion() {
                @Override
                public void invoke(Exception error) {
                    if (headline.equals(headlinesHolder.getQuery())) {
                        onDidSearchHeadlines();
                    }
                }
            });
        }
    }

    @Override
    public void imageLoaded(BaseDataHolder dataHolder, NewsImage newsImage, Exception error) {
        if (newsImage.getOnLoadCallback() != null) {
            newsImage.getOnLoadCallback().onNewsImageLoaded(newsImage);
            newsImage.setOnLoadCallback(null);
        }

        newsImage.clearImageIfMixedSoftReferenceImage();
    }

    /**
     * Debounced: with accepted clicks at 1000 ms and 1200 ms the gap is 200, not above 300, so the
     * second click is dropped, while 1301 ms would pass. The timestamp is updated even when no
     * listener is set.
     */
    private void onThemeClick(Theme theme) {
        if (allowNextClick()) {
            updateClickTimestamp();

            if (listener != null) {
                listener.onSearchThemeClick(theme);
            }
        }
    }

    /**
     * A missing profile counts as not subscribed.
     */
    private boolean isThemeSubscribed(Theme theme) {
        Profile profile = getProfile();
        return profile != null ? profile.contains(theme) : false;
    }

    /**
     * A missing profile counts as not loved.
     */
    private boolean isThemeLoved(Theme theme) {
        Profile profile = getProfile();
        return profile != null ? profile.isLoved(theme) : false;
    }

    /**
     * Same 300 ms debounce as theme clicks, sharing one timestamp, so a theme click also blocks a
     * headline click right after it.
     */
    private void onHeadlineClick(Headline headline, HeadlineViewHolder viewHolder) {
        if (allowNextClick()) {
            updateClickTimestamp();

            if (listener != null) {
                listener.onSearchHeadlineClick(headline, viewHolder);
            }
        }
    }

    private boolean allowNextClick() {
        return System.currentTimeMillis() - lastClickTimestamp > NEXT_CLICK_DELAY;
    }

    private void updateClickTimestamp() {
        lastClickTimestamp = System.currentTimeMillis();
    }

    /**
     * Applies BaseFragment's translucent top padding to the root only on smartphones when the app
     * is not in list mode.
     */
    void updatePaddings() {
        DeviceManager deviceManager = DeviceManager.getInstance(getActivity());
        boolean setListPadding = deviceManager.isSmartphone() && !GApp.instance.isListMode();

        if (setListPadding) {
            setTranslucentTopPadding(rootView);
        }
    }

    @Override
    public void onColorSchemeChanged() {
        updateColorScheme();
        updateCellsColors();
    }

    private void updateCellsColors() {
        for (View cell : themesGrid.getAllViews()) {
            themesDatasource.getCellFactory().updateViewColors(cell);
        }

        for (View cell : headlinesGrid.getAllViews()) {
            headlinesDatasource.getCellFactory().updateViewColors(cell);
        }
    }

    private void updateColorScheme() {
        updateBackgroundColor();
        updateTitleColors();
        updateProgressColor();
    }

    private void updateBackgroundColor() {
        int backgroundColor = getMainColorScheme().getBackgroundColor();
        rootView.setBackgroundColor(backgroundColor);
    }

    private void updateTitleColors() {
        int textColor = getMainColorScheme().getContainerTextColor();
        themesTitle.setTextColor(textColor);
        headlinesTitle.setTextColor(textColor);
    }

    private void updateProgressColor() {
        ViewColorUtils.updateProgressBarColor(loading);
    }

    /**
     * Returns null after onDestroy has released the themes holder.
     */
    public String getSearchQuery() {
        return themesHolder != null ? themesHolder.getQuery() : null;
    }

    /**
     * Clears both holders and hides the progress bar, content and error views, leaving a blank
     * screen until the next search.
     */
    public void reset() {
        clearThemesHolder();
        clearHeadlinesHolder();

        hideErrorViews();
        loading.setVisibility(View.INVISIBLE);
        content.setVisibility(View.INVISIBLE);
    }

    public void setListener(SearchFragmentListener listener) {
        this.listener = listener;
    }

    public SearchFragmentListener getListener() {
        return listener;
    }

    @Override
    public void onChange(final SaveListenerParams params) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (params.commandClass != Article.class) {
                    return;
                }

                if (headlinesHolder == null || headlinesHolder.getHeadlines() == null) {
                    return;
                }

                onHeadlineChanged(params.id);
            }
        });
    }

    /**
     * Skipped while the grid is not shown; only the first headline with a matching id is updated.
     */
    protected void onHeadlineChanged(long id) {
        if (null == headlinesGrid || !headlinesGrid.isShown()) {
            return;
        }

        for (Headline headline : headlinesHolder.getHeadlines()) {
            if (headline.getId() == id) {
                updateActionPanelButtons(headline);
                return;
            }
        }
    }

    protected void updateActionPanelButtons(Headline headline) {
        // The long id is autoboxed to Long, so the cell must be tagged with an equal Long; no view
        // comes back when no cell currently carries that tag.
        View view = headlinesGrid.findViewWithTag(headline.getId());
        if (view != null) {
            headlinesDatasource.getCellFactory().updateActionPanelStates(view, headline);
        }
    }
}
