package com.torberel.news360app.controller.main;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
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
import com.torberel.news360app.controller.search.SearchSuggestAdapter;
import com.torberel.news360app.controller.settings.SettingsFragment;
import com.torberel.news360app.controller.settings.profile.ProfileSettingsFragment;
import com.torberel.news360app.controller.soccer.details.SoccerDetailsFragment;
import com.torberel.news360app.controller.soccer.profile.SoccerProfileFragment;
import com.torberel.news360app.controller.soccer.recommendations.SoccerRecommendationsFragment;
import com.torberel.news360app.controller.soccer.recommendations.league.SoccerLeagueFragment;
import com.torberel.news360app.model.deprecated.model.base.BaseDataHolder;
import com.torberel.news360app.model.deprecated.model.saved.SavedHandler;
import com.torberel.news360app.model.deprecated.model.user.UserDataHolder;
import com.torberel.news360app.model.deprecated.storage.SaveListener;
import com.torberel.news360app.model.deprecated.ui.News360SearchView;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.model.entity.profile.theme.Category;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.statistics.N360Statistics;
import com.torberel.news360app.statistics.N360StatisticsDispatcher;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.tools.thread.ThreadManager;
import com.torberel.news360app.view.hint.HintView;

import java.util.ArrayList;

import net.simonvt.menudrawer.DraggableDrawer;
import net.simonvt.menudrawer.MenuDrawer;

/**
 * Hosts the main screen. Listens to back-stack changes, the drawer, fragments and data holders,
 * and keeps the action bar buttons, the drawer, the hints and the orientation tracking in step
 * with the top back-stack entry.
 */
public class MainActivity extends BaseSocialAuthActivity implements FragmentManager.OnBackStackChangedListener
        , ArticleFragment.ArticleFragmentListener
        , ArticlePagerFragment.OnPageChangeListener
        , ColorSchemeManager.ColorSchemeManagerListener
        , HeadlineFragment.ActionPromoListener
        , HeadlineFragment.Listener
        , IntroFragment.PersonalizedIntroFragmentListener
        , InitialFragment.Listener
        , MenuBlockerFragment.MenuBlockerFragmentListener
        , MenuFragment.MenuFragmentListener
        , SearchFragment.SearchFragmentListener
        , SettingsFragment.SettingsFragmentListener
        , ProfileSettingsFragment.ProfileSettingsFragmentListener
        , SoccerDetailsFragment.Listener
        , SoccerProfileFragment.Listener
        , SoccerRecommendationsFragment.Listener
        , SoccerLeagueFragment.Listener
        , BaseDataHolder.ImageLoadedListener
        , SavedHandler.SaveHandlerListener
        , UserDataHolder.UserSignInListener
        , SaveListener
        , News360SearchView.News360SearchViewListener
        , ProfileHolder.StateListener
        , MenuDrawer.OnDrawerStateChangeListener {

    protected MainOverflowMenu overflowMenu;

    private ProfileHelper profileHelper;
    protected int screenLayoutSize;

    protected MenuItem searchButton;
    protected MenuItem settingsButton;
    protected MenuItem muteButton;
    protected MenuItem addButton;
    protected MenuItem refreshButton;
    protected MenuItem overflowButton;
    protected MenuItem gridSearchButton;

    protected PopupWindow titleMenu;

    protected View settingsContainer;

    protected boolean isSearchOpenedFromGrid;

    protected SearchFragment searchFragment;
    protected DraggableDrawer mainDrawer;
    protected ViewGroup fragmentContainer;
    protected HintView swipeDownHint;
    protected HintView actionbarAddHint;
    protected HintView longTapHint;

    protected News360SearchView searchView;
    protected SearchSuggestAdapter suggestAdapter;

    protected boolean isThemeFromIntent = false;

    public void hideMenuBlocker() {
        MenuBlockerFragment menuBlockerFragment = getMenuBlockerFragment();
        if (menuBlockerFragment != null && !menuBlockerFragment.isHidden()) {
            // commitAllowingStateLoss lets this run after state has been saved.
            // executePendingTransactions applies the hide at once, so an isMenuBlocked call
            // straight after returns false.
            getSupportFragmentManager().beginTransaction()
            .hide(menuBlockerFragment).commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    public boolean isMenuBlocked() {
        MenuBlockerFragment menuBlockerFragment = getMenuBlockerFragment();
        return menuBlockerFragment != null && !menuBlockerFragment.isHidden();
    }

    private MenuBlockerFragment getMenuBlockerFragment() {
        return (MenuBlockerFragment) getSupportFragmentManager().findFragmentById(R.id.menu_blocker);
    }

    @Override
    public void loadingStateChange(int loadingState, int loadingCount) {
        final HeadlineFragment headlineFragment = getMainHeadlineFragment();
        // The empty-result cell is refreshed only for the saved headline list, when it is resumed
        // and all loading has finished (loadingCount 0). It is posted so the update runs on the
        // main thread.
        if(headlineFragment != null && isSaved(headlineFragment) && headlineFragment.getDataHolder().hasEmptyResult() && headlineFragment.isResumed()){
            if(loadingCount == 0) {
                ThreadManager.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        headlineFragment.updateEmptyErrorCell();
                    }
                });
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // searchFragment must be non-null by now, or saving state throws. The two keys written
        // here are read back in applyInitialUISettings.
        outState.putBoolean("searchHidden", searchFragment.isHidden());
        outState.putBoolean("searchFromGrid", isSearchOpenedFromGrid);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The order matters. The buttons must be bound before their action views and listeners are
        // set up. The overflow popup must exist before its colours are applied. Visibility is
        // updated last, once every item is known.
        bindActionBarButtons(menu);

        initActionViews();

        initOptionsMenuListeners();

        initOverflowMenu();
        updateOptionsMenuPopupsColor();

        updateCurrentActionBar();

        return true;
    }

    //region Init views
    private void bindActionBarButtons(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_actions, menu);

        searchButton = menu.findItem(R.id.menu_search);
        gridSearchButton = menu.findItem(R.id.menu_grid_search);
        settingsButton = menu.findItem(R.id.menu_settings);
        muteButton = menu.findItem(R.id.menu_mute);
        addButton = menu.findItem(R.id.menu_add);
        refreshButton = menu.findItem(R.id.menu_refresh);
        overflowButton = menu.findItem(R.id.menu_overflow);
    }

    private void initActionViews() {
        View searchView = MenuItemCompat.getActionView(searchButton);
        // This assumes the search menu item has an action view containing R.id.search_view. If it
        // does not, this throws.
        this.searchView = (News360SearchView) searchView.findViewById(R.id.search_view);

        this.suggestAdapter = new SearchSuggestAdapter(this, new ArrayList<>());
        this.searchView.setSuggestionAdapter(suggestAdapter);

        bindActionView(gridSearchButton, R.drawable.actionbar_search, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGridSearchPress();
            }
        });

        bindActionView(settingsButton, R.drawable.actionbar_settings, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSettingsClick();
            }
        });

        bindActionView(muteButton, R.drawable.actionbar_mute_selector, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMuteClick(N360Statistics.UserActionPlace.Grid);
            }
        });

        bindActionView(addButton, R.drawable.actionbar_add_selector, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddPress();
            }
        });

        bindActionView(refreshButton, R.drawable.actionbar_refresh, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefreshPress();
            }
        });

        bindActionView(overflowButton, R.drawable.actionbar_overflow, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOverflowPress();
            }
        });
    }

    private void bindActionView(MenuItem menuItem, int imageId, View.OnClickListener listener) {
        if (menuItem != null) {
            // The image is looked up by view id 1 inside the action view. A null menu item is
            // skipped, so items missing from the menu are ignored.
            ImageView imageView = (ImageView) MenuItemCompat.getActionView(menuItem).findViewById(1);
            imageView.setImageResource(imageId);
            imageView.setContentDescription(menuItem.getTitle());
            imageView.setOnClickListener(listener);
        }
    }

    private void initOptionsMenuListeners() {
        MenuItemCompat.setOnActionExpandListener(searchButton, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                searchView.requestFocus();
                showKeyboardDelayed();

                // The search fragment is already visible, so its current query is put back into
                // the field instead of starting from blank.
                if (!searchFragment.isHidden()) {
                    searchView.setText(searchFragment.getSearchQuery());
                }

                postUpdateSettings();

                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                searchView.hideKeyboard();
                searchView.setText("");

                postUpdateSettings();

                // This is posted so that the top back-stack entry and the search fragment's
                // contents are read after the collapse settles. An empty search screen is then
                // dropped, and one with results stays.
                ThreadManager.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        String screenName = getTopBackStackEntryName();
                        if (isSearchScreen(screenName) && searchFragment.isEmpty()) {
                            hideSearchFragment();
                        }
                    }
                });

                return true;
            }
        });

        searchView.setListener(this);
    }

    private void postUpdateSettings() {
        // This is posted to the front of the queue so the settings button updates before other
        // pending work. Run inline during expand or collapse, isActionViewExpanded could still
        // report the old state.
        ThreadManager.getMainHandler().postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                updateSettingsButton(getTopBackStackEntryName());
            }
        });
    }

    private void initOverflowMenu() {

        // The popup is built only once. Later calls to onCreateOptionsMenu, for example after
        // supportInvalidateOptionsMenu, reuse it.
        if (!overflowMenu.isMenuCreated()) {

            View view = overflowMenu.createMenuView();

            overflowMenu.setPopup(createPopup(view));
        }
    }

    private MainOverflowMenu.Listener createMainOverflowMenuListener() {
        return new MainOverflowMenu.Listener() {
            @Override
            public boolean isOverflowDeleteAllButtonVisible(String topBackStackName) {
                // Delete-all is offered only on the main screen while the saved list is shown.
                return isMainScreen(topBackStackName) && isSaved();
            }

            @Override
            public boolean isOverflowMuteButtonVisible(String topBackStackName) {
                // Mute and add-theme are offered only on soccer screens that have a current theme.
                return isAnySoccerScreen(topBackStackName) && getCurrentTheme() != null;
            }

            @Override
            public boolean isOverflowAddThemeButtonVisible(String topBackStackName) {
                return isAnySoccerScreen(topBackStackName) && getCurrentTheme() != null;
            }

            @Override
            public Theme getTheme() {
                return getCurrentTheme();
            }

            @Override
            public boolean isThemeMuted(Theme theme) {
                Profile profile = getProfile();
                return profile != null && profile.isThemeMuted(theme);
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
            public void onDeleteAllClick() {
                MainActivity.this.onDeleteAllClick();
            }

            @Override
            public void onMuteClick() {
                MainActivity.this.onMuteClick(N360Statistics.UserActionPlace.Soccer);
            }

            @Override
            public void onThemeClick(Theme theme) {
                toggleTheme(theme);
            }
        };
    }

    private PopupWindow createPopup(View contentView) {
        // The popup is focusable, so it receives key events. That lets the content view's key
        // listener catch the menu key.
        final PopupWindow popup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Turn off the background
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Dismiss the popup window when touched outside
        popup.setOutsideTouchable(true);
        // Dismiss the popup window on the menu key
        popup.getContentView().setFocusableInTouchMode(true);
        popup.getContentView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the first key-down of the menu key is handled. Repeats and key-ups are left
                // to the default handling, so a held key does not dismiss and reopen the popup.
                if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
                    popup.dismiss();
                    return true;
                }
                return false;
            }
        });
        return popup;
    }

    private void hideSearchField() {
        collapseSearchView();

        if (searchView != null) {
            searchView.setText("");
            searchView.dismiss();
        }
    }
    //endregion

    protected void applyInitialUISettings(Bundle savedInstanceState) {

        swipeDownHint.setVisibility(View.GONE);
        actionbarAddHint.setVisibility(View.GONE);
        longTapHint.setVisibility(View.GONE);

        // On a fresh start, or when search was hidden at save time, the search fragment is hidden.
        // When search was open it is left showing across recreation.
        if (savedInstanceState == null || savedInstanceState.getBoolean("searchHidden")) {
            getSupportFragmentManager().beginTransaction()
                    .hide(searchFragment)
                    .commitAllowingStateLoss();
        }

        // The menu blocker is hidden when there is no profile yet or it is not needed. Otherwise
        // it stays up, and isMenuBlocked then hides the add and grid-search buttons.
        if (getProfile() == null || !needShowMenuBlocker()) {
            hideMenuBlocker();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        updateScreenLayoutSizeIfNeeded();
        updateByOrientation(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        hideLongTapHint();
    }

    public void updateScreenLayoutSizeIfNeeded() {
        // The options menu is rebuilt only when the screen layout size really changed. A plain
        // rotation with the same size class does not rebuild it.
        if (isScreenLayoutInvalid()) {
            updateScreenLayoutSize();

            supportInvalidateOptionsMenu();
        }
    }

    private boolean isScreenLayoutInvalid() {
        return getScreenLayoutSize() != UIUtils.getScreenLayoutSizeParam(this);
    }

    public int getScreenLayoutSize() {
        return screenLayoutSize;
    }

    public void updateScreenLayoutSize() {
        screenLayoutSize = UIUtils.getScreenLayoutSizeParam(this);
    }

    protected void updateByOrientation(boolean isLandscape) {
        updateOverflowButton(getTopBackStackEntryName());

        // Open popups are dismissed on rotation, so they do not stay anchored to where they were
        // in the old layout.
        if (titleMenu != null) {
            titleMenu.dismiss();
        }
        overflowMenu.dismiss();

        startTrackOrientation(isLandscape);

        updateSettingsTranslucentPaddings();
        updateHintsMarginsIfNeeded();
    }

    private void updateSettingsTranslucentPaddings() {
        ViewGroup.MarginLayoutParams settingsContainerLP = (ViewGroup.MarginLayoutParams) settingsContainer.getLayoutParams();
        settingsContainerLP.topMargin = getTranslucentTopPadding();
    }

    private void updateHintsMarginsIfNeeded() {

        if (isSmartphone()) {
            int padding = getTranslucentTopPadding();
            ViewGroup.MarginLayoutParams swipeDownHintLP = (ViewGroup.MarginLayoutParams) swipeDownHint.getLayoutParams();
            // These margins are added to, not set. Each call on a smartphone pushes the hints
            // further down by the translucent top padding. For example, two rotations with a
            // padding of 24 add 48 in total.
            swipeDownHintLP.topMargin += padding;
            ViewGroup.MarginLayoutParams addHintLP = (ViewGroup.MarginLayoutParams) actionbarAddHint.getLayoutParams();
            addHintLP.topMargin += padding;
        }
    }

    private void startTrackOrientation(boolean isLandscape) {
        String screenName = getTopScreenName();
        if (screenName != null) {
            N360StatisticsDispatcher.getProxy(this).startOrientationChange(screenName, isLandscape);
        }
    }

    private String getTopScreenName() {
        String topBackStackEntry = getTopBackStackEntryName();
        String screenName;
        // The article entry is reported as "Gallery" while the current article shows its gallery,
        // and as "Article" otherwise. Other entries are mapped by getScreenName, and a null result
        // skips tracking.
        if ("article".equals(topBackStackEntry)) {
            ArticleFragment fragment = getCurrentArticleFragment();
            screenName = (fragment != null && fragment.isGalleryVisible()) ? "Gallery" : "Article";
        } else {
            screenName = getScreenName(topBackStackEntry);
        }
        return screenName;
    }

    private void stopTrackOrientation() {
        N360StatisticsDispatcher.getProxy(this).stopOrientationChange();
    }

    @Override
    public void onBackStackChanged() {
        onTopEntryChanged(getTopBackStackEntryName());
    }

    protected void onTopEntryChanged(String screenName) {
        boolean isArticlePage = isArticleScreen(screenName);
        if (!isArticlePage) {
            getAppBar().setExpanded(true, true);
        }

        // While the drawer is being dragged or is settling, the action bar is left alone. A later
        // state change is expected to bring it up to date.
        if (isMainDrawerIdle()) {
            updateActionBar(screenName);
        }

        startTrackOrientation(UIUtils.isLandscape(this));

        updateDrawer(screenName);

        postHints();

        updateSavedProgress(screenName);

        boolean isTagScreen = isTagScreen(screenName);
        boolean isLeagueScreen = isSoccerMatchFeedScreen(screenName);
        boolean isSoccerDetailsScreen = isLeagueScreen || isSoccerScreen(screenName);

        if (!isArticlePage) {
            trackView(screenName);
            unlockOrientationIfNeeded();

            if (!isTagScreen && !isSoccerDetailsScreen) {
                // Tag and soccer detail screens keep the background they set. Every other
                // non-article screen clears it, so one screen's background does not show through
                // on the next.
                fragmentContainer.setBackgroundDrawable(null);
            }
        }

        // Articles, tags and soccer detail screens hide the drawer entirely. The other screens
        // show it.
        mainDrawer.setVisibility(isArticlePage || isTagScreen || isSoccerDetailsScreen ? View.GONE : View.VISIBLE);

        if (isMenuScreen(screenName)) {
            // This is posted rather than run now, so the check reads the theme and profile after
            // the current back-stack change has finished.
            postResetThemeIfNeeded();
        }

        RecommendationsScreen recommendationsFragment = getRecommendationsFragment();
        if (recommendationsFragment instanceof RecommendationsFragment) {
            ((RecommendationsFragment) recommendationsFragment).onBackStackChanged();
        }

        HeadlineFragment headlineFragment = extractTopHeadlineFragment();
        if (headlineFragment != null) {
            headlineFragment.checkLayoutModeChanged();
            headlineFragment.restoreHeadlineIndex();
            headlineFragment.restartImpressionsTracking();
            headlineFragment.loadStickyBannerIfNeeded();
        }

        SoccerDetailsFragment soccerFragment = getMainSoccerFragment();
        if (soccerFragment != null) {
            soccerFragment.onBackStackChanged();
        }
    }

    private void postResetThemeIfNeeded() {
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                resetThemeIfNeeded();
            }
        });
    }

    private void resetThemeIfNeeded() {
        Theme theme = getCurrentTheme();
        boolean isThemeValid = theme != null;
        boolean isProfileInitiated = getProfile() != null;
        boolean isProfileContainsTheme = isThemeValid && isProfileInitiated && getProfile().contains(theme);

        // A reset happens only if a theme is present and either the profile is not loaded yet, or
        // the profile lacks the theme and the theme did not come from the intent. A theme opened
        // from an intent can stay even when it is not in the profile.
        if (isThemeValid && (!isProfileInitiated || (!isProfileContainsTheme && !isThemeFromIntent))) {
            waitForProfile();
            handleProfileStateChange();
        }
    }

    // The drawer is idle when it is fully open (8) or fully closed (0)
    private boolean isMainDrawerIdle() {
        // These raw values are compared directly, so a new idle state in the drawer library would
        // make updateActionBar be skipped for that state.
        return mainDrawer.getDrawerState() == 8 || mainDrawer.getDrawerState() == 0;
    }

    private void postHints() {
        postShowSwipeDownHint();
        postShowActionbarAddHint();
    }

    private boolean isHome(Theme theme) {
        Profile profile = getProfile();
        return theme != null && profile != null && theme.equals(profile.getHome());
    }

    private void updateAddButton(String topBackStackEntry) {
        if (addButton != null) {
            boolean isFeedScreen = isFeedScreen(topBackStackEntry);
            boolean isAllowed = isFeedScreen && isAllowAdding(getCurrentTheme());
            // A visible menu blocker hides the add button even on a feed with an addable theme.
            // Whenever the button is hidden, its hint is hidden too.
            boolean isVisible = !isMenuBlocked() && isAllowed;
            addButton.setVisible(isVisible);
            updateAddButtonSelection();

            if (!isVisible) {
                hideActionbarAddHint();
            }
        }
    }

    private boolean isAllowAdding(Theme theme) {
        // The home theme can never be added, since it is already in the profile.
        return theme != null && !isHome(theme);
    }

    private boolean isAllowMute(Theme theme) {
        // Categories cannot be muted. Any other theme can.
        return theme != null && !(theme instanceof Category);
    }

    private void updateRefreshButton(String topBackStackEntry) {
        if (refreshButton != null) {
            boolean isFeedScreen = isFeedScreen(topBackStackEntry);
            boolean isSoccerScreen = isAnySoccerScreen(topBackStackEntry);
            // Refresh appears on feed screens other than the saved list, and on every soccer
            // screen.
            boolean isRefreshVisible = (isFeedScreen && !isSaved()) || isSoccerScreen;
            refreshButton.setVisible(isRefreshVisible);
        }
    }

    private void updateGridSearchButton(String topBackStackEntry) {
        if (gridSearchButton != null) {
            boolean isMainScreen = isMainScreen(topBackStackEntry);
            boolean isCurrentThemeAdding = isAllowAdding(getCurrentTheme());
            boolean hasProfile = getProfile() != null;
            // Grid search appears only on the main screen when no addable theme is current. Saved
            // lists, soccer, the menu blocker and a missing profile all hide it.
            boolean isVisible = isMainScreen && !isSaved() && !isSoccerTop() && !isCurrentThemeAdding && !isMenuBlocked() && hasProfile;
            gridSearchButton.setVisible(isVisible);
        }
    }

    private void updateSettingsButton(String topBackStackEntry) {
        if (settingsButton != null) {
            boolean isNotBlockedMenu = isNotBlockedMenuScreen(topBackStackEntry);
            boolean isSearchViewExpanded = MenuItemCompat.isActionViewExpanded(searchButton);

            // Settings is hidden while the search field is expanded, so the two do not crowd the
            // action bar together.
            boolean isVisible = isNotBlockedMenu
                    && !isSearchViewExpanded
                    && getProfile() != null;

            settingsButton.setVisible(isVisible);
        }
    }

    private void updateMuteButton(String topBackStackEntry) {
        if (muteButton != null) {
            boolean isFeedScreen = isFeedScreen(topBackStackEntry);
            boolean isVisible = isFeedScreen && isAllowMute(getCurrentTheme());
            muteButton.setVisible(isVisible);

            if (isVisible) {
                updateMuteButtonImage();
            }
        }
    }

    private void updateSearchButton(String topBackStackEntry) {
        // Search screens and recommendations keep search visible even without a profile. Whenever
        // search becomes hidden, its field is collapsed and cleared as well.
        boolean isVisible = (getProfile() != null && isNotBlockedMenuScreen(topBackStackEntry)) ||
                isSearchScreen(topBackStackEntry) ||
                isRecommendationsScreen(topBackStackEntry);

        if (searchButton != null) {
            searchButton.setVisible(isVisible);
        }

        if (!isVisible) {
            hideSearchField();
        }
    }
}
