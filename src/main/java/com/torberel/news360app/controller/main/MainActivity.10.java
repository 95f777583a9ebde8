package com.torberel.news360app.controller.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;
import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseSocialAuthActivity;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.article.ArticleFragment;
import com.torberel.news360app.controller.article.ArticlePagerFragment;
import com.torberel.news360app.controller.article.PhoneArticleFragment;
import com.torberel.news360app.controller.article.TabletArticleFragment;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.headline.HeadlineFragment;
import com.torberel.news360app.controller.headline.ListHeadlineFragment;
import com.torberel.news360app.controller.headline.PhoneGridHeadlineFragment;
import com.torberel.news360app.controller.headline.TabletGridHeadlineFragment;
import com.torberel.news360app.controller.intro.IntroFragment;
import com.torberel.news360app.controller.menu.GridMenuFragment;
import com.torberel.news360app.controller.menu.ListMenuFragment;
import com.torberel.news360app.controller.menu.MenuBlockerFragment;
import com.torberel.news360app.controller.menu.MenuFragment;
import com.torberel.news360app.controller.menu.PhoneGridMenuFragment;
import com.torberel.news360app.controller.menu.TabletGridMenuFragment;
import com.torberel.news360app.controller.search.SearchFragment;
import com.torberel.news360app.controller.search.SearchSuggestAdapter;
import com.torberel.news360app.controller.settings.SettingsFragment;
import com.torberel.news360app.controller.settings.profile.ProfileSettingsFragment;
import com.torberel.news360app.controller.signin.SignInActivity;
import com.torberel.news360app.controller.soccer.details.SoccerDetailsFragment;
import com.torberel.news360app.controller.soccer.profile.SoccerProfileFragment;
import com.torberel.news360app.controller.soccer.recommendations.SoccerRecommendationsFragment;
import com.torberel.news360app.controller.soccer.recommendations.league.SoccerLeagueFragment;
import com.torberel.news360app.model.deprecated.model.actionpromo.ActionPromoCard;
import com.torberel.news360app.model.deprecated.model.base.BaseDataHolder;
import com.torberel.news360app.model.deprecated.model.saved.SavedHandler;
import com.torberel.news360app.model.deprecated.model.user.UserDataHolder;
import com.torberel.news360app.model.deprecated.model.user.UserSignIn;
import com.torberel.news360app.model.deprecated.social.Service;
import com.torberel.news360app.model.deprecated.social.SocialManager;
import com.torberel.news360app.model.deprecated.storage.SaveListener;
import com.torberel.news360app.model.deprecated.ui.News360SearchView;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.entity.soccer.SoccerLeague;
import com.torberel.news360app.model.entity.soccer.SoccerMatch;
import com.torberel.news360app.model.entity.soccer.SoccerTeam;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.settings.SettingsManager;
import com.torberel.news360app.statistics.N360Statistics;
import com.torberel.news360app.tools.DeviceManager;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.tools.thread.ThreadManager;
import com.torberel.news360app.utils.ExclusiveActionManager;
import com.torberel.news360app.utils.ViewColorUtils;
import com.torberel.news360app.view.snackbar.SnackbarToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import net.simonvt.menudrawer.MenuDrawer;

public class MainActivity extends BaseSocialAuthActivity
        implements
            FragmentManager.OnBackStackChangedListener,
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

    protected View blockerView;
    protected boolean isSearchOpenedFromGrid;
    protected ViewGroup root;

    protected MenuItem settingsButton;
    protected MainOverflowMenu overflowMenu;

    protected TitleMenuView titleMenuView;
    protected PopupWindow titleMenu;

    protected MenuFragment menuFragment;
    protected SearchFragment searchFragment;

    protected News360SearchView searchView;
    protected SearchSuggestAdapter suggestAdapter;
    protected MenuItem searchButton;
    protected View statusBarOverlay;

    @SuppressLint("NewApi")
    private void animateRevealOpen(Fragment fragment, Point center) {
        // The parent is captured before the move so the app bar can be returned to it when the
        // reveal ends.
        final com.torberel.news360app.view.toolbar.AppBarLayout appBar = getAppBar();
        final ViewGroup rootAppBarContainer = (ViewGroup) appBar.getParent();
        appBar.disableDragging();
        // The app bar is moved into the revealing fragment's view so it is clipped by the circle
        // with the rest of the new screen, and dragging stays off until it returns.
        changeAppBarContainer((ViewGroup) fragment.getView());

        float radius = getRevealEffectRadius(center);

        Animator revealAnimator = ViewAnimationUtils.
                createCircularReveal(fragment.getView(), center.x, center.y, 0, radius);
        revealAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                changeAppBarContainer(rootAppBarContainer);
                appBar.resetDraggingBehavior();
                // Re-adding the app bar to its original container puts it on top, so the status
                // bar overlay is raised again afterwards.
                statusBarOverlay.bringToFront();
            }
        });
        revealAnimator.start();
    }

    @SuppressLint("NewApi")
    private void animateRevealClose(Point center) {
        // The current screen is snapshotted before popping the back stack, because once
        // super.onBackPressed() runs the old fragment's views are gone; the snapshot view then
        // shrinks from radius to 0 over the revealed screen beneath.
        Bitmap snap = UIUtils.getViewSnapshot((View) root.getParent());
        final View view = new View(this);
        view.setBackgroundDrawable(new BitmapDrawable(snap));
        // Must come after the snapshot and before the overlay is added, so the overlay sits above
        // the restored fragment rather than being replaced with it.
        super.onBackPressed();
        ((ViewGroup) root.getParent()).addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        float radius = getRevealEffectRadius(center);

        Animator revealAnimator = ViewAnimationUtils.
                createCircularReveal(view, center.x, center.y, radius, 0);
        revealAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ViewGroup parent = (ViewGroup) view.getParent();
                // The overlay is removed only when the animation ends; until then it covers the
                // real screen.
                parent.removeView(view);
            }
        });
        revealAnimator.start();
    }

    private void showSoccerMatchFeedFragment(SoccerMatch match) {
        // The snapshot is taken before the fragment replace, while the old screen is still on
        // display.
        prepareSnapshotBeforeTransition(false);
        showSoccerMatchFeedFragmentFromRight(match);
    }

    protected void showSoccerMatchFeedFragmentFromRight(SoccerMatch match) {
        HeadlineFragment headlineFragment = createHeadlineFragment();
        headlineFragment.setListener(this);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, headlineFragment, "feed").addToBackStack("soccer_match_feed").commitAllowingStateLoss();
        // Executed at once so the new fragment's view exists before the slide-in animation and
        // openMatchOld touch it.
        fragmentManager.executePendingTransactions();
        showFragmentFromRight(headlineFragment);
        headlineFragment.openMatchOld(match, true);
        onScreenUpdated();
    }

    private void changeAppBarContainer(ViewGroup container) {
        com.torberel.news360app.view.toolbar.AppBarLayout appBar = getAppBar();
        // Does nothing when the app bar is already in this container; otherwise it is detached
        // from its current parent first, since a view with a parent cannot be added again.
        if (!container.equals(appBar.getParent())) {
            if (appBar.getParent() instanceof ViewGroup) {
                ((ViewGroup) appBar.getParent()).removeView(appBar);
            }
            container.addView(appBar);
        }
    }

    private void closeTagCompat() {
        super.onBackPressed();
    }

    private void closeTagMaterial() {
        HeadlineFragment headlineFragment = getTopHeadlineFragment();
        Point center = headlineFragment.getRevealCenter();
        animateRevealClose(center);
    }

    private void closeSoccerCompat() {
        super.onBackPressed();
    }

    private void closeSoccerMaterial() {
        SoccerDetailsFragment soccerDetailsFragment = getTopSoccerFragment();
        Point center = soccerDetailsFragment.getRevealCenter();
        animateRevealClose(center);
    }

    /**
     * After a restore the existing fragment is reused; a new one is created only when none is
     * attached to the container.
     */
    protected void addMenuFragmentIfNeeded() {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        menuFragment = (MenuFragment) fragmentManager.findFragmentById(R.id.menu_fragment_container);
        if (menuFragment == null) {
            menuFragment = createMenuFragment();
            fragmentManager.beginTransaction().add(R.id.menu_fragment_container, menuFragment).commitAllowingStateLoss();
            // Runs the add immediately so callers can use menuFragment's view right after this
            // returns.
            fragmentManager.executePendingTransactions();
        }
    }

    protected void addInitialFragmentIfNeeded() {
        Fragment fragment = getMainFragment();
        if (fragment == null) {
            ensureInitialFragment();
        }
    }

    protected void addSearchFragmentIfNeeded() {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        searchFragment = (SearchFragment) fragmentManager.findFragmentById(R.id.search_container);
        if (searchFragment == null) {
            searchFragment = createSearchFragment();
            fragmentManager.beginTransaction().replace(R.id.search_container, searchFragment).commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
        // The listener is set in both branches, because a restored fragment does not keep a
        // reference to this activity as its listener.
        searchFragment.setListener(this);
    }

    protected SearchFragment createSearchFragment() {
        return new SearchFragment();
    }

    private MenuFragment createMenuFragment() {
        // List mode wins over device type; only grid mode splits into phone and tablet layouts.
        return isListMode() ? new ListMenuFragment() :
                isSmartphone() ? new PhoneGridMenuFragment() : new TabletGridMenuFragment();
    }

    protected ArticleFragment createArticleFragment() {
        return isSmartphone() ? new PhoneArticleFragment() : new TabletArticleFragment();
    }

    protected HeadlineFragment createHeadlineFragment() {
        return isListMode() ? new ListHeadlineFragment() :
                isSmartphone() ? new PhoneGridHeadlineFragment() : new TabletGridHeadlineFragment();
    }

    private SoccerDetailsFragment createSoccerFragment() {
        SoccerDetailsFragment soccerDetailsFragment = new SoccerDetailsFragment();
        soccerDetailsFragment.setListener(this);
        return soccerDetailsFragment;
    }

    @Override
    public void openSoccerTeam(SoccerDetailsFragment soccerDetailsFragment,
                               SoccerTeam team) {

        final N360Statistics.ThemePlace statisticsPlace = soccerDetailsFragment.getStatisticsPlace();
        getStatisticsDispatcher().themeChoose(team.getName(), statisticsPlace);
        getStatisticsDispatcher().openSoccerTeam(team.getName(), statisticsPlace);
        openSoccerScreenFromRight(team);
    }

    @Override
    public void openSoccerLeague(SoccerDetailsFragment soccerDetailsFragment,
                                 SoccerLeague league) {

        final N360Statistics.ThemePlace statisticsPlace = soccerDetailsFragment.getStatisticsPlace();
        getStatisticsDispatcher().themeChoose(league.getName(), statisticsPlace);
        getStatisticsDispatcher().openSoccerLeague(league.getName(), statisticsPlace);
        openSoccerScreenFromRight(league);
    }

    @Override
    public void openSoccerMatch(SoccerDetailsFragment soccerDetailsFragment,
                                SoccerMatch match) {
        getStatisticsDispatcher().openSoccerMatch(soccerDetailsFragment.getStatisticsPlace());
        openSoccerScreenFromRight(match);

    }

    @Override
    public void openSoccerProfile(SoccerDetailsFragment soccerDetailsFragment) {
        if (titleMenu != null) {
            titleMenu.dismiss();
        }

        SoccerProfileFragment soccerProfileFragment = new SoccerProfileFragment();
        soccerProfileFragment.setListener(this);
        addFragment(soccerProfileFragment, "soccer_profile_manager", R.id.fragment_container);
        // The tabs are hidden as the soccer profile screen is pushed over the current one.
        animateTabsDisappearing(0, null);

    }

    @Override
    public void showTeamsAndLeagues() {
        // Wrapped so a repeated tap cannot open the recommendations screen twice.
        ExclusiveActionManager.handleExclusiveAction(new Runnable() {
            @Override
            public void run() {
                showSoccerRecommendations(false);
            }
        });
    }

    @Override
    public void onAnimationStarted(SoccerProfileFragment soccerProfileFragment,
                                   Animation animation, boolean isPush) {
        startFadeAnimation(soccerProfileFragment, R.id.fragment_container, animation, isPush);
    }

    @Override
    public void userSignIn(UserDataHolder holder, UserSignIn userSignIn, Exception exception) {
        // The blocker is hidden on every sign-in outcome; only a success continues the action
        // promo flow.
        blockerView.setVisibility(View.INVISIBLE);
        if (exception == null) {
            onActionPromoSignInCompleted(userSignIn.isNew());
        }
    }

    private void onActionPromoSignInCompleted(boolean isNew) {
        // Personal apps are loaded only for a new user whose profile still needs initializing.
        onSignInCompleted(isNew && GApp.instance.needToInitializeProfile());
    }

    @Override
    public void onSignInCompleted(boolean needToLoadPersonalApps) {
        // When no personal apps are to be loaded the intro is marked finished and all social
        // services are deauthorized.
        if (!needToLoadPersonalApps) {
            GApp.instance.setIntroFinished();
            deauthorizeAllServices(null);
        }

        waitForProfile();
        // The profile may not be loaded yet; in that case the state change is handled later, after
        // waitForProfile.
        if (getProfile() != null) {
            handleProfileStateChange();
        }
        hideMenuBlocker();
        updateCurrentActionBar();
    }

    @Override
    public void onSignOutCompleted() {
        // Signing out always clears service authorizations, then waits for and applies the new
        // profile state.
        deauthorizeAllServices(null);
        waitForProfile();
        handleProfileStateChange();
    }

    @Override
    public final boolean isListMode() {
        return GApp.instance.isListMode();
    }

    private void showSearchFragment() {
        // Showing search goes on the back stack as "menu_search", so Back hides it again.
        getSupportFragmentManager().beginTransaction()
                .show(searchFragment)
                .addToBackStack("menu_search")
                .commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
        // The menu is hidden only after the transaction has run, so the search fragment is already
        // shown in its place.
        setMenuFragmentVisibility(View.INVISIBLE);
    }

    private void hideSearchFragment() {
        setMenuFragmentVisibility(View.VISIBLE);
        // Search opened from the grid is closed by resetting the action bar and hiding the menu,
        // not by popping the back stack; the flag is cleared so the next close takes the
        // back-stack path.
        if (isSearchOpenedFromGrid) {
            setupExplicitDrawerListener(null);
            if (searchView.isIconifiedAllow()) {
                updateActionBarButtons("main");
            }
            hideMenu(true);
            resetThemeIfNeeded();
            isSearchOpenedFromGrid = false;

        } else {
            // The search field is hidden before popping the "menu_search" entry pushed in
            // showSearchFragment.
            hideSearchField();
            super.onBackPressed();
        }
    }

    @Override
    public void onColorSchemeChanged() {
        updateColors();
    }

    protected void updateColors() {
        updateActionBarColor();
        updatePopupsColor();
        updateBlockerProgressColor();
        updateStatusBarOverlayColor();
    }

    private void updateStatusBarOverlayColor() {
        statusBarOverlay.setBackgroundColor(getMainColorScheme().getActionBarColor());
    }

    private void updateActionBarColor() {
        final String rootFragmentTag = getTopBackStackEntryName();
        // Article screens are left out here; only other screens have their action bar recolored.
        if (!isArticleScreen(rootFragmentTag)) {
            updateActionBar(rootFragmentTag);
        }
    }

    private void updatePopupsColor() {
        final Drawable bgDrawable = getMainColorScheme().getPopupMenuBgDrawable();
        if (titleMenuView != null) {
            titleMenuView.setBackgroundDrawable(bgDrawable);
            RecyclerView.Adapter adapter = titleMenuView.getAdapter();
            if (adapter != null) {
                // Rebinding the rows lets each item pick up the new scheme colors, not only the
                // popup background.
                adapter.notifyDataSetChanged();
            }
        }
        updateOptionsMenuPopupsColor();
    }

    private void updateOptionsMenuPopupsColor() {
        final Drawable bgDrawable = getMainColorScheme().getPopupMenuBgDrawable();
        overflowMenu.setBackgroundDrawable(bgDrawable);
        if (searchView != null) {
            searchView.getSearchField().setDropDownBackgroundDrawable(bgDrawable);
        }
    }

    private void updateBlockerProgressColor() {
        final ProgressBar progressBar = (ProgressBar) blockerView.findViewById(R.id.progress);
        ViewColorUtils.updateProgressBarColor(progressBar);
    }

    @Override
    public void onSearchSubmitted(String text) {
        search(text);
    }

    private void search(String query) {
        // Showing search pushes a back stack entry, so it is done only when the fragment is hidden
        // to avoid stacking duplicate entries.
        if (searchFragment.isHidden()) {
            showSearchFragment();
        }
        searchFragment.onSearchSubmitted(query);
    }

    @Override
    public void onSearchTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        // Null or empty text clears the suggestions instead of querying with an empty string.
        if (charSequence != null && charSequence.length() > 0) {
            searchSuggestion(charSequence.toString());
        } else {
            updateSuggest(new ArrayList<String>());
        }
    }

    @Override
    public void onSearchVoicePressed() {
        final Intent voiceRecognizeIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        voiceRecognizeIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
        voiceRecognizeIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        voiceRecognizeIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
        try {
            // 1001: voice recognizer request
            startActivityForResult(voiceRecognizeIntent, 1001);
        } catch (ActivityNotFoundException ex) {
            new SnackbarToast(this, R.string.search_voice_input_unsupported, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onSearchKeyBoardBackPressed() {
        // Back from the keyboard first collapses an expanded search view; only an empty search
        // screen is closed outright.
        if (MenuItemCompat.isActionViewExpanded(searchButton)) {
            MenuItemCompat.collapseActionView(searchButton);
        } else if (isSearchScreen(getTopBackStackEntryName())
                && searchFragment.isEmpty()) {
            hideSearchFragment();
        }
    }

    @Override
    public void onIconifiedStateChanged(boolean iconified) {
        if (settingsButton != null) {
            if (iconified) {
                updateSettingsButton(getTopBackStackEntryName());
            } else {
                // The settings button is hidden while the search field is expanded and restored
                // per screen when it collapses.
                settingsButton.setVisible(false);
            }
        }
    }

    private void collapseSearchView() {
        if (searchButton != null) {
            if (MenuItemCompat.isActionViewExpanded(searchButton)) {
                MenuItemCompat.collapseActionView(searchButton);
            }
        }
    }

    private void searchSuggestion(String suggestion) {
        searchFragment.searchSuggestion(suggestion, new SearchFragment.SuggestionCompletion() {
            @Override
            public void invoke(String suggestion, List<Theme> themes, Exception exception) {
                if (exception == null) {
                    final String searchText = searchView.getText();
                    if (searchText != null) {
                        // Suggestions are applied only if the field still holds the text they were
                        // requested for; replies to older text that arrive late are dropped.
                        if (searchText.equals(suggestion)) {
                            List<String> suggestions = new ArrayList<String>();
                            for (Theme theme : themes) {
                                suggestions.add(theme.getName());
                            }
                            updateSuggest(suggestions);
                        }
                    }
                }
            }
        });
    }

    private void updateSuggest(List<String> suggestions) {
        suggestAdapter.setSuggestion(suggestions);
        suggestAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // result code 2 means the intro was finished
        switch (requestCode) {

            // Returns with this code come from a screen whose RESULT_OK means the profile changed,
            // so the profile is synced and home refreshed; result code 2 counts as a finished
            // intro, and any other result counts as a cancel only while the intro is still
            // unfinished.
            case 43692:
                if (resultCode == RESULT_OK) {
                    getProfileHolder().syncProfile(0L);
                    updateHome(true);
                    trackView(getTopBackStackEntryName());
                } else if (resultCode != 2) {
                    if (!GApp.instance.isIntroFinished()) {
                        onIntroCancelled();
                    }
                    trackView(getTopBackStackEntryName());
                } else {
                    onIntroFinished();
                }
                break;

            // Unlike the case above, every result here except 2, RESULT_OK included, is treated as
            // a cancelled intro.
            case 43691:
                if (resultCode != 2) {
                    onIntroCancelled();
                    trackView(getTopBackStackEntryName());
                } else {
                    onIntroFinished();
                }
                break;

            // sign-in screen
            case 43690:
                // The callback is posted to the main handler rather than run inline, so sign-in
                // completion runs after onActivityResult returns and the activity has resumed;
                // data is captured final for that reason.
                if (resultCode == RESULT_OK && data != null) {
                    ThreadManager.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            onActionPromoSignInCompleted(data.getBooleanExtra("NEW_USER_PARAM", false));
                        }
                    });
                }
                // The top screen is tracked again after every sign-in return, success or not,
                // since leaving for the sign-in screen left it.
                trackView(getTopBackStackEntryName());
                break;

            // voice recognizer
            case 1001:
                if (resultCode == RESULT_OK && data != null) {
                    final ArrayList<String> voiceResultsList = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // Only the first recognizer result is used, matching EXTRA_MAX_RESULTS of 1 in
                    // the request; an empty list leaves the search untouched.
                    if (!voiceResultsList.isEmpty()) {
                        String voiceResult = voiceResultsList.get(0);
                        searchView.setText(voiceResult);
                        search(voiceResult);
                    }
                }
                break;

            default:
                break;
        }
    }

    private void onIntroFinished() {
        hideMenuBlocker();
        String topBackStackEntryName = getTopBackStackEntryName();

        // On the menu screen the menu is hidden instead; on other screens the action bar and
        // tracking are refreshed for the current screen.
        if (isMenuScreen(topBackStackEntryName)) {
            hideMenu(false);
        } else {
            updateActionBar(topBackStackEntryName);
            trackView(topBackStackEntryName);
        }

        relayoutMenuAfterIntroIfNeeded();
        updateHome(true);
    }

    private void onIntroCancelled() {
        // Failing the intro is recorded first so waitForProfile and the state change see it.
        ProfileHolder.getInstance(this).introFails();
        waitForProfile();
        handleProfileStateChange();
    }

    private void relayoutMenuAfterIntroIfNeeded() {
        // A null view means the menu fragment is not laid out yet, so there is nothing to
        // relayout.
        boolean isAddedToActivity = menuFragment.getView() != null;
        // Only the phone grid menu is a GridMenuFragment that needs relayout; the cast is guarded
        // by these same checks that choose it in createMenuFragment.
        if (DeviceManager.getInstance(this).isSmartphone()
                && !isListMode() && isAddedToActivity) {
            ((GridMenuFragment) menuFragment).updateLayout();
        }
    }

    @Override
    public void onCreateAccount(ActionPromoCard promo, SettingsManager.SignIn type) {

        // The click impression is sent before any sign-in path starts, whatever its outcome.
        GApp.instance.getActionPromoImpressionsHolder().sendClickImpression(promo);

        if (type == SettingsManager.SignIn.MAIL) {
            showMailCreateAccount();
        } else {
            final SocialManager.ServiceType serviceType = convertSignInType(type);
            // Sign-in types with no social service mapping do nothing.
            if (serviceType != null) {
                // The blocker covers the screen while authorization runs and is hidden on both
                // success and error.
                blockerView.setVisibility(View.VISIBLE);
                performAuthorizedSocialAction(serviceType, true, new Service.AuthorizationCompletion() {
                    @Override
                    public void invoke(Service service, Exception exception) {
                        blockerView.setVisibility(View.INVISIBLE);
                        if (exception == null) {
                            signInByService(service);
                        } else {
                            showSocialError(serviceType, exception);
                        }
                    }
                });
            }
        }
    }

    private void showMailCreateAccount() {
        final Intent intent = new Intent(this, SignInActivity.class);
        intent.putExtra("MAIL_ONLY_PARAM", true);
        startActivityForResult(intent, 43690);
    }

}
