package com.torberel.news360app.controller.main;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import com.facebook.notifications.NotificationsManager;
import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseSocialAuthActivity;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.article.ArticleFragment;
import com.torberel.news360app.controller.article.ArticlePagerFragment;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.headline.HeadlineFragment;
import com.torberel.news360app.controller.helper.ProfileHelper;
import com.torberel.news360app.controller.intro.IntroFragment;
import com.torberel.news360app.controller.menu.MenuBlockerFragment;
import com.torberel.news360app.controller.menu.MenuFragment;
import com.torberel.news360app.controller.menu.ThemeEditSnackbarBuilder;
import com.torberel.news360app.controller.search.SearchFragment;
import com.torberel.news360app.controller.settings.SettingsFragment;
import com.torberel.news360app.controller.settings.profile.ProfileSettingsFragment;
import com.torberel.news360app.controller.soccer.details.SoccerDetailsFragment;
import com.torberel.news360app.controller.soccer.profile.SoccerProfileFragment;
import com.torberel.news360app.controller.soccer.recommendations.SoccerRecommendationsFragment;
import com.torberel.news360app.controller.soccer.recommendations.league.SoccerLeagueFragment;
import com.torberel.news360app.model.deprecated.model.articles.Article;
import com.torberel.news360app.model.deprecated.model.base.BaseDataHolder;
import com.torberel.news360app.model.deprecated.model.saved.SavedHandler;
import com.torberel.news360app.model.deprecated.model.user.UserDataHolder;
import com.torberel.news360app.model.deprecated.storage.SaveListener;
import com.torberel.news360app.model.deprecated.ui.News360SearchView;
import com.torberel.news360app.model.entity.Entity;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.model.entity.profile.theme.GeoCategory;
import com.torberel.news360app.model.entity.profile.theme.Home;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.entity.soccer.SoccerEntity;
import com.torberel.news360app.model.entity.soccer.SoccerLeague;
import com.torberel.news360app.model.entity.soccer.SoccerSport;
import com.torberel.news360app.model.entity.soccer.SoccerTeam;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.statistics.N360Statistics;
import com.torberel.news360app.statistics.N360StatisticsDispatcher;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.tools.connectivity.ConnectivityManager;
import com.torberel.news360app.utils.ExclusiveActionManager;
import com.torberel.news360app.view.snackbar.Snackbar;
import com.torberel.news360app.view.toolbar.TabLayout;

import net.simonvt.menudrawer.DraggableDrawer;
import net.simonvt.menudrawer.MenuDrawer;

public class MainActivity extends BaseSocialAuthActivity
        implements FragmentManager.OnBackStackChangedListener,
        ArticleFragment.ArticleFragmentListener,
        ArticlePagerFragment.OnPageChangeListener,
        ColorSchemeManager.ColorSchemeManagerListener,
        HeadlineFragment.ActionPromoListener,
        HeadlineFragment.Listener,
        IntroFragment.PersonalizedIntroFragmentListener,
        InitialFragment.Listener,
        MenuBlockerFragment.MenuBlockerFragmentListener,
        MenuFragment.MenuFragmentListener,
        SearchFragment.SearchFragmentListener,
        SettingsFragment.SettingsFragmentListener,
        ProfileSettingsFragment.ProfileSettingsFragmentListener,
        SoccerDetailsFragment.Listener,
        SoccerProfileFragment.Listener,
        SoccerRecommendationsFragment.Listener,
        SoccerLeagueFragment.Listener,
        BaseDataHolder.ImageLoadedListener,
        SavedHandler.SaveHandlerListener,
        UserDataHolder.UserSignInListener,
        SaveListener,
        News360SearchView.News360SearchViewListener,
        ProfileHolder.StateListener,
        MenuDrawer.OnDrawerStateChangeListener {

    protected MenuItem addButton;
    protected MenuItem muteButton;
    protected MenuItem refreshButton;

    protected View blockerView;
    protected ViewGroup root;
    private TabLayout tabs;

    protected DraggableDrawer mainDrawer;
    protected MenuFragment menuFragment;

    protected Snackbar mainSnackbar;
    protected Snackbar snackbar;

    private ProfileHelper profileHelper;
    protected MainOverflowMenu overflowMenu;

    protected boolean isActive = false;
    private boolean isRestored = false;
    private boolean isRestoringState;

    public Snackbar getSnackbar() {
        // The main screen has its own snackbar, so messages shown there are kept apart from the
        // ones on the other screens.
        return getCurrentScreenFragment() == getMainFragment() ? mainSnackbar : snackbar;
    }

    private void showThemeEditSnackbar(final Theme theme, final int index, boolean deleted) {
        final Snackbar snackbar = getSnackbar();

        ThemeEditSnackbarBuilder themeEditSnackbarBuilder = new ThemeEditSnackbarBuilder(this);
        themeEditSnackbarBuilder.setTheme(theme, index);

        if (deleted) {
            themeEditSnackbarBuilder.showUndoDelete(snackbar, new Runnable() {
                @Override
                public void run() {
                    overflowMenu.updateOverflowMenu(getTopBackStackEntryName());
                    updateAddButtonSelection(theme);
                    // After an undo the profile is synced again so that the restored theme is sent
                    // back.
                    getProfileHolder().syncProfile(0);
                }
            });
        } else {
            themeEditSnackbarBuilder.showAdded(snackbar);
        }
    }

    private void updateAddButtonSelection() {
        Theme theme = getCurrentTheme();

        if (getProfile() != null) {
            updateAddButtonSelection(theme);
        }
    }

    private void updateAddButtonSelection(Theme theme) {
        if (addButton != null) {
            boolean isSubscribed = profileHelper.isThemeSubscribed(theme);
            boolean isLoved = profileHelper.isThemeLoved(theme);

            final View view = MenuItemCompat.getActionView(addButton).findViewById(R.id.main_toolbar_actionbar_add_image);

            // Touches the view only when its selected or activated state differs from the wanted
            // one, which avoids redrawing on every profile update. A loved theme is shown as both
            // selected and activated.
            if (view.isSelected() != isSubscribed || view.isActivated() != isLoved) {
                if (isLoved) {
                    view.setActivated(true);
                    view.setSelected(true);
                } else {
                    view.setSelected(isSubscribed);
                    view.setActivated(false);
                }
            }
        }
    }

    private void updateMuteButtonImage() {
        Profile profile = getProfile();
        boolean isMuted = profile != null && profile.isThemeMuted(getCurrentTheme());

        ImageView muteImage = (ImageView) MenuItemCompat.getActionView(muteButton).findViewById(R.id.main_toolbar_actionbar_add_image);
        muteImage.setSelected(isMuted);
    }

    private void onRefreshPress() {
        Fragment fragment = getCurrentScreenFragment();
        if (fragment instanceof HeadlineFragment) {
            HeadlineFragment headline = (HeadlineFragment) fragment;
            headline.refresh();
        } else if (fragment instanceof SoccerDetailsFragment) {
            ((SoccerDetailsFragment) fragment).refresh();
        }

        animateRefreshButton();
        getStatisticsDispatcher().refresh();
    }

    /**
     * Spins the refresh icon one full turn (0 to 360 degrees) in 500 ms, slowing down toward the
     * end. Nothing happens when the action view has no refresh image.
     */
    private void animateRefreshButton() {
        if (refreshButton != null) {
            final View view = MenuItemCompat.getActionView(refreshButton).findViewById(R.id.main_toolbar_actionbar_refresh_image);
            if (view != null) {
                ObjectAnimator objectAnimator = ObjectAnimator
                        .ofFloat(view, "rotation", 0f, 360f)
                        .setDuration(500);
                objectAnimator.setInterpolator(new DecelerateInterpolator());
                objectAnimator.start();
            }
        }
    }

    private void onOverflowPress() {
        // Handing the action to ExclusiveActionManager keeps the overflow menu from being opened
        // twice by quick repeated taps.
        ExclusiveActionManager.handleExclusiveAction(new Runnable() {
            @Override
            public void run() {
                showOverflowMenu();
            }
        });
    }

    private void showOverflowMenu() {
        // Shifts the popup down by the status bar height so it sits just under the status bar at
        // the top right.
        int yOffset = UIUtils.getStatusBarHeight(this);
        overflowMenu.showAtLocation(root, Gravity.TOP | Gravity.RIGHT, 0, yOffset);
    }

    /**
     * Does nothing when the back stack is empty. Otherwise it closes the current screen and then
     * pops everything from the chosen root entry up to the top, that entry included.
     */
    private void navigateToHome() {
        final FragmentManager fm = getSupportFragmentManager();

        int articlesCount = fm.getBackStackEntryCount();

        int rootIndex = 0;

        if (articlesCount > 0) {
            // Pops back to the first article screen, or to the last entry when there is none
            for (int i = 0; i < articlesCount; i++) {
                String entryName = fm.getBackStackEntryAt(i).getName();
                rootIndex = i;
                if (isArticleScreen(entryName)) {
                    break;
                }
            }

            FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(rootIndex);
            final int rootId = entry.getId();

            closeCurrentScreen(new Runnable() {
                @Override
                public void run() {
                    fm.popBackStackImmediate(rootId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            });
        }
    }

    @Override
    public void onDrawerSlide(float openRatio, int offsetPixels) {
        if (!isAnySettingsScreen(getTopBackStackEntryName())) {
            updateAppbarOnSlide(openRatio);
        }
    }

    private void updateAppbarOnSlide(float openRatio) {
        String backstackName = getTopBackStackEntryName();

        // Distance of the drawer from its halfway point, scaled to 0..1: fully closed (0) or fully
        // open (1) gives 1, halfway (0.5) gives 0, and 0.25 gives 0.5. Titles, drawables and the
        // custom view fade out toward the middle of a slide and back in on the other side.
        float transparencyFraction = 2 * Math.abs(0.5f - openRatio);

        updateAppbarBgOnSlide(openRatio);
        updateAppbarElevationOnSlide(openRatio);

        if (!isRecommendationsScreen(backstackName)) {
            updateAppbarTitlesOnSlide(openRatio, transparencyFraction);
            updateAppbarDrawablesOnSlide(openRatio, transparencyFraction);
        }
        updateAppbarCustomViewOnSlide(openRatio, transparencyFraction);
        updateAppbarTabsOnSlide(openRatio);
    }

    private void updateAppbarBgOnSlide(float openRatio) {
        int color = getActionBarColor(openRatio);
        setActionBarColor(color);
    }

    private void updateAppbarElevationOnSlide(float openRatio) {
        setActionBarElevation(getActionBarElevation(openRatio));
    }

    private void updateAppbarTitlesOnSlide(float openRatio, float transparencyRatio) {
        // The title and subtitle switch to the menu versions exactly when the slide passes
        // halfway, which is where the fade above reaches zero, so the switch itself is not
        // visible.
        String title = openRatio > 0.5f ? getMenuTitleOnSlide() : getMainToolbarTitle();
        String subtitle = getActionBarSubtitle(openRatio > 0.5f ? "menu" : "main");

        // Scales the fade factor to a byte alpha: a factor of 0.5 gives 127, and 1 gives 255.
        int alpha = (int) (transparencyRatio * 0xFF);
        int color = getActionBarTextColor(openRatio);

        // Reset alpha to compensate alpha already present in the color parameter.
        color = color & (0x00FFFFFF | (alpha << 24));

        setActionBarTitle(title, color);
        setActionBarSubtitle(subtitle, color);
    }

    private void updateAppbarDrawablesOnSlide(float openRatio, float transparencyRatio) {
        String state = openRatio > 0.5f ? "menu" : "main";

        updateActionBarTitleMenu(state);
        updateActionBarDrawables(state);

        getToolbar().updateDrawablesAlpha(transparencyRatio);
    }

    private void updateAppbarCustomViewOnSlide(float openRatio, float transparencyRatio) {
        updateActionBarCustomView(openRatio > 0.5f ? "menu" : "main");

        MainToolbar toolbar = getToolbar();
        toolbar.updateCustomViewAlpha(transparencyRatio);
    }

    private void updateAppbarTabsOnSlide(float openRatio) {
        String backstackName = getTopBackStackEntryName();
        boolean hasTabs = getTabsViewPager(backstackName) != null;
        // Tabs are only pushed up and faded for screens that have no tab pager of their own or
        // that are main screens; other tab screens are left as they are during the slide.
        boolean hasNoTabs = isAnyMainScreen(backstackName) || !hasTabs;

        if (hasNoTabs) {
            updateActionBarTabsVisibility("main");
            if (tabs.getVisibility() == View.VISIBLE) {
                updateAppBarTabsInterpolation(openRatio);
            }
        }
    }

    private void updateAppBarTabsInterpolation(float openRatio) {
        ViewGroup.MarginLayoutParams marginLayoutParams =
                ((ViewGroup.MarginLayoutParams) tabs.getLayoutParams());

        marginLayoutParams.topMargin = getActionBarTabsMargin(openRatio);
        tabs.setLayoutParams(marginLayoutParams);
        // Tabs fade linearly, so they are fully hidden when the drawer is fully open, not only at
        // halfway like the title.
        tabs.setAlpha(1f - openRatio);
    }

    private int getActionBarTabsMargin(float openRatio) {
        // Negative margin pulls the tabs up under the app bar in step with the drawer: with a
        // measured height of 48 px and openRatio 0.5 the margin is -24 px, and when fully open it
        // is the whole height.
        return (int) (-tabs.getMeasuredHeight() * openRatio);
    }

    private String getMenuTitleOnSlide() {
        String backstackName = getTopBackStackEntryName();
        return backstackName.equals("menu_search") ?
                getSearchActionBarTitle() :
                (isRecommendationsScreen(backstackName) ?
                        getRecommendationsFragment().getViewTitle() :
                        (isLeagueTeamsScreen(backstackName) ?
                                getLeagueTeamsFragment().getViewTitle() :
                                getString(R.string.menu_actionbar_title)));
    }

    private void addMenuBackRecord() {
        // Executing the pending transaction right away lets the top back stack name read "menu"
        // before onShowMenu runs. State loss is allowed because the record is empty and only marks
        // the drawer as open.
        getSupportFragmentManager().beginTransaction().addToBackStack("menu").commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
    }

    @Override
    public void onDrawerStateChange(int oldState, int newState) {
        // State changes fired while the activity restores its state or is finishing must not push
        // or pop back stack records.
        if (isRestoringState || isFinishing()) {
            return;
        }

        if (newState == MenuDrawer.STATE_OPEN) {
            String backstackName = getTopBackStackEntryName();

            // Opening the drawer from a nested main screen pops that screen's "main_nested" record
            // instead of adding a "menu" record, so the stack depth stays the same.
            if (isNestedMainScreen(backstackName)) {
                getSupportFragmentManager().popBackStack();
            } else {
                // The empty "menu" record makes the Back key close the drawer through the normal
                // back stack handling.
                addMenuBackRecord();
            }

            onShowMenu();
        } else if (oldState == MenuDrawer.STATE_OPEN) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // With a single record, that record is the "menu" one and popping it brings the stack
            // back to the main screen. With more records, a "main_nested" record is pushed instead
            // so the nested screen stays reachable with Back.
            if (fragmentManager.getBackStackEntryCount() == 1) {
                fragmentManager.popBackStack();
            } else {
                getSupportFragmentManager()
                        .beginTransaction()
                        .addToBackStack("main_nested")
                        .commitAllowingStateLoss();
                getSupportFragmentManager().executePendingTransactions();
            }

            onHideMenu();
        }

        onDrawerStateBaseChange(oldState, newState);

        if (newState == MenuDrawer.STATE_CLOSED) {
            updateCurrentActionBar();
            postShowActionbarAddHint();
        } else if (newState == MenuDrawer.STATE_DRAGGING) {
            getAppBar().setExpanded(true, true);
        }
    }

    /**
     * Replaces the regular drawer listener for a single open or close. Whichever comes first, it
     * puts this activity back as the listener, so the regular back stack handling in
     * onDrawerStateChange is skipped for that one transition.
     */
    private void setupExplicitDrawerListener(final Runnable onOpen) {
        mainDrawer.setOnDrawerStateChangeListener(new MenuDrawer.OnDrawerStateChangeListener() {
            @Override
            public void onDrawerStateChange(int oldState, int newState) {
                onDrawerStateBaseChange(oldState, newState);
                if (newState == MenuDrawer.STATE_OPEN) {
                    onShowMenu();
                    mainDrawer.setOnDrawerStateChangeListener(MainActivity.this);
                    // Runs after the listener has been restored, so code in onOpen sees the
                    // regular drawer handling.
                    if (onOpen != null) {
                        onOpen.run();
                    }
                } else if (newState == MenuDrawer.STATE_CLOSED) {
                    mainDrawer.setOnDrawerStateChangeListener(MainActivity.this);
                    FragmentManager fragmentManager = getSupportFragmentManager();

                    // On close, everything down to and including the first back stack entry is
                    // popped, which clears the whole stack. This is skipped once state is saved,
                    // because an immediate pop would throw then.
                    if (!fragmentManager.isStateSaved()) {
                        FragmentManager.BackStackEntry backStackEntry = fragmentManager.getBackStackEntryAt(0);
                        fragmentManager.popBackStackImmediate(backStackEntry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                }
            }

            @Override
            public void onDrawerSlide(float openRatio, int offsetPixels) {
                MainActivity.this.onDrawerSlide(openRatio, offsetPixels);
            }
        });
    }

    private void onDrawerStateBaseChange(int oldState, int newState) {
        updateMainContainerVisibility(oldState, newState);
    }

    /**
     * The main container is hidden only while the drawer is fully open, and shown again as soon as
     * it leaves that state. Intermediate states such as dragging leave the container as it is.
     */
    private void updateMainContainerVisibility(int oldState, int newState) {
        if (newState == MenuDrawer.STATE_OPEN) {
            setMainContainerVisibility(View.INVISIBLE);
        } else if (oldState == MenuDrawer.STATE_OPEN) {
            setMainContainerVisibility(View.VISIBLE);
        }
    }

    private void setMainContainerVisibility(int visibility) {
        View fragmentContainer = findViewById(R.id.main_fragment_container);

        if (fragmentContainer != null) {
            fragmentContainer.setVisibility(visibility);
        }
    }

    private void setMenuFragmentVisibility(int visibility) {
        if (menuFragment.getView() != null) {
            menuFragment.getView().setVisibility(visibility);
        }
    }

    void showMenu(boolean isAnimate) {
        String backstackName = getTopBackStackEntryName();
        if (!isMenuScreen(backstackName)) {
            mainDrawer.openMenu(isAnimate);
        }
    }

    private void hideMenu(boolean isAnimate) {
        mainDrawer.closeMenu(isAnimate);
    }

    private void onShowMenu() {
        getSettings().incrementMenuOpenCount();
        if (shouldShowSwipeDownHint()) {
            onSwipeDownHintShowed();
        }

        menuFragment.showMenuHintAfterDelay();

        HeadlineFragment fragment = extractMainHeadlineFragment();
        if (fragment != null) {
            fragment.hideSnackbar();
            fragment.hideActionPanel(null);
        }

        menuFragment.onShowMenu();

        N360StatisticsDispatcher.getProxy(this).menuOpened();
    }

    private void onHideMenu() {
        menuFragment.onHideMenu();

        mainDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_BEZEL);
    }

    @Override
    public void onProfileHolderStateChanged() {
        // Profile holder callbacks may come on another thread, and the UI changes that follow must
        // run on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleProfileStateChange();
            }
        });
    }

    private void handleProfileStateChange() {
        blockerView.setVisibility(View.INVISIBLE);
        Profile profile = getProfile();
        if (profile == null) {
            showProfileErrorIfNeeded();
        } else {
            if (shouldShowAPIntro()) {
                setupHomeFeed();
            } else {
                Fragment mainFragment = getMainFragment();
                if (mainFragment != null) {
                    // The main fragment is cast to InitialFragment here, so any fragment returned
                    // by getMainFragment has to be an InitialFragment.
                    InitialFragment initialFragment = (InitialFragment) mainFragment;
                    if (initialFragment.isDataHolderValid()) {
                        // A valid data holder is reloaded only when the profile has no pending
                        // updates. With updates pending, the profile is not marked as refreshed.
                        if (!profile.hasUpdates()) {
                            profile.refreshed();

                            initialFragment.reloadCurrentDataHolderIfNeeded();
                        }
                    } else {
                        profile.refreshed();
                        updateHome(false);
                        showWootricSurveyIfNeeded();
                    }
                } else {
                    profile.refreshed();
                }

                showMenuBlockerIfNeeded();
            }
        }
    }

    private void updateHome(boolean fullUpdate) {
        Profile profile = getProfile();
        if (profile != null) {
            openTheme(profile.getHome(), fullUpdate, true);
        }
    }

    private void showProfileErrorIfNeeded() {
        if (getProfileHolder().getState() == ProfileHolder.State.ERROR) {
            InitialFragment fragment = ensureInitialFragment();
            fragment.showError();
        }
    }

    /**
     * The profile intro is shown only for a signed-in user whose profile still needs initializing,
     * when the profile is already loaded and the activity is active.
     */
    private boolean shouldShowAPIntro() {
        return getSettings().isUserSignedIn()
                && GApp.instance.needToInitializeProfile()
                && getProfile() != null
                && isActive;
    }

    public void waitForProfile() {
        InitialFragment fragment = ensureInitialFragment();
        fragment.showLoading();
    }

    @Override
    public boolean handleTryAgain() {
        if (getProfileHolder().getState() == ProfileHolder.State.ERROR) {
            onProfileRequest();

            return true;
        }

        return false;
    }

    private void trackThemeOpenIfNeeded(Theme theme, N360Statistics.ThemePlace themePlace) {
        if (themePlace != null) {
            // Whatever place is passed in, the event is always recorded as ThemePlaceMenu. The
            // place only decides whether anything is recorded at all.
            getStatisticsDispatcher().themeChoose(theme.getName(), N360Statistics.ThemePlace.ThemePlaceMenu);
        }
    }

    private void trackSoccerEntityOpenIfNeeded(SoccerEntity entity, N360Statistics.ThemePlace themePlace) {
        if (themePlace != null) {
            if (entity instanceof SoccerLeague) {
                getStatisticsDispatcher().openSoccerLeague(((SoccerLeague) entity).getName(), themePlace);
            } else if (entity instanceof SoccerTeam) {
                getStatisticsDispatcher().openSoccerTeam(((SoccerTeam) entity).getName(), themePlace);
            } else if (entity instanceof SoccerSport) {
                getStatisticsDispatcher().openSoccerHome(themePlace);
            }
        }
    }

    private void openTheme(Theme theme, boolean fullUpdate, boolean openInProfileScreen) {
        openTheme(theme, fullUpdate, openInProfileScreen, null);
    }

    private void openTheme(Theme theme, boolean fullUpdate, boolean openInProfileScreen, N360Statistics.ThemePlace themePlace) {
        trackThemeOpenIfNeeded(theme, themePlace);

        if (canOpenSoccerTheme(theme)) {
            SoccerEntity entity = theme.getSoccerEntity();
            openSoccerEntity(entity, fullUpdate);
            trackSoccerEntityOpenIfNeeded(entity, themePlace);
        } else if (openInProfileScreen) {
            // To support case, when soccer home is hidden
            if (isSoccerHomeHidden() && theme instanceof Home) {
                openSoccerEntity(theme, fullUpdate);
            } else {
                openProfileTheme(theme, fullUpdate);
            }
        } else {
            openSimpleTheme(theme, fullUpdate);
        }
    }

    private void openSoccerEmptyEntity(Entity entity) {
        ensureMainSoccerFragment().openEmptyEntity(entity, true);

        onMainFragmentUpdated();
    }

    private void openSoccerEntity(Entity entity, boolean fullUpdate) {
        ensureMainSoccerFragment().openEntity(entity, fullUpdate);

        onMainFragmentUpdated();
    }

    private void openProfileTheme(Theme theme, boolean fullUpdate) {
        boolean willBeUpdated = willThemeBeUpdated(theme);
        // Content is reloaded when asked for, or when a refresh is about to happen anyway. The
        // last argument is false exactly when a refresh is expected.
        boolean updateThemeContent = fullUpdate || willBeUpdated;
        ensureMainHeadlineFragment().openProfileTheme(theme, updateThemeContent, !willBeUpdated);

        onMainFragmentUpdated();
    }

    /**
     * A theme counts as about to update only if its data is marked as updated, the device is
     * online and the last profile load left no error.
     */
    private boolean willThemeBeUpdated(Theme theme) {
        boolean updatingExpired = isThemeUpdated(theme);
        if (updatingExpired) {
            ConnectivityManager connectivity = ConnectivityManager.getInstance();
            boolean online = connectivity.isDeviceOnline();
            boolean hasErrorOnUpdate = getProfileHolder().getLastError() != null;
            if (online && !hasErrorOnUpdate) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean willHomeBeUpdated() {
        Profile profile = getProfile();
        // A null home is passed on, so isThemeUpdated must tolerate it: it returns before calling
        // theme.equals when the profile is null or the edition is updated.
        return willThemeBeUpdated(profile != null ? profile.getHome() : null);
    }

    private void openSimpleTheme(Theme theme, boolean fullUpdate) {
        ensureMainHeadlineFragment().openTheme(theme, fullUpdate);

        onMainFragmentUpdated();
    }

    private boolean isThemeUpdated(Theme theme) {
        // With no profile, every theme counts as updated. Otherwise the whole edition is checked,
        // and the themes flag applies only to the home theme.
        return getProfile() == null || getProfile().isUpdatedEdition()
                || theme.equals(getProfile().getHome()) && getProfile().isUpdatedThemes();
    }

    private String getThemeName(Theme theme) {
        // Local news (GeoCategory) themes are shown under the name that the profile holder gives
        // them. For a null theme the result is null.
        return theme != null
                ? theme instanceof GeoCategory
                ? getProfileHolder().getLocalNewsName(theme.getName())
                : theme.getName()
                : null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        applyNewIntent(intent);
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        if (isFinishing()) {
            return;
        }
        // When the activity is rebuilt from saved state, the launch intent was already handled
        // before, so it is not applied a second time.
        if (!isRestored) {
            applyNewIntent(getIntent());
        }
        GApp.instance.openDeferredUriIfNeeded();
        showFeedbackDialogIfNeeded();
    }

    protected void applyNewIntent(Intent intent) {
        showInitialTheme();
        checkCrashes();

        // The widget and push intents carry the article under "PARAM_HEADLINE". Any other intent
        // is passed on as a possible notification card.
        if (isAppWidgetIntent(intent)) {
            onReceiveArticleFromAppWidget(intent.<Article>getParcelableExtra("PARAM_HEADLINE"));
        } else if (isPushNotificationIntent(intent)) {
            trackPushInFB(intent);
            onReceiveArticleFromPush(intent.<Article>getParcelableExtra("PARAM_HEADLINE"));
        } else {
            NotificationsManager.presentCardFromNotification(this, intent);
        }
    }

}
