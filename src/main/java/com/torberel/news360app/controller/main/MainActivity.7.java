package com.torberel.news360app.controller.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.TextView;
import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseSocialAuthActivity;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.article.ArticleFragment;
import com.torberel.news360app.controller.article.ArticlePagerFragment;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.headline.HeadlineFragment;
import com.torberel.news360app.controller.intro.IntroFragment;
import com.torberel.news360app.controller.localsettings.LocalSettingsDialog;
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
import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.model.deprecated.model.saved.SavedHandler;
import com.torberel.news360app.model.deprecated.model.user.UserDataHolder;
import com.torberel.news360app.model.deprecated.social.Credentials;
import com.torberel.news360app.model.deprecated.social.Service;
import com.torberel.news360app.model.deprecated.social.SocialManager;
import com.torberel.news360app.model.deprecated.storage.SaveListener;
import com.torberel.news360app.model.deprecated.ui.News360SearchView;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.model.entity.profile.theme.GeoCategory;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.entity.soccer.SoccerEntity;
import com.torberel.news360app.model.entity.soccer.SoccerLeague;
import com.torberel.news360app.model.entity.soccer.SoccerSport;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.statistics.N360Statistics;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.tools.font.FontsManager;
import com.torberel.news360app.utils.AnimationHelper;
import com.torberel.news360app.utils.ExclusiveActionManager;
import net.simonvt.menudrawer.MenuDrawer;

public class MainActivity extends BaseSocialAuthActivity implements FragmentManager.OnBackStackChangedListener,
        ArticleFragment.ArticleFragmentListener, ArticlePagerFragment.OnPageChangeListener,
        ColorSchemeManager.ColorSchemeManagerListener, HeadlineFragment.ActionPromoListener, HeadlineFragment.Listener,
        IntroFragment.PersonalizedIntroFragmentListener, InitialFragment.Listener,
        MenuBlockerFragment.MenuBlockerFragmentListener, MenuFragment.MenuFragmentListener,
        SearchFragment.SearchFragmentListener, SettingsFragment.SettingsFragmentListener,
        ProfileSettingsFragment.ProfileSettingsFragmentListener, SoccerDetailsFragment.Listener,
        SoccerProfileFragment.Listener, SoccerRecommendationsFragment.Listener, SoccerLeagueFragment.Listener,
        BaseDataHolder.ImageLoadedListener, SavedHandler.SaveHandlerListener, UserDataHolder.UserSignInListener,
        SaveListener, News360SearchView.News360SearchViewListener, ProfileHolder.StateListener,
        MenuDrawer.OnDrawerStateChangeListener {

    protected View blockerView;

    protected ViewGroup root;

    protected MenuFragment menuFragment;

    protected ViewGroup fragmentContainer;

    protected MenuItem searchButton;

    protected News360SearchView searchView;

    protected UserDataHolder userDataHolder;

    private Dialog socialAuthDialog;

    /**
     * Snapshots the window, runs the change, then lays the snapshot over the new screen and
     * animates it away. The top back stack name is read before the change, because the runnable
     * may pop the entry it names.
     */
    private void closeCurrentScreen(Runnable runnable) {
        View decorView = (View) root.getParent();

        String topName = getTopBackStackEntryName();

        // Clearing the container background before the snapshot keeps it out of the captured
        // bitmap, so the overlay shows only the drawn screen contents.
        fragmentContainer.setBackgroundDrawable(null);

        // The snapshot must be taken before the runnable runs, because the runnable changes the
        // screen and the bitmap has to show the state being closed.
        Bitmap bitmap = UIUtils.getViewSnapshot(decorView);

        runnable.run();

        animateCurrentScreenClose(bitmap, topName);
    }

    private void animateCurrentScreenClose(Bitmap bitmap, String topName) {
        final View view = new View(this);
        view.setBackgroundDrawable(new BitmapDrawable(bitmap));

        // This is read after the runnable ran, so the article check looks at the new top screen,
        // while the soccer check uses topName from before the change.
        String topScreenFragment = getTopBackStackEntryName();
        final boolean isAnimatedScreen = isArticleScreen(topScreenFragment)
                || isSoccerMatchFeedScreen(topName)
                || isListMode();

        int resId = getCloseAnimation(isAnimatedScreen);
        Animation animation = AnimationUtils.loadAnimation(this, resId);

        // The 400 ms start offset leaves the snapshot covering the screen while the new fragments
        // settle before the close animation begins.
        animation.setStartOffset(400);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The overlay removes itself when the animation ends, so each close adds exactly
                // one temporary view and leaves none behind.
                view.clearAnimation();
                ((ViewGroup) view.getParent()).removeView(view);
            }
        });

        // Only article, soccer match feed or list mode screens also fade the real screen, with the
        // same animation object so the fade and the overlay share timing.
        if (isAnimatedScreen) {
            animateScreenFade(animation, false);
        }

        ((ViewGroup) root.getParent()).addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.startAnimation(animation);
    }

    /**
     * The 200 ms delay gives the expanded search view time to attach and take focus before the
     * keyboard is requested.
     */
    private void showKeyboardDelayed() {
        searchView.postDelayed(new Runnable() {
            @Override
            public void run() {
                searchView.showKeyboard();
            }
        }, 200);
    }

    /**
     * Nothing is tracked when no screen name is found, for example when the top fragment is not
     * recognized or the feed fragment is missing.
     */
    void trackView(String topName) {
        String name = getScreenName(topName);
        if (name != null) {
            getStatisticsDispatcher().trackScreen(this, name);
        }
    }

    /**
     * Maps a back stack entry name to an analytics screen name, or returns null if the name
     * matches none of the checks. The first matching check wins, so the order of branches decides
     * overlaps.
     */
    private String getScreenName(String fragmentName) {
        String name = null;
        if(isFeedScreen(fragmentName)) {
            HeadlineFragment fragment = getTopHeadlineFragment();
            if (fragment != null) {
                name = fragment.getScreenView();
            }
        } else if (isAnySoccerScreen(fragmentName)) {
            SoccerDetailsFragment fragment = getTopSoccerFragment();
            if (fragment != null) {
                name = fragment.getScreenView();
            }
        } else if (isMenuScreen(fragmentName)) {
            name = "Menu";
        } else if (isSearchScreen(fragmentName)) {
            name = "Menu Search";
        } else if (isRecommendationsScreen(fragmentName)) {
            // This branch and the two after it dereference the lookup result without a null check,
            // so they rely on the matching fragment being in the container.
            name = getRecommendationsFragment().getScreenName();
        } else if (isLeagueTeamsScreen(fragmentName)) {
            name = getLeagueTeamsFragment().getScreenName();
        } else if (isSoccerProfileScreen(fragmentName)) {
            name = getSoccerProfileFragment().getScreenName();
        } else if (isSettingsScreen(fragmentName)) {
            name = "Settings";
        } else if (isProfileSettingsScreen(fragmentName)) {
            name = "Profile";
        } else if (isEditionsSettingsScreen(fragmentName)) {
            name = "Editions";
        } else if (isDigestSettingsScreen(fragmentName)) {
            name = "Email Digest";
        } else if (isMutedSettingsScreen(fragmentName)) {
            name = "Muted";
        } else if (isPinSigninSettingsScreen(fragmentName)) {
            name = "PIN Authorization";
        } else if (isNotificationsSettingsScreen(fragmentName)) {
            name = "Notification";
        } else if (isAboutSettingsScreen(fragmentName)) {
            name = "About";
        } else if (isFeedbackSettingsScreen(fragmentName)) {
            name = "Feedback";
        } else if (isContentDensitySettingsScreen(fragmentName)) {
            name = "Content Density";
        } else if (isImageQualitySettingsScreen(fragmentName)) {
            name = "Image Quality";
        } else if (isSignInScreen(fragmentName)) {
            name = "Sign In";
        } else if (isMailSignInScreen(fragmentName)) {
            name = "Sign In Email";
        } else if (isMailSignUpScreen(fragmentName)) {
            name = "Sign Up Email";
        } else if (isMailResetScreen(fragmentName)) {
            name = "Reset Password";
        }
        return name;
    }

    public void hideRecommendationsFragment() {
        // The profile is synced before closing, whichever of the two close paths runs below.
        getProfileHolder().syncProfile(0);

        RecommendationsScreen fragment = getRecommendationsFragment();

        final boolean isOpenedFromAP = fragment.isOpenedFromAP();
        // Opened from the action promo, the screen closes together with the menu. Otherwise it
        // animates out and then the back stack is popped.
        if (isOpenedFromAP) {
            setMenuFragmentVisibility(View.VISIBLE);
            hideRecommendationsWithMenu();
        } else {
            fragment.animateDisappearIfNeeded(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Exceptions from popping the back stack are swallowed here, so the menu is
                    // still made visible and zoomed back even if the pop fails.
                    try {
                        MainActivity.super.onBackPressed();
                    } catch (Exception e) {
                    }
                    setMenuFragmentVisibility(View.VISIBLE);
                    menuFragment.animateZoom(true, false, null);
                }
            });
        }
    }

    private void hideRecommendationsWithMenu() {
        setupExplicitDrawerListener(null);
        hideMenu(true);
        resetThemeIfNeeded();
    }

    private RecommendationsScreen getRecommendationsFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.explorer_container);

        return fragment instanceof RecommendationsScreen ? (RecommendationsScreen) fragment : null;
    }

    private SoccerLeagueFragment getLeagueTeamsFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.explorer_container);

        return fragment instanceof SoccerLeagueFragment ? (SoccerLeagueFragment) fragment : null;
    }

    private SoccerProfileFragment getSoccerProfileFragment() {
        Fragment fragment = getCurrentScreenFragment();

        return fragment instanceof SoccerProfileFragment ? (SoccerProfileFragment) fragment : null;
    }

    @Override
    protected void displaySocialAuthView(int requestCode, SocialManager.ServiceType type) {
        // The dialog is built and its listeners attached only once. Later calls reuse it and just
        // show it again.
        if (socialAuthDialog == null) {
            socialAuthDialog = new Dialog(this, R.style.DefaultDialogTheme);
            socialAuthDialog.setContentView(R.layout.dialog_webview_signin);
            initSocialAuthDialogUI();

            socialAuthDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // The web view is looked up from the dialog when the cancel happens, so the
                    // cancel always reaches the view that is on screen.
                    cancelWebAuthorization((WebView) socialAuthDialog.findViewById(R.id.webView));
                }
            });

            socialAuthDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // When the dialog is dismissed, the screen under it is tracked again, because
                    // the dialog's own page counted as a separate view.
                    String topName = getTopBackStackEntryName();
                    trackView(topName);
                }
            });

            View arrowImage = socialAuthDialog.findViewById(R.id.arrow_image);
            if (arrowImage != null) {
                arrowImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        socialAuthDialog.cancel();
                    }
                });
            }
        }

        socialAuthDialog.show();
    }

    @Override
    protected void hideSocialAuthView(int requestCode, SocialManager.ServiceType type) {
        if (socialAuthDialog != null && socialAuthDialog.isShowing()) {
            socialAuthDialog.dismiss();
        }
    }

    protected void initSocialAuthDialogUI() {
        socialAuthDialog.findViewById(R.id.topbar).setBackgroundColor(getMainColorScheme().getActionBarColor());
        ((TextView) socialAuthDialog.findViewById(R.id.title)).setTypeface(FontsManager.getInstance(this).getDefaultTypeface(FontsManager.FontStyle.SemiBold));
    }

    @Override
    protected WebView getAuthWebView(int requestCode) {
        // Returns null until the auth dialog has been created for the first time.
        return socialAuthDialog != null ? (WebView) socialAuthDialog.findViewById(R.id.webView)
                : null;
    }

    @Override
    protected void onWebAuthError(int requestCode, String error) {
        showSnackbarToast(error);
    }

    protected void connectAccount(SocialManager.ServiceType type) {
        HeadlineFragment fragment = extractMainHeadlineFragment();
        if (fragment != null) {
            fragment.connectAccount(type);
        }
    }

    protected void signInByService(Service source) {
        // The blocker stays visible while sign in runs. Services other than Facebook, Twitter and
        // Google fall through with no sign in call, so nothing here hides the blocker again.
        blockerView.setVisibility(View.VISIBLE);
        Credentials credentials = source.getCredentials();

        switch (source.getType()) {
            case Facebook:
                userDataHolder.signIn(source, "facebook", null, credentials.token, credentials.secret, null, true, null);
                break;
            case Twitter:
                userDataHolder.signIn(source, "twitter", null, credentials.token, credentials.secret, null, true, null);
                break;
            case Google:
                userDataHolder.signIn(source, "google", null, credentials.token, credentials.secret, null, true, null);
                break;
            default:
                break;
        }
    }

    @Override
    public void imageLoaded(BaseDataHolder holder, NewsImage image, Exception ex) {
        // The callback is fired once and then cleared, so a second load event for the same image
        // does not notify it again.
        if (image.getOnLoadCallback() != null) {
            image.getOnLoadCallback().onNewsImageLoaded(image);
            image.setOnLoadCallback(null);
        }
        image.clearImageIfMixedSoftReferenceImage();
    }

    @Override
    public void onMenuEditModeStarted() {
        setMenuTouchEnabled(false);

        getStatisticsDispatcher().startEdit();
    }

    @Override
    public void onMenuEditModeFinished() {
        setMenuTouchEnabled(true);
    }

    @Override
    public boolean isMenuVisible() {
        // The menu counts as visible only when it is the top back stack entry and is not blocked.
        return isMenuScreen(getTopBackStackEntryName()) && !isMenuBlocked();
    }

    @Override
    public void onThemeSettingsClick(Theme theme) {
        if (theme instanceof GeoCategory) {
            showLocalSettingsDialog();
        }
    }

    @Override
    public void onThemeClick(final Theme theme) {
        // A local theme cannot open without a location, so the location dialog is shown instead of
        // the theme.
        if (theme instanceof GeoCategory && getProfile().getLocation() == null) {
            showLocalSettingsDialog();
        } else {
            // Opening the home theme syncs the profile first.
            if (isHome(theme)) {
                getProfileHolder().syncProfile(0);
            }
            openTheme(theme, true, true, N360Statistics.ThemePlace.ThemePlaceMenu);

            hideMenu(true);
        }
    }

    private void showLocalSettingsDialog() {
        final LocalSettingsDialog localSettingsDialog = LocalSettingsDialog.createDialog();
        localSettingsDialog.show(getSupportFragmentManager(), "LocalSettings");
        getStatisticsDispatcher().trackScreen(MainActivity.this, "Local");

        localSettingsDialog.setOnDismissListener(new LocalSettingsDialog.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The location and menu cell change, and the profile syncs, only if the user
                // confirmed a selection. A plain dismiss only re-tracks the current screen.
                if (localSettingsDialog.isSelectionConfirmed()) {
                    getProfile().updateLocation(localSettingsDialog.getSelectedLocation());

                    menuFragment.updateLocalCell();

                    getProfileHolder().syncProfile(0);
                }

                trackView(getTopBackStackEntryName());
            }
        });
    }

    /**
     * A soccer theme can open only when soccer is supported and the theme has a soccer entity. A
     * sport entity also needs soccer home to be enabled and the profile to contain soccer themes.
     */
    private boolean canOpenSoccerTheme(Theme theme) {
        SoccerEntity entity = null;
        if (isSoccerSupported()) {
            entity = theme.getSoccerEntity();
        }
        if (entity instanceof SoccerSport && !canOpenSoccerHome()) {
            entity = null;
        }
        return entity != null;
    }

    private boolean canOpenSoccerHome() {
        Profile profile = getProfile();
        boolean hasSoccerData = profile != null && profile.containsAnySoccerThemes();
        return isSoccerHomeEnabled() && hasSoccerData;
    }

    private boolean isSoccerHomeHidden() {
        return isSoccerSupported() && !isSoccerHomeEnabled();
    }

    private boolean isSoccerSupported() {
        return GApp.isSoccerIntroCardSupported(this);
    }

    private boolean isSoccerHomeEnabled() {
        return GApp.isSoccerHomeEnabled(this);
    }

    public void onSettingsClick() {
        openSettings();
    }

    @Override
    public void onExplorerClick() {
        // Wrapped as an exclusive action, so a quick repeated tap does not start a second explore
        // transition.
        ExclusiveActionManager.handleExclusiveAction(new Runnable() {
            @Override
            public void run() {
                showExplore();
            }
        });
    }

    public void showExplore() {
        // A tap is ignored while the menu zoom is still running. The fragment is added only after
        // the zoom ends, and not if the activity is finishing.
        if(!menuFragment.isAnimatingZooming()) {
            menuFragment.animateZoom(false, false, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!isFinishing()) {
                        showRecommendationsFragment(false);
                    }
                }
            });
        }
    }

    @Override
    public void onSavedClick() {
        ExclusiveActionManager.handleExclusiveAction(new Runnable() {
            @Override
            public void run() {
                // Saved opens only while the menu is the top screen. A tap that arrives after
                // navigating away does nothing.
                if(isMenuScreen(getTopBackStackEntryName())) {
                    showSaved();
                    hideMenu(true);
                }
            }
        });
    }

    @Override
    public void onProfileRequest() {
        waitForProfile();
        getProfileHolder().updateProfile();
    }

    protected void showRecommendationsFragment(boolean openedFromAP) {
        // Tab visibility is captured before the fragment change, because only a screen opened
        // while tabs were hidden waits for the tabs to appear.
        boolean couldNotShowTab = !isTabsVisible();
        setMenuFragmentVisibility(View.INVISIBLE);

        RecommendationsScreen screen = createRightRecommendationsFragment(openedFromAP);
        recommendationsFragmentWillAppear(screen);

        FragmentManager manager = getSupportFragmentManager();
        manager.beginTransaction()
                .replace(R.id.explorer_container, (Fragment) screen)
                .addToBackStack("recommendations")
                .commitAllowingStateLoss();
        // Runs the transaction now, so the new fragment is attached before statistics and the tab
        // animation refer to it.
        manager.executePendingTransactions();

        getStatisticsDispatcher().openExplore();

        if (couldNotShowTab && screen instanceof RecommendationsFragment) {
            waitTabAppearance((RecommendationsFragment) screen);
        }
    }

    private void recommendationsFragmentWillAppear(RecommendationsScreen screen) {
        if(screen instanceof RecommendationsFragment) {
            ((RecommendationsFragment) screen).onAnimationStarted();
        }
    }

    private void waitTabAppearance(final RecommendationsFragment fragment) {
        animateTabsAppearing(0, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The fragment may have been removed while the tabs animated, so it is told the
                // animation finished only while it still has a view.
                if (fragment.getView() != null) {
                    fragment.onAnimationFinished();
                }
            }
        });
    }

    private RecommendationsScreen createRightRecommendationsFragment(boolean openedFromAP) {
        // When soccer home is supported but turned off, plain recommendations are shown. Otherwise
        // the intro screen runs in explorer mode.
        return isSoccerHomeHidden()
                ? createRecommendationsFragment(openedFromAP)
                : createExplorerFragment(openedFromAP);
    }

    protected IntroFragment createExplorerFragment(boolean openedFromAP) {
        IntroFragment fragment = new IntroFragment();
        fragment.setExplorer(true);
        fragment.setOpenedFromAP(openedFromAP);
        return fragment;
    }

    protected RecommendationsFragment createRecommendationsFragment(boolean openedFromAP) {
        RecommendationsFragment fragment = new RecommendationsFragment();
        fragment.setOpenedFromAP(openedFromAP);
        return fragment;
    }

    @Override
    public void showLeagueTeams(SoccerLeague league) {
        RecommendationsScreen currentFragment = getRecommendationsFragment();
        boolean navigationAllowed = true;
        if (currentFragment instanceof RecommendationsFragment) {
            navigationAllowed = ((RecommendationsFragment) currentFragment).isNavigationAllowed();
        }
        // League teams open only when the current recommendations screen allows navigation. Other
        // screen types always allow it.
        if (navigationAllowed) {
            showLeagueTeamsFragment(league);
        }
    }

    private void showLeagueTeamsFragment(SoccerLeague league) {
        SoccerLeagueFragment fragment = new SoccerLeagueFragment();
        addFragment(fragment, "soccer_league_teams", R.id.explorer_container);
        // Teams are loaded after the add, when the fragment is already attached by the immediate
        // execute.
        fragment.loadTeams(league);
        updateActionBarTitle(getTopBackStackEntryName());
        animateTabsDisappearing(0, null);
    }

    @Override
    public void onAnimationStarted(SoccerLeagueFragment fragment, Animation animation, boolean isFirstTime) {
        startFadeAnimation(fragment, R.id.explorer_container, animation, isFirstTime);
    }

    private void startFadeAnimation(Fragment fragment, int containerId, Animation animation, boolean isFirstTime) {
        ViewGroup container = (ViewGroup)findViewById(containerId);
        if (container != null) {
            AnimationHelper.animateFade(container, animation, container.indexOfChild(fragment.getView()), isFirstTime);
        }
    }

    /**
     * Adds the fragment over the current one instead of replacing it, and puts the add on the back
     * stack under the given tag so back slides it away. The pending transaction is run right away
     * so callers can use the fragment at once.
     */
    private void addFragment(Fragment fragment, String tag, int containerId) {
        FragmentManager manager = getSupportFragmentManager();
        manager.beginTransaction()
                .setCustomAnimations(R.anim.smart_screen_slide_from_right, R.anim.smart_screen_slide_to_left,
                        R.anim.smart_screen_slide_from_left, R.anim.smart_screen_slide_to_right)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .add(containerId, fragment)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
        manager.executePendingTransactions();
    }

    @Override
    public void onSearchThemeClick(final Theme theme) {
        openTheme(theme, true, false, N360Statistics.ThemePlace.ThemePlaceSearch);

        hideMenu(true);
    }

    @Override
    public void onSearchRequest(String query) {
        searchView.hideKeyboard();
        searchView.getSearchField().dismissDropDown();
        MenuItemCompat.collapseActionView(searchButton);
        updateActionBarTitle(getTopBackStackEntryName());

        // If the top screen has no search type, the entry below it is checked. With 3 entries,
        // itemCount becomes 1, the second from the top, and a single entry gives no fallback.
        N360Statistics.SearchType searchType = getSearchType(getTopBackStackEntryName());
        if(searchType == null) {
            FragmentManager manager = getSupportFragmentManager();
            int itemCount = manager.getBackStackEntryCount();
            if(itemCount > 1) {
                itemCount -= 2;
                FragmentManager.BackStackEntry backStackEntry = manager.getBackStackEntryAt(itemCount);
                searchType = getSearchType(backStackEntry.getName());
            }
        }
        if(searchType != null) {
            getStatisticsDispatcher().searchWithType(searchType);
        }
    }

}
