package com.torberel.news360app.controller.main;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseSocialAuthActivity;
import com.torberel.news360app.controller.article.ArticleFragment;
import com.torberel.news360app.controller.article.ArticlePagerFragment;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.headline.HeadlineFragment;
import com.torberel.news360app.controller.helper.ProfileHelper;
import com.torberel.news360app.controller.intro.IntroFragment;
import com.torberel.news360app.controller.menu.MenuBlockerFragment;
import com.torberel.news360app.controller.menu.MenuFragment;
import com.torberel.news360app.controller.recommendations.RecommendationsFragment;
import com.torberel.news360app.controller.recommendations.RecommendationsScreen;
import com.torberel.news360app.controller.search.SearchFragment;
import com.torberel.news360app.controller.settings.SettingsFragment;
import com.torberel.news360app.controller.settings.profile.ProfileSettingsFragment;
import com.torberel.news360app.controller.soccer.details.SoccerDetailsFragment;
import com.torberel.news360app.controller.soccer.profile.SoccerProfileFragment;
import com.torberel.news360app.controller.soccer.recommendations.SoccerRecommendationsFragment;
import com.torberel.news360app.controller.soccer.recommendations.league.SoccerLeagueFragment;
import com.torberel.news360app.model.deprecated.model.base.BaseDataHolder;
import com.torberel.news360app.model.deprecated.model.saved.SavedHandler;
import com.torberel.news360app.model.deprecated.model.user.UserDataHolder;
import com.torberel.news360app.model.deprecated.storage.AppStorage;
import com.torberel.news360app.model.deprecated.storage.SaveListener;
import com.torberel.news360app.model.deprecated.ui.News360SearchView;
import com.torberel.news360app.model.entity.profile.theme.Home;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.view.headline.MainGridMenuDrawer;
import com.torberel.news360app.view.toolbar.MainToolbar;
import com.torberel.news360app.view.toolbar.TabLayout;

import net.simonvt.menudrawer.DraggableDrawer;
import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.OverlayDrawer;

public class MainActivity extends BaseSocialAuthActivity
        implements FragmentManager.OnBackStackChangedListener, ArticleFragment.ArticleFragmentListener,
        ArticlePagerFragment.OnPageChangeListener, ColorSchemeManager.ColorSchemeManagerListener,
        HeadlineFragment.ActionPromoListener, HeadlineFragment.Listener,
        IntroFragment.PersonalizedIntroFragmentListener, InitialFragment.Listener,
        MenuBlockerFragment.MenuBlockerFragmentListener, MenuFragment.MenuFragmentListener,
        SearchFragment.SearchFragmentListener, SettingsFragment.SettingsFragmentListener,
        ProfileSettingsFragment.ProfileSettingsFragmentListener, SoccerDetailsFragment.Listener,
        SoccerProfileFragment.Listener, SoccerRecommendationsFragment.Listener, SoccerLeagueFragment.Listener,
        BaseDataHolder.ImageLoadedListener, SavedHandler.SaveHandlerListener, UserDataHolder.UserSignInListener,
        SaveListener, News360SearchView.News360SearchViewListener, ProfileHolder.StateListener,
        MenuDrawer.OnDrawerStateChangeListener {

    protected ViewGroup fragmentContainer;
    protected DraggableDrawer mainDrawer;

    protected MenuItem overflowButton;
    protected MainOverflowMenu overflowMenu;

    protected ProgressBar savedProgress;

    protected View statusBarOverlay;

    protected PopupWindow titleMenu;
    protected TitleMenuView titleMenuView;

    private TabLayout tabs;

    protected boolean isThemeFromIntent = false;

    private ProfileHelper profileHelper;

    private void updateOverflowButton(final String screen) {
        if (overflowButton != null) {
            HeadlineFragment fragment = getMainHeadlineFragment();

            // isSaved is checked on the fragment, which may be null. The headline count below is
            // read only when isSaved is true.
            boolean isValidScreen = isMainScreen(screen);
            boolean isSaved = isSaved(fragment); /*if feed is filtered by saved*/

            boolean visible = false;
            // On soccer screens the overflow button shows only for a non-Home theme. On a
            // saved-filtered feed it shows only on the main screen and only when at least one
            // headline is loaded. It is hidden everywhere else.
            if (isAnySoccerScreen(screen)) {
                Theme theme = getCurrentTheme();
                visible = theme != null && !(theme instanceof Home);
            } else if (isSaved) {
                boolean hasItems = fragment.getDataHolder().getHeadlines().size() > 0;
                visible = isValidScreen && hasItems;
            }
            overflowButton.setVisible(visible);
        }
    }

    protected boolean isMainScreen(String screen) {
        return "main".equals(screen);
    }

    protected boolean isArticleScreen(String screen) {
        return "article".equals(screen);
    }

    protected boolean isSoccerMatchFeedScreen(String screen) {
        return "soccer_match_feed".equals(screen);
    }

    protected boolean isNotBlockedMenuScreen(String screen) {
        return "menu".equals(screen) && !isMenuBlocked();
    }

    protected boolean isMenuScreen(String screen) {
        return "menu".equals(screen);
    }

    protected boolean isSearchScreen(String screen) {
        return "menu_search".equals(screen);
    }

    protected boolean isRecommendationsScreen(String screen) {
        return "recommendations".equals(screen);
    }

    protected boolean isLeagueTeamsScreen(String screen) {
        return "soccer_league_teams".equals(screen);
    }

    protected boolean isSoccerProfileScreen(String screen) {
        return "soccer_profile_manager".equals(screen);
    }

    protected boolean isSettingsScreen(String screen) {
        return "settings".equals(screen);
    }

    protected boolean isSoccerScreen(String screen) {
        return "soccer".equals(screen);
    }

    protected boolean isAnySettingsScreen(String screen) {
        return isSettingsScreen(screen)
                || isProfileSettingsScreen(screen)
                || isEditionsSettingsScreen(screen)
                || isDigestSettingsScreen(screen)
                || isMutedSettingsScreen(screen)
                || isNotificationsSettingsScreen(screen)
                || isAboutSettingsScreen(screen)
                || isFeedbackSettingsScreen(screen)
                || isContentDensitySettingsScreen(screen)
                || isImageQualitySettingsScreen(screen)
                || isPinSigninSettingsScreen(screen);
    }

    protected boolean isProfileSettingsScreen(String screen) {
        return "profile".equals(screen);
    }

    protected boolean isEditionsSettingsScreen(String screen) {
        return "editions".equals(screen);
    }

    protected boolean isDigestSettingsScreen(String screen) {
        return "digest".equals(screen);
    }

    protected boolean isMutedSettingsScreen(String screen) {
        return "muted".equals(screen);
    }

    protected boolean isPinSigninSettingsScreen(String screen) {
        return "pin_signin".equals(screen);
    }

    protected boolean isNotificationsSettingsScreen(String screen) {
        return "notification".equals(screen);
    }

    protected boolean isAboutSettingsScreen(String screen) {
        return "about".equals(screen);
    }

    protected boolean isFeedbackSettingsScreen(String screen) {
        return "feedback".equals(screen);
    }

    protected boolean isContentDensitySettingsScreen(String screen) {
        return "content_density".equals(screen);
    }

    protected boolean isImageQualitySettingsScreen(String screen) {
        return "image_quality".equals(screen);
    }

    protected boolean isSignInScreen(String screen) {
        return "sign_in".equals(screen);
    }

    protected boolean isMailSignInScreen(String screen) {
        return "mailSignIn".equals(screen);
    }

    protected boolean isMailSignUpScreen(String screen) {
        return "mailSignUp".equals(screen);
    }

    protected boolean isMailResetScreen(String screen) {
        return "mailReset".equals(screen);
    }

    protected boolean isTagScreen(String screen) {
        return "tag".equals(screen);
    }

    protected boolean isNestedMainScreen(String screen) {
        return "main_nested".equals(screen);
    }

    protected boolean isAnyMainScreen(String screen) {
        return isMainScreen(screen) || isNestedMainScreen(screen);
    }

    protected boolean isAnyTagScreen(String screen) {
        // A nested main entry counts as a tag screen only while the main container holds a
        // HeadlineFragment.
        return (isNestedMainScreen(screen) && getMainHeadlineFragment() != null) || isTagScreen(screen);
    }

    protected boolean isAnySoccerScreen(String screen) {
        // A main or nested main entry counts as a soccer screen only while the main container
        // holds a SoccerDetailsFragment.
        return (isAnyMainScreen(screen) && getMainSoccerFragment() != null) || isSoccerScreen(screen);
    }

    protected boolean isFeedScreen(String screen) {
        // Feed screens are the main screen backed by a headline feed, any tag screen, and the
        // soccer match feed.
        return (isMainScreen(screen) && getMainHeadlineFragment() != null) || isAnyTagScreen(screen) || isSoccerMatchFeedScreen(screen);
    }

    protected String getTopBackStackEntryName() {
        return getTopBackStackEntryName("main");
    }

    protected Fragment getCurrentScreenFragment() {
        Fragment result = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // A main-type top entry always resolves to the fragment in main_fragment_container, even
        // when fragment_container still holds a fragment. A null from fragment_container falls
        // back the same way.
        if (result == null || isAnyMainScreen(getTopBackStackEntryName())) {
            result = getMainFragment();
        }
        return result;
    }

    private SoccerDetailsFragment getTopSoccerFragment() {
        Fragment fragment = getCurrentScreenFragment();
        if (fragment instanceof SoccerDetailsFragment) {
            return (SoccerDetailsFragment) fragment;
        }
        return null;
    }

    private HeadlineFragment getTopHeadlineFragment() {
        Fragment fragment = getCurrentScreenFragment();
        if (fragment instanceof HeadlineFragment) {
            return (HeadlineFragment) fragment;
        }
        return null;
    }

    private HeadlineFragment extractTopHeadlineFragment() {
        return extractHeadlineFragment(getCurrentScreenFragment());
    }

    private HeadlineFragment extractMainHeadlineFragment() {
        return extractHeadlineFragment(getMainFragment());
    }

    private HeadlineFragment getLatestHeadlineFragment() {
        // The fragment tagged "feed" takes priority. If it yields no headlines fragment, the main
        // container's fragment is used instead.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("feed");
        HeadlineFragment headlineFragment = extractHeadlineFragment(fragment);
        if (headlineFragment != null) {
            return headlineFragment;
        }

        return extractMainHeadlineFragment();
    }

    private HeadlineFragment extractHeadlineFragment(Fragment fragment) {
        // A soccer details fragment wraps a headlines fragment, so the inner one is returned. Any
        // other type gives null.
        if (fragment instanceof SoccerDetailsFragment) {
            return ((SoccerDetailsFragment) fragment).getHeadlineFragment();
        }
        if (fragment instanceof HeadlineFragment) {
            return (HeadlineFragment) fragment;
        }
        return null;
    }

    private Fragment getMainFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
    }

    private InitialFragment getInitialFragment() {
        Fragment fragment = getMainFragment();
        if (fragment instanceof InitialFragment) {
            return (InitialFragment) fragment;
        }

        return null;
    }

    private HeadlineFragment getMainHeadlineFragment() {
        Fragment fragment = getMainFragment();
        if (fragment instanceof HeadlineFragment) {
            return (HeadlineFragment) fragment;
        }

        return null;
    }

    private SoccerDetailsFragment getMainSoccerFragment() {
        Fragment fragment = getMainFragment();
        if (fragment instanceof SoccerDetailsFragment) {
            return (SoccerDetailsFragment) fragment;
        }

        return null;
    }

    public ArticleFragment getCurrentArticleFragment() {
        Fragment fragment = getCurrentScreenFragment();

        if (fragment instanceof ArticlePagerFragment) {
            return ((ArticlePagerFragment) fragment).getCurrentArticleFragment();
        }
        if (fragment instanceof ArticleFragment) {
            return (ArticleFragment) fragment;
        }
        return null;
    }

    private void onMainFragmentUpdated() {
        // A main fragment change ends any theme that came from the launching intent.
        isThemeFromIntent = false;

        // The action bar and tracking are refreshed only when a main screen is on top. Otherwise
        // the covering screen keeps its own bar.
        if (isAnyMainScreen(getTopBackStackEntryName())) {
            onScreenUpdated();
        }
    }

    private void onScreenUpdated() {
        final String screen = getTopBackStackEntryName();

        updateActionBar(screen);
        trackView(screen);
    }

    public void updateCurrentActionBar() {
        updateActionBar(getTopBackStackEntryName());
    }

    /**
     * The order matters. Behaviour and scroll flags come before visibility, and tabs come before
     * colour, titles and buttons, so later steps see the updated layout and tab state. The
     * overflow menu is refreshed last for the same screen name.
     */
    protected void updateActionBar(String screen) {
        updateActionBarBehaviours(screen);
        updateActionBarScrollFlags(screen);
        updateActionBarVisibility(screen);
        updateActionBarTabs(screen);
        updateActionBarNavigationIcon(screen);
        updateActionBarTitleMenu(screen);
        updateActionBarColor(screen);
        updateActionBarTitle(screen);
        updateActionBarSubtitle(screen);
        updateActionBarDrawables(screen);
        updateActionBarCustomView(screen);
        updateActionBarElevation(screen);
        updateActionBarButtons(screen);
        overflowMenu.updateOverflowMenu(screen);
    }

    private void updateActionBarBehaviours(final String screen) {
        // Article screens drop the scrolling behaviour, so the content is not offset below the app
        // bar, which is hidden there.
        AppBarLayout.ScrollingViewBehavior behavior = isArticleScreen(screen) ?
                null : new AppBarLayout.ScrollingViewBehavior();

        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) fragmentContainer.getLayoutParams();
        // setLayoutParams is called again so the changed behaviour takes effect on the container.
        layoutParams.setBehavior(behavior);
        fragmentContainer.setLayoutParams(layoutParams);
    }

    private void updateActionBarScrollFlags(final String screen) {
        final Toolbar toolbar = getToolbar();

        // The toolbar scrolls away, and comes back on any reverse scroll, only in list mode on a
        // feed or soccer screen. Every other screen pins it with flags 0.
        boolean isValidScreen = (isListMode() && (isFeedScreen(screen) || isAnySoccerScreen(screen)));

        int flags = isValidScreen ? AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS : 0;

        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        // Layout params are reassigned only when the flags differ, so repeated updates for the
        // same kind of screen cause no relayout or offset jump.
        if (flags != params.getScrollFlags()) {
            params.setScrollFlags(flags);
            toolbar.setLayoutParams(params);

            // When scrolling is turned on, the app bar offsets are compensated by the toolbar
            // height, and when it is turned off they are compensated by zero. The height is only
            // meaningful after the toolbar has been laid out.
            int offset = isValidScreen ? toolbar.getHeight() : 0;
            compensateAppBarOffsets(offset);
        }
    }

    private void updateActionBarVisibility(final String screen) {
        if (isArticleScreen(screen)) {
            getAppBar().setVisibility(View.INVISIBLE);
            statusBarOverlay.setVisibility(View.INVISIBLE);
        } else {
            getAppBar().setVisibility(View.VISIBLE);
            statusBarOverlay.setVisibility(View.VISIBLE);
            showActionBar();
        }
    }

    private void updateActionBarTabs(final String screen) {
        updateActionBarTabsVisibility(screen);

        // While a tab show or hide animation is running, the interpolation is left to the
        // animation. Otherwise it snaps to 0 for visible tabs or 1 for hidden ones.
        if (tabs.getAnimation() == null) {
            updateAppBarTabsInterpolation(tabs.getVisibility() == View.VISIBLE ? 0f : 1f);
        }
    }

    private void updateActionBarTabsVisibility(final String screen) {
        final ViewPager viewPager = getTabsViewPager(screen);

        final boolean isTabsNeeded = viewPager != null;
        // Tabs are made INVISIBLE rather than GONE, so they keep their place in the layout.
        tabs.setVisibility(isTabsNeeded ? View.VISIBLE : View.INVISIBLE);
        tabs.setupWithViewPagerIfNeeded(viewPager);
        // scrollable tab mode (0) for more than three tabs, fixed (1) otherwise
        tabs.setTabMode(tabs.getTabCount() > 3 ? 0 : 1);
    }

    private boolean isTabsVisible() {
        return tabs.getVisibility() == View.VISIBLE;
    }

    private ViewPager getTabsViewPager(final String screen) {
        // Tabs appear only for a soccer screen whose top fragment is a SoccerDetailsFragment, or
        // for a recommendations screen backed by a RecommendationsFragment. In every other case
        // this returns null, which hides the tabs.
        ViewPager viewPager = null;
        if (isAnySoccerScreen(screen)) {
            final SoccerDetailsFragment fragment = getTopSoccerFragment();
            if (fragment != null) {
                viewPager = fragment.getTabsViewPager();
            }
        } else if (isRecommendationsScreen(screen)) {
            final RecommendationsScreen fragment = getRecommendationsFragment();
            if (fragment != null && fragment instanceof RecommendationsFragment) {
                viewPager = ((RecommendationsFragment) fragment).getTabsViewPager();
            }
        }

        return viewPager;
    }

    private void updateActionBarNavigationIcon(final String screen) {
        boolean isMenu = isMenuScreen(screen);

        // Main screens and the menu show the home selector icon, and the menu sets it to the
        // selected state. All other screens show a back arrow.
        int id = isAnyMainScreen(screen) || isMenu ?
                R.drawable.actionbar_home_selector : R.drawable.actionbar_back;
        setActionBarNavigationIcon(id);

        ImageView view = getToolbar().getNavigationIconView();
        view.setSelected(isMenu);
        // The selection state is applied immediately, with no drawable transition animation.
        view.jumpDrawablesToCurrentState();
    }

    private void updateActionBarTitleMenu(final String screen) {
        MainTitleMenuAdapter adapter = getActionBarTitleMenuAdapter(screen);
        // The adapter is replaced only when it is a different instance, which avoids rebinding the
        // title menu view.
        if (adapter != titleMenuView.getAdapter()) {
            titleMenuView.setAdapter(adapter);
        }
    }

    private MainTitleMenuAdapter getActionBarTitleMenuAdapter(final String screen) {
        MainTitleMenuAdapter adapter = null;
        if (isAnySoccerScreen(screen)) {
            SoccerDetailsFragment fragment = getTopSoccerFragment();
            if (fragment != null) {
                adapter = fragment.getTitleMenuAdapter();
            }

        }
        if (adapter != null) {
            // A fresh listener is attached on every update. After a title menu pick it closes the
            // popup and re-runs the screen update so the bar reflects the choice.
            adapter.setListener(new MainTitleMenuAdapter.Listener() {
                @Override
                public void onAfterClick() {
                    titleMenu.dismiss();
                    onScreenUpdated();
                }
            });
        }

        return adapter;
    }

    private void updateActionBarColor(String screen) {
        setActionBarColor(getActionBarColor(screen));
    }

    private void updateActionBarTitle(final String screen) {
        setActionBarTitle(getActionBarTitle(screen), getActionBarTextColor(screen));
    }

    private void updateActionBarSubtitle(String screen) {
        setActionBarSubtitle(getActionBarSubtitle(screen), getActionBarTextColor(screen));
    }

    private void updateActionBarDrawables(String screen) {
        MainToolbar.ToolbarImageStyle styleLeft = getActionBarLeftImageStyle(screen);
        MainToolbar.ToolbarImageStyle styleRight = getActionBarRightImageStyle(screen);
        getToolbar().setLogoStyle(styleLeft);
        getToolbar().setIconRightStyle(styleRight);

        // The drawables are reset to full alpha in case an earlier transition left them faded.
        getToolbar().updateDrawablesAlpha(1f);
    }

    private void updateActionBarCustomView(final String screen) {
        View customView = getActionBarCustomView(screen);
        getToolbar().setCustomView(customView);

        // The custom view is reset to full alpha in case an earlier transition left it faded.
        getToolbar().updateCustomViewAlpha(1f);
    }

    private void updateActionBarElevation(final String screen) {
        setActionBarElevation(getActionBarElevation(screen));
    }

    private void updateActionBarButtons(final String screen) {
        updateAddButton(screen);
        updateRefreshButton(screen);
        updateOverflowButton(screen);
        updateSearchButton(screen);
        updateGridSearchButton(screen);
        updateSettingsButton(screen);
        updateMuteButton(screen);
    }

    private InitialFragment ensureInitialFragment() {
        // The cast assumes both HeadlineFragment and SoccerDetailsFragment implement
        // InitialFragment. The soccer fragment is used when isSoccerHomeHidden() is true.
        return (InitialFragment) (isSoccerHomeHidden() ? ensureMainSoccerFragment() : ensureMainHeadlineFragment());
    }

    private HeadlineFragment ensureMainHeadlineFragment() {
        HeadlineFragment fragment = getMainHeadlineFragment();
        // A new fragment is created and wired only if the main container does not already hold one
        // of this type. Otherwise the existing fragment is reused and its listeners are left
        // unchanged.
        if (fragment == null) {
            fragment = createHeadlineFragment();
            fragment.setListener(this);
            fragment.setActionPromoListener(this);
            replaceMainFragment(fragment);
        }

        return fragment;
    }

    private SoccerDetailsFragment ensureMainSoccerFragment() {
        SoccerDetailsFragment fragment = getMainSoccerFragment();
        if (fragment == null) {
            fragment = createSoccerFragment();
            replaceMainFragment(fragment);
        }

        return fragment;
    }

    private void toggleTheme(Theme theme) {
        profileHelper.toggleTheme(theme);
        // The profile is synced right after the theme toggle so the change is propagated. The
        // argument passed is 0L.
        getProfileHolder().syncProfile(0L);
    }

    private void updateDrawer(final String screen) {
        // Edge swiping opens the drawer on every screen except recommendations, search and
        // article, where touch is switched off entirely.
        int mode = isRecommendationsScreen(screen)
                || isSearchScreen(screen)
                || isArticleScreen(screen) ? MenuDrawer.TOUCH_MODE_NONE : MenuDrawer.TOUCH_MODE_BEZEL;

        setMenuTouchEnabled(mode != MenuDrawer.TOUCH_MODE_NONE);
        mainDrawer.setTouchMode(mode);
    }

    private void setMenuTouchEnabled(boolean enabled) {
        if (mainDrawer instanceof MainGridMenuDrawer) {
            ((MainGridMenuDrawer) mainDrawer).setMenuTouchEnabled(enabled);
        } else if (mainDrawer instanceof OverlayDrawer) {
            setOverlayMenuTouchEnabled(enabled);
        }
    }


    private void setOverlayMenuTouchEnabled(boolean enabled) {
        if (enabled) {
            mainDrawer.setOnInterceptMoveEventListener(null);
        } else {
            // When the overlay drawer is disabled, reporting every view as draggable keeps the
            // drawer from grabbing move events.
            mainDrawer.setOnInterceptMoveEventListener(new MenuDrawer.OnInterceptMoveEventListener() {
                @Override
                public boolean isViewDraggable(View v, int dx, int x, int y) {
                    return true;
                }
            });
        }
    }

    private void updateSavedProgress(String screen) {
        if (shouldDisplaySavedProgress(screen)) {
            savedProgress.setVisibility(View.VISIBLE);

            // Percentage of saves done: getSavedCount() over getSaveCount(), scaled to 0..100 and
            // truncated, so 3 of 8 gives 37. The float cast keeps integer division from yielding
            // 0. A zero getSaveCount() gives a float NaN or infinity, which the int cast turns
            // into 0 or Integer.MAX_VALUE.
            int progress = (int) ((float) AppStorage.getInstance(this).getSavedCount() / AppStorage.getInstance(this).getSaveCount() * 100);
            savedProgress.setProgress(progress);
        } else {
            savedProgress.setVisibility(View.GONE);
        }
    }

    /**
     * The bar is shown only on the main screen, with the feed filtered to saved items, while at
     * least one save is in progress.
     */
    private boolean shouldDisplaySavedProgress(String screen) {
        return isMainScreen(screen) && isSaved() && AppStorage.getInstance(this).getSavingCount() > 0;
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // An open article handles the menu key itself. Returning false keeps the system menu
        // closed.
        ArticleFragment fragment = getCurrentArticleFragment();
        if (fragment != null) {
            fragment.onOverflowClick();
            return false;
        }

        // The overflow press is routed here only while the overflow button exists and is visible.
        if (overflowButton != null && overflowButton.isVisible()) {
            onOverflowPress();
            return false;
        }

        return super.onMenuOpened(featureId, menu);
    }
}
