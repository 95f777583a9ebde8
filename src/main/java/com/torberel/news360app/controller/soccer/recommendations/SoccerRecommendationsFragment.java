/*
 * Shows soccer entities in a RecyclerView that the user subscribes to by toggling each entity's
 * connected theme, and switches between a recommendations list and a search list. A presenter
 * drives loading, searching, errors and view visibility, while this fragment acts as its view by
 * handing over widgets and adapters. The runtime type of the single adapter field is the only
 * record of which mode is active. While the app intro is unfinished, the fragment waits for a
 * profile before starting the intro helper, and the build button finishes either through that
 * helper or directly through the hosting activity. The color scheme listener is registered when
 * the view is created and removed when it is destroyed.
 */
package com.torberel.news360app.controller.soccer.recommendations;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseActivity;
import com.torberel.news360app.controller.BaseFragment;
import com.torberel.news360app.controller.CollectionContract;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.controller.helper.AdapterHelper;
import com.torberel.news360app.controller.helper.IntroHelper;
import com.torberel.news360app.controller.helper.ProfileHelper;
import com.torberel.news360app.controller.intro.SearchHelper;
import com.torberel.news360app.controller.recommendations.RecommendationsScreen;
import com.torberel.news360app.model.command.binary.ImageCommand;
import com.torberel.news360app.model.deprecated.ui.News360SearchView;
import com.torberel.news360app.model.entity.image.Image;
import com.torberel.news360app.model.entity.image.ImageCompletion;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.entity.soccer.SoccerEntity;
import com.torberel.news360app.model.entity.soccer.SoccerLeague;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.statistics.N360Statistics;
import com.torberel.news360app.tools.font.FontsManager;
import com.torberel.news360app.tools.thread.ThreadManager;
import com.torberel.news360app.utils.ExclusiveActionManager;
import com.torberel.news360app.utils.ViewColorUtils;
import com.torberel.news360app.view.error.ConnectionErrorView;
import com.torberel.news360app.view.error.EmptyErrorView;
import com.torberel.news360app.view.error.ServerErrorView;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the view side of the wrapper contract; the host activity must be a BaseActivity because
 * titles are set through a cast to it.
 */
public class SoccerRecommendationsFragment extends BaseFragment implements ColorSchemeManager.ColorSchemeManagerListener,
        SearchHelper.Listener, RecommendationsScreen, SoccerRecommendationsWrapperContract.View,
        ProfileHolder.StateListener {

    /**
     * Key for a boolean extra read from the host activity's launch intent in isSetup; when true,
     * the build panel shows even after the intro has finished.
     */
    public static final String EXTRA_IS_SETUP = "EXTRA_IS_SETUP";

    /**
     * Created up front with this fragment as its view; setPresenter can replace it, but only with
     * a wrapper contract presenter, since it casts.
     */
    private SoccerRecommendationsWrapperContract.Presenter presenter = new SoccerRecommendationsWrapperPresenter(this);

    /**
     * The runtime type of this field, search adapter or recommendations adapter, is the mode flag
     * read by isSearchMode. It is cleared in onDestroyView, so a recreated view gets fresh
     * adapters.
     */
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private SearchHelper searchHelper;
    private ProfileHelper profileHelper;

    private IntroHelper introHelper;

    /**
     * When true, search is driven from the toolbar menu and the inline search view is hidden. It
     * must be set before onCreate on first creation, because onCreate reads it to request an
     * options menu.
     */
    private boolean needToolbarSearch;

    /**
     * Overrides the default title whenever the title is not showing a search query; null falls
     * back to the string resource.
     */
    private String explicitTitle;

    /**
     * Set only when the host activity implements Listener; otherwise league load-more clicks do
     * nothing.
     */
    private Listener listener;

    private View getIntroLoader() {
        return getChildView(R.id.intro_loader_view);
    }

    public void setNeedToolbarSearch(boolean needToolbarSearch) {
        this.needToolbarSearch = needToolbarSearch;
    }

    @Override
    public boolean isNeedToolbarSearch() {
        return needToolbarSearch;
    }

    public void setExplicitTitle(String explicitTitle) {
        this.explicitTitle = explicitTitle;
    }

    public ColorSchemeManager getColorSchemeManager() {
        return ColorSchemeManager.getInstance(getActivity());
    }

    private MainColorScheme getMainColorScheme() {
        return getColorSchemeManager().getApplicationColorScheme().getMainColorScheme();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // State is restored before needToolbarSearch is checked, so a recreated fragment still
        // requests its options menu. The helpers are built here because onViewCreated already uses
        // searchHelper.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }

        if (needToolbarSearch) {
            setHasOptionsMenu(true);
        }
        initProfileHelper();
        initIntroHelper();
        initSearchHelper();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_actions, menu);
        // The search button state depends on whether the presenter already holds loaded
        // recommendations.
        boolean hasLoadedRecommendations = presenter.hasLoadedRecommendations();
        searchHelper.initializeOptionsMenu(menu, hasLoadedRecommendations);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.destroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_soccer_recommendations, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Order matters: the views and an empty adapter must exist before load is called, so the
        // presenter can report into them. Colors are applied right after the listener is
        // registered, and visibility is settled last.
        restoreListener();

        // Only inline mode binds the layout's search view here; toolbar mode wires search through
        // the options menu instead.
        if (!needToolbarSearch) {
            searchHelper.setSearchView(getSearchView());
        }

        initializeViews();

        loadRecommendations();

        getColorSchemeManager().addListener(this);
        updateColors();

        startIntroIfNeeded();

        presenter.updateViewsVisibilityState();
    }

    private void restoreListener() {
        FragmentActivity activity = getActivity();
        if (activity instanceof Listener) {
            listener = (Listener) activity;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys must match the ones read in restoreState.
        outState.putBoolean("needToolbarSearch", needToolbarSearch);
        outState.putString("explicitTitle", explicitTitle);
    }

    private void restoreState(Bundle savedInstanceState) {
        needToolbarSearch = savedInstanceState.getBoolean("needToolbarSearch");
        explicitTitle = savedInstanceState.getString("explicitTitle");
    }

    /**
     * If the profile is already available, the intro starts at once. Otherwise the fragment
     * subscribes to the profile holder and waits for onProfileHolderStateChanged.
     */
    private void startIntroIfNeeded() {
        if (isIntro()) {
            if (profileHelper.getProfile() != null) {
                onProfileReady();
            } else {
                profileHelper.getProfileHolder().addStateListener(this);
            }
        }
    }

    @Override
    public void onProfileHolderStateChanged() {
        // The work is posted to the main-thread handler so the intro starts on the UI thread. The
        // listener is removed as soon as a profile exists, so one registration starts the intro at
        // most once. The getView check skips the start if the view was destroyed before the post
        // ran.
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (profileHelper.getProfile() != null) {
                    profileHelper.getProfileHolder().removeStateListener(SoccerRecommendationsFragment.this);

                    if (getView() != null) {
                        onProfileReady();
                    }
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Pairs with addListener in onViewCreated. Clearing the adapter makes isSearchMode false,
        // so the ensure methods build new adapters for the next RecyclerView.
        getColorSchemeManager().removeListener(this);
        adapter = null;
    }

    private void onProfileReady() {
        if (isIntro()) {
            introHelper.startIntro();
        }
    }

    /**
     * True during the intro or in setup. It controls whether the build panel shows and whether the
     * recycler keeps its bottom margin.
     */
    protected boolean needBuildButton() {
        return isIntro() || isSetup();
    }

    /**
     * Returns false when there is no activity, no intent or no extras, and also when the extra is
     * absent.
     */
    private boolean isSetup() {
        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = activity.getIntent();
            if (intent != null && intent.getExtras() != null) {
                return intent.getExtras().getBoolean(EXTRA_IS_SETUP);
            }
        }
        return false;
    }

    /**
     * Intro state is global, read from the application instance rather than kept per fragment.
     */
    protected boolean isIntro() {
        return !GApp.instance.isIntroFinished();
    }

    @Override
    public String getViewTitle() {
        // In toolbar search mode the title is the current query; otherwise it is explicitTitle, or
        // the default string if that is null. Inline search therefore never shows the query as the
        // title.
        return needToolbarSearch && isSearchMode()
                ? getQuery()
                : (explicitTitle != null
                ? explicitTitle
                : getString(R.string.soccer_recommendations_title));
    }

    @Override
    public String getScreenName() {
        return isIntro() ? "Intro" : "Soccer Recommendations";
    }

    private void resetTitle() {
        setTitle(getViewTitle());
    }

    @Override
    public void showSearchTitle(String title) {
        setTitle(title);
    }


    private void setTitle(String title) {
        // Every title uses the action bar text color resource, regardless of the active color
        // scheme.
        int color = getResources().getColor(R.color.actionbar_text_color);

        ((BaseActivity) getActivity()).setTitle(title, color);
    }

    private void initProfileHelper() {
        profileHelper = new ProfileHelper();
        // Sets up theme toggling: statistics tag the source as search or recommendation and the
        // place as intro or soccer recommendations. Removal tracking is suppressed only during the
        // intro, and love is always suppressed.
        profileHelper.setListener(new ProfileHelper.ListenerAdapter() {
            @Override
            public Context getContext() {
                return SoccerRecommendationsFragment.this.getContext();
            }

            @Override
            public String getStatisticsFrom(Theme theme) {
                return statisticsPlaceName(theme);
            }

            @Override
            public N360Statistics.ThemePlace getStatisticsPlace() {
                return isIntro() ? N360Statistics.ThemePlace.ThemePlaceIntro : N360Statistics.ThemePlace.ThemePlaceSoccerRecommendations;
            }

            @Override
            public boolean suppressRemoveTracking() {
                return isIntro();
            }

            @Override
            public boolean suppressLove() {
                return true;
            }
        });
    }

    private String statisticsPlaceName(Theme theme) {
        // The result depends only on the current adapter mode; the theme argument plays no part.
        return isSearchMode() ? "search" : "recommendation";
    }

    private void initIntroHelper() {
        introHelper = new IntroHelper();
        // When the intro sequence completes, the same activity-level finish as the non-intro build
        // button runs.
        introHelper.setListener(new IntroHelper.Listener() {
            @Override
            public Context getContext() {
                return SoccerRecommendationsFragment.this.getContext();
            }

            @Override
            public View getIntroLoaderView() {
                return getIntroLoader();
            }

            @Override
            public void onComplete() {
                finishRecommendations();
            }
        });
    }

    private void initSearchHelper() {
        searchHelper = new SearchHelper();
        searchHelper.setListener(this);
    }

    private void initializeViews() {
        initializeRecycler();
        initializeSearchView();
        initializeBuildPanel();
        initializeBuildButton();
        initializeErrors();
    }

    private void initializeRecycler() {
        // The layout's bottom margin is kept only when the build panel is shown, and toolbar mode
        // drops the top padding. An empty recommendations adapter is installed and the recycler is
        // hidden until results arrive.
        RecyclerView recyclerView = getRecyclerView();
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
        if (!needBuildButton()) {
            layoutParams.bottomMargin = 0;
        }
        if (needToolbarSearch) {
            recyclerView.setPadding(recyclerView.getPaddingLeft(),
                    0,
                    recyclerView.getPaddingRight(),
                    recyclerView.getPaddingBottom());
        }
        // Scrolling reaches the presenter only in search mode, and any change of scroll state
        // hides the keyboard.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                SoccerRecommendationsFragment.this.onScrolled();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                hideKeyboard();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        showRecommendationSoccerEntities(new ArrayList<SoccerEntity>());
        recyclerView.setVisibility(View.INVISIBLE);
    }

    private void initializeSearchView() {
        setViewVisible(getSearchView(), !needToolbarSearch);
    }

    private void initializeBuildPanel() {
        // The panel follows needBuildButton, so outside intro and setup it is hidden and the
        // recycler's bottom margin was already zeroed.
        setViewVisible(getBuildPanel(), needBuildButton());
    }

    private void initializeBuildButton() {
        TextView buildButton = getBuildButton();
        buildButton.setTypeface(FontsManager.getInstance(getActivity()).getDefaultTypeface());
        buildButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBuildPressed();
            }
        });
    }

    private void onBuildPressed() {
        // During the intro, pressing build starts the intro finishing sequence unless isFinishing
        // reports true, so repeated presses do not restart it. Outside the intro it finishes at
        // once.
        if (isIntro()) {
            if (!isFinishing()) {
                introHelper.startIntroFinishing();
            }
        } else {
            finishRecommendations();
        }
    }

    private void finishRecommendations() {
        // Does nothing when the host is some other activity.
        FragmentActivity activity = getActivity();
        if (activity instanceof SoccerRecommendationsActivity) {
            ((SoccerRecommendationsActivity) activity).finishRecommendations();
        }
    }

    private void initializeErrors() {
        // All error views start hidden, and the empty-result view is given soccer-specific artwork
        // and text.
        presenter.hideErrors();
        initializeEmptyError();
    }

    private void initializeEmptyError() {
        EmptyErrorView emptyResultView = getEmptyResultView();
        emptyResultView.setImageResource(R.drawable.soccer_error_ball);
        emptyResultView.setDescription(getString(R.string.soccer_recommendations_search_empty));
    }

    private void loadRecommendations() {
        presenter.load();
    }

    private boolean isSearchMode() {
        // A null adapter, as after onDestroyView, counts as recommendations mode.
        return adapter instanceof SoccerRecommendationsSearchAdapter;
    }

    @Override
    public void willShowRecommendationsError() {
        // Both error views share one try-again listener, and the last will-show call sets it. Here
        // a retry runs a full load, while willShowSearchError makes it rerun the current query.
        prepareErrorTryAgainButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadRecommendations();
            }
        });
    }

    private void prepareErrorTryAgainButton(View.OnClickListener listener) {
        getServerErrorView().setOnTryAgainClick(listener);
        getConnectionErrorView().setOnTryAgainClick(listener);
    }

    @Override
    public void showSearchToolbarButton() {
        searchHelper.setSearchButtonVisible(true);
    }

    private void showRecommendationSoccerEntities(List<SoccerEntity> list) {
        // Switches the list back to recommendations mode if search mode was active.
        ensureRecommendationAdapter().setEntities(list);
    }

    private SoccerEntityCellBinder createSoccerEntityCellBinder() {
        // Each adapter gets its own binder. Every callback goes through the entity's connected
        // theme, so an entity without one ignores clicks and reports neither subscribed nor loved.
        SoccerEntityCellBinder binder = new SoccerEntityCellBinder();
        binder.setListener(new SoccerEntityCellBinder.Listener() {
            @Override
            public void loadImage(Image image, ImageCommand.ImageSize size, ImageCompletion completion) {
                presenter.loadImage(image, size, completion);
            }

            @Override
            public void onEntityClick(SoccerEntity entity) {
                Theme theme = entity.getConnectedTheme();
                if (theme != null) {
                    profileHelper.toggleTheme(theme);
                }
            }

            @Override
            public boolean isEntitySubscribed(SoccerEntity entity) {
                Theme theme = entity.getConnectedTheme();
                return theme != null && profileHelper.isThemeSubscribed(theme);
            }

            @Override
            public boolean isEntityLoved(SoccerEntity entity) {
                Theme theme = entity.getConnectedTheme();
                return theme != null && profileHelper.isThemeLoved(theme);
            }
        });
        return binder;
    }

    @Override
    public SoccerRecommendationsSearchAdapter getSearchAdapter() {
        // These read the adapter from the RecyclerView rather than the field, and return null when
        // the view is gone or the adapter is the other type.
        RecyclerView.Adapter adapter = getAdapter();
        return adapter instanceof SoccerRecommendationsSearchAdapter ? (SoccerRecommendationsSearchAdapter) adapter : null;
    }

    @Override
    public SoccerRecommendationsAdapter getRecommendationsAdapter() {
        RecyclerView.Adapter adapter = getAdapter();
        return adapter instanceof SoccerRecommendationsAdapter ? (SoccerRecommendationsAdapter) adapter : null;
    }

    private RecyclerView.Adapter getAdapter() {
        RecyclerView recyclerView = getRecyclerView();
        return recyclerView != null ? recyclerView.getAdapter() : null;
    }

    @Override
    public boolean isRecommendationsVisible() {
        // Both visibility checks return false once the view is destroyed, whatever the mode.
        return getView() != null && !isSearchMode();
    }

    @Override
    public boolean isSearchFocused() {
        return searchHelper.isFocused();
    }

    @Override
    public void dismissSearchFocus() {
        searchHelper.dismiss();
    }

    @Override
    public boolean isSearchVisible() {
        return getView() != null && isSearchMode();
    }

    @Override
    public void setPresenter(CollectionContract.Presenter presenter) {
        // The cast means callers must pass a wrapper contract presenter.
        this.presenter = (SoccerRecommendationsWrapperContract.Presenter) presenter;
    }

    private void onScrolled() {
        // Scroll events reach the presenter only while search results are shown.
        if (isSearchMode()) {
            presenter.onScrolled();
        }
    }

    private News360SearchView getSearchView() {
        return (News360SearchView) getChildView(R.id.reommendations_search_view);
    }

    @Override
    public RecyclerView getRecyclerView() {
        return (RecyclerView) getChildView(R.id.recycler_view);
    }

    private View getBuildPanel() {
        return getChildView(R.id.build_panel);
    }

    private TextView getBuildButton() {
        return (TextView) getChildView(R.id.build_button);
    }

    @Override
    public ProgressBar getLoadingView() {
        return (ProgressBar) getChildView(R.id.loader_view);
    }

    @Override
    public ServerErrorView getServerErrorView() {
        return (ServerErrorView) getChildView(R.id.server_error);
    }

    @Override
    public ConnectionErrorView getConnectionErrorView() {
        return (ConnectionErrorView) getChildView(R.id.connection_error);
    }

    @Override
    public EmptyErrorView getEmptyResultView() {
        return (EmptyErrorView) getChildView(R.id.empty_result);
    }


    @Override
    public String getQuery() {
        return presenter.getQuery();
    }

    @Override
    public void onSearchSubmitted(String query) {
        presenter.onSearchSubmitted(query);
    }

    @Override
    public void onSearchSuggest(String query) {

    }

    @Override
    public void collapseSearchActionView() {
        searchHelper.collapseSearchActionView();
    }

    @Override
    public void hideKeyboard() {
        searchHelper.hideKeyboard();
    }

    @Override
    public void onSearchTextChanged(CharSequence s, int start, int before, int count) {
        // The full current text is sent on every change; the range arguments are not used.
        presenter.onSearchTextUpdated(s.toString());
    }

    @Override
    public void showSearch() {
        // Entering search swaps in the search adapter with an empty list before the screen is
        // tracked.
        resetSearchSoccerEntities();
        trackSearchScreen();
    }

    private void resetSearchSoccerEntities() {
        ensureSearchAdapter().reload(new ArrayList<SoccerEntity>(), false);
    }

    private SoccerRecommendationsSearchAdapter ensureSearchAdapter() {
        // A search adapter is created only when the current one is not a search adapter, so an
        // existing one and its contents are reused.
        if (!(adapter instanceof SoccerRecommendationsSearchAdapter)) {
            adapter = new SoccerRecommendationsSearchAdapter(getContext(), createSoccerEntityCellBinder());
            setAdapter(adapter);
        }
        return (SoccerRecommendationsSearchAdapter) adapter;
    }

    private SoccerRecommendationsAdapter ensureRecommendationAdapter() {
        // Listener and footer are set once when the adapter is created. The header top spacing is
        // reapplied on every call because it follows the current needToolbarSearch. The local
        // variable shadows the field, so the field is assigned through this.
        if (!(adapter instanceof SoccerRecommendationsAdapter)) {
            SoccerRecommendationsAdapter adapter = new SoccerRecommendationsAdapter(getContext(), createSoccerEntityCellBinder());
            adapter.setListener(createAdapterListener());
            adapter.setNeedFooter(needFooter());
            this.adapter = adapter;
            setAdapter(this.adapter);
        }
        SoccerRecommendationsAdapter adapter = (SoccerRecommendationsAdapter) this.adapter;
        adapter.setNeedHeaderExtraTopSpace(needToolbarSearch);

        return adapter;
    }

    private boolean needFooter() {
        Context context = getContext();

        // The footer needs both application flags enabled for the current context.
        return GApp.isSoccerIntroCardSupported(context) && GApp.isSoccerHomeEnabled(context);
    }

    private SoccerRecommendationsAdapter.Listener createAdapterListener() {
        return new SoccerRecommendationsAdapter.Listener() {
            @Override
            public void onLoadMoreClick(final SoccerLeague league) {
                // A league load-more click goes through ExclusiveActionManager and then to the
                // host Listener, if there is one.
                ExclusiveActionManager.handleExclusiveAction(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.showLeagueTeams(league);
                        }
                    }
                });
            }
        };
    }

    private void setAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
        getRecyclerView().setAdapter(adapter);
    }

    @Override
    public void willShowSearchError() {
        prepareErrorTryAgainButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.search(getQuery());
            }
        });
    }

    @Override
    public void hideSearch() {
        // Swapping to an empty recommendations adapter before asking the presenter to reload means
        // any reload result lands in the recommendations list. The search input is cleared last.
        trackRecommendationsScreen();
        showRecommendationSoccerEntities(new ArrayList<SoccerEntity>());
        presenter.reloadRecommendationsIfNeeded();
        onSearchHidden();
    }

    public void onSearchHidden() {
        // Toolbar mode clears and hides the search field and restores the non-search title; inline
        // mode only empties the text.
        if (needToolbarSearch) {
            searchHelper.clearSearchText();
            searchHelper.hideSearchField();
            resetTitle();
        } else {
            getSearchView().setText("");
        }
    }

    private void trackRecommendationsScreen() {
        // On returning from search, only the intro records a screen view; regular recommendations
        // send none here.
        if (isIntro()) {
            getStatisticsDispatcher().trackScreen(getActivity(), "Intro");
        }
    }

    private void trackSearchScreen() {
        String screenName = isIntro() ? "Intro Search" : "Soccer Recommendations Search";

        getStatisticsDispatcher().trackScreen(getActivity(), screenName);
    }

    @Override
    public void onBecomeVisible() {
        // The title is recomputed, and the cells are rebound so each binder call asks the profile
        // helper again for subscription state.
        showSearchTitle(getViewTitle());
        rebindCells();
    }

    @Override
    public void onBackStackChanged() {
        rebindCells();
    }

    public void rebindCells() {
        AdapterHelper.rebindCells(getRecyclerView());
    }

    @Override
    public void animateDisappearIfNeeded(Animator.AnimatorListener listener) {
        // No disappear animation exists; the listener is told it ended at once, with a null
        // animator.
        listener.onAnimationEnd(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Lets the search helper pick up voice recognition results meant for it.
        searchHelper.handleVoiceRecognitionResult(requestCode, resultCode, data);
    }

    @Override
    public boolean isOpenedFromAP() {
        return false;
    }

    @Override
    public boolean handleBackPressed() {
        // In search mode, back is consumed and the presenter handles leaving search. During the
        // intro, the intro helper decides whether to block closing. Otherwise back passes through.
        boolean block;
        if (isSearchMode()) {
            presenter.onBackPressed();
            block = true;
        } else if (isIntro()) {
            block = introHelper.shouldBlockClosing();
        } else {
            block = false;
        }
        return block;
    }

    @Override
    public void onColorSchemeChanged() {
        updateColors();
    }

    /**
     * Runs when the view is created and on every scheme change. Cell colors are refreshed by
     * rebinding rather than by touching the views directly.
     */
    private void updateColors() {
        updateBackgroundColor();
        updateSearchViewColors();
        updateLoaderColor();
        updateCellsColors();
    }

    private void updateBackgroundColor() {
        // The view is null-checked because scheme changes can arrive without a view.
        int backgroundColor = getMainColorScheme().getBackgroundColor();

        View view = getView();
        if (view != null) {
            view.setBackgroundColor(backgroundColor);
        }
    }

    private void updateSearchViewColors() {
        // The search view is restyled even in toolbar mode, where it is hidden.
        News360SearchView searchView = getSearchView();

        MainColorScheme colorScheme = getMainColorScheme();

        searchView.setTextColor(colorScheme.getSearchTextColor());
        searchView.setHintColor(colorScheme.getSearchHintColor());

        searchView.setBackgroundDrawable(colorScheme.getSearchBackground());
        searchView.setIconDrawable(colorScheme.getSearchIcon());
        searchView.setClearDrawable(colorScheme.getSearchCross());
        searchView.setVoiceDrawable(colorScheme.getSearchVoice());
    }

    private void updateLoaderColor() {
        ProgressBar loadingView = getLoadingView();
        // The loader may be absent from the layout; when it is, its color is skipped.
        if (loadingView != null) {
            ViewColorUtils.updateProgressBarColor(loadingView);
        }
    }

    private void updateCellsColors() {
        AdapterHelper.rebindCells(getRecyclerView());
    }

    /**
     * Host activities implement this to open a league's teams from the load-more action.
     */
    public interface Listener {
        void showLeagueTeams(SoccerLeague league);
    }

}
