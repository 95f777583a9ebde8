package com.torberel.news360app.controller.main;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseSocialAuthActivity;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.application.WootricPresenter;
import com.torberel.news360app.controller.article.ArticleFragment;
import com.torberel.news360app.controller.article.ArticlePagerFragment;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.headline.HeadlineFragment;
import com.torberel.news360app.controller.helper.ProfileHelper;
import com.torberel.news360app.controller.intro.IntroFragment;
import com.torberel.news360app.controller.menu.MenuBlockerFragment;
import com.torberel.news360app.controller.menu.MenuFragment;
import com.torberel.news360app.controller.search.SearchFragment;
import com.torberel.news360app.controller.search.SearchSuggestAdapter;
import com.torberel.news360app.controller.settings.SettingsFragment;
import com.torberel.news360app.controller.settings.profile.ProfileSettingsFragment;
import com.torberel.news360app.controller.share.Share;
import com.torberel.news360app.controller.soccer.details.SoccerDetailsFragment;
import com.torberel.news360app.controller.soccer.profile.SoccerProfileFragment;
import com.torberel.news360app.controller.soccer.recommendations.SoccerRecommendationsFragment;
import com.torberel.news360app.controller.soccer.recommendations.league.SoccerLeagueFragment;
import com.torberel.news360app.model.deprecated.model.base.BaseDataHolder;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.deprecated.model.saved.SavedHandler;
import com.torberel.news360app.model.deprecated.model.tracking.TrackingHolder;
import com.torberel.news360app.model.deprecated.model.user.UserDataHolder;
import com.torberel.news360app.model.deprecated.storage.AppStorage;
import com.torberel.news360app.model.deprecated.storage.SaveListener;
import com.torberel.news360app.model.deprecated.ui.News360SearchView;
import com.torberel.news360app.model.entity.Entity;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.model.entity.profile.theme.Home;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.entity.soccer.SoccerEntity;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.statistics.N360Statistics;
import com.torberel.news360app.tools.Constants;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.tools.font.FontsManager;
import com.torberel.news360app.view.hint.HintView;
import com.torberel.news360app.view.snackbar.Snackbar;
import com.torberel.news360app.view.toolbar.MainToolbar;
import com.torberel.news360app.view.toolbar.TabLayout;
import java.util.HashSet;
import java.util.Set;

import net.simonvt.menudrawer.DraggableDrawer;
import net.simonvt.menudrawer.MenuDrawer;

public class MainActivity extends BaseSocialAuthActivity
    implements FragmentManager.OnBackStackChangedListener, ArticleFragment.ArticleFragmentListener,
        ArticlePagerFragment.OnPageChangeListener, ColorSchemeManager.ColorSchemeManagerListener,
        HeadlineFragment.ActionPromoListener, HeadlineFragment.Listener,
        IntroFragment.PersonalizedIntroFragmentListener, InitialFragment.Listener,
        MenuBlockerFragment.MenuBlockerFragmentListener, MenuFragment.MenuFragmentListener,
        SearchFragment.SearchFragmentListener, SettingsFragment.SettingsFragmentListener,
        ProfileSettingsFragment.ProfileSettingsFragmentListener, SoccerDetailsFragment.Listener,
        SoccerProfileFragment.Listener, SoccerRecommendationsFragment.Listener,
        SoccerLeagueFragment.Listener, BaseDataHolder.ImageLoadedListener, SavedHandler.SaveHandlerListener,
        UserDataHolder.UserSignInListener, SaveListener, News360SearchView.News360SearchViewListener,
        ProfileHolder.StateListener, MenuDrawer.OnDrawerStateChangeListener {

    /**
     * These request codes are separate from VOICE_RECOGNITION_REQUEST_CODE so results coming back
     * in onActivityResult can be told apart.
     */
    public static final int ACTION_PROMO_CREATE_ACCOUNT_REQUEST_CODE = 0xAAAA;
    public static final int ACTION_PROMO_INTRO_REQUEST_CODE = 0xAAAB;
    public static final int ACTION_PROMO_SOCCER_RECOMMENDATIONS_REQUEST_CODE = 0xAAAC;

    public static final int VOICE_RECOGNITION_REQUEST_CODE = 1001;

    public static final String BACKSTACK_RECORD_MAIN = "main";
    /**
     * The nested main record name is built from the main one, so it reads "main_nested".
     */
    public static final String BACKSTACK_RECORD_MAIN_NESTED = BACKSTACK_RECORD_MAIN + "_nested";
    public static final String BACKSTACK_RECORD_MENU = "menu";
    public static final String BACKSTACK_RECORD_MENUSEARCH = "menu_search";
    public static final String BACKSTACK_RECORD_ARTICLE = "article";
    private static final String SEARCH_FROM_GRID_KEY = "searchFromGrid";
    private static final String SEARCH_HIDDEN_KEY = "searchHidden";
    public static final String BACKSTACK_RECORD_TAG = "tag";
    public static final String BACKSTACK_RECORD_SETTINGS = "settings";
    public static final String BACKSTACK_RECORD_SOCCER = "soccer";
    public static final String BACKSTACK_RECORD_SOCCER_PROFILE_MANAGER = "soccer_profile_manager";
    public static final String BACKSTACK_RECORD_RECOMMENDATIONS = "recommendations";
    public static final String FEED_CONTAINER_FRAGMENT = "feed";
    public static final String BACKSTACK_RECORD_LEAGUE_TEAMS = "soccer_league_teams";
    public static final String BACKSTACK_RECORD_SOCCER_MATCH_FEED = "soccer_match_feed";

    public static final int HINT_DURATION = 4000;
    private static final int SWIPE_DOWN_DELAY = 10000;

    // web intents
    public static final String WEBSITE_HOST_EN = GApp.instance.getString(R.string.website_host_en);
    public static final String WEBSITE_HOST_DE = GApp.instance.getString(R.string.website_host_de);
    public static final String WEBSITE_PATH_PREFIX = GApp.instance.getString(R.string.website_path_prefix);
    public static final String WEBSITE_ARTICLE = GApp.instance.getString(R.string.website_article);
    public static final String WEBSITE_TOPIC = GApp.instance.getString(R.string.website_topic);
    public static final String WEBSITE_TAG = GApp.instance.getString(R.string.website_tag);
    public static final String WEBSITE_OBJECT = GApp.instance.getString(R.string.website_object);
    public static final String WEBSITE_SOURCE = GApp.instance.getString(R.string.website_source);
    public static final String WEBSITE_CATEGORY = GApp.instance.getString(R.string.website_category);
    public static final String WEBSITE_TOPIC_OLD = GApp.instance.getString(R.string.website_topic_old);
    public static final String WEBSITE_TAG_OLD = GApp.instance.getString(R.string.website_tag_old);
    public static final String WEBSITE_OBJECT_OLD = GApp.instance.getString(R.string.website_object_old);
    public static final String WEBSITE_SOURCE_OLD = GApp.instance.getString(R.string.website_source_old);
    public static final String WEBSITE_CATEGORY_OLD = GApp.instance.getString(R.string.website_category_old);

    public static final String PARAM_FROM_APPWIDGET = "PARAM_FROM_APPWIDGET";
    public static final String PARAM_FROM_PUSH_NOTIFICATION = "PARAM_FROM_PUSH_NOTIFICATION";
    public static final String PARAM_HEADLINE = "PARAM_HEADLINE";

    public static final String WEB_RUN_SCHEME = GApp.instance.getString(R.string.web_run_scheme);
    public static final String WEB_RUN_CATEGORY = GApp.instance.getString(R.string.web_run_host_category);
    public static final String WEB_RUN_ARTICLE = GApp.instance.getString(R.string.web_run_host_article);
    public static final String WEB_RUN_OBJECT = GApp.instance.getString(R.string.web_run_host_object);
    public static final String WEB_RUN_SOURCE = GApp.instance.getString(R.string.web_run_host_source);
    public static final String WEB_RUN_TOPIC = GApp.instance.getString(R.string.web_run_host_topic);
    public static final String WEB_RUN_COMPETITION = GApp.instance.getString(R.string.web_run_host_competition);
    public static final String WEB_RUN_SOCCER = GApp.instance.getString(R.string.web_run_host_soccer);
    public static final String WEB_PATH_LEAGUE = GApp.instance.getString(R.string.web_path_soccer_league);
    public static final String WEB_PATH_TEAM = GApp.instance.getString(R.string.web_path_soccer_team);
    public static final String WEB_PATH_MATCH = GApp.instance.getString(R.string.web_path_soccer_match);
    public static final String WEB_PATH_FOLLOWING = GApp.instance.getString(R.string.web_path_soccer_following);

    protected View statusBarOverlay;

    protected Snackbar mainSnackbar;
    protected Snackbar snackbar;

    protected DraggableDrawer mainDrawer;

    protected View settingsContainer;
    protected ViewGroup drawerContent;

    protected ProgressBar savedProgress;

    protected UserDataHolder userDataHolder;
    private com.torberel.news360app.view.toolbar.TabLayout tabs;

    protected ViewGroup root;
    protected View blockerView;

    protected ViewGroup fragmentContainer;

    protected MenuFragment menuFragment;
    protected SearchFragment searchFragment;
    protected News360SearchView searchView;

    protected MenuItem addButton;
    protected MenuItem gridSearchButton;
    protected MenuItem muteButton;
    protected MenuItem overflowButton;
    protected MenuItem refreshButton;
    protected MenuItem searchButton;
    protected MenuItem settingsButton;

    protected TitleMenuView titleMenuView;
    protected PopupWindow titleMenu;

    protected HintView swipeDownHint;

    protected HintView actionbarAddHint;
    protected HintView longTapHint;

    protected TrackingHolder trackingHolder;

    protected boolean isSearchOpenedFromGrid;
    protected boolean isActive = false;
    protected boolean isThemeFromIntent = false;
    private boolean isRestoringState;

    private Runnable swipeDownRunnable;

    protected MainOverflowMenu overflowMenu;

    protected int screenLayoutSize;

    protected SearchSuggestAdapter suggestAdapter;

    private Share shareUtil;

    private FeedbackHelper feedbackHelper;

    private Dialog socialAuthDialog;

    private ProfileHelper profileHelper;

    private boolean isRestored = false;

    protected final Set<Headline> seenHeadlines = new HashSet<>();
    protected final Set<Headline> shownHeadlines = new HashSet<>();

    public ProfileHolder getProfileHolder() {
        return GApp.getProfileHolder(this);
    }

    public Profile getProfile() {
        return GApp.getProfile(this);
    }

    @Override
    protected Typeface getActionBarTitleTypeface() {
        Typeface typeface = super.getActionBarTitleTypeface();
        // The bold default font replaces the base typeface only when the resource flag asks for
        // it; otherwise the parent's typeface is kept.
        return getResources().getBoolean(R.bool.actionbar_title_bold) ?
                FontsManager.getInstance(this).getDefaultTypeface(FontsManager.FontStyle.Bold) : typeface;
    }

    protected Theme getCurrentTheme() {
        Fragment fragment = getCurrentScreenFragment();
        if (fragment instanceof HeadlineFragment) {
            return ((HeadlineFragment) fragment).getCurrentTheme();
        } else if (fragment instanceof SoccerDetailsFragment) {
            Entity entity = ((SoccerDetailsFragment) fragment).getEntity();
            if (entity instanceof Theme) {
                // Only Home is cast here although the check is for any Theme; a
                // SoccerDetailsFragment entity that is a Theme but not a Home fails with a
                // ClassCastException at this cast.
                return (Home) entity;
            } else if (entity instanceof SoccerEntity) {
                return ((SoccerEntity) entity).getConnectedTheme();
            } else {
                return null;
            }
        }
        return null;
    }

    @Override
    public MainToolbar getToolbar() {
        return (MainToolbar) super.getToolbar();
    }

    //--------------------------------------------------------------------------------------------
    // Initialization
    //--------------------------------------------------------------------------------------------

    protected void initializeSubviews() {
        root = (ViewGroup) findViewById(R.id.root);
        blockerView = findViewById(R.id.blocker_view);

        savedProgress = (ProgressBar) findViewById(R.id.saved_progress);
        tabs = (TabLayout) findViewById(R.id.tabs);
        drawerContent = (ViewGroup) findViewById(R.id.drawer_content);
        settingsContainer = findViewById(R.id.settings_container);
        fragmentContainer = (ViewGroup) findViewById(R.id.fragment_container);

        mainSnackbar = (Snackbar) findViewById(R.id.main_snackbar);
        snackbar = (Snackbar) findViewById(R.id.snackbar);
        swipeDownHint = (HintView) findViewById(R.id.swipe_down_hint);
        actionbarAddHint = (HintView) findViewById(R.id.actionbar_add_hint);
        longTapHint = (HintView) findViewById(R.id.long_tap_hint);

        addInitialFragmentIfNeeded();
        addMenuFragmentIfNeeded();
        addSearchFragmentIfNeeded();

        prepareStatusBar();
        initializeDrawer();
    }

    private void prepareStatusBar() {
        // statusBarOverlay is only touched in list mode; onCreate looks it up before
        // initializeSubviews runs, so it is not null here.
        if(isListMode()) {
            if (Constants.SUPPORT_KIT_KAT) {
                // In list mode the overlay takes the height of the status bar; on KitKat and later
                // that height comes from the system.
                statusBarOverlay.getLayoutParams().height = UIUtils.getStatusBarHeight(this);
            } else {
                View contentView = getWindow().getDecorView().findViewById(android.R.id.content);
                int[] location = new int[2];
                contentView.getLocationOnScreen(location);
                // Before KitKat the overlay height is taken from the top on-screen Y position of
                // the content view, which is 0 before the first layout pass.
                statusBarOverlay.getLayoutParams().height = location[1];
            }
        }
    }

    private void initializeDrawer() {
        View content = findViewById(R.id.mdContent);
        ViewGroup mdContentParent = (ViewGroup) content.getParent();
        // The content and menu views come from the activity layout and have to be detached from
        // their parents first, because a View that still has a parent cannot be attached to the
        // drawer.
        mdContentParent.removeView(content);

        View menu = findViewById(R.id.mdMenu);
        ViewGroup mdMenuParent = (ViewGroup) menu.getParent();
        mdMenuParent.removeView(menu);

        // This overload takes the detached views; it needs drawerContent, so findViewById for
        // drawer_content has to run before it.
        initializeDrawer(content, menu);
    }

    private void initializeDrawer(View content, View menu) {
        int layoutId = getDrawerLayoutId();
        // The drawer layout depends on the mode: list mode and grid mode each inflate their own
        // layout, so the menu axis changes between them.
        mainDrawer = (DraggableDrawer) getLayoutInflater().inflate(layoutId, null);
        mainDrawer.setContentView(content);
        mainDrawer.setMenuView(menu);
        // The drawer fills drawerContent completely; the menu size is set later from its measured
        // width or height.
        drawerContent.addView(mainDrawer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private int getDrawerLayoutId() {
        return isListMode() ? R.layout.main_list_drawer : R.layout.main_grid_drawer;
    }

    protected void initializeStatusBar() {
        updateStatusBar();
    }

    protected void initializeListeners() {
        getProfileHolder().addStateListener(this);

        initializeDrawerListener();

        // This empty listener makes the blocker consume clicks, so taps do not reach the views
        // underneath while it is shown.
        blockerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //do nothing;
            }
        });

        initializeAppBarOffsetListener();
    }

    private void initializeAppBarOffsetListener() {
        getAppBar().addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // getTotalScrollRange plus the negative verticalOffset gives the visible part of
                // the collapsible app bar: with a range of 200 and an offset of -50, 150 px remain
                // on screen and are used as the bottom margin.
                int offsets = appBarLayout.getTotalScrollRange() + verticalOffset;

                compensateAppBarOffsets(offsets);
            }
        });
    }

    protected void initializeDrawerListener() {
        mainDrawer.setOnDrawerStateChangeListener(this);
        mainDrawer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs on every global layout pass, so the drawer picks up a new measured size
                // after rotation or resize; setMenuSize is only called when the size actually
                // changed, which keeps this from looping on its own layout requests.
                int menuSize = getMenuSize();
                if (menuSize != mainDrawer.getMenuSize()) {
                    mainDrawer.setMenuSize(menuSize);
                    // In list mode the touch bezel is a 20 dp strip at the edge, while in grid
                    // mode the whole menu height is touchable, so the drawer can be dragged from
                    // anywhere over its menu.
                    mainDrawer.setTouchBezelSize(isListMode() ? (int) UIUtils.convertDipToPixels(20f) : menuSize);
                }
                // Called on every layout pass, even when the size did not change, so a closed
                // drawer with a misplaced menu is checked again.
                onDrawerUpdateMenuSize();
            }
        });
    }

    protected void initializeTitleMenu() {
        titleMenuView = (TitleMenuView) View.inflate(this, R.layout.main_title_menu, null);
        RecyclerView list = titleMenuView.getRecyclerView();
        list.setLayoutManager(new LinearLayoutManager(this));

        titleMenu = createPopup(titleMenuView);
    }

    private void compensateAppBarOffsets(int offset) {
        compensateAppBarOffset(drawerContent, offset);
        compensateAppBarOffset(fragmentContainer, offset);
    }

    private void compensateAppBarOffset(View view, int offset) {
        // The cast requires drawerContent and fragmentContainer to be direct children of a
        // CoordinatorLayout, otherwise it throws ClassCastException.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) view.getLayoutParams();
        // The layout params are only reassigned when the margin changes, because setLayoutParams
        // requests a new layout and this listener fires on every scroll step.
        if(params.bottomMargin != offset) {
            params.bottomMargin = offset;
            view.setLayoutParams(params);
        }
    }

    private int getMenuSize() {
        return isListMode() ? getListMenuSize() : getGridMenuSize();
    }

    protected int getListMenuSize() {
        return mainDrawer.getMeasuredWidth();
    }

    protected int getGridMenuSize() {
        return mainDrawer.getMeasuredHeight();
    }

    protected void onDrawerUpdateMenuSize() {
        repairDrawer();
    }

    /**
     * Sometimes the drawer reports the closed state while its menu container is not fully
     * hidden. In that case the menu container is moved back out of view.
     */
    private void repairDrawer() {
        ViewGroup menuContainer = mainDrawer.getMenuContainer();

        int menuSize = mainDrawer.getMenuSize();
        float translation = isListMode() ? menuContainer.getTranslationX() : menuContainer.getTranslationY();
        // Exact float comparison: a closed menu is treated as hidden only when its translation
        // equals minus the full menu size, e.g. -320 for a 320 px menu; any partial offset such as
        // -319.5 counts as visible.
        boolean menuHidden = translation == (-menuSize);
        // A closed state with the menu still partly in view is the only case repaired; an open or
        // moving drawer is left alone so its animation is not overridden.
        boolean invalidDrawerState = mainDrawer.getDrawerState() == MenuDrawer.STATE_CLOSED && !menuHidden;

        if (invalidDrawerState) {
            // Moves the menu container back to fully hidden along the axis of the current mode, X
            // in list mode and Y in grid mode.
            setMenuTranslation(-menuSize);
        }
    }

    private void setMenuTranslation(int translation) {
        ViewGroup menuContainer = mainDrawer.getMenuContainer();
        if (isListMode()) {
            menuContainer.setTranslationX(translation);
        } else {
            menuContainer.setTranslationY(translation);
        }
    }

    protected void initializeMenuDrawer() {
        /**
         * This code is important.
         * The drawer's content and menu containers are covered by the views of the fragments inside them.
         * That's why default background drawables should be removed for avoiding visual problems.
         */
        mainDrawer.getContentContainer().setBackgroundResource(0);
        mainDrawer.getMenuContainer().setBackgroundResource(0);

        updateDrawer(getTopBackStackEntryName());
        // Only grid mode gets a shadow on the content container; list mode gets none.
        if(!isListMode()) setDrawerShadow();
    }

    @SuppressLint("NewApi")
    private void setDrawerShadow() {
        // On Lollipop and later, elevation draws the shadow; older versions fall back to the
        // drawer's own drop shadow drawable.
        if(Constants.SUPPORT_LOLLIPOP) {
            mainDrawer.getContentContainer().setElevation(UIUtils.convertDipToPixels(16f));
        } else {
            mainDrawer.setDropShadowEnabled(true);
            mainDrawer.setDropShadow(getResources().getDrawable(R.drawable.grid_top_shadow));
        }
    }

    //--------------------------------------------------------------------------------------------
    // Lifecycle
    //--------------------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout has to be set before any findViewById call below.
        setContentView(R.layout.activity_main);
        overflowMenu = new MainOverflowMenu(this, createMainOverflowMenuListener());
        feedbackHelper = isSmartphone() ? new PhoneFeedbackHelper(this) : new TabletFeedbackHelper(this);
        com.torberel.news360app.view.toolbar.AppBarLayout appBar =
                (com.torberel.news360app.view.toolbar.AppBarLayout) findViewById(R.id.app_bar);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        statusBarOverlay = findViewById(R.id.status_bar_overlay);

        // The order of these calls matters: the subviews must exist before the listeners, the
        // drawer must exist before initializeMenuDrawer and initializeDrawerListener, and the app
        // bar must be set before initializeListeners registers its offset listener.
        initializeTitleMenu();
        setAppBar(appBar);
        setToolbar(toolbar);
        initializeSubviews();
        initializeToolbarListeners();
        initializeStatusBar();
        updateCurrentActionBar();
        applyInitialUISettings(bundle);
        initializeMenuDrawer();
        initializeListeners();

        updateColors();

        initProfileHelper();

        // A non-null bundle means the activity is being recreated from saved state.
        isRestored = bundle != null;
        userDataHolder = new UserDataHolder(GApp.instance);
        userDataHolder.setUserSignInListener(this);
        trackingHolder = new TrackingHolder();

        // Registers for back stack changes before the first state is read; this listener and the
        // ones below are added here and are expected to be removed when the activity is destroyed.
        getSupportFragmentManager().addOnBackStackChangedListener(this);

        getStatisticsDispatcher().trackScreen(this, "Grid");

        getColorSchemeManager().addListener(this);

        AppStorage.getInstance(MainActivity.this).addListener(MainActivity.this);

        GApp.instance.setSaveHandlerListener(this);

        updateScreenLayoutSize();

        // The window background is removed because the layout draws over the whole screen, which
        // saves one full-screen overdraw.
        getWindow().setBackgroundDrawable(null);

        updateByOrientation(UIUtils.isLandscape(this));
    }

    private void initProfileHelper() {
        profileHelper = new ProfileHelper();
        profileHelper.setListener(new ProfileHelper.ListenerAdapter() {
            @Override
            public Context getContext() {
                return MainActivity.this;
            }

            @Override
            public N360Statistics.ThemePlace getStatisticsPlace() {
                SoccerDetailsFragment soccerDetailsFragment = getTopSoccerFragment();
                // Outside soccer screens, theme statistics are reported as coming from the grid.
                return  soccerDetailsFragment != null ?
                        soccerDetailsFragment.getStatisticsPlace() :
                        N360Statistics.ThemePlace.ThemePlaceGrid;
            }

            @Override
            public void onThemeAdded(Theme theme) {
                showLoveHintIfNeeded();

                // A position of -1 together with false marks the snackbar for an added theme;
                // removal passes the real list position so the theme can be put back there.
                showThemeEditSnackbar(theme, -1, false);
            }

            @Override
            public void onThemeRemoved(Theme theme, int position) {
                showThemeEditSnackbar(theme, position, true);
            }
        });
    }

    private void showMenuBlockerIfNeeded() {
        // Nothing is shown once the activity is finishing, and the blocker is not shown a second
        // time when it is already blocking.
        if(!isFinishing() && needShowMenuBlocker()) {
            if(!isMenuBlocked()) {
                showMenuBlocker();
            }
        }
    }

    private void showWootricSurveyIfNeeded() {
        if (!isFinishing() && GApp.instance.canStartWootricSurvey()) {
            WootricPresenter wootricPresenter = new WootricPresenter();
            wootricPresenter.startSurvey(this);
        }
    }

    private boolean needShowMenuBlocker() {
        // The blocker is only needed while the profile still has to be initialized and a profile
        // already exists.
        return GApp.instance.needToInitializeProfile() && getProfile() != null;
    }

    private void showMenuBlocker() {
        MenuBlockerFragment menuBlockerFragment = getMenuBlockerFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .show(menuBlockerFragment)
                .commitAllowingStateLoss();

        // Runs the transaction right away so the blocker is visible before this method returns
        // instead of on a later loop pass.
        getSupportFragmentManager().executePendingTransactions();
    }

}
