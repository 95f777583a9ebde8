/*
 * Runs the theme-picking screen, in either intro mode or explorer mode, as a recycler of theme
 * cells that the user taps to subscribe. It can also search for themes, connect social services
 * for personalization, and show a bar that fills as the profile gains themes. onCreate builds the
 * helpers and holders. onViewCreated sets up the recycler and then waits for the profile, through
 * a ProfileHolder state listener when the profile is not loaded yet. Recommendations then load
 * through PersonalizedRecommendationHolder and are pushed into IntroAdapter, and the first success
 * plays the appear animation. The isSearchMode flag switches that same adapter between
 * recommendation data and SearchHolder data, and scroll paging, result callbacks and error views
 * all branch on it. An error records its time so scroll paging pauses for ERROR_DELAY.
 */
package com.torberel.news360app.controller.intro;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.FacebookOperationCanceledException;
import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseActivity;
import com.torberel.news360app.controller.BaseFragment;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.cellfactory.theme.ThemeCellFactory;
import com.torberel.news360app.controller.cellfactory.theme.ThemeCellFactoryListenerAdapter;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.controller.helper.AdapterHelper;
import com.torberel.news360app.controller.helper.IntroHelper;
import com.torberel.news360app.controller.helper.ProfileHelper;
import com.torberel.news360app.controller.recommendations.RecommendationsScreen;
import com.torberel.news360app.controller.search.SearchSuggestAdapter;
import com.torberel.news360app.model.command.binary.ImageCommand;
import com.torberel.news360app.model.deprecated.model.base.ActionCancelledException;
import com.torberel.news360app.model.deprecated.model.categories.PersonalizeDataHolder;
import com.torberel.news360app.model.deprecated.social.Service;
import com.torberel.news360app.model.deprecated.social.SocialManager;
import com.torberel.news360app.model.entity.image.ImageCompletion;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.entity.profile.theme.Topic;
import com.torberel.news360app.model.holder.PersonalizedRecommendationHolder;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.model.holder.SearchHolder;
import com.torberel.news360app.model.loader.ImageLoader;
import com.torberel.news360app.statistics.N360Statistics;
import com.torberel.news360app.tools.DeviceManager;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.tools.font.FontsManager;
import com.torberel.news360app.tools.thread.ThreadManager;
import com.torberel.news360app.ui.animation.wave.WaveAnimationBuilder;
import com.torberel.news360app.ui.animation.wave.WaveFallAnimationBuilder;
import com.torberel.news360app.ui.animation.wave.WaveTranslationZoomInAnimationBuilder;
import com.torberel.news360app.ui.animation.wave.WaveZoomInAnimationBuilder;
import com.torberel.news360app.ui.animation.wave.WaveZoomOutAnimationBuilder;
import com.torberel.news360app.ui.layout.AlignedFlowLayoutManager;
import com.torberel.news360app.utils.ViewColorUtils;
import com.torberel.news360app.view.error.ConnectionErrorView;
import com.torberel.news360app.view.error.ServerErrorView;
import com.torberel.news360app.view.snackbar.SnackbarToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Registers itself as the listener for color scheme changes, adapter social buttons, SearchHelper
 * events and profile loading. Through RecommendationsScreen it gives the host the disappear
 * animation and the isOpenedFromAP flag.
 */
public class IntroFragment extends BaseFragment implements ColorSchemeManager.ColorSchemeManagerListener, IntroAdapter.PersonalizedIntroAdapterListener, SearchHelper.Listener, RecommendationsScreen, ProfileHolder.StateListener {

    /**
     * Milliseconds after an error during which scroll-driven paging is refused. For example, after
     * an error at time t, a scroll at t+1500 loads nothing and a scroll at t+2500 loads again. The
     * try-again button calls loadNextPage directly, so it is not held back by this window.
     */
    private final long ERROR_DELAY = 2000;

    /**
     * Contract the host activity fulfils. restoreListener picks it up only when the activity
     * implements this interface.
     */
    public static interface PersonalizedIntroFragmentListener {
        void authorizeForPersonalization(SocialManager.ServiceType serviceType, Service.AuthorizationCompletion completion);
        void finishIntro();
    }

    /**
     * Source of recommended themes, built in initializeHolders with the EXPLORE or INTRO type
     * taken from isExplorer. It is destroyed and nulled in onDestroy.
     */
    private PersonalizedRecommendationHolder recommendationHolder;
    /**
     * Holds the submitted search query, its result tags and its paging. getQuery and getViewTitle
     * read the query back from it.
     */
    private SearchHolder searchHolder;
    /**
     * Serves type-ahead suggestions. It is replaced by a fresh instance before a new request
     * whenever it already holds a command.
     */
    private SearchHolder suggestHolder;
    private SearchHelper searchHelper;

    /**
     * Themes the user added while in search mode. They are kept after leaving search and placed
     * ahead of the recommendations, and statisticsPlaceName reports them as "search".
     */
    private List<Theme> searchThemes = new ArrayList<>();
    /**
     * Time of the last load error. At 0 the elapsed time is huge, so paging is never throttled
     * before the first error.
     */
    private long lastErrorDate = 0;
    /**
     * True while search results are shown. Recommendation callbacks that arrive in search mode,
     * and search callbacks that arrive outside it, change no UI.
     */
    private boolean isSearchMode;

    /**
     * Null until restoreListener runs in onViewCreated, and it stays null if the activity does not
     * implement the interface. Every use checks for null.
     */
    public PersonalizedIntroFragmentListener listener;

    private IntroAdapter recyclerAdapter;
    private ImageLoader imageLoader;

    /**
     * Chooses explorer behaviour over intro behaviour. It must be set before onCreate, because
     * initializeHolders reads it there to pick the recommendation type. It is saved and restored
     * through the instance state bundle.
     */
    private boolean isExplorer;

    /**
     * Non-null only while the appear sequence runs. It is cleared in its own end listener so that
     * a disappear request is accepted afterwards.
     */
    private AnimatorSet appearAnimator;
    private AnimatorSet disappearAnimator;
    /**
     * Makes the appear animation run at most once per fragment instance, even though
     * recommendations may load several times.
     */
    private boolean isAppearAnimated;

    private boolean isOpenedFromAP;
    private ProfileHelper profileHelper;
    private IntroHelper introHelper;

    /**
     * Looked up through the current activity on every call instead of being stored, so it must
     * only be called while the fragment is attached.
     */
    public ColorSchemeManager getColorSchemeManager() {
        return ColorSchemeManager.getInstance(getActivity());
    }

    private MainColorScheme getMainColorScheme() {
        return getColorSchemeManager().getApplicationColorScheme().getMainColorScheme();
    }

    public void setExplorer(boolean explorer) {
        isExplorer = explorer;
    }

    /**
     * Needs recyclerAdapter, which exists only after onViewCreated, so it must not be called
     * before the view is created. It then syncs the progress bar without animation.
     */
    public void setHasProgress(boolean hasProgress) {
        recyclerAdapter.setHideProgressHeader(!hasProgress);
        updateBuildProgressIfNeeded(false);
    }

    @Override
    public boolean isOpenedFromAP() {
        return isOpenedFromAP;
    }

    public void setOpenedFromAP(boolean isOpenedFromAP) {
        this.isOpenedFromAP = isOpenedFromAP;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        initProfileHelper();
        initIntroHelper();
        initSearchHelper();

        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
        initializeHolders();

        imageLoader = new ImageLoader();
    }

    public void restoreState(Bundle savedInstanceState) {
        // Keys missing from the bundle read as false, which means intro mode and not opened from
        // AP.
        isExplorer = savedInstanceState.getBoolean("isExplorer");
        isOpenedFromAP = savedInstanceState.getBoolean("isOpenedFromAP");
    }

    /**
     * Creates all three holders anew on each onCreate. Their earlier instances are released only
     * in onDestroy.
     */
    private void initializeHolders() {
        PersonalizedRecommendationHolder.Type recommendationType = isExplorer ?
                PersonalizedRecommendationHolder.Type.EXPLORE : PersonalizedRecommendationHolder.Type.INTRO;
        recommendationHolder = new PersonalizedRecommendationHolder(recommendationType);
        searchHolder = new SearchHolder(20);
        suggestHolder = new SearchHolder();
    }

    /**
     * Routes ProfileHelper callbacks back into this fragment. Statistics names follow the current
     * mode, removal tracking is suppressed in intro mode, and the table argument of a removal is
     * ignored.
     */
    private void initProfileHelper() {
        profileHelper = new ProfileHelper();
        profileHelper.setListener(new ProfileHelper.ListenerAdapter() {

            @Override
            public Context getContext() {
                return IntroFragment.this.getContext();
            }

            @Override
            public String getStatisticsFrom(Theme theme) {
                return statisticsPlaceName(theme);
            }

            @Override
            public N360Statistics.ThemePlace getStatisticsPlace() {
                return getThemePlace();
            }

            @Override
            public boolean suppressRemoveTracking() {
                return !isExplorer;
            }

            @Override
            public void onThemeAdded(Theme theme) {
                IntroFragment.this.onThemeAdded(theme);
            }

            @Override
            public void onThemeRemoved(Theme theme, int table) {
                IntroFragment.this.onThemeRemoved(theme);
            }
        });
    }

    /**
     * IntroHelper receives the full-screen loader view. Its completion ends up in finishIntro,
     * which hands control to the host listener.
     */
    private void initIntroHelper() {
        introHelper = new IntroHelper();
        introHelper.setListener(new IntroHelper.Listener() {

            @Override
            public Context getContext() {
                return IntroFragment.this.getContext();
            }

            @Override
            public View getIntroLoaderView() {
                return getIntroLoader();
            }

            @Override
            public void onComplete() {
                finishIntro();
            }
        });
    }

    private void initSearchHelper() {
        // The suggest adapter starts empty. onSuggestionSuccess later fills it through
        // SearchHelper.updateSuggest.
        SearchSuggestAdapter adapter = new SearchSuggestAdapter(getActivity(), new ArrayList<String>());
        searchHelper = new SearchHelper(adapter);
        searchHelper.setListener(this);
    }

    /*
        Destroy
     */

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the color listener added in onViewCreated, so that a scheme change cannot
        // call updateColors against a destroyed view.
        getColorSchemeManager().removeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the profile listener in case the profile never arrived while the fragment lived.
        // Each holder and the image loader is then destroyed and nulled, and the null checks let
        // this run even if creation stopped partway.
        getProfileHolder().removeStateListener(this);

        if (recommendationHolder != null) {
            recommendationHolder.destroy();
            recommendationHolder = null;
        }

        if (searchHolder != null) {
            searchHolder.destroy();
            searchHolder = null;
        }

        if (suggestHolder != null) {
            suggestHolder.destroy();
            suggestHolder = null;
        }

        if (imageLoader != null) {
            imageLoader.destroy();
            imageLoader = null;
        }
    }

    /*
        Save
     */

    @Override
    public void onViewStateRestored(final Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // This callback follows onViewCreated on every view creation, so the intro screen is
        // tracked each time the view is rebuilt. trackIntroScreen does nothing in explorer mode.
        trackIntroScreen();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveState(outState);
    }

    private void saveState(Bundle outState) {
        // The keys must match the ones read in restoreState.
        outState.putBoolean("isExplorer", isExplorer);
        outState.putBoolean("isOpenedFromAP", isOpenedFromAP);
    }

    /*
        Create
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_intro, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The views are initialized before updateLayoutByOrientation because that method reads the
        // adapter's cell factory. The color listener is added after the adapter exists because
        // updateBackgroundColor notifies the adapter.
        super.onViewCreated(view, savedInstanceState);

        initializeViews();
        updateLayoutByOrientation();

        initializeRecommendations();
        intializeColorSchemeListener();
        restoreListener();
    }

    private boolean isNormalLayout() {
        return UIUtils.isNormalLayout(getContext());
    }

    private void intializeColorSchemeListener() {
        getColorSchemeManager().addListener(this);
        updateColors();
    }

    private void restoreListener() {
        FragmentActivity activity = getActivity();
        // Only a host that implements the interface is used. Otherwise listener keeps its previous
        // value.
        if (activity instanceof PersonalizedIntroFragmentListener) {
            listener = (PersonalizedIntroFragmentListener) activity;
        }
    }

    /*
        Initialization
     */

    void updatePaddings() {
        // The translucent top padding is applied only in explorer mode, on a smartphone, and when
        // the app is not in list mode. No branch removes the padding.
        if(isExplorer && DeviceManager.getInstance(getContext()).isSmartphone() && !GApp.instance.isListMode()) {
            setTranslucentTopPadding(getView());
        }
    }

    private void initializeViews() {
        setEmptyClickListener();
        initializeRecycler();
        initializeLoaderView();
        initializeBuildButton();
        initializeErrors();
        updatePaddings();
    }

    /**
     * A click listener that does nothing makes the root view clickable, so taps on empty areas are
     * consumed here and do not reach views behind the fragment.
     */
    private void setEmptyClickListener() {
        getView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
    }

    private void initializeErrors() {
        hideErrors();
        prepareTryAgainButton();
    }

    /**
     * Both error views share one handler. It clears the errors, asks for the next page in the
     * current mode (recommendations or search), and shows the spinner, with no ERROR_DELAY check.
     */
    private void prepareTryAgainButton() {
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideErrors();
                loadNextPage();
                setLoadingVisible(true);
            }
        };
        getServerErrorView().setOnTryAgainClick(listener);
        getConnectionErrorView().setOnTryAgainClick(listener);
    }

    /**
     * The manager is set before the adapter, and the scroll listener is added last so that paging
     * checks always find an adapter.
     */
    private void initializeRecycler() {
        RecyclerView recyclerView = getRecyclerView();
        initializeRecyclerManager(recyclerView);
        initializeRecyclerAdapter(recyclerView);
        initializeRecyclerScrollListener(recyclerView);
    }

    private void initializeRecyclerManager(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = createLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Normal layouts get a flow layout with text cells, and other layouts get a grid.
     * createThemesFactory uses the same isNormalLayout test, so the cell kind and the layout
     * manager stay paired.
     */
    private RecyclerView.LayoutManager createLayoutManager() {
        return isNormalLayout() ?
                createPhoneLayoutManager() : createTabletLayoutManager();
    }

    private RecyclerView.LayoutManager createPhoneLayoutManager() {
        AlignedFlowLayoutManager recyclerManager = new AlignedFlowLayoutManager();
        // This row limit is only a starting value. updateLayoutManager replaces it from the
        // intro_max_row_cells resource.
        recyclerManager.setMaxRowCells(2);
        return recyclerManager;
    }

    private RecyclerView.LayoutManager createTabletLayoutManager() {
        // One span is a placeholder. updateLayoutManager sets the real span count and the span
        // lookup right after creation.
        GridLayoutManager recyclerManager = new GridLayoutManager(getActivity(), 1);
        recyclerManager.setOrientation(GridLayoutManager.VERTICAL);
        return recyclerManager;
    }

    private void initializeRecyclerAdapter(RecyclerView recyclerView) {
        recyclerAdapter = new IntroAdapter(getContext(), createThemesFactory());
        recyclerAdapter.setListener(this);
        recyclerView.setAdapter(recyclerAdapter);
    }

    /**
     * Smartphones request SMALL images and other devices request MEDIUM ones. The loader is the
     * fragment's own ImageLoader, which is released in onDestroy.
     */
    private void loadImage(Theme theme, ImageCompletion completion) {
        ImageCommand.ImageSize imageSize = DeviceManager.getInstance(getContext()).isSmartphone() ?
                ImageCommand.ImageSize.SMALL : ImageCommand.ImageSize.MEDIUM;
        imageLoader.loadImage(new ImageCommand(theme.getImage(), imageSize), completion);
    }

    /**
     * Text cells are enabled exactly when isNormalLayout is true. recreateLayoutManager later
     * compares this flag with the current layout to decide whether the manager must be swapped.
     */
    private ThemeCellFactory createThemesFactory() {
        ThemeCellFactory factory = new ThemeCellFactory(getActivity(), 0);
        factory.setUseTextCells(isNormalLayout());
        factory.setUseDarkCells(needUseDarkCells());
        factory.setListener(new ThemeCellFactoryListenerAdapter() {

            @Override
            public void loadImage(Theme theme, ImageCompletion completion) {
                IntroFragment.this.loadImage(theme, completion);
            }

            @Override
            public void onThemeSubscribeClick(Theme theme) {
                // The subscribe button and a tap on the whole cell both toggle the theme through
                // ProfileHelper. Its listener then reports back through onThemeAdded or
                // onThemeRemoved.
                profileHelper.toggleTheme(theme);
            }

            @Override
            public void onThemeClick(Theme theme) {
                profileHelper.toggleTheme(theme);
            }

            @Override
            public boolean isThemeSubscribed(Theme theme) {
                return IntroFragment.this.profileHelper.isThemeSubscribed(theme);
            }

            @Override
            public boolean isThemeLoved(Theme theme) {
                return IntroFragment.this.profileHelper.isThemeLoved(theme);
            }

            @Override
            public SocialManager.ServiceType getThemeNetwork(Theme theme) {
                return IntroFragment.this.getThemeNetwork(theme);
            }

            // The subscribe control is shown on every theme cell.
            @Override
            public boolean isThemeSubscribeVisible(Theme theme) {
                return true;
            }
        });
        return factory;
    }

    private boolean needUseDarkCells() {
        return getMainColorScheme().useDarkExplorerCells();
    }

    private void initializeRecyclerScrollListener(RecyclerView recyclerView) {
        // Every scroll event checks whether the list is near its end and whether the next page may
        // load.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                IntroFragment.this.onScrolled();
            }
        });
    }

    private void initializeLoaderView() {
        // Consumes taps on the intro loader so that the list underneath cannot be used while it is
        // shown.
        getIntroLoader().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
    }

    private void initializeBuildButton() {
        TextView button = getBuildButton();
        button.setTypeface(FontsManager.getInstance(getActivity()).getDefaultTypeface());
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The build button starts IntroHelper's finishing flow, and IntroHelper later
                // reports completion through its listener.
                onIntroFinishClick();
            }
        });
    }

    /**
     * The list and the build panel stay hidden until the first successful load reveals them in
     * animateAppear. When the profile is missing, the work waits for onProfileHolderStateChanged.
     */
    private void initializeRecommendations() {
        setRecyclerViewVisible(false);
        setStartReadingVisible(false);
        postShowingRecommendationsLoading();

        if (getProfile() != null) {
            onProfileReady();
        } else {
            getProfileHolder().addStateListener(this);
        }
    }

    @Override
    public void onProfileHolderStateChanged() {
        // The work is posted to the main handler so that all view changes happen on the main
        // thread, whatever thread reported the change. The listener removes itself the first time
        // the profile is found. The intro flow starts only on this delayed path and only outside
        // explorer mode.
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (getProfile() != null) {
                    getProfileHolder().removeStateListener(IntroFragment.this);
                    if (!isFinishing()) {
                        if (!isExplorer) {
                            introHelper.startIntro();
                        }
                        onProfileReady();
                    }
                }
            }
        });
    }

    /**
     * Default themes are added first so that they are part of the theme list sent with the
     * recommendation request.
     */
    private void onProfileReady() {
        addDefaultThemesIfNeeded();
        loadRecommendations();
        updateBuildProgressIfNeeded(false);
    }

    private void addDefaultThemesIfNeeded() {
        if (!isExplorer) {
            addPreselectedThemes();
        }
    }

    private void addPreselectedThemes() {
        // The six topics are added only when the preselected_intro_topics resource flag is true.
        // This is never done in explorer mode.
        if (getResources().getBoolean(R.bool.preselected_intro_topics)) {
            addPreselectedTheme(new Topic(268490687L));
            addPreselectedTheme(new Topic(268435461L));
            addPreselectedTheme(new Topic(268436616L));
            addPreselectedTheme(new Topic(268449470L));
            addPreselectedTheme(new Topic(268490829L));
            addPreselectedTheme(new Topic(268436979L));
        }
    }

    private void addPreselectedTheme(Theme theme) {
        Profile profile = getProfile();
        // The contains check keeps a preselected topic from being added twice when the profile
        // already has it or when this runs again.
        if (!profile.contains(theme)) {
            profile.addTheme(theme);
        }
    }

    private void postShowingRecommendationsLoading() {
        View view = getView();
        if (view != null) {
            // The spinner appears only if the load is still running after 200 ms and the list is
            // still invisible. A load that finishes sooner shows no spinner.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showRecommendationsLoadingIfNeeded();
                }
            }, 200);
        }
    }

    private void showRecommendationsLoadingIfNeeded() {
        RecyclerView recyclerView = getRecyclerView();
        // An INVISIBLE list means no results have been shown yet, because setViewVisible(false)
        // was applied in initializeRecommendations.
        if (recyclerView != null && recyclerView.getVisibility() == View.INVISIBLE) {
            if (recommendationHolder.isLoading()) {
                setLoadingVisible(true);
            }
        }
    }

    /*
        Controls
     */

    private RecyclerView getRecyclerView() {
        return (RecyclerView) getChildView(R.id.recycler_view);
    }

    private ProgressBar getLoadingView() {
        return (ProgressBar) getChildView(R.id.loader_view);
    }

    private ServerErrorView getServerErrorView() {
        return (ServerErrorView) getChildView(R.id.server_error);
    }

    private ConnectionErrorView getConnectionErrorView() {
        return (ConnectionErrorView) getChildView(R.id.connection_error);
    }

    private View getEmptyResultView() {
        return getChildView(R.id.empty_result);
    }

    private TextView getBuildButton() {
        return (TextView) getChildView(R.id.intro_build_button);
    }

    private View getBuildProgress() {
        return getChildView(R.id.intro_build_progress);
    }

    private View getBuildPanel() {
        return getChildView(R.id.intro_build_panel);
    }

    private View getIntroLoader() {
        return getChildView(R.id.intro_loader_view);
    }

    /*
        Layout
     */

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The layout manager and paddings are refreshed at once. The social cell rebind and the
        // progress width wait for the next pre-draw so that they use the sizes from the new
        // configuration.
        super.onConfigurationChanged(newConfig);
        updateLayoutByOrientation();
        updatePaddings();
        getView().getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // The listener removes itself so it fires only once per configuration change.
                // Returning true lets that frame draw normally.
                getView().getViewTreeObserver().removeOnPreDrawListener(this);
                reloadSocialCell();
                updateBuildProgressIfNeeded(false);
                return true;
            }
        });
    }

    private void reloadSocialCell() {
        // In search mode the social header is hidden, so there is no social item to refresh.
        if (!isSearchMode) {
            recyclerAdapter.notifyItemChanged(recyclerAdapter.getSocialIndex());
        }
    }

    private void updateLayoutByOrientation() {
        updateRecyclerByOrientation();
    }

    /**
     * Span and row counts are read from resources on every call, so the values for the current
     * configuration apply after a rotation.
     */
    private void updateRecyclerByOrientation() {
        RecyclerView recyclerView = getRecyclerView();
        recreateLayoutManager(recyclerView);
        updateRecyclerPadding(recyclerView);

        updateLayoutManager(recyclerView);
    }

    private void recreateLayoutManager(RecyclerView recyclerView) {
        ThemeCellFactory cellFactory = recyclerAdapter.getCellFactory();
        boolean useTextCells = isNormalLayout();
        // The manager is replaced only when the text-cell mode flips. After the flip, the recycled
        // view pool is cleared because its holders were built for the other cell kind.
        if (cellFactory.isUseTextCells() != useTextCells) {
            cellFactory.setUseTextCells(useTextCells);
            initializeRecyclerManager(recyclerView);
            onRecyclerManagerChanged(recyclerView);
        }
    }

    private void onRecyclerManagerChanged(final RecyclerView recyclerView) {
        recyclerView.getRecycledViewPool().clear();
        recyclerAdapter.notifyDataSetChanged();
    }

    private void updateRecyclerPadding(RecyclerView recyclerView) {
        int horizontalPadding = getResources().getDimensionPixelSize(R.dimen.intro_content_padding);
        // Only the left and right padding come from the intro_content_padding dimension. The top
        // and bottom padding are kept, including any translucent top padding set by
        // updatePaddings.
        recyclerView.setPadding(horizontalPadding, recyclerView.getPaddingTop(),
                horizontalPadding, recyclerView.getPaddingBottom());
    }

    /**
     * A grid gets the span count and the span lookup, and a flow layout gets its row cell limit.
     * Any other manager is left unchanged.
     */
    private void updateLayoutManager(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            int spanCount = getResources().getInteger(R.integer.intro_span_count);
            GridLayoutManager layoutSizeLookup = (GridLayoutManager) layoutManager;
            layoutSizeLookup.setSpanCount(spanCount);
            layoutSizeLookup.setSpanSizeLookup(getLayoutSpanSizeLookup(spanCount));
        } else if (layoutManager instanceof AlignedFlowLayoutManager) {
            int columnsCount = getResources().getInteger(R.integer.intro_max_row_cells);
            ((AlignedFlowLayoutManager) layoutManager).setMaxRowCells(columnsCount);
        }
    }

    /**
     * With a span count of 3, a theme cell takes 1 span, so three sit in a row, while headers and
     * the loading cell take all 3 spans.
     */
    private GridLayoutManager.SpanSizeLookup getLayoutSpanSizeLookup(final int spanCount) {
        return new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int i) {
                // Theme cells (view type 4) take a single span, everything else the full row
                return recyclerAdapter.getItemViewType(i) != 4 ?
                        spanCount : 1;
            }
        };
    }

    /*
        Menu
     */

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_actions, menu);
        // The menu is told whether recommendations already exist, which affects how SearchHelper
        // sets up the search item.
        boolean hasResults = getRecommendationsResult().size() > 0;
        searchHelper.initializeOptionsMenu(menu, hasResults);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /*
        Scroll
     */

    private void onScrolled() {
        loadNextPageIfNeeded();
    }

    /**
     * Both conditions must hold: the list is near its end, and loading is allowed.
     */
    private void loadNextPageIfNeeded() {
        if (shouldLoadNextPage() && canLoadNextPage()) {
            loadNextPage();
        }
    }

    /**
     * Loads when the last attached child is within 5 positions of the end. For example, with 40
     * items and the last child at position 35, 35 + 5 >= 40 triggers the load, while position 34
     * does not.
     */
    private boolean shouldLoadNextPage() {
        RecyclerView recyclerView = getRecyclerView();
        return recyclerView.getChildAdapterPosition(recyclerView.getChildAt(recyclerView.getChildCount() - 1)) + 5 >= recyclerAdapter.getItemCount();
    }

    /**
     * Loading needs a loaded profile and a loading cell in the adapter, which the adapter has only
     * while the holder reports another page. It also needs the last error to be at least
     * ERROR_DELAY old.
     */
    private boolean canLoadNextPage() {
        boolean isAllowedToLoad = getProfile() != null && recyclerAdapter.needLoadingCell();
        boolean hadRecentErrors = System.currentTimeMillis() - lastErrorDate < ERROR_DELAY;
        return isAllowedToLoad && !hadRecentErrors;
    }

    private void loadNextPage() {
        // The load follows the current mode. Search pages and recommendation pages arrive through
        // separate callbacks that each check isSearchMode.
        if (isSearchMode) {
            loadNextSearchPage();
        } else {
            loadRecommendations();
        }
    }

    /*
        Handlers
     */

    @Override
    public boolean handleBackPressed() {
        // Back presses are handled in this order: a focused search field is dismissed first, then
        // search mode is left. In explorer mode, or when the intro does not block closing, false
        // lets the host handle the press. Otherwise the press is swallowed.
        if (searchHelper.isFocused()) {
            searchHelper.dismiss();
            return true;
        } else if (isSearchMode) {
            finishSearch();
            return true;
        } else if (isExplorer || !introHelper.shouldBlockClosing()) {
            return false;
        } else {
            return true;
        }
    }

    /*
        Recommendations
     */

    private void loadRecommendations() {
        // Sends every profile theme and every loved theme. Callers reach this only after the
        // profile exists.
        loadRecommendations(getProfile().getThemes(), getProfile().getLovedThemes());
    }

    private void loadRecommendations(List<Theme> themes, List<Theme> lovedThemes) {
        recommendationHolder.loadRecommendations(themes, lovedThemes, new PersonalizedRecommendationHolder.OnRecommendationLoadCallback() {
            @Override
            public void onRecommendationLoaded(Exception error) {
                onRecommendationsResult(error);
            }
        });
    }

    private void onRecommendationsResult(Exception error) {
        // A recommendation result that arrives during search mode is dropped, and the spinner and
        // error views are left to the search flow.
        if (!isSearchMode) {
            setLoadingVisible(false);
            if (error == null) {
                onRecommendationsSuccess();
            } else {
                onRecommendationError(error);
            }
        }
    }

    private void onRecommendationError(Exception error) {
        onError(error);
    }

    private void onRecommendationsSuccess() {
        showRecommendationsData();
        animateAppearIfNeeded();
    }

    /**
     * The error time is stored in both modes even when no error view is shown, so paging pauses in
     * either case.
     */
    private void onError(Exception e) {
        saveErrorDate();
        showErrorIfNeeded(e);
    }

    private void saveErrorDate() {
        lastErrorDate = System.currentTimeMillis();
    }

    private void showErrorIfNeeded(Exception error) {
        if (canShowError()) {
            showError(error);
        }
    }

    /**
     * An error view appears only when the current mode has nothing to show. With content on
     * screen, the error just pauses paging and the content stays visible.
     */
    private boolean canShowError() {
        return canShowRecommendationError() || canShowSearchError();
    }

    private boolean canShowRecommendationError() {
        return !isSearchMode && getRecommendationsResult().size() == 0;
    }

    private boolean canShowSearchError() {
        return isSearchMode && getSearchThemes().size() == 0;
    }

    private void showError(Exception error) {
        // GApp decides whether the exception is a connectivity failure. Every other error shows
        // the server error view.
        if (GApp.instance.isConnectionError(error)) {
            showConnectionError();
        } else {
            showServerError();
        }
    }

    private void showRecommendationsData() {
        // The old count is taken before the themes are replaced, and the new items are announced
        // as inserted from there. For example, with 12 items before and 32 after, positions 12 to
        // 31 are inserted.
        int startIndex = recyclerAdapter.getItemCount();

        recyclerAdapter.setHideSocialHeader(false);
        // The search-added themes are included here, so themes added during search stay listed
        // after leaving search.
        recyclerAdapter.setThemes(getRecommendationsThemes());
        recyclerAdapter.setNeedLoadingCell(recommendationHolder.isNextPageAvailable());

        updateData(startIndex);
    }

    private List<Theme> getRecommendationsThemes() {
        // A new list is built on each call. Search-added themes come first, followed by the
        // holder's results, and a theme found in both lists appears twice.
        List<Theme> result = new ArrayList<>();
        result.addAll(searchThemes);
        result.addAll(getRecommendationsResult());
        return result;
    }

    private List<Theme> getRecommendationsResult() {
        return recommendationHolder.getResult();
    }

    private void updateData(int startIndex) {
        // The inserted count is the new total minus startIndex. If the new total is smaller, a
        // negative count is passed.
        recyclerAdapter.notifyItemRangeInserted(startIndex, recyclerAdapter.getItemCount() - startIndex);
    }

    /*
        Profile
     */

    private Profile getProfile() {
        return GApp.getProfile(getActivity());
    }

    private ProfileHolder getProfileHolder() {
        return GApp.getProfileHolder(getActivity());
    }

    /*
        Intro
     */

    private void onIntroFinishClick() {
        // Skipped while the fragment is finishing, so a late button press cannot restart the
        // finishing flow.
        if (!isFinishing()) {
            introHelper.startIntroFinishing();
        }
    }

    private void finishIntro() {
        if (listener != null) {
            listener.finishIntro();
        }
    }

    /*
        Personalize
     */

    protected PersonalizeDataHolder getPersonalizeDataHolder() {
        return GApp.getPersonalizeDataHolder();
    }

    @Override
    public boolean isSocialButtonConnecting(final SocialManager.ServiceType serviceType) {
        // A service type counts as connecting when SocialManager lists at least one service of
        // that type as currently authorizing.
        return SocialManager.getInstance(getActivity()).getAuthorizingServicesByType(serviceType).size() > 0;
    }

    @Override
    public boolean isSocialButtonConnected(final SocialManager.ServiceType serviceType) {
        return SocialManager.getInstance(getActivity()).getAuthorizedServicesByType(serviceType).size() > 0;
    }

    @Override
    public void onSocialButtonPressed(final SocialManager.ServiceType serviceType) {
        authorizeService(serviceType);
        reloadSocialButtons();
    }

    protected void authorizeService(final SocialManager.ServiceType serviceType) {
        // Without internet a snackbar is shown. While any service is already authorizing, only the
        // buttons are refreshed and no second authorization starts. Otherwise the host performs
        // the authorization.
        if (!GApp.instance.canUseInternet()) {
            showConnectionErrorToast();
        } else if (SocialManager.getInstance(getActivity()).getAuthorizingServices().size() > 0) {
            reloadSocialButtons();
        } else {
            PersonalizedIntroFragmentListener listener = getListener();
            if (listener != null) {
                listener.authorizeForPersonalization(serviceType, new Service.AuthorizationCompletion() {

                    // On completion the buttons are refreshed and personalization starts on
                    // success. A failure also produces the error snackbar, unless it was a
                    // cancellation.
                    @Override
                    public void invoke(Service service, Exception error) {
                        onServiceConnected(service, error);
                        if (error != null) {
                            showSocialError(serviceType, error);
                        }
                    }
                });
            }
        }
    }

    protected void onServiceConnected(Service service, Exception error) {
        // The button refresh is skipped in search mode because the social header is hidden there.
        // Personalization still starts on success.
        if (!isSearchMode) {
            reloadSocialButtons();
        }
        if (error == null) {
            SocialManager.getInstance(getActivity()).allowPersonalizationForService(service);
            startPersonalization(service.getType());
        }
    }

    private void reloadSocialButtons() {
        RecyclerView recyclerView = getRecyclerView();
        // The social header is looked up by child index, and its view type is checked for 1 before
        // the cast. A holder of any other type is left alone.
        RecyclerView.ViewHolder socialHolder = recyclerView.getChildViewHolder(recyclerView.getChildAt(recyclerAdapter.getSocialIndex()));
        if (socialHolder.getItemViewType() == 1) {
            IntroAdapter.SocialHeaderHolder headerHolder = (IntroAdapter.SocialHeaderHolder) socialHolder;
            recyclerAdapter.bindSocialButtons(headerHolder);
        }
    }

    protected void startPersonalization(SocialManager.ServiceType serviceType) {
        // Only the first authorized service of the type is used, and its token and secret are
        // passed on. When there is none, nothing happens.
        List<Service> services = SocialManager.getInstance(getActivity()).getAuthorizedServicesByType(serviceType);
        if (services != null && services.size() > 0) {
            Service service = services.get(0);
            getPersonalizeDataHolder().touchPersonalization(serviceType,
                    service.getCredentials().token, service.getCredentials().secret, 24);
        }
    }

    protected void showConnectionErrorToast() {
        SnackbarToast toast = new SnackbarToast(GApp.instance, R.string.internet_connection_error, 0);
        toast.show();
    }

    private void showSocialError(SocialManager.ServiceType serviceType, Exception e) {
        // Cancellations, from the Facebook SDK or the app's own ActionCancelledException, are
        // silent. Other errors show a snackbar with the localized service name formatted into the
        // message.
        boolean canceled = e instanceof FacebookOperationCanceledException || e instanceof ActionCancelledException;
        if (!canceled) {
            String serviceName = SocialManager.getServiceLocalizedName(getActivity(), serviceType);
            String title = String.format(Locale.US, getResources().getString(R.string.signin_service_error), serviceName);
            SnackbarToast toast = new SnackbarToast(GApp.instance, title, 1);
            toast.show();
        }
    }

    public PersonalizedIntroFragmentListener getListener() {
        return listener;
    }

    /*
        Views
     */

    private void setServerErrorVisible(boolean isVisible) {
        setViewVisible(getServerErrorView(), isVisible);
    }

    private void setConnectionErrorVisible(boolean isVisible) {
        setViewVisible(getConnectionErrorView(), isVisible);
    }

    private void setEmptyResultVisible(boolean isVisible) {
        setViewVisible(getEmptyResultView(), isVisible);
    }

    /**
     * Every show method calls this first, so at most one of the three error and empty views is
     * visible at a time.
     */
    private void hideErrors() {
        setServerErrorVisible(false);
        setConnectionErrorVisible(false);
        setEmptyResultVisible(false);
    }

    private void showServerError() {
        hideErrors();
        setServerErrorVisible(true);
    }

    private void showConnectionError() {
        hideErrors();
        setConnectionErrorVisible(true);
    }

    private void showEmptyResultView() {
        hideErrors();
        setEmptyResultVisible(true);
    }

    /*
        Animations
     */

    private void animateAppearIfNeeded() {
        // The flag is set before animating, so later successful loads only update data and do not
        // replay the animation.
        if (!isAppearAnimated) {
            isAppearAnimated = true;
            animateAppear();
        }
    }

    private void animateAppear() {
        setRecyclerViewVisible(true);
        searchHelper.setSearchButtonVisible(true);
        if (!isExplorer) {
            setStartReadingVisible(true);
        }

        // The adapter is rebound so the children are laid out before the animation reads their
        // positions in the next pre-draw.
        recyclerAdapter.notifyDataSetChanged();

        final RecyclerView recyclerView = getRecyclerView();
        // The animation starts in the first pre-draw, when the children have their final
        // positions. Returning false skips that frame so the cells never flash in their final
        // state. The listener removes itself after one use.
        recyclerView.getViewTreeObserver().addOnPreDrawListener(
                new android.view.ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        // If the fragment is finishing, no animation starts, but the views stay
                        // visible.
                        if (!isFinishing()) {
                            startAppearAnimation();
                        }
                        recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                        return false;
                    }
                });
    }

    private void startAppearAnimation() {
        appearAnimator = new AnimatorSet();
        Animator headersAnimator = createHeadersAppearAnimator();
        Animator cellsAppearAnimator = createCellsAppearAnimator();
        Animator startReadingAppearAnimator = createStartReadingAppearAnimator();

        // Headers, then cells, then the build panel run one after another. The search fade added
        // by play() starts together with the headers.
        appearAnimator.playSequentially(headersAnimator, cellsAppearAnimator, startReadingAppearAnimator);
        addSearchAppearAnimatorIfNeeded(appearAnimator);

        appearAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing the field on end is what lets animateDisappearIfNeeded go ahead later.
                appearAnimator = null;
            }
        });
        appearAnimator.start();
    }

    private void addSearchAppearAnimatorIfNeeded(AnimatorSet appearAnimator) {
        if (searchHelper.getSearchView() != null) {
            Animator searchAnimator = createSearchAppearAnimator();
            appearAnimator.play(searchAnimator);
        }
    }

    @Override
    public void animateDisappearIfNeeded(Animator.AnimatorListener listener) {
        // The request is ignored while either animation is running, and in that case the caller's
        // listener is never called.
        if (appearAnimator == null && disappearAnimator == null) {
            animateDisappear(listener);
        }
    }

    private void animateDisappear(Animator.AnimatorListener listener) {
        // The build button is disabled for the exit so it cannot start the finishing flow a second
        // time.
        getBuildButton().setEnabled(false);
        startDisappearAnimation(listener);
    }

    private void startDisappearAnimation(Animator.AnimatorListener listener) {
        disappearAnimator = new AnimatorSet();
        Animator cellsDisappearAnimator = createCellsDisappearAnimator();
        Animator startReadingDisappearAnimator = createStartReadingDisappearAnimator();

        // The cells leave first and then the build panel slides down. The caller's listener is
        // added after the internal one, so the field is already cleared when the caller's end
        // callback runs.
        disappearAnimator.playSequentially(cellsDisappearAnimator, startReadingDisappearAnimator);
        disappearAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                disappearAnimator = null;
            }
        });
        disappearAnimator.addListener(listener);
        disappearAnimator.start();
    }

    private Animator createCellsAppearAnimator() {
        // Starting after the header children leaves the headers to their own fade, so the wave
        // covers only theme rows.
        View[][] rows = getVisibleRows(recyclerAdapter.getHeadersCount());
        return createAppearBuilder().buildAnimatorSet(rows, 200);
    }

    private Animator createCellsDisappearAnimator() {
        // Starting at 0 makes the exit wave include the header rows.
        View[][] rows = getVisibleRows(0);
        return createDisappearBuilder().buildAnimatorSet(rows, 200);
    }

    private WaveAnimationBuilder createAppearBuilder() {
        return isNormalLayout() ?
                createSmartphoneAppearBuilder() : createTabletAppearBuilder();
    }

    private WaveAnimationBuilder createSmartphoneAppearBuilder() {
        WaveTranslationZoomInAnimationBuilder builder = new WaveTranslationZoomInAnimationBuilder(0.0f, 0, .5f, 0);
        // The translation center is half the fragment view's width, or 0 when there is no view.
        builder.setTranslationXCenter(getView() != null ? getView().getWidth() / 2 : 0);
        return builder;
    }

    private WaveAnimationBuilder createTabletAppearBuilder() {
        return new WaveZoomInAnimationBuilder(0.5f, 0.1f, 0.5f, 0.0f);
    }

    private WaveAnimationBuilder createDisappearBuilder() {
        return isNormalLayout() ?
                createSmartphoneDisappearBuilder() : createTabletDisappearBuilder();
    }

    private WaveAnimationBuilder createSmartphoneDisappearBuilder() {
        return new WaveFallAnimationBuilder(0, 0, .5f, 0);
    }

    private WaveAnimationBuilder createTabletDisappearBuilder() {
        return new WaveZoomOutAnimationBuilder(0.5f, 0.1f, 0.5f, 0.0f);
    }

    private Animator createHeadersAppearAnimator() {
        List<View> headers = getHeaders();
        AnimatorSet set = new AnimatorSet();
        // All headers animate at the same time for 400 ms each, so the set lasts one header's
        // duration.
        for (View view: headers) {
            Animator animator = createHeaderAppearAnimator(view);
            animator.setDuration(400);
            set.play(animator);
        }
        return set;
    }

    private Animator createHeaderAppearAnimator(View view) {
        float pixelsOffset = UIUtils.convertDipToPixels(-5);
        // The start values are set right away, so the header is hidden and raised 5 dp even before
        // the set begins, which avoids a visible jump.
        view.setTranslationY(pixelsOffset);
        view.setAlpha(0);

        ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(view, "translationY", pixelsOffset, 0);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 0, 1);

        AnimatorSet animator = new AnimatorSet();
        animator.play(translationAnimator);
        animator.play(alphaAnimator);
        animator.setInterpolator(new AccelerateInterpolator());
        return animator;
    }

    private Animator createStartReadingAppearAnimator() {
        return createStartReadingTranslationAnimator(true);
    }

    private Animator createStartReadingDisappearAnimator() {
        return createStartReadingTranslationAnimator(false);
    }

    private Animator createStartReadingTranslationAnimator(boolean isAppearAnimation) {
        View buildPanel = getBuildPanel();
        int height = buildPanel.getMeasuredHeight();

        // Appearing slides the panel from its own measured height below to 0, and disappearing
        // does the reverse. For example, with a 120 px panel it appears from 120 to 0 and leaves
        // from 0 to 120.
        float from = isAppearAnimation ? height : 0;
        float to = isAppearAnimation ? 0 : height;
        // The start offset is applied immediately, so the panel is already hidden below while the
        // earlier steps of the appear sequence run.
        buildPanel.setTranslationY(from);

        ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(getBuildPanel(), "translationY", from, to);
        translationAnimator.setInterpolator(new DecelerateInterpolator());
        translationAnimator.setDuration(400);
        return translationAnimator;
    }

    private Animator createSearchAppearAnimator() {
        View searchView = searchHelper.getSearchView();
        // Alpha is set to 0 right away, so the search view stays hidden until its fade runs.
        searchView.setAlpha(0);

        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(searchView, "alpha", 0, 1);
        alphaAnimator.setDuration(400);
        return alphaAnimator;
    }

    private List<View> getHeaders() {
        List<View> headers = new ArrayList<>();
        // Takes the first getHeadersCount() attached children by child index. Indexes with no
        // attached child are skipped, so the list can be shorter than the header count.
        for (int i = 0; i < recyclerAdapter.getHeadersCount(); i++) {
            View child = getRecyclerView().getChildAt(i);
            if (child != null) {
                headers.add(child);
            }
        }
        return headers;
    }

    // Groups the visible children into rows by their top coordinate
    private View[][] getVisibleRows(int startIndex) {
        List<Object> rows = new ArrayList<>();
        List<View> objects = new ArrayList<>();
        // MIN_VALUE marks that no row has started yet, so the first child never closes a row.
        int previousTop = Integer.MIN_VALUE;
        for (int i = startIndex; i < getRecyclerView().getChildCount(); i++) {
            View view = getRecyclerView().getChildAt(i);
            int top = view.getTop();
            // A change in top closes the current row. For example, tops 0, 0, 120, 120 and 240
            // give the rows [a, b], [c, d] and [e].
            if (previousTop != Integer.MIN_VALUE && top != previousTop) {
                rows.add(objects.toArray(new View[objects.size()]));
                objects.clear();
            }
            objects.add(view);
            previousTop = top;
        }

        // The last row is flushed after the loop. With no children left, the result is an empty
        // array.
        if (objects.size() > 0) {
            rows.add(objects.toArray(new View[objects.size()]));
            objects.clear();
        }
        return rows.toArray(new View[rows.size()][]);
    }

    /*
        Colors
     */

    @Override
    public void onColorSchemeChanged() {
        updateColors();
    }

    private void updateColors() {
        updateBackgroundColor();
        updateLoaderColor();
    }

    private void updateBackgroundColor() {
        // The background and the dark-cell choice both come from the main color scheme. Every cell
        // is rebound because the dark-cell setting changes how cells are drawn.
        int backColor = getMainColorScheme().getBackgroundColor();
        getView().setBackgroundColor(backColor);

        recyclerAdapter.setUseDarkCells(needUseDarkCells());
        recyclerAdapter.notifyDataSetChanged();
    }

    private void updateLoaderColor() {
        ViewColorUtils.updateProgressBarColor(getLoadingView());
    }

    /*
        Statistics
     */

    private N360Statistics.ThemePlace getThemePlace() {
        return isExplorer ? N360Statistics.ThemePlace.ThemePlaceExplore : N360Statistics.ThemePlace.ThemePlaceIntro;
    }

    private String statisticsPlaceName(Theme theme) {
        // Reports "search" while searching or for themes that were added during a search, and
        // "recommendation" otherwise.
        return isSearchMode || searchThemes.contains(theme) ? "search" : "recommendation";
    }

    private SocialManager.ServiceType getThemeNetwork(Theme theme) {
        // Null when the holder has no network for the theme. Otherwise the network is mapped to a
        // service type.
        PersonalizedRecommendationHolder.Network network = recommendationHolder.getThemeNetwork(theme);
        return network != null ? getServiceType(network) : null;
    }

    private SocialManager.ServiceType getServiceType(PersonalizedRecommendationHolder.Network network) {
        SocialManager.ServiceType serviceType;
        // The four known networks map to the service types of the same name. Any other value maps
        // to null.
        switch (network) {
            case Facebook:
                serviceType = SocialManager.ServiceType.Facebook;
                break;
            case Google:
                serviceType = SocialManager.ServiceType.Google;
                break;
            case Twitter:
                serviceType = SocialManager.ServiceType.Twitter;
                break;
            case Evernote:
                serviceType = SocialManager.ServiceType.Evernote;
                break;
            default:
                serviceType = null;
                break;
        }
        return serviceType;
    }

    /*
        Handlers
     */

    private void onThemeAdded(Theme theme) {
        // The theme is recorded as a search theme first, when in search mode. Then the build panel
        // takes the activated color and the progress bar animates to the new count.
        addSearchThemeIfNeeded(theme);
        activateStartReading();
        updateBuildProgressIfNeeded(true);
    }

    private void addSearchThemeIfNeeded(Theme theme) {
        if (isSearchMode) {
            addSearchTheme(theme);
        }
    }

    private void addSearchTheme(Theme theme) {
        if (!searchThemes.contains(theme)) {
            searchThemes.add(theme);
        }
    }

    private void onThemeRemoved(Theme theme) {
        // Removal only animates the progress back. The activated panel color from an earlier
        // addition is left as it is.
        updateBuildProgressIfNeeded(true);
    }

    public void rebindCells() {
        AdapterHelper.rebindCells(getRecyclerView());
    }

    private void activateStartReading() {
        getBuildPanel().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.intro_button_color_activated));
    }

    private void updateBuildProgressIfNeeded(boolean isAnimated) {
        View header = getBuildProgress();
        // Works only when the adapter shows the progress header and the profile is loaded, since
        // the bar width comes from the profile's theme count.
        if (!recyclerAdapter.needHideProgressHeader() && getProfile() != null) {
            showBuildProgressIfNeeded(header);
            updateBuildProgress(header, isAnimated);
        }
    }

    // The progress bar fills the window width as the profile reaches 10 themes
    private void updateBuildProgress(final View view, boolean isAnimated) {
        int w = UIUtils.getWindowWidth(getContext());
        int counter = Math.min(getProfile().getThemes().size(), 10);
        // The counter is capped at 10 and the integer result is the offset from the left. For
        // example, a 1080 px window with 4 themes gives -1080 + 1080 * 4 / 10 = -648, with 10 or
        // more themes the bar sits at 0, and with none it sits at -1080.
        int to = - w + w * counter / 10;
        if (isAnimated) {
            boolean isFull = counter == 10;
            runBuildProgressAnimation(view, isFull, to);
        } else {
            view.setTranslationX(to);
        }
    }

    private void runBuildProgressAnimation(View view, boolean isFull, int to) {
        ViewPropertyAnimator animator = view.animate();
        // Reaching the full count uses a short accelerating move. Any other count uses a slower
        // overshoot so each step bounces slightly.
        if (isFull) {
            animator.setDuration(100).setInterpolator(new AccelerateInterpolator(1));
        } else {
            animator.setDuration(200).setInterpolator(new OvershootInterpolator(2));
        }
        animator.translationX(to);
    }

    private void showBuildProgressIfNeeded(View view) {
        // Only the first reveal moves the bar fully off to the left, measured by the fragment
        // view's width, so it slides in from the edge. Later calls keep its current offset.
        if (view.getVisibility() == View.GONE) {
            view.setVisibility(View.VISIBLE);
            view.setTranslationX(-getView().getMeasuredWidth());
        }
    }

    /*
        Search
     */

    @Override
    public String getQuery() {
        return searchHolder.getQuery();
    }

    @Override
    public void onBecomeVisible() {
        // The title follows the current mode, and the cells are rebound so that subscription state
        // changed on other screens shows up.
        setTitle(getViewTitle());
        rebindCells();
    }

    @Override
    public void onBackStackChanged() {
        rebindCells();
    }

    @Override
    public void onSearchSubmitted(String query) {
        // Search mode is entered before the query runs, so the adapter briefly shows any tags
        // still held from an earlier search before search() clears them.
        startSearch();
        search(query);
    }

    @Override
    public void onSearchSuggest(final String query) {
        // A holder that already holds a command is replaced, so each suggestion request runs on a
        // fresh holder.
        recreateSuggestHolderIfNeeded();
        suggestHolder.search(query, new SearchHolder.SearchHolderCompletion() {

            @Override
            public void invoke(List<Theme> themes, Exception error) {
                // A result is applied only if the search field still has the same text, so late
                // answers for older text are dropped.
                if (query.equals(searchHelper.getText())) {
                    onSuggestionResult(themes, error);
                }
            }
        });
    }

    private void onSuggestionResult(List<Theme> themes, Exception error) {
        if (error == null) {
            onSuggestionSuccess(themes);
        } else {
            onSuggestionError(error);
        }
    }

    private void onSuggestionSuccess(List<Theme> themes) {
        // Only theme names go into the suggestion list.
        List<String> lookup = new ArrayList<>();
        for(Theme theme: themes) {
            lookup.add(theme.getName());
        }
        searchHelper.updateSuggest(lookup);
    }

    /**
     * Suggestion failures are ignored and the current suggestions stay as they are.
     */
    private void onSuggestionError(Exception error) {

    }

    private void recreateSuggestHolderIfNeeded() {
        if (suggestHolder.getCommand() != null) {
            suggestHolder = new SearchHolder();
        }
    }

    @Override
    public void onSearchTextChanged(CharSequence s, int start, int before, int count) {
    }

    private void search(final String query) {
        // The content is cleared and the spinner shown before the request, so results always fill
        // an empty list. The result, from here or from later pages, ends in onSearchResult.
        searchHelper.hideKeyboard();
        sendSearchStatistics();

        searchHelper.collapseSearchActionView();
        showSearchTitle(query);

        hideErrors();
        clearContent();
        showSearchLoading();

        searchHolder.search(query, new SearchHolder.SearchHolderCompletion() {
            @Override
            public void invoke(List<Theme> result, Exception error) {
                onSearchResult(error);
            }
        });
    }

    private void startSearch() {
        // The flag is set first so that callbacks of the recommendation load that arrive from now
        // on are ignored.
        isSearchMode = true;
        onStartSearch();
        showSearch();
        showSearchData();
        trackSearchScreen();
    }

    private void onStartSearch() {
        onChangeMode();
    }

    private void onChangeMode() {
        // A mode switch returns to the top and empties the adapter, so the other mode's items
        // never mix with the new ones.
        scrollToTop();
        clearContent();
    }

    private void clearContent() {
        recyclerAdapter.setThemes(new ArrayList<Theme>());
        recyclerAdapter.notifyDataSetChanged();
    }

    private void scrollToTop() {
        getRecyclerView().scrollToPosition(0);
    }

    private void showSearch() {
        hideRecommendationUI();
        showSearchUI();
    }

    private void hideRecommendationUI() {
        hideErrors();
        setLoadingVisible(false);
    }

    private void showSearchUI() {
        setRecyclerViewVisible(true);
    }

    public void finishSearch() {
        // searchThemes is not cleared, so themes added during the search stay at the front of the
        // recommendation list that showRecommendationsData rebuilds.
        isSearchMode = false;
        onFinishSearch();
        hideSearch();
        showRecommendationsData();
        trackIntroScreen();
    }

    private void onFinishSearch() {
        onChangeMode();
        searchHelper.clearSearchText();
        clearSearchResult();
    }

    private void clearSearchResult() {
        // The search holder's query and tags are reset, so getViewTitle and a later search start
        // from scratch.
        searchHolder.clearHolder();
    }

    private void hideSearch() {
        hideSearchUI();
        showRecommendationUI();
        searchHelper.hideSearchField();
        showRecommendationsTitle();
    }

    private void hideSearchUI() {
        hideErrors();
        setLoadingVisible(false);
    }

    private void showRecommendationUI() {
        setRecyclerViewVisible(true);
    }

    private void showRecommendationsTitle() {
        setTitle(getRecommendationTitle());
    }

    private void showSearchTitle(String query) {
        setTitle(getSearchTitle(query));
    }

    private void setTitle(String title) {
        // The cast requires the host activity to be a BaseActivity.
        int titleColor = getResources().getColor(R.color.actionbar_text_color);
        ((BaseActivity) getActivity()).setTitle(title, titleColor);
    }

    /*
        Titles
     */

    @Override
    public String getViewTitle() {
        // In search mode the title is built from the query stored in searchHolder.
        return isSearchMode ? getSearchTitle(searchHolder.getQuery()) : getRecommendationTitle();
    }

    /*
        Statistics
     */

    @Override
    public String getScreenName() {
        return isExplorer ? "Explorer" : "Intro";
    }

    private void trackIntroScreen() {
        // Screen tracking happens only in intro mode. Search screens are tracked in both modes
        // under an "Intro" or "Explorer" prefix.
        if (!isExplorer) {
            getStatisticsDispatcher().trackScreen(getActivity(), getScreenName());
        }
    }

    private void trackSearchScreen() {
        getStatisticsDispatcher().trackScreen(getActivity(), getSearchScreenName());
    }

    private String getSearchScreenName() {
        return (isExplorer ? "Explorer" : "Intro") + " Search";
    }

    /*
        Views
     */

    private String getRecommendationTitle() {
        return getResources().getString(R.string.personalized_intro_select_title);
    }

    private String getSearchTitle(String query) {
        // Tablets show a fixed search title, while smartphones show the query itself.
        return !DeviceManager.getInstance(getActivity()).isSmartphone() ?
                getResources().getString(R.string.intro_search_title) : query;
    }

    private void showSearchLoading() {
        setRecyclerViewVisible(false);
        setLoadingVisible(true);
    }

    private void setRecyclerViewVisible(boolean isVisible) {
        setViewVisible(getRecyclerView(), isVisible);
    }

    private void setLoadingVisible(boolean isVisible) {
        setViewVisible(getLoadingView(), isVisible);
    }

    private void setStartReadingVisible(boolean isVisible) {
        setViewVisible(getBuildPanel(), isVisible);
    }

    private void showSearchData() {
        int startIndex = recyclerAdapter.getItemCount();

        // The social header is hidden during search. The tags are copied, and the loading cell
        // reflects whether searchHolder has another page.
        recyclerAdapter.setHideSocialHeader(true);
        ArrayList<Theme> result = new ArrayList<>(getSearchThemes());
        recyclerAdapter.setThemes(result);
        recyclerAdapter.setNeedLoadingCell(searchHolder.hasNextPageAvailable());

        updateData(startIndex);
    }

    private List<Theme> getSearchThemes() {
        return searchHolder.getTags();
    }

    /*
        Statistics
     */

    private void sendSearchStatistics() {
        N360Statistics.SearchType searchType = getSearchType();
        getStatisticsDispatcher().searchWithType(searchType);
    }

    private N360Statistics.SearchType getSearchType() {
        return isExplorer ? N360Statistics.SearchType.SearchTypeExplorer : N360Statistics.SearchType.SearchTypeIntro;
    }

    private void loadNextSearchPage() {
        searchHolder.loadNext(new SearchHolder.SearchHolderCompletion() {
            @Override
            public void invoke(List<Theme> result, Exception error) {
                onSearchResult(error);
            }
        });
    }

    private void onSearchResult(Exception error) {
        // A result that arrives after leaving search mode is dropped. Errors are cleared before
        // either branch, so a retry never leaves an old error visible.
        if (isSearchMode) {
            setLoadingVisible(false);
            hideErrors();
            if (error == null) {
                onSearchSuccess();
            } else {
                onSearchError(error);
            }
        }
    }

    private void onSearchError(Exception error) {
        onError(error);
    }

    private void onSearchSuccess() {
        // An empty result shows the empty view. The list stays hidden from showSearchLoading in
        // that case.
        if (getSearchThemes().size() > 0) {
            setRecyclerViewVisible(true);
            showSearchData();
        } else {
            showEmptyResultView();
        }
    }

    /*
        Callbacks
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is passed to SearchHelper, which handles voice recognition
        // results.
        searchHelper.handleVoiceRecognitionResult(requestCode, resultCode, data);
    }
}
