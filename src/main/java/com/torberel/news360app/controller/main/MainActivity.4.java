package com.torberel.news360app.controller.main;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.MenuItemCompat;
import android.text.SpannableStringBuilder;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseSocialAuthActivity;
import com.torberel.news360app.controller.article.ArticleFragment;
import com.torberel.news360app.controller.article.ArticlePagerFragment;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.controller.headline.HeadlineFragment;
import com.torberel.news360app.controller.intro.IntroFragment;
import com.torberel.news360app.controller.menu.MenuBlockerFragment;
import com.torberel.news360app.controller.menu.MenuFragment;
import com.torberel.news360app.controller.search.SearchFragment;
import com.torberel.news360app.controller.settings.SettingsFragment;
import com.torberel.news360app.controller.settings.profile.ProfileSettingsFragment;
import com.torberel.news360app.controller.soccer.details.SoccerDetailsFragment;
import com.torberel.news360app.controller.soccer.profile.SoccerProfileFragment;
import com.torberel.news360app.controller.soccer.recommendations.SoccerRecommendationsFragment;
import com.torberel.news360app.controller.soccer.recommendations.league.SoccerLeagueFragment;
import com.torberel.news360app.model.deprecated.model.base.BaseDataHolder;
import com.torberel.news360app.model.deprecated.model.saved.SavedHandler;
import com.torberel.news360app.model.deprecated.model.tracking.TrackingHolder;
import com.torberel.news360app.model.deprecated.model.user.UserDataHolder;
import com.torberel.news360app.model.deprecated.storage.AppStorage;
import com.torberel.news360app.model.deprecated.storage.SaveListener;
import com.torberel.news360app.model.deprecated.ui.News360SearchView;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.model.entity.profile.theme.Home;
import com.torberel.news360app.model.entity.profile.theme.Tag;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.settings.SettingsManager;
import com.torberel.news360app.statistics.N360Statistics;
import com.torberel.news360app.tools.Constants;
import com.torberel.news360app.tools.DeviceManager;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.tools.connectivity.ConnectivityManager;
import com.torberel.news360app.tools.font.FontsManager;
import com.torberel.news360app.tools.location.LocalManager;
import com.torberel.news360app.utils.ExclusiveActionManager;
import com.torberel.news360app.view.toolbar.MainToolbar;
import java.util.Collections;
import java.util.Random;

import net.simonvt.menudrawer.DraggableDrawer;
import net.simonvt.menudrawer.MenuDrawer;

/**
 * Main screen host that swaps fragments in one container and drives the toolbar look from the top
 * back stack entry name: title, subtitle, left/right images, colors and elevation all follow that
 * name.
 */
public class MainActivity extends BaseSocialAuthActivity implements FragmentManager.OnBackStackChangedListener,
        ArticleFragment.ArticleFragmentListener, ArticlePagerFragment.OnPageChangeListener, ColorSchemeManager.ColorSchemeManagerListener,
        HeadlineFragment.ActionPromoListener, HeadlineFragment.Listener, IntroFragment.PersonalizedIntroFragmentListener,
        InitialFragment.Listener, MenuBlockerFragment.MenuBlockerFragmentListener, MenuFragment.MenuFragmentListener,
        SearchFragment.SearchFragmentListener, SettingsFragment.SettingsFragmentListener, ProfileSettingsFragment.ProfileSettingsFragmentListener,
        SoccerDetailsFragment.Listener, SoccerProfileFragment.Listener, SoccerRecommendationsFragment.Listener, SoccerLeagueFragment.Listener,
        BaseDataHolder.ImageLoadedListener, SavedHandler.SaveHandlerListener, UserDataHolder.UserSignInListener, SaveListener,
        News360SearchView.News360SearchViewListener, ProfileHolder.StateListener, MenuDrawer.OnDrawerStateChangeListener {

    protected boolean isActive = false;
    private boolean isRestoringState;
    protected boolean isSearchOpenedFromGrid;
    protected News360SearchView searchView;
    protected PopupWindow titleMenu;
    protected TitleMenuView titleMenuView;
    protected SearchFragment searchFragment;
    protected MenuItem searchButton;
    protected ViewGroup root;
    protected TrackingHolder trackingHolder;
    protected UserDataHolder userDataHolder;
    protected DraggableDrawer mainDrawer;
    private FeedbackHelper feedbackHelper;

    /**
     * Commits even after state has been saved and then runs the transaction at once, so code right
     * after this call already sees the new fragment in the container.
     */
    private void replaceMainFragment(final Fragment fragment) {
        final FragmentManager fragmentManager = this.getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.main_fragment_container, fragment).commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
    }

    @Override
    protected void onDestroy() {
        // Everything below releases holders and unregisters this activity from long-lived
        // singletons so they keep no reference to a destroyed activity.
        super.onDestroy();

        // Each holder is nulled after release so a second onDestroy path does not shut it down
        // twice.
        if (this.userDataHolder != null) {
            this.userDataHolder.shutdown();
            this.userDataHolder = null;
        }

        if (this.trackingHolder != null) {
            this.trackingHolder.destroy();
            this.trackingHolder = null;
        }

        LocalManager.getInstance(this).removeUpdates();
        this.getSupportFragmentManager().removeOnBackStackChangedListener(this);

        this.getProfileHolder().removeStateListener(this);
        this.getColorSchemeManager().removeListener(this);
        AppStorage.getInstance(this).removeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // isActive tracks the resumed window; the swipe-down hint is posted here and its pending
        // post is removed in onPause so it never fires while paused.
        this.isActive = true;
        this.showFeedbackDialogIfNeeded();
        this.postShowSwipeDownHint();
        this.startTrackOrientation(UIUtils.isLandscape(this));
    }

    @Override
    protected void onPause() {
        super.onPause();

        this.isActive = false;
        this.removePostShowSwipeDown();
        this.stopTrackOrientation();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The flag is raised around the superclass restore so callbacks fired while fragments come
        // back can tell a restore from a user action; it is lowered again before returning.
        this.isRestoringState = true;
        super.onRestoreInstanceState(savedInstanceState);

        // Restores the flag that tells whether search was opened from the grid; false if the key
        // is absent.
        this.isSearchOpenedFromGrid = savedInstanceState.getBoolean("searchFromGrid");
        this.isRestoringState = false;
    }

    /**
     * Runs on every resume; the feedback dialog is tried first, and the rate-after-update dialog
     * is only considered once the feedback dialog has been marked as shown.
     */
    protected void showFeedbackDialogIfNeeded() {
        if (this.canShowFeedbackDialog()) {
            if (!this.getSettings().isShowedHelp("ShowedFeedbackDialog")) {
                // The feedback dialog needs at least five launches and, below, at least five days
                // since the first launch (432000000 ms = 5 × 24 × 3600 × 1000).
                if (this.getSettings().getLaunchesCount() >= 5) {
                    final long time = this.getSettings().getFirstLaunchDate();
                    // at least five days since the first launch
                    if (System.currentTimeMillis() - time >= 432000000L) {
                        this.feedbackHelper.showFeedbackDialog();
                    }
                }
            } else if (!this.getSettings().isShowedHelp("ShowedRateAfterUpdateDialog") && this.getSettings().getLaunchesAfterLastUpdateCount() >= 2) {
                // nextInt(100) % 50 is zero only for 0 and 50, so the rate dialog shows about 2
                // times in 100; otherwise the flag is set so the roll is not repeated on later
                // launches.
                if (new Random().nextInt(100) % 50 == 0) {
                    this.feedbackHelper.showRateAfterUpdateDialog();
                } else {
                    this.getSettings().setShowedHelp("ShowedRateAfterUpdateDialog", true);
                }
            }
        }
    }

    /**
     * Dialogs are held back unless the device is online, no long-tap or swipe-down hint is
     * pending, a feed screen is on top with at least one headline, and the build targets the
     * Android Market or the Amazon Appstore.
     */
    private boolean canShowFeedbackDialog() {
        final boolean isDeviceOnline = ConnectivityManager.getInstance().isDeviceOnline();
        final String fname = this.getTopBackStackEntryName();
        // Despite the name, true means no long-tap hint is due: either it cannot or should not be
        // shown now.
        final boolean isLongTapHint = !this.canShowLongTapHint(this.getTopBackStackEntryName()) || !this.shouldShowLongTapHint();
        final boolean isSwipeDownHint = !this.canShowSwipeDownHint(fname) || !this.shouldShowSwipeDownHint();
        final boolean isHintsNotInProgress = isLongTapHint && isSwipeDownHint;
        final boolean isFeedScreen = this.isFeedScreen(fname);
        final HeadlineFragment fragment = this.extractTopHeadlineFragment();
        final boolean isHasItemsOnScreen = fragment != null && fragment.getHeadlinesCount() > 0;
        final boolean isAndroidMarket = GlobalDefs.MARKET == GlobalDefs.Market.AndroidMarket || GlobalDefs.MARKET == GlobalDefs.Market.AmazonAppStore;
        return isDeviceOnline && isHintsNotInProgress && isFeedScreen && isHasItemsOnScreen && isAndroidMarket;
    }

    private void initializeToolbarListeners() {
        this.getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Wrapped in an exclusive action so a rapid double tap on navigation cannot run
                // onHomePress twice at once.
                ExclusiveActionManager.handleExclusiveAction(new Runnable() {
                    @Override
                    public void run() {
                        onHomePress();
                    }
                });
            }
        });
        // The title and the right-hand arrow share one listener, so either opens the same title
        // menu.
        final View.OnClickListener switchEditionListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTitleClick(getToolbar().getTitleView());
            }
        };
        this.getToolbar().getTitleView().setOnClickListener(switchEditionListener);
        this.getToolbar().getIconRightView().setOnClickListener(switchEditionListener);
        final GestureDetectorCompat detector = new GestureDetectorCompat(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(final MotionEvent e) {
                return onLogoDoubleTapped();
            }

            // Returning true from onDown is required, otherwise the detector never gets the later
            // events and onDoubleTap would not fire.
            @Override
            public boolean onDown(final MotionEvent e) {
                return true;
            }
        });
        this.getToolbar().getLogoView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                // The logo's touch result is the detector's, so a double tap is consumed only when
                // the feed actually scrolled to top.
                return detector.onTouchEvent(event);
            }
        });
    }

    /**
     * Soccer on top wins over saved, which wins over the current theme's name.
     */
    private String getMainToolbarTitle() {
        if (this.isSoccerTop()) {
            return this.getSoccerTitle();
        }
        if (this.isSaved()) {
            return this.getString(R.string.grid_saved_title);
        }

        return this.getMainToolbarTitle(this.getCurrentTheme());
    }

    protected String getMainToolbarTitle(final Theme theme) {
        // The home toolbar shows a logo, so its title is empty; a null theme otherwise falls back
        // to the "home" string.
        return this.isHomeToolbar(theme) ? "" : (theme != null ? this.getThemeName(theme) : this.getString(R.string.home));
    }

    private MainToolbar.ToolbarImageStyle getActionBarLeftImageStyle(final String name) {
        final boolean isMainScreen = this.isMainScreen(name);
        MainToolbar.ToolbarImageStyle result;

        if (this.isAnySoccerScreen(name)) {
            final Theme theme = this.getCurrentTheme();
            // On soccer screens the home logo is kept when the current theme is Home; otherwise
            // the soccer fragment supplies the image.
            result = theme instanceof Home ? this.getMainToolbarLeftImageStyle(theme) : this.getSoccerLeftImageStyle();
        } else {
            // Non-main screens and the saved feed get no left image.
            result = isMainScreen && !isSaved() ? this.getMainToolbarLeftImageStyle(this.getCurrentTheme()) : null;
        }

        return result;
    }

    private MainToolbar.ToolbarImageStyle getActionBarRightImageStyle(final String name) {
        MainToolbar.ToolbarImageStyle result = null;

        // The dropdown arrow appears only when the title menu has an adapter, matching when
        // onTitleClick can open the menu.
        if(this.titleMenuView.getAdapter() != null) {
            final Drawable drawable = this.getMenuArrow();
            result = MainToolbar.ToolbarImageStyle.buildStyle().drawable(drawable).width(drawable.getIntrinsicWidth());
        }

        return result;
    }

    private View getActionBarCustomView(final String name) {
        return this.isAnySoccerScreen(name) ? this.getSoccerCustomView() : null;
    }

    protected MainToolbar.ToolbarImageStyle getMainToolbarLeftImageStyle(final Theme theme) {
        return this.isHomeToolbar(theme) ? MainToolbar.ToolbarImageStyle.buildStyle().drawable(this.getHomeLogo()) : null;
    }

    private Drawable getHomeLogo() {
        return ContextCompat.getDrawable(this, R.drawable.actionbar_logo);
    }

    private boolean isHomeToolbar(final Theme theme) {
        // The logo needs both resource support and a null or Home theme; null counts as home here.
        return this.getResources().getBoolean(R.bool.actionbar_logo_supported) && (theme == null || theme instanceof Home);
    }

    private boolean isSoccerTop() {
        return this.getTopSoccerFragment() != null;
    }

    private String getSoccerTitle() {
        String result = null;
        final SoccerDetailsFragment fragment = this.getTopSoccerFragment();

        if (fragment != null) {
            result = fragment.getActionBarTitle();
        }

        return result;
    }

    private String getSoccerSubtitle() {
        String result = null;
        final SoccerDetailsFragment fragment = this.getTopSoccerFragment();

        if (fragment != null) {
            result = fragment.getActionBarSubtitle();
        }

        return result;
    }

    private MainToolbar.ToolbarImageStyle getSoccerLeftImageStyle() {
        MainToolbar.ToolbarImageStyle result = null;
        final SoccerDetailsFragment fragment = this.getTopSoccerFragment();

        if (fragment != null) {
            result = fragment.getActionBarLeftImageStyle();
        }

        return result;
    }

    private View getSoccerCustomView() {
        View result = null;
        final SoccerDetailsFragment fragment = this.getTopSoccerFragment();

        if (fragment != null) {
            result = fragment.getActionBarCustomView();
        }

        return result;
    }

    private Drawable getMenuArrow() {
        return ContextCompat.getDrawable(this, R.drawable.toolbar_menu_arrow);
    }

    private boolean isSaved() {
        return this.isSaved(this.getMainHeadlineFragment());
    }

    private boolean isSaved(final HeadlineFragment fragment) {
        return fragment != null && fragment.isSaved();
    }

    protected String getSearchActionBarTitle() {
        // Normal layouts show the query itself; other layouts use a fixed title.
        return UIUtils.isNormalLayout(this) ? this.searchFragment.getSearchQuery() : this.getString(R.string.search_actionbar_title);
    }

    private String getTagActionBarTitle() {
        String result = "";
        final Fragment fragment = this.getCurrentScreenFragment();

        if (fragment instanceof HeadlineFragment) {
            final HeadlineFragment headlineFragment = (HeadlineFragment) fragment;

            if (headlineFragment.getCurrentTheme() != null) {
                result = this.getThemeName(headlineFragment.getCurrentTheme());
            }
        }

        return result;
    }

    private String getSettingsActionBarTitle(final String name) {
        final int id;

        if (this.isProfileSettingsScreen(name)) {
            // The profile entry is titled "sign in" until the user has signed in.
            id = !this.getSettings().isUserSignedIn() ? R.string.settings_sign_in : R.string.settings_profile;
        } else if (this.isEditionsSettingsScreen(name)) {
            id = R.string.settings_editions;
        } else if (this.isMutedSettingsScreen(name)) {
            id = R.string.settings_muted;
        } else if (this.isPinSigninSettingsScreen(name)) {
            id = R.string.settings_pin_signin;
        } else if (this.isNotificationsSettingsScreen(name)) {
            id = R.string.settings_notifications;
        } else if (this.isFeedbackSettingsScreen(name)) {
            id = R.string.settings_feedback;
        } else if (this.isAboutSettingsScreen(name)) {
            id = R.string.settings_about;
        } else if (this.isContentDensitySettingsScreen(name)) {
            id = R.string.settings_content_density;
        } else if (this.isImageQualitySettingsScreen(name)) {
            id = R.string.settings_image_quality;
        } else if (this.isDigestSettingsScreen(name)) {
            id = R.string.settings_digest;
        } else {
            id = R.string.settings_actionbar_title;
        }

        return this.getString(id);
    }

    /**
     * Checks run in order and the first match wins; any unmatched name leaves an empty title.
     */
    private String getActionBarTitle(final String name) {
        String result = "";
        if (this.isAnyMainScreen(name)) {
            result = this.getMainToolbarTitle();
        } else if (this.isMenuScreen(name)) {
            result = this.getString(R.string.menu_actionbar_title);
        } else if (this.isSearchScreen(name)) {
            result = this.getSearchActionBarTitle();
        } else if (this.isRecommendationsScreen(name)) {
            // These three branches assume the matching fragment exists whenever its screen name is
            // on top.
            result = this.getRecommendationsFragment().getViewTitle();
        } else if (this.isLeagueTeamsScreen(name)) {
            result = this.getLeagueTeamsFragment().getViewTitle();
        } else if (this.isSoccerProfileScreen(name)) {
            result = this.getSoccerProfileFragment().getViewTitle();
        } else if (this.isTagScreen(name)) {
            result = this.getTagActionBarTitle();
        } else if (this.isAnySettingsScreen(name)) {
            result = this.getSettingsActionBarTitle(name);
        } else if (this.isSoccerMatchFeedScreen(name)) {
            result = this.getString(R.string.grid_soccer_match_title);
        } else if (this.isSoccerScreen(name)) {
            result = this.getSoccerTitle();
        }

        return result;
    }

    private String getActionBarSubtitle(final String name) {
        return this.isAnySoccerScreen(name) ? this.getSoccerSubtitle() : null;
    }

    /**
     * Feed screens use progress 0 (grid look) and every other screen uses progress 1 (the scheme's
     * normal look).
     */
    protected int getActionBarColor(final String name) {
        return this.isFeedScreen(name) ? this.getActionBarColor(0f) : this.getActionBarColor(1f);
    }

    protected final int getActionBarTextColor(final String name) {
        return this.isFeedScreen(name) ? this.getActionBarTextColor(0f) : this.getActionBarTextColor(1f);
    }

    private float getActionBarElevation(final String name) {
        return this.isFeedScreen(name) ? this.getActionBarElevation(0f) : this.getActionBarElevation(1f);
    }

    protected final int getActionBarTextColor(final float progress) {
        final int originalColor = this.getResources().getColor(R.color.actionbar_text_color);
        // Progress 0 yields the grid color and 1 the original; values between blend the two.
        return UIUtils.getInterpolatedColor(this.getGridActionBarTextColor(originalColor), originalColor, progress);
    }

    protected int getGridActionBarTextColor(final int color) {
        return this.isSmartphoneGrid() ? Color.WHITE : color;
    }

    private int getActionBarColor(final float progress) {
        final int originalColor = this.getMainColorScheme().getActionBarColor();
        return UIUtils.getInterpolatedColor(this.getGridActionBarColor(originalColor), originalColor, progress);
    }

    protected int getGridActionBarColor(final int color) {
        // A grid background is used only on smartphones in grid mode and not in text-only image
        // quality.
        return this.getSettings().getImageQuality() != SettingsManager.ImageQuality.TEXT_ONLY && this.isSmartphoneGrid() ? this.getResources().getColor(R.color.grid_actionbar_bg) : color;
    }

    private float getActionBarElevation(final float progress) {
        final int originalElevation = this.getResources().getDimensionPixelOffset(R.dimen.action_bar_elevation);
        // Linear blend from grid elevation at 0 to the original at 1; e.g. original 8 on a
        // smartphone grid gives 8 - 8 × 0 = 8 at progress 1 and 0 at progress 0.
        return originalElevation - (originalElevation - this.getGridActionBarElevation(originalElevation)) * progress;
    }

    private int getGridActionBarElevation(final int elevation) {
        return this.isSmartphoneGrid() ? 0 : elevation;
    }

    private boolean isSmartphoneGrid() {
        return this.isSmartphone() && !this.isListMode();
    }

    private boolean isSmartphone() {
        return DeviceManager.getInstance(this).isSmartphone();
    }

    protected MainColorScheme getMainColorScheme() {
        return this.getColorSchemeManager().getApplicationColorScheme().getMainColorScheme();
    }

    protected void setActionBarTitle(final String title, final int color) {
        final SpannableStringBuilder builder = this.createActionBarString(title != null ? title : "", color);
        this.getToolbar().setTitle(builder);
    }

    protected void setActionBarSubtitle(final String subtitle, final int color) {
        final SpannableStringBuilder builder = this.createActionBarString(subtitle != null ? subtitle : "", color, FontsManager.getInstance(this).getDefaultTypeface(FontsManager.FontStyle.Regular));
        this.getToolbar().setSubtitle(builder);
    }

    private boolean onTitleClick(final View view) {
        boolean result = false;
        if(titleMenuView.getAdapter() != null) {
            // Shifts the popup left by its content padding and up over the title plus 4 dp so it
            // covers the title instead of dropping below it.
            final int x = - titleMenu.getContentView().getPaddingLeft();
            final int y = -view.getMeasuredHeight() - (int) UIUtils.convertDipToPixels(4);
            titleMenu.showAsDropDown(view, x, y);
            result = true;
        }
        return result;
    }

    protected boolean onLogoDoubleTapped() {
        final HeadlineFragment fragment = this.extractMainHeadlineFragment();
        return fragment != null && fragment.smoothScrollToTop();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case android.R.id.home:
                this.onHomePress();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    public void onHomePress() {
        final ImageView iconView = this.getToolbar().getNavigationIconView();
        final String fragmentName = this.getTopBackStackEntryName();

        // On the main screen the navigation icon opens the menu; article and tag screens jump
        // home; anything else acts as back.
        if (this.isMainScreen(fragmentName)) {
            this.showMenu(true);
            iconView.setSelected(true);
        } else if (this.isArticleScreen(fragmentName) || this.isTagScreen(fragmentName)) {
            // On Lollipop support the jump is delayed 80 ms before going home.
            if (Constants.SUPPORT_LOLLIPOP) {
                this.navigateToHomeDelayed();
            } else {
                this.navigateToHome();
            }
        } else {
            this.onBackPressed();

            // The icon stays selected only while the drawer is still fully open after going back.
            if (this.mainDrawer.getDrawerState() != DraggableDrawer.STATE_OPEN) {
                iconView.setSelected(false);
            }
        }
    }

    private void navigateToHomeDelayed() {
        this.getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                navigateToHome();
            }
        }, 80);
    }

    private void onMuteClick(final N360Statistics.UserActionPlace place) {
        final Theme theme = this.getCurrentTheme();
        final Profile profile = this.getProfile();

        // The toggle does nothing without both a profile and a current theme.
        if (profile != null && theme != null) {
            final boolean isMuted = profile.isThemeMuted(theme);

            if (isMuted) {
                profile.removeMutedTheme(theme);
            } else {
                profile.addMutedTheme(theme);
            }

            // isMuted is the state before toggling, so !isMuted is the new state reported to
            // statistics.
            this.getStatisticsDispatcher().mute(!isMuted, place, theme.getName());
            this.updateMuteButtonImage();

            // The disliked snackbar appears only when a Tag was just muted, not on unmute or for
            // other theme types.
            if (!isMuted) {
                if (theme instanceof Tag) {
                    this.showDislikedSnackbar(this.getSnackbar(), Collections.singletonList((Tag) theme));
                }
            }
        }
    }

    private void onDeleteAllClick(){
        final HeadlineFragment fragment = this.extractMainHeadlineFragment();

        if (fragment != null) {
            fragment.deleteAll();
        }
    }

    private void onGridSearchPress() {
        ExclusiveActionManager.handleExclusiveAction(new Runnable() {
            @Override
            public void run() {
                showSearchFromGrid();
            }
        });
    }

    private void showSearchFromGrid() {
        // Order matters: the back record and grid flag are set and search reset before the
        // fragment shows and the drawer opens.
        this.addMenuBackRecord();
        this.isSearchOpenedFromGrid = true;
        this.searchFragment.reset();
        this.showSearchFragment();
        // The search icon is clicked once the drawer settles, so the search field expands only
        // after the opening animation.
        this.setupExplicitDrawerListener(new Runnable() {
            @Override
            public void run() {
                if(searchView.isIconifiedAllow()) {
                    searchView.getSearchIcon().performClick();
                }
            }
        });

        // When the view cannot be iconified, the action item is expanded at once instead of
        // waiting for the drawer.
        if(!this.searchView.isIconifiedAllow()) {
            MenuItemCompat.expandActionView(this.searchButton);
        }

        this.mainDrawer.openMenu(true);
    }

    private void onAddPress() {
        final Theme theme = this.getCurrentTheme();

        if (this.getProfile() != null && theme != null) {
            this.toggleTheme(theme);
            this.updateAddButtonSelection(theme);
        }
    }

    private void showLoveHintIfNeeded() {
        // Both conditions are checked again after the 1 s delay, since the screen may have
        // changed; the display count rises only when the hint was actually shown.
        if (this.canShowActionbarLoveHint() && this.shouldShowActionbarLoveHint()) {
            root.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (canShowActionbarLoveHint() && shouldShowActionbarLoveHint()) {
                        showActionbarLoveHint();
                        getSettings().incrementHintDisplayCount(com.torberel.news360app.controller.application.SettingsManager.HintType.ACTIONBAR_LOVE);
                    }
                }
            }, 1000);
        }
    }
}
