/*
 * Runs the app's main screen as a state machine keyed on the name of the top back-stack entry.
 * Each navigation step (drawer, article, tag, soccer entity, search, settings, recommendations)
 * pushes or pops a named record, and onBackStackChanged sends every change to onTopEntryChanged,
 * which restyles the toolbar and resets drawer touch mode, hints, saved progress and tracking for
 * that name. Input comes from launch intents (shortcuts, the app scheme, website links, widget and
 * push extras), from profile holder and storage callbacks, and from the many fragment listener
 * calls. Output goes to fragments, to AppStorage records for save, like, dislike and share, to
 * impression tracking and to statistics. Drawer state and back stack are kept paired, since
 * opening adds a "menu" record and closing pops it or adds "main_nested", and most transactions
 * commit allowing state loss and execute at once so the next line already sees the new top name.
 */
package com.torberel.news360app.controller.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.notifications.NotificationsManager;
import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseSocialAuthActivity;
import com.torberel.news360app.controller.actionpromo.ActionPromoEditionsDialog;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.application.WootricPresenter;
import com.torberel.news360app.controller.article.ArticleFragment;
import com.torberel.news360app.controller.article.ArticlePagerFragment;
import com.torberel.news360app.controller.article.MuteDialog;
import com.torberel.news360app.controller.article.PhoneArticleFragment;
import com.torberel.news360app.controller.article.TabletArticleFragment;
import com.torberel.news360app.controller.cellfactory.headline.HeadlineViewHolder;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.controller.competition.CompetitionActivity;
import com.torberel.news360app.controller.headline.HeadlineFragment;
import com.torberel.news360app.controller.headline.ListHeadlineFragment;
import com.torberel.news360app.controller.headline.PhoneGridHeadlineFragment;
import com.torberel.news360app.controller.headline.TabletGridHeadlineFragment;
import com.torberel.news360app.controller.helper.ProfileHelper;
import com.torberel.news360app.controller.intro.IntroActivity;
import com.torberel.news360app.controller.intro.IntroFragment;
import com.torberel.news360app.controller.localsettings.LocalSettingsDialog;
import com.torberel.news360app.controller.menu.GridMenuFragment;
import com.torberel.news360app.controller.menu.ListMenuFragment;
import com.torberel.news360app.controller.menu.MenuBlockerFragment;
import com.torberel.news360app.controller.menu.MenuFragment;
import com.torberel.news360app.controller.menu.PhoneGridMenuFragment;
import com.torberel.news360app.controller.menu.TabletGridMenuFragment;
import com.torberel.news360app.controller.menu.ThemeEditSnackbarBuilder;
import com.torberel.news360app.controller.recommendations.RecommendationsFragment;
import com.torberel.news360app.controller.recommendations.RecommendationsScreen;
import com.torberel.news360app.controller.search.SearchFragment;
import com.torberel.news360app.controller.search.SearchSuggestAdapter;
import com.torberel.news360app.controller.settings.SettingsFragment;
import com.torberel.news360app.controller.settings.profile.ProfileSettingsFragment;
import com.torberel.news360app.controller.share.Share;
import com.torberel.news360app.controller.signin.SignInActivity;
import com.torberel.news360app.controller.soccer.details.SoccerDetailsFragment;
import com.torberel.news360app.controller.soccer.profile.SoccerProfileFragment;
import com.torberel.news360app.controller.soccer.recommendations.SoccerRecommendationsActivity;
import com.torberel.news360app.controller.soccer.recommendations.SoccerRecommendationsFragment;
import com.torberel.news360app.controller.soccer.recommendations.league.SoccerLeagueFragment;
import com.torberel.news360app.model.command.binary.ImageCommand;
import com.torberel.news360app.model.deprecated.model.actionpromo.ActionPromoCard;
import com.torberel.news360app.model.deprecated.model.actionpromo.ConnectAccountsCard;
import com.torberel.news360app.model.deprecated.model.actionpromo.EditionsCard;
import com.torberel.news360app.model.deprecated.model.articles.Article;
import com.torberel.news360app.model.deprecated.model.articles.ArticleStatistics;
import com.torberel.news360app.model.deprecated.model.base.ActionCancelledException;
import com.torberel.news360app.model.deprecated.model.base.BaseDataHolder;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.deprecated.model.headline.HeadlinesDataHolder;
import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.model.deprecated.model.impressions.ImpressionsDataHolder;
import com.torberel.news360app.model.deprecated.model.saved.SavedHandler;
import com.torberel.news360app.model.deprecated.model.tracking.TrackingHolder;
import com.torberel.news360app.model.deprecated.model.user.UserDataHolder;
import com.torberel.news360app.model.deprecated.model.user.UserSignIn;
import com.torberel.news360app.model.deprecated.social.Credentials;
import com.torberel.news360app.model.deprecated.social.Service;
import com.torberel.news360app.model.deprecated.social.SocialManager;
import com.torberel.news360app.model.deprecated.storage.AppStorage;
import com.torberel.news360app.model.deprecated.storage.ArticleStorage;
import com.torberel.news360app.model.deprecated.storage.DailyEventsStorage;
import com.torberel.news360app.model.deprecated.storage.SaveListener;
import com.torberel.news360app.model.deprecated.ui.News360SearchView;
import com.torberel.news360app.model.entity.Edition;
import com.torberel.news360app.model.entity.Entity;
import com.torberel.news360app.model.entity.image.Image;
import com.torberel.news360app.model.entity.image.ImageCompletion;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.model.entity.profile.theme.Category;
import com.torberel.news360app.model.entity.profile.theme.GeoCategory;
import com.torberel.news360app.model.entity.profile.theme.Home;
import com.torberel.news360app.model.entity.profile.theme.Source;
import com.torberel.news360app.model.entity.profile.theme.Tag;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.entity.profile.theme.Topic;
import com.torberel.news360app.model.entity.soccer.SoccerEntity;
import com.torberel.news360app.model.entity.soccer.SoccerLeague;
import com.torberel.news360app.model.entity.soccer.SoccerMatch;
import com.torberel.news360app.model.entity.soccer.SoccerSport;
import com.torberel.news360app.model.entity.soccer.SoccerTeam;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.model.share.News360ShareProvider;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.settings.SettingsManager;
import com.torberel.news360app.statistics.N360Statistics;
import com.torberel.news360app.statistics.N360StatisticsDispatcher;
import com.torberel.news360app.tools.Constants;
import com.torberel.news360app.tools.DeviceManager;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.tools.connectivity.ConnectivityManager;
import com.torberel.news360app.tools.font.FontsManager;
import com.torberel.news360app.tools.location.LocalManager;
import com.torberel.news360app.tools.thread.ThreadManager;
import com.torberel.news360app.utils.AnimationHelper;
import com.torberel.news360app.utils.ExclusiveActionManager;
import com.torberel.news360app.utils.ViewColorUtils;
import com.torberel.news360app.view.headline.MainGridMenuDrawer;
import com.torberel.news360app.view.hint.HintView;
import com.torberel.news360app.view.snackbar.Snackbar;
import com.torberel.news360app.view.snackbar.SnackbarToast;
import com.torberel.news360app.view.toolbar.MainToolbar;
import com.torberel.news360app.view.toolbar.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

import net.simonvt.menudrawer.DraggableDrawer;
import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.OverlayDrawer;

/**
 * Hosts the main screen. Listens to back-stack changes, the drawer, fragments and data holders,
 * and keeps the action bar buttons, the drawer, the hints and the orientation tracking in step
 * with the top back-stack entry.
 *
 * Main screen host that swaps fragments in one container and drives the toolbar look from the top
 * back stack entry name: title, subtitle, left/right images, colors and elevation all follow that
 * name.
 *
 * Main screen hub: every fragment on the back stack reports to this activity, which owns
 * navigation, save/like/dislike/mute/share actions and headline impression bookkeeping.
 */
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
     * Request codes for activities started from action-promo flows. In decimal they are 43690,
     * 43691 and 43692, and onActivityResult, showMailCreateAccount, showSignInActivity,
     * showPersonalizedIntro and showSoccerRecommendations use those decimal literals rather than
     * these names, so a changed value here must change there too.
     */
    public static final int ACTION_PROMO_CREATE_ACCOUNT_REQUEST_CODE = 0xAAAA;
    public static final int ACTION_PROMO_INTRO_REQUEST_CODE = 0xAAAB;
    public static final int ACTION_PROMO_SOCCER_RECOMMENDATIONS_REQUEST_CODE = 0xAAAC;

    /**
     * Same value as the literal 1001 passed to startActivityForResult in onSearchVoicePressed and
     * matched in onActivityResult.
     */
    public static final int VOICE_RECOGNITION_REQUEST_CODE = 1001;

    /**
     * Back-stack record names. The is*Screen predicates below compare against the same strings
     * written as literals, so these values and those literals have to stay equal for screen
     * detection to work.
     */
    public static final String BACKSTACK_RECORD_MAIN = "main";
    /**
     * Evaluates to "main_nested", the record pushed when the drawer closes over a stack with more
     * than one entry; see onDrawerStateChange.
     */
    public static final String BACKSTACK_RECORD_MAIN_NESTED = BACKSTACK_RECORD_MAIN + "_nested";
    public static final String BACKSTACK_RECORD_MENU = "menu";
    public static final String BACKSTACK_RECORD_MENUSEARCH = "menu_search";
    public static final String BACKSTACK_RECORD_ARTICLE = "article";
    /**
     * Bundle keys; onSaveInstanceState and onRestoreInstanceState write the same strings as
     * literals instead of using these names.
     */
    private static final String SEARCH_FROM_GRID_KEY = "searchFromGrid";
    private static final String SEARCH_HIDDEN_KEY = "searchHidden";
    public static final String BACKSTACK_RECORD_TAG = "tag";
    public static final String BACKSTACK_RECORD_SETTINGS = "settings";
    public static final String BACKSTACK_RECORD_SOCCER = "soccer";
    public static final String BACKSTACK_RECORD_SOCCER_PROFILE_MANAGER = "soccer_profile_manager";
    public static final String BACKSTACK_RECORD_RECOMMENDATIONS = "recommendations";
    /**
     * Equals TAG_FEED and the literal "feed" used as the fragment tag for tag, soccer and
     * match-feed screens, which getLatestHeadlineFragment looks up.
     */
    public static final String FEED_CONTAINER_FRAGMENT = "feed";
    public static final String BACKSTACK_RECORD_LEAGUE_TEAMS = "soccer_league_teams";
    public static final String BACKSTACK_RECORD_SOCCER_MATCH_FEED = "soccer_match_feed";

    /**
     * Milliseconds. Hints are shown with the literal 4000L, and the swipe-down hint is posted with
     * the literal 10000L, equal to SWIPE_DOWN_DELAY.
     */
    public static final int HINT_DURATION = 4000;
    private static final int SWIPE_DOWN_DELAY = 10000;

    // web intents
    public static final String WEBSITE_HOST_EN = GApp.instance.getString(R.string.website_host_en);
    /**
     * Like WEBSITE_HOST_EN above, these fields read resources while the class is initialized, so
     * GApp.instance must already exist when MainActivity is first loaded; a null instance makes
     * class initialization throw.
     */
    public static final String WEBSITE_HOST_DE = GApp.instance.getString(R.string.website_host_de);
    /**
     * First path segment of a website link that carries a further type and id;
     * getWebUrlThemeParams skips it and reads the next two segments.
     */
    public static final String WEBSITE_PATH_PREFIX = GApp.instance.getString(R.string.website_path_prefix);
    /**
     * First path segment that marks an article link; getWebUrlArticleId compares segment 0 with
     * it.
     */
    public static final String WEBSITE_ARTICLE = GApp.instance.getString(R.string.website_article);
    public static final String WEBSITE_TOPIC = GApp.instance.getString(R.string.website_topic);
    public static final String WEBSITE_TAG = GApp.instance.getString(R.string.website_tag);
    public static final String WEBSITE_OBJECT = GApp.instance.getString(R.string.website_object);
    public static final String WEBSITE_SOURCE = GApp.instance.getString(R.string.website_source);
    public static final String WEBSITE_CATEGORY = GApp.instance.getString(R.string.website_category);
    /**
     * The *_OLD values are alternative path segments that parseWebTheme accepts alongside the
     * current ones, so links in both forms open the same theme type.
     */
    public static final String WEBSITE_TOPIC_OLD = GApp.instance.getString(R.string.website_topic_old);
    public static final String WEBSITE_TAG_OLD = GApp.instance.getString(R.string.website_tag_old);
    public static final String WEBSITE_OBJECT_OLD = GApp.instance.getString(R.string.website_object_old);
    public static final String WEBSITE_SOURCE_OLD = GApp.instance.getString(R.string.website_source_old);
    public static final String WEBSITE_CATEGORY_OLD = GApp.instance.getString(R.string.website_category_old);

    /**
     * Intent extras. The two PARAM_FROM_* keys are only tested for presence, and PARAM_HEADLINE
     * carries the Parcelable Article to open. onStop removes the presence keys from the stored
     * intent.
     */
    public static final String PARAM_FROM_APPWIDGET = "PARAM_FROM_APPWIDGET";
    public static final String PARAM_FROM_PUSH_NOTIFICATION = "PARAM_FROM_PUSH_NOTIFICATION";
    public static final String PARAM_HEADLINE = "PARAM_HEADLINE";

    /**
     * Custom scheme and hosts handled by handleNewsScheme; the WEB_PATH_* values are path prefixes
     * under the soccer host that parseSoccerEntity and the following check match.
     */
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

    /**
     * Coloured strip behind the status bar; prepareStatusBar sizes it in list mode and
     * updateStatusBarOverlayColor gives it the action bar colour.
     */
    protected View statusBarOverlay;

    /**
     * getSnackbar returns mainSnackbar when the top screen fragment is the main fragment, and
     * snackbar for any screen held in fragmentContainer.
     */
    protected Snackbar mainSnackbar;
    protected Snackbar snackbar;

    /**
     * Inflated in initializeDrawer(View, View) from main_list_drawer or main_grid_drawer depending
     * on list mode; it wraps the content and menu views taken out of the activity layout.
     */
    protected DraggableDrawer mainDrawer;

    protected View settingsContainer;
    protected ViewGroup drawerContent;

    /**
     * Visible only on the main saved feed while articles are still being saved;
     * updateSavedProgress sets its value and visibility.
     */
    protected ProgressBar savedProgress;

    /**
     * Created in onCreate and shut down and nulled in onDestroy; signInByService starts sign-ins
     * through it and userSignIn receives the result.
     */
    protected UserDataHolder userDataHolder;
    private com.torberel.news360app.view.toolbar.TabLayout tabs;

    protected ViewGroup root;
    /**
     * Full-screen overlay shown during sign-in and social authorization; its empty click listener
     * consumes taps so the screen underneath does not react.
     */
    protected View blockerView;

    /**
     * Holds the top screen fragment (article, tag, soccer, match feed, soccer profile). Its
     * background is set to a snapshot bitmap during transitions and cleared afterwards.
     */
    protected ViewGroup fragmentContainer;

    /**
     * Found or created in addMenuFragmentIfNeeded and addSearchFragmentIfNeeded during
     * initializeSubviews; many methods dereference them without null checks, so both must be set
     * before any listener fires.
     */
    protected MenuFragment menuFragment;
    protected SearchFragment searchFragment;
    protected News360SearchView searchView;

    /**
     * Bound in bindActionBarButtons from onCreateOptionsMenu, so they stay null until the options
     * menu exists; the update*Button methods and bindActionView test for null for that reason.
     */
    protected MenuItem addButton;
    protected MenuItem gridSearchButton;
    protected MenuItem muteButton;
    protected MenuItem overflowButton;
    protected MenuItem refreshButton;
    protected MenuItem searchButton;
    protected MenuItem settingsButton;

    /**
     * Popup listing choices supplied by the top soccer fragment; title and right-icon clicks open
     * it only while titleMenuView has an adapter.
     */
    protected TitleMenuView titleMenuView;
    protected PopupWindow titleMenu;

    /**
     * Each hint is positioned with margins and shown for 4000 ms; canShowMainHint allows a new one
     * only when none of the three is on screen.
     */
    protected HintView swipeDownHint;

    protected HintView actionbarAddHint;
    protected HintView longTapHint;

    /**
     * Destroyed and nulled in onDestroy; sendSeenTracking hands every newly seen headline to it.
     */
    protected TrackingHolder trackingHolder;

    /**
     * True while search was opened from the grid's search button; hideSearchFragment then closes
     * it through the drawer instead of a plain back press. Saved and restored through the bundle.
     */
    protected boolean isSearchOpenedFromGrid;
    /**
     * Set in onResume and cleared in onPause; the delayed long-tap hint and shouldShowAPIntro do
     * nothing while it is false.
     */
    protected boolean isActive = false;
    /**
     * Set after a theme or soccer entity was opened from an intent and cleared by the next
     * onMainFragmentUpdated; while set, resetThemeIfNeeded keeps a theme that the profile does not
     * contain.
     */
    protected boolean isThemeFromIntent = false;
    /**
     * True only while super.onRestoreInstanceState runs, so drawer state callbacks triggered by
     * the restore do not add or pop back-stack records.
     */
    private boolean isRestoringState;

    /**
     * Pending swipe-down hint task; non-null means one is already posted, which stops
     * postShowSwipeDownHint from posting a second.
     */
    private Runnable swipeDownRunnable;

    protected MainOverflowMenu overflowMenu;

    /**
     * Cached UIUtils.getScreenLayoutSizeParam value; compared on configuration change to decide
     * whether the options menu must be rebuilt.
     */
    protected int screenLayoutSize;

    protected SearchSuggestAdapter suggestAdapter;

    /**
     * Only the latest share dialog is kept; shareStory cancels the previous one before creating
     * the next.
     */
    private Share shareUtil;

    private FeedbackHelper feedbackHelper;

    /**
     * Created on the first displaySocialAuthView call and reused for later authorizations.
     */
    private Dialog socialAuthDialog;

    private ProfileHelper profileHelper;

    /**
     * True when onCreate received a saved bundle; onInitialized then does not apply the launch
     * intent again.
     */
    private boolean isRestored = false;

    /**
     * Headlines already counted as seen or shown, so each is reported once per feed;
     * onHeadlinesListUpdated clears both when a first page arrives. Membership relies on
     * Headline's equals and hashCode.
     */
    protected final Set<Headline> seenHeadlines = new HashSet<>();
    protected final Set<Headline> shownHeadlines = new HashSet<>();

    /**
     * Fragment and back-stack tags; TAG_ARTICLE equals the "article" name isArticleScreen matches,
     * and TAG_FEED is the tag getLatestHeadlineFragment looks up.
     */
    protected static final String TAG_ARTICLE = "article";
    protected static final String TAG_FEED = "feed";
    protected static final String TAG_SETTINGS = "settings";

    /**
     * Milliseconds: delay before tabs slide in after a soccer screen opens, and the length of
     * every tab show or hide animation.
     */
    protected static final long TABS_VISIBILITY_ANIMATION_DELAY = 200;
    private static final long TABS_VISIBILITY_ANIMATION_DURATION = 300;

    public ProfileHolder getProfileHolder() {
        return GApp.getProfileHolder(this);
    }

    public Profile getProfile() {
        return GApp.getProfile(this);
    }

    /**
     * Uses the bold default font when the actionbar_title_bold resource is true, otherwise keeps
     * the parent's typeface.
     */
    @Override
    protected Typeface getActionBarTitleTypeface() {
        Typeface typeface = super.getActionBarTitleTypeface();
        return getResources().getBoolean(R.bool.actionbar_title_bold) ?
                FontsManager.getInstance(this).getDefaultTypeface(FontsManager.FontStyle.Bold) : typeface;
    }

    /**
     * Theme of the top screen: a headline fragment reports its own theme, a soccer fragment a
     * theme derived from its entity (the entity itself or the theme connected to a soccer entity);
     * any other screen gives null.
     */
    protected Theme getCurrentTheme() {
        Fragment fragment = getCurrentScreenFragment();
        if (fragment instanceof HeadlineFragment) {
            return ((HeadlineFragment) fragment).getCurrentTheme();
        } else if (fragment instanceof SoccerDetailsFragment) {
            Entity entity = ((SoccerDetailsFragment) fragment).getEntity();
            if (entity instanceof Theme) {
                return (Home) entity;
            } else if (entity instanceof SoccerEntity) {
                return ((SoccerEntity) entity).getConnectedTheme();
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * Narrows the base toolbar to MainToolbar; activity_main has to use that class, or every
     * caller of this cast fails.
     */
    @Override
    public MainToolbar getToolbar() {
        return (MainToolbar) super.getToolbar();
    }

    //--------------------------------------------------------------------------------------------
    // Initialization
    //--------------------------------------------------------------------------------------------

    protected void initializeSubviews() {
        // Needs setContentView to have run; statusBarOverlay is already found in onCreate before
        // prepareStatusBar uses it at the end of this method.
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

        // Initial, menu and search fragments are added before the drawer is built, and each add
        // executes at once so lookups by container id find them on the next line.
        addInitialFragmentIfNeeded();
        addMenuFragmentIfNeeded();
        addSearchFragmentIfNeeded();

        // prepareStatusBar and initializeDrawer come last because the drawer setup moves mdContent
        // and mdMenu out of the layout; every view above was found before that move.
        prepareStatusBar();
        initializeDrawer();
    }

    /**
     * In list mode the overlay height is the status-bar height: from UIUtils when SUPPORT_KIT_KAT
     * is set, otherwise the on-screen top of the content view, e.g. content starting at y = 75
     * gives a 75 px overlay. Grid mode leaves the overlay height as laid out.
     */
    private void prepareStatusBar() {
        if(isListMode()) {
            if (Constants.SUPPORT_KIT_KAT) {
                statusBarOverlay.getLayoutParams().height = UIUtils.getStatusBarHeight(this);
            } else {
                View contentView = getWindow().getDecorView().findViewById(android.R.id.content);
                int[] location = new int[2];
                contentView.getLocationOnScreen(location);
                statusBarOverlay.getLayoutParams().height = location[1];
            }
        }
    }

    /**
     * A view can have only one parent, so the content and menu views are removed from the inflated
     * layout before the drawer takes them.
     */
    private void initializeDrawer() {
        View content = findViewById(R.id.mdContent);
        ViewGroup mdContentParent = (ViewGroup) content.getParent();
        mdContentParent.removeView(content);

        View menu = findViewById(R.id.mdMenu);
        ViewGroup mdMenuParent = (ViewGroup) menu.getParent();
        mdMenuParent.removeView(menu);

        initializeDrawer(content, menu);
    }

    /**
     * Inflates the drawer with no parent, gives it the detached content and menu views, and adds
     * it to drawerContent filling width and height.
     */
    private void initializeDrawer(View content, View menu) {
        int layoutId = getDrawerLayoutId();
        mainDrawer = (DraggableDrawer) getLayoutInflater().inflate(layoutId, null);
        mainDrawer.setContentView(content);
        mainDrawer.setMenuView(menu);
        drawerContent.addView(mainDrawer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private int getDrawerLayoutId() {
        return isListMode() ? R.layout.main_list_drawer : R.layout.main_grid_drawer;
    }

    protected void initializeStatusBar() {
        updateStatusBar();
    }

    /**
     * Registers this activity with the profile holder (removed in onDestroy), wires drawer
     * callbacks, makes the blocker consume taps, and keeps container margins in step with the app
     * bar.
     */
    protected void initializeListeners() {
        getProfileHolder().addStateListener(this);

        initializeDrawerListener();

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
                // Height of the collapsible app bar part still visible: total scroll range plus
                // the zero-or-negative offset, e.g. range 56 and offset −20 give 36, which becomes
                // the bottom margin of both containers.
                int offsets = appBarLayout.getTotalScrollRange() + verticalOffset;

                compensateAppBarOffsets(offsets);
            }
        });
    }

    protected void initializeDrawerListener() {
        mainDrawer.setOnDrawerStateChangeListener(this);
        // Runs on every layout pass. The menu size is the drawer's width in list mode or its
        // height in grid mode; a changed size is applied, with a 20 dp touch bezel in list mode or
        // a bezel as large as the menu in grid mode. The repair check runs on every pass, changed
        // or not.
        mainDrawer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int menuSize = getMenuSize();
                if (menuSize != mainDrawer.getMenuSize()) {
                    mainDrawer.setMenuSize(menuSize);
                    mainDrawer.setTouchBezelSize(isListMode() ? (int) UIUtils.convertDipToPixels(20f) : menuSize);
                }
                onDrawerUpdateMenuSize();
            }
        });
    }

    /**
     * Inflates the title menu with a vertical list; updateActionBarTitleMenu sets its adapter per
     * screen, and createPopup wraps it.
     */
    protected void initializeTitleMenu() {
        titleMenuView = (TitleMenuView) View.inflate(this, R.layout.main_title_menu, null);
        RecyclerView list = titleMenuView.getRecyclerView();
        list.setLayoutManager(new LinearLayoutManager(this));

        titleMenu = createPopup(titleMenuView);
    }

    /**
     * Gives the drawer host and the screen container the same bottom margin;
     * compensateAppBarOffset writes layout params only when the margin differs, so an unchanged
     * value requests no new layout.
     */
    private void compensateAppBarOffsets(int offset) {
        compensateAppBarOffset(drawerContent, offset);
        compensateAppBarOffset(fragmentContainer, offset);
    }

    private void compensateAppBarOffset(View view, int offset) {
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) view.getLayoutParams();
        if(params.bottomMargin != offset) {
            params.bottomMargin = offset;
            view.setLayoutParams(params);
        }
    }

    /**
     * The list drawer slides sideways and the grid drawer slides down, so the menu size is the
     * measured width in one case and the measured height in the other.
     */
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

        // The menu counts as hidden when its translation equals minus the menu size, e.g. −480 for
        // a 480 px menu; a closed state with any other translation is treated as invalid and the
        // menu is moved back to −480. The float is compared exactly.
        int menuSize = mainDrawer.getMenuSize();
        float translation = isListMode() ? menuContainer.getTranslationX() : menuContainer.getTranslationY();
        boolean menuHidden = translation == (-menuSize);
        boolean invalidDrawerState = mainDrawer.getDrawerState() == MenuDrawer.STATE_CLOSED && !menuHidden;

        if (invalidDrawerState) {
            setMenuTranslation(-menuSize);
        }
    }

    /**
     * Moves along X in list mode and along Y in grid mode, matching the drawer's slide direction.
     */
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

        // Sets the touch mode for the current top screen; grid drawers also get a shadow, by
        // elevation when SUPPORT_LOLLIPOP is set and by a drop-shadow drawable otherwise.
        updateDrawer(getTopBackStackEntryName());
        if(!isListMode()) setDrawerShadow();
    }

    @SuppressLint("NewApi")
    private void setDrawerShadow() {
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
        // Order matters: titleMenuView must exist before updateCurrentActionBar reads its adapter,
        // initializeSubviews builds mainDrawer before initializeMenuDrawer and initializeListeners
        // use it, and the options menu items stay null until onCreateOptionsMenu.
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        overflowMenu = new MainOverflowMenu(this, createMainOverflowMenuListener());
        // Feedback dialogs use the phone or tablet variant depending on the device class.
        feedbackHelper = isSmartphone() ? new PhoneFeedbackHelper(this) : new TabletFeedbackHelper(this);
        com.torberel.news360app.view.toolbar.AppBarLayout appBar =
                (com.torberel.news360app.view.toolbar.AppBarLayout) findViewById(R.id.app_bar);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        statusBarOverlay = findViewById(R.id.status_bar_overlay);

        initializeTitleMenu();
        setAppBar(appBar);
        setToolbar(toolbar);
        initializeSubviews();
        initializeToolbarListeners();
        initializeStatusBar();
        updateCurrentActionBar();
        // Hides the hints and, unless a restored bundle says search was visible, the search
        // fragment; also hides the menu blocker when it is not needed.
        applyInitialUISettings(bundle);
        initializeMenuDrawer();
        initializeListeners();

        updateColors();

        initProfileHelper();

        // Remembered so onInitialized does not replay the launch intent after a recreate.
        isRestored = bundle != null;
        userDataHolder = new UserDataHolder(GApp.instance);
        userDataHolder.setUserSignInListener(this);
        trackingHolder = new TrackingHolder();

        getSupportFragmentManager().addOnBackStackChangedListener(this);

        getStatisticsDispatcher().trackScreen(this, "Grid");

        getColorSchemeManager().addListener(this);

        AppStorage.getInstance(MainActivity.this).addListener(MainActivity.this);

        GApp.instance.setSaveHandlerListener(this);

        updateScreenLayoutSize();

        // Drops the window background; the activity layout paints the whole screen itself.
        getWindow().setBackgroundDrawable(null);

        // Starts orientation tracking and applies margin updates for the orientation the activity
        // starts in.
        updateByOrientation(UIUtils.isLandscape(this));
    }

    /**
     * ProfileHelper adds and removes themes; its callbacks take the statistics place from the top
     * soccer fragment (grid otherwise) and show a snackbar: additions with index −1, removals with
     * the theme's former position passed into the undo snackbar.
     */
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
                return  soccerDetailsFragment != null ?
                        soccerDetailsFragment.getStatisticsPlace() :
                        N360Statistics.ThemePlace.ThemePlaceGrid;
            }

            @Override
            public void onThemeAdded(Theme theme) {
                showLoveHintIfNeeded();

                showThemeEditSnackbar(theme, -1, false);
            }

            @Override
            public void onThemeRemoved(Theme theme, int position) {
                showThemeEditSnackbar(theme, position, true);
            }
        });
    }

    /**
     * Shows the blocker only while the activity is alive, the profile exists but still needs
     * initialising, and the blocker is not already shown.
     */
    private void showMenuBlockerIfNeeded() {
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
        return GApp.instance.needToInitializeProfile() && getProfile() != null;
    }

    /**
     * show and hide commit allowing state loss and execute at once, so isMenuBlocked reflects the
     * change immediately; the blocker fragment is found by the menu_blocker container id.
     */
    private void showMenuBlocker() {
        MenuBlockerFragment menuBlockerFragment = getMenuBlockerFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .show(menuBlockerFragment)
                .commitAllowingStateLoss();

        getSupportFragmentManager().executePendingTransactions();
    }

    public void hideMenuBlocker() {
        MenuBlockerFragment menuBlockerFragment = getMenuBlockerFragment();
        if (menuBlockerFragment != null && !menuBlockerFragment.isHidden()) {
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

    /**
     * Storage loading callback: when the main feed is the saved filter with an empty result, is
     * resumed and no loads remain (count 0), its empty or error cell is refreshed on the next
     * main-loop turn instead of inside the callback.
     */
    @Override
    public void loadingStateChange(int loadingState, int loadingCount) {
        final HeadlineFragment headlineFragment = getMainHeadlineFragment();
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

    /**
     * Stores whether search is hidden and was opened from the grid; applyInitialUISettings and
     * onRestoreInstanceState read the same keys back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("searchHidden", searchFragment.isHidden());
        outState.putBoolean("searchFromGrid", isSearchOpenedFromGrid);
    }

    /**
     * Runs on each options-menu creation, including after supportInvalidateOptionsMenu on a
     * layout-size change, so items, action views and popups are rebound each time; returning true
     * shows the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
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
        // Items absent from menu_actions come back null; the update methods and bindActionView
        // skip null items.
        getMenuInflater().inflate(R.menu.menu_actions, menu);

        searchButton = menu.findItem(R.id.menu_search);
        gridSearchButton = menu.findItem(R.id.menu_grid_search);
        settingsButton = menu.findItem(R.id.menu_settings);
        muteButton = menu.findItem(R.id.menu_mute);
        addButton = menu.findItem(R.id.menu_add);
        refreshButton = menu.findItem(R.id.menu_refresh);
        overflowButton = menu.findItem(R.id.menu_overflow);
    }

    /**
     * The local searchView is the action view; the field of the same name receives the
     * News360SearchView inside it.
     */
    private void initActionViews() {
        View searchView = MenuItemCompat.getActionView(searchButton);
        this.searchView = (News360SearchView) searchView.findViewById(R.id.search_view);

        // Suggestions start empty; updateSuggest replaces the list and notifies the adapter.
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

    /**
     * Gives the image inside the item's action view its icon, its accessibility text from the item
     * title, and its click handler; an item missing from the menu is skipped.
     */
    private void bindActionView(MenuItem menuItem, int imageId, View.OnClickListener listener) {
        if (menuItem != null) {
            ImageView imageView = (ImageView) MenuItemCompat.getActionView(menuItem).findViewById(1);
            imageView.setImageResource(imageId);
            imageView.setContentDescription(menuItem.getTitle());
            imageView.setOnClickListener(listener);
        }
    }

    /**
     * Expanding search focuses the field, shows the keyboard 200 ms later and refills it with the
     * query of a visible search screen; collapsing clears the field and, one main-loop turn later,
     * closes a search screen that is still empty. Both directions update the settings button.
     */
    private void initOptionsMenuListeners() {
        MenuItemCompat.setOnActionExpandListener(searchButton, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                searchView.requestFocus();
                showKeyboardDelayed();

                if (!searchFragment.isHidden()) {
                    searchView.setText(searchFragment.getSearchQuery());
                }

                // Posted to the front of the main queue so it runs right after this callback,
                // ahead of other queued work, when isActionViewExpanded reads the new state.
                postUpdateSettings();

                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                searchView.hideKeyboard();
                searchView.setText("");

                postUpdateSettings();

                // Deferred so the collapse completes before the top name and search emptiness are
                // read.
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
        ThreadManager.getMainHandler().postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                updateSettingsButton(getTopBackStackEntryName());
            }
        });
    }

    /**
     * The overflow popup view is built once; later menu creations reuse it.
     */
    private void initOverflowMenu() {

        if (!overflowMenu.isMenuCreated()) {

            View view = overflowMenu.createMenuView();

            overflowMenu.setPopup(createPopup(view));
        }
    }

    /**
     * Rules read by MainOverflowMenu: delete-all only on the main saved feed, mute and add-theme
     * only on a soccer screen with a current theme; theme state comes from the profile and
     * ProfileHelper.
     */
    private MainOverflowMenu.Listener createMainOverflowMenuListener() {
        return new MainOverflowMenu.Listener() {
            @Override
            public boolean isOverflowDeleteAllButtonVisible(String topBackStackName) {
                return isMainScreen(topBackStackName) && isSaved();
            }

            @Override
            public boolean isOverflowMuteButtonVisible(String topBackStackName) {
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

    /**
     * Focusable popup that wraps its content, draws no background of its own, closes on an outside
     * touch and closes on the first menu-key press; key repeats and key-ups are not consumed.
     */
    private PopupWindow createPopup(View contentView) {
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
                if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
                    popup.dismiss();
                    return true;
                }
                return false;
            }
        });
        return popup;
    }

    /**
     * Collapses the action view and clears and dismisses the field; it works before the options
     * menu exists because both steps skip null.
     */
    private void hideSearchField() {
        collapseSearchView();

        if (searchView != null) {
            searchView.setText("");
            searchView.dismiss();
        }
    }

    //endregion

    protected void applyInitialUISettings(Bundle savedInstanceState) {

        // Hints always start hidden, restored or not.
        swipeDownHint.setVisibility(View.GONE);
        actionbarAddHint.setVisibility(View.GONE);
        longTapHint.setVisibility(View.GONE);

        // A fresh start, or a restore where search was hidden, hides search; a restore with search
        // visible leaves it shown.
        if (savedInstanceState == null || savedInstanceState.getBoolean("searchHidden")) {
            getSupportFragmentManager().beginTransaction()
                    .hide(searchFragment)
                    .commitAllowingStateLoss();
        }

        // The blocker is hidden when there is no profile yet or the profile does not need
        // initialising.
        if (getProfile() == null || !needShowMenuBlocker()) {
            hideMenuBlocker();
        }
    }

    /**
     * Rebuilds the options menu if the screen size class changed, refreshes orientation-dependent
     * state and removes any long-tap hint, whose position no longer matches the feed.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        updateScreenLayoutSizeIfNeeded();
        updateByOrientation(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        hideLongTapHint();
    }

    /**
     * Only a size-class change refreshes the cache and invalidates the options menu, which then
     * runs onCreateOptionsMenu again.
     */
    public void updateScreenLayoutSizeIfNeeded() {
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

    /**
     * Refreshes overflow visibility, dismisses the title and overflow popups, restarts orientation
     * tracking and reapplies top margins.
     */
    protected void updateByOrientation(boolean isLandscape) {
        updateOverflowButton(getTopBackStackEntryName());

        if (titleMenu != null) {
            titleMenu.dismiss();
        }
        overflowMenu.dismiss();

        startTrackOrientation(isLandscape);

        updateSettingsTranslucentPaddings();
        updateHintsMarginsIfNeeded();
    }

    /**
     * Writes the top margin into the existing layout params without setLayoutParams, so it takes
     * effect on the container's next layout.
     */
    private void updateSettingsTranslucentPaddings() {
        ViewGroup.MarginLayoutParams settingsContainerLP = (ViewGroup.MarginLayoutParams) settingsContainer.getLayoutParams();
        settingsContainerLP.topMargin = getTranslucentTopPadding();
    }

    private void updateHintsMarginsIfNeeded() {

        if (isSmartphone()) {
            int padding = getTranslucentTopPadding();
            ViewGroup.MarginLayoutParams swipeDownHintLP = (ViewGroup.MarginLayoutParams) swipeDownHint.getLayoutParams();
            swipeDownHintLP.topMargin += padding;
            ViewGroup.MarginLayoutParams addHintLP = (ViewGroup.MarginLayoutParams) actionbarAddHint.getLayoutParams();
            addHintLP.topMargin += padding;
        }
    }

    /**
     * Reports screen name and orientation to statistics; screens with no tracked name (null) are
     * not reported.
     */
    private void startTrackOrientation(boolean isLandscape) {
        String screenName = getTopScreenName();
        if (screenName != null) {
            N360StatisticsDispatcher.getProxy(this).startOrientationChange(screenName, isLandscape);
        }
    }

    /**
     * Article screens report "Gallery" while the current article shows its gallery and "Article"
     * otherwise; every other name maps through getScreenName.
     */
    private String getTopScreenName() {
        String topBackStackEntry = getTopBackStackEntryName();
        String screenName;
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

    /**
     * Fires after each committed change to the stack, pushes and pops alike; the new top name
     * drives the whole screen update.
     */
    @Override
    public void onBackStackChanged() {
        onTopEntryChanged(getTopBackStackEntryName());
    }

    /**
     * The action bar is rebuilt here only while the drawer is idle, because onDrawerSlide restyles
     * it during a drag and onDrawerStateChange restyles it on close. The drawer is hidden on
     * article, tag and soccer screens, and returning to the menu schedules a check that the shown
     * theme still belongs to the profile.
     */
    protected void onTopEntryChanged(String screenName) {
        boolean isArticlePage = isArticleScreen(screenName);
        if (!isArticlePage) {
            // Non-article screens expand the app bar again, since list feeds let it scroll away.
            getAppBar().setExpanded(true, true);
        }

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

            // Tag and soccer screens keep their snapshot background, which their open transitions
            // set; other non-article screens drop it.
            if (!isTagScreen && !isSoccerDetailsScreen) {
                fragmentContainer.setBackgroundDrawable(null);
            }
        }

        mainDrawer.setVisibility(isArticlePage || isTagScreen || isSoccerDetailsScreen ? View.GONE : View.VISIBLE);

        if (isMenuScreen(screenName)) {
            postResetThemeIfNeeded();
        }

        // getRecommendationsFragment returns null when the explorer container holds another
        // fragment; instanceof is false for null, so no separate check is needed.
        RecommendationsScreen recommendationsFragment = getRecommendationsFragment();
        if (recommendationsFragment instanceof RecommendationsFragment) {
            ((RecommendationsFragment) recommendationsFragment).onBackStackChanged();
        }

        // The headline fragment now on top, directly or inside a soccer screen, rechecks layout
        // mode, restores the index stored by the article pager and restarts the impression
        // tracking that openHeadline stopped.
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

    /**
     * Posted so the theme check runs after the current back-stack change has finished.
     */
    private void postResetThemeIfNeeded() {
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                resetThemeIfNeeded();
            }
        });
    }

    /**
     * When a theme is shown but no profile exists, or the profile lacks the theme and it did not
     * come from an intent, the loading state is shown and handleProfileStateChange runs again,
     * which reopens home or reloads as the profile dictates.
     */
    private void resetThemeIfNeeded() {
        Theme theme = getCurrentTheme();
        boolean isThemeValid = theme != null;
        boolean isProfileInitiated = getProfile() != null;
        boolean isProfileContainsTheme = isThemeValid && isProfileInitiated && getProfile().contains(theme);

        if (isThemeValid && (!isProfileInitiated || (!isProfileContainsTheme && !isThemeFromIntent))) {
            waitForProfile();
            handleProfileStateChange();
        }
    }

    // The drawer is idle when it is fully open (8) or fully closed (0)
    private boolean isMainDrawerIdle() {
        return mainDrawer.getDrawerState() == 8 || mainDrawer.getDrawerState() == 0;
    }

    private void postHints() {
        postShowSwipeDownHint();
        postShowActionbarAddHint();
    }

    /**
     * Home is decided by equals against the profile's home; a null theme or profile is never home.
     */
    private boolean isHome(Theme theme) {
        Profile profile = getProfile();
        return theme != null && profile != null && theme.equals(profile.getHome());
    }

    /**
     * The add button shows only on feed screens whose theme is set and not home, and only while
     * the menu is unblocked; hiding it also hides the add hint, which is positioned under it.
     */
    private void updateAddButton(String topBackStackEntry) {
        if (addButton != null) {
            boolean isFeedScreen = isFeedScreen(topBackStackEntry);
            boolean isAllowed = isFeedScreen && isAllowAdding(getCurrentTheme());
            boolean isVisible = !isMenuBlocked() && isAllowed;
            addButton.setVisible(isVisible);
            updateAddButtonSelection();

            if (!isVisible) {
                hideActionbarAddHint();
            }
        }
    }

    private boolean isAllowAdding(Theme theme) {
        return theme != null && !isHome(theme);
    }

    /**
     * Mute is offered for any theme that is not a Category.
     */
    private boolean isAllowMute(Theme theme) {
        return theme != null && !(theme instanceof Category);
    }

    /**
     * Refresh shows on feeds that are not the saved filter and on every soccer screen.
     */
    private void updateRefreshButton(String topBackStackEntry) {
        if (refreshButton != null) {
            boolean isFeedScreen = isFeedScreen(topBackStackEntry);
            boolean isSoccerScreen = isAnySoccerScreen(topBackStackEntry);
            boolean isRefreshVisible = (isFeedScreen && !isSaved()) || isSoccerScreen;
            refreshButton.setVisible(isRefreshVisible);
        }
    }

    /**
     * Grid search shows on the plain main feed only: not saved, not soccer, showing home or no
     * theme, menu unblocked and profile loaded.
     */
    private void updateGridSearchButton(String topBackStackEntry) {
        if (gridSearchButton != null) {
            boolean isMainScreen = isMainScreen(topBackStackEntry);
            boolean isCurrentThemeAdding = isAllowAdding(getCurrentTheme());
            boolean hasProfile = getProfile() != null;
            boolean isVisible = isMainScreen && !isSaved() && !isSoccerTop() && !isCurrentThemeAdding && !isMenuBlocked() && hasProfile;
            gridSearchButton.setVisible(isVisible);
        }
    }

    /**
     * Settings shows on the unblocked menu while search is collapsed and a profile exists;
     * onIconifiedStateChanged also hides it while the search field is open.
     */
    private void updateSettingsButton(String topBackStackEntry) {
        if (settingsButton != null) {
            boolean isNotBlockedMenu = isNotBlockedMenuScreen(topBackStackEntry);
            boolean isSearchViewExpanded = MenuItemCompat.isActionViewExpanded(searchButton);

            boolean isVisible = isNotBlockedMenu
                    && !isSearchViewExpanded
                    && getProfile() != null;

            settingsButton.setVisible(isVisible);
        }
    }

    /**
     * Mute shows on feed screens with a non-category theme; the image is refreshed only when the
     * item is visible.
     */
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

    /**
     * Search stays reachable on the unblocked menu with a profile, and always on search and
     * recommendations screens; when it has to go, the field is also collapsed and cleared, even if
     * the menu items are not bound yet.
     */
    private void updateSearchButton(String topBackStackEntry) {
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

    /**
     * Overflow shows on soccer screens with a non-home theme, or on the main saved feed with at
     * least one headline; otherwise it is hidden.
     */
    private void updateOverflowButton(final String screen) {
        if (overflowButton != null) {
            HeadlineFragment fragment = getMainHeadlineFragment();

            boolean isValidScreen = isMainScreen(screen);
            boolean isSaved = isSaved(fragment); /*if feed is filtered by saved*/

            boolean visible = false;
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

    /**
     * The literals in these predicates equal the BACKSTACK_RECORD_* values where one exists;
     * settings, sign-in and mail names have no constant here.
     */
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

    /**
     * Any settings sub-screen; onDrawerSlide ignores drags on them and popSettingsIfNeeded pops
     * past them.
     */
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

    /**
     * A nested main entry counts as a tag screen only while the main fragment is a headline
     * fragment; "tag" entries always do.
     */
    protected boolean isAnyTagScreen(String screen) {
        return (isNestedMainScreen(screen) && getMainHeadlineFragment() != null) || isTagScreen(screen);
    }

    /**
     * Main entries count as soccer while the main fragment is a soccer fragment; "soccer" entries
     * always do.
     */
    protected boolean isAnySoccerScreen(String screen) {
        return (isAnyMainScreen(screen) && getMainSoccerFragment() != null) || isSoccerScreen(screen);
    }

    /**
     * Feed screens: main with a headline main fragment, any tag screen, or a match feed; a main
     * screen holding a soccer fragment is not a feed screen.
     */
    protected boolean isFeedScreen(String screen) {
        return (isMainScreen(screen) && getMainHeadlineFragment() != null) || isAnyTagScreen(screen) || isSoccerMatchFeedScreen(screen);
    }

    protected String getTopBackStackEntryName() {
        return getTopBackStackEntryName("main");
    }

    /**
     * On main screens, or when fragmentContainer is empty, the main container's fragment is
     * current; otherwise whatever fragmentContainer holds, e.g. an article over the feed.
     */
    protected Fragment getCurrentScreenFragment() {
        Fragment result = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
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

    /**
     * Unwraps a soccer screen to its embedded headline fragment; other fragment types give null.
     */
    private HeadlineFragment extractTopHeadlineFragment() {
        return extractHeadlineFragment(getCurrentScreenFragment());
    }

    private HeadlineFragment extractMainHeadlineFragment() {
        return extractHeadlineFragment(getMainFragment());
    }

    /**
     * Prefers the fragment added with tag "feed" (tag, soccer or match-feed screen) and falls back
     * to the main headline fragment.
     */
    private HeadlineFragment getLatestHeadlineFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("feed");
        HeadlineFragment headlineFragment = extractHeadlineFragment(fragment);
        if (headlineFragment != null) {
            return headlineFragment;
        }

        return extractMainHeadlineFragment();
    }

    private HeadlineFragment extractHeadlineFragment(Fragment fragment) {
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

    /**
     * Clears the intent flag on every main-fragment change and refreshes toolbar and tracking when
     * a main screen is on top; intent handlers set the flag again after this runs.
     */
    private void onMainFragmentUpdated() {
        isThemeFromIntent = false;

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
     * The title-menu adapter is set before the drawables step because getActionBarRightImageStyle
     * reads it; the remaining steps restyle the toolbar from the screen name, ending with the
     * overflow menu.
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

    /**
     * Articles get no scrolling behaviour, so the container is not positioned under the app bar;
     * every other screen uses AppBarLayout's standard scrolling behaviour.
     */
    private void updateActionBarBehaviours(final String screen) {
        AppBarLayout.ScrollingViewBehavior behavior = isArticleScreen(screen) ?
                null : new AppBarLayout.ScrollingViewBehavior();

        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) fragmentContainer.getLayoutParams();
        layoutParams.setBehavior(behavior);
        fragmentContainer.setLayoutParams(layoutParams);
    }

    /**
     * In list mode, feed and soccer screens let the toolbar scroll off and come back on any upward
     * scroll; other screens pin it. On a change, the containers' bottom margin becomes the toolbar
     * height, e.g. 56 px when scrolling is enabled, or 0.
     */
    private void updateActionBarScrollFlags(final String screen) {
        final Toolbar toolbar = getToolbar();

        boolean isValidScreen = (isListMode() && (isFeedScreen(screen) || isAnySoccerScreen(screen)));

        int flags = isValidScreen ? AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS : 0;

        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        if (flags != params.getScrollFlags()) {
            params.setScrollFlags(flags);
            toolbar.setLayoutParams(params);

            int offset = isValidScreen ? toolbar.getHeight() : 0;
            compensateAppBarOffsets(offset);
        }
    }

    /**
     * Article screens hide the app bar and status overlay with INVISIBLE, so they keep their
     * layout space; every other screen shows both and the action bar.
     */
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

    /**
     * Without a running tab animation the tabs are snapped to their end state: visible tabs get
     * ratio 0 (in place, opaque), hidden ones ratio 1 (moved up by their height, transparent).
     */
    private void updateActionBarTabs(final String screen) {
        updateActionBarTabsVisibility(screen);

        if (tabs.getAnimation() == null) {
            updateAppBarTabsInterpolation(tabs.getVisibility() == View.VISIBLE ? 0f : 1f);
        }
    }

    /**
     * Tabs show only when the screen offers a view pager, which is also attached to the tab
     * layout.
     */
    private void updateActionBarTabsVisibility(final String screen) {
        final ViewPager viewPager = getTabsViewPager(screen);

        final boolean isTabsNeeded = viewPager != null;
        tabs.setVisibility(isTabsNeeded ? View.VISIBLE : View.INVISIBLE);
        tabs.setupWithViewPagerIfNeeded(viewPager);
        // scrollable tab mode (0) for more than three tabs, fixed (1) otherwise
        tabs.setTabMode(tabs.getTabCount() > 3 ? 0 : 1);
    }

    private boolean isTabsVisible() {
        return tabs.getVisibility() == View.VISIBLE;
    }

    /**
     * Soccer screens take the pager from the top soccer fragment; recommendations only from the
     * RecommendationsFragment variant, so the explorer intro shows no tabs.
     */
    private ViewPager getTabsViewPager(final String screen) {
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

    /**
     * Main and menu show the home icon, other screens a back arrow; the icon is selected on the
     * menu, and jumpDrawablesToCurrentState skips the selector's transition.
     */
    private void updateActionBarNavigationIcon(final String screen) {
        boolean isMenu = isMenuScreen(screen);

        int id = isAnyMainScreen(screen) || isMenu ?
                R.drawable.actionbar_home_selector : R.drawable.actionbar_back;
        setActionBarNavigationIcon(id);

        ImageView view = getToolbar().getNavigationIconView();
        view.setSelected(isMenu);
        view.jumpDrawablesToCurrentState();
    }

    /**
     * Replaces the adapter only when it changed, so the list is not rebound on every toolbar
     * update.
     */
    private void updateActionBarTitleMenu(final String screen) {
        MainTitleMenuAdapter adapter = getActionBarTitleMenuAdapter(screen);
        if (adapter != titleMenuView.getAdapter()) {
            titleMenuView.setAdapter(adapter);
        }
    }

    /**
     * Only soccer screens supply a title menu; picking an item closes the popup and refreshes
     * toolbar and tracking for the new selection.
     */
    private MainTitleMenuAdapter getActionBarTitleMenuAdapter(final String screen) {
        MainTitleMenuAdapter adapter = null;
        if (isAnySoccerScreen(screen)) {
            SoccerDetailsFragment fragment = getTopSoccerFragment();
            if (fragment != null) {
                adapter = fragment.getTitleMenuAdapter();
            }

        }
        if (adapter != null) {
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

    /**
     * Resets drawable alpha to full, since a drawer drag fades the images.
     */
    private void updateActionBarDrawables(String screen) {
        MainToolbar.ToolbarImageStyle styleLeft = getActionBarLeftImageStyle(screen);
        MainToolbar.ToolbarImageStyle styleRight = getActionBarRightImageStyle(screen);
        getToolbar().setLogoStyle(styleLeft);
        getToolbar().setIconRightStyle(styleRight);

        getToolbar().updateDrawablesAlpha(1f);
    }

    private void updateActionBarCustomView(final String screen) {
        View customView = getActionBarCustomView(screen);
        getToolbar().setCustomView(customView);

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

    /**
     * The main slot holds a soccer fragment when soccer home is hidden and a headline fragment
     * otherwise; both are cast to InitialFragment.
     */
    private InitialFragment ensureInitialFragment() {
        return (InitialFragment) (isSoccerHomeHidden() ? ensureMainSoccerFragment() : ensureMainHeadlineFragment());
    }

    /**
     * Creates, wires and installs a headline fragment only when the main slot has none; a soccer
     * fragment there is replaced.
     */
    private HeadlineFragment ensureMainHeadlineFragment() {
        HeadlineFragment fragment = getMainHeadlineFragment();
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

    /**
     * Adds or removes the theme through ProfileHelper and then calls syncProfile with 0.
     */
    private void toggleTheme(Theme theme) {
        profileHelper.toggleTheme(theme);
        getProfileHolder().syncProfile(0L);
    }

    /**
     * Recommendations, search and article screens block drawer dragging; all other screens open it
     * from the bezel.
     */
    private void updateDrawer(final String screen) {
        int mode = isRecommendationsScreen(screen)
                || isSearchScreen(screen)
                || isArticleScreen(screen) ? MenuDrawer.TOUCH_MODE_NONE : MenuDrawer.TOUCH_MODE_BEZEL;

        setMenuTouchEnabled(mode != MenuDrawer.TOUCH_MODE_NONE);
        mainDrawer.setTouchMode(mode);
    }

    /**
     * Grid drawers have their own switch; overlay drawers block drags with an intercept listener
     * that reports every view as draggable, so the drawer leaves the move to the views.
     */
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
            mainDrawer.setOnInterceptMoveEventListener(new MenuDrawer.OnInterceptMoveEventListener() {
                @Override
                public boolean isViewDraggable(View v, int dx, int x, int y) {
                    return true;
                }
            });
        }
    }

    /**
     * Shows saved over requested as a percentage, e.g. 3 saved of 8 gives (int) 37.5 = 37.
     */
    private void updateSavedProgress(String screen) {
        if (shouldDisplaySavedProgress(screen)) {
            savedProgress.setVisibility(View.VISIBLE);

            int progress = (int) ((float) AppStorage.getInstance(this).getSavedCount() / AppStorage.getInstance(this).getSaveCount() * 100);
            savedProgress.setProgress(progress);
        } else {
            savedProgress.setVisibility(View.GONE);
        }
    }

    private boolean shouldDisplaySavedProgress(String screen) {
        return isMainScreen(screen) && isSaved() && AppStorage.getInstance(this).getSavingCount() > 0;
    }

    /**
     * The menu key opens an article's own overflow or the main overflow popup; returning false
     * keeps the system menu from opening.
     */
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        ArticleFragment fragment = getCurrentArticleFragment();
        if (fragment != null) {
            fragment.onOverflowClick();
            return false;
        }

        if (overflowButton != null && overflowButton.isVisible()) {
            onOverflowPress();
            return false;
        }

        return super.onMenuOpened(featureId, menu);
    }

    /**
     * Replaces whatever the main container holds and executes at once, so getMainFragment returns
     * the new fragment immediately; nothing is added to the back stack.
     */
    private void replaceMainFragment(final Fragment fragment) {
        final FragmentManager fragmentManager = this.getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.main_fragment_container, fragment).commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
    }

    /**
     * Shuts down the user and tracking holders and unregisters the back-stack, profile,
     * colour-scheme and storage listeners added in onCreate and initializeListeners.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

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

    /**
     * Resuming may show a feedback dialog, schedules the swipe-down hint and restarts orientation
     * tracking; onPause cancels the hint and stops tracking.
     */
    @Override
    protected void onResume() {
        super.onResume();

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

    /**
     * isRestoringState brackets only the superclass restore, so drawer callbacks fired by it are
     * ignored.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        this.isRestoringState = true;
        super.onRestoreInstanceState(savedInstanceState);

        this.isSearchOpenedFromGrid = savedInstanceState.getBoolean("searchFromGrid");
        this.isRestoringState = false;
    }

    /**
     * The feedback dialog comes first, after at least 5 launches and 432 000 000 ms since the
     * first launch. Once it was shown, the rate-after-update dialog is tried after 2 launches
     * since an update with a 2-in-100 chance (nextInt(100) % 50 is 0 only for 0 and 50); a failed
     * draw marks it shown, so it is tried once.
     */
    protected void showFeedbackDialogIfNeeded() {
        if (this.canShowFeedbackDialog()) {
            if (!this.getSettings().isShowedHelp("ShowedFeedbackDialog")) {
                if (this.getSettings().getLaunchesCount() >= 5) {
                    final long time = this.getSettings().getFirstLaunchDate();
                    // at least five days since the first launch
                    if (System.currentTimeMillis() - time >= 432000000L) {
                        this.feedbackHelper.showFeedbackDialog();
                    }
                }
            } else if (!this.getSettings().isShowedHelp("ShowedRateAfterUpdateDialog") && this.getSettings().getLaunchesAfterLastUpdateCount() >= 2) {
                if (new Random().nextInt(100) % 50 == 0) {
                    this.feedbackHelper.showRateAfterUpdateDialog();
                } else {
                    this.getSettings().setShowedHelp("ShowedRateAfterUpdateDialog", true);
                }
            }
        }
    }

    /**
     * All must hold: the device is online, neither the long-tap nor the swipe-down hint is due, a
     * feed with at least one headline is on top, and GlobalDefs.MARKET is AndroidMarket or
     * AmazonAppStore.
     */
    private boolean canShowFeedbackDialog() {
        final boolean isDeviceOnline = ConnectivityManager.getInstance().isDeviceOnline();
        final String fname = this.getTopBackStackEntryName();
        final boolean isLongTapHint = !this.canShowLongTapHint(this.getTopBackStackEntryName()) || !this.shouldShowLongTapHint();
        final boolean isSwipeDownHint = !this.canShowSwipeDownHint(fname) || !this.shouldShowSwipeDownHint();
        final boolean isHintsNotInProgress = isLongTapHint && isSwipeDownHint;
        final boolean isFeedScreen = this.isFeedScreen(fname);
        final HeadlineFragment fragment = this.extractTopHeadlineFragment();
        final boolean isHasItemsOnScreen = fragment != null && fragment.getHeadlinesCount() > 0;
        final boolean isAndroidMarket = GlobalDefs.MARKET == GlobalDefs.Market.AndroidMarket || GlobalDefs.MARKET == GlobalDefs.Market.AmazonAppStore;
        return isDeviceOnline && isHintsNotInProgress && isFeedScreen && isHasItemsOnScreen && isAndroidMarket;
    }

    /**
     * Title and right icon both open the title menu; a double tap on the logo scrolls the main
     * feed to the top, and onDown returns true so the detector receives the rest of the gesture.
     */
    private void initializeToolbarListeners() {
        this.getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                ExclusiveActionManager.handleExclusiveAction(new Runnable() {
                    @Override
                    public void run() {
                        onHomePress();
                    }
                });
            }
        });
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

            @Override
            public boolean onDown(final MotionEvent e) {
                return true;
            }
        });
        this.getToolbar().getLogoView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                return detector.onTouchEvent(event);
            }
        });
    }

    /**
     * Soccer top screens use the soccer fragment's title, the saved filter a fixed title,
     * everything else the theme name.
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

    /**
     * When the logo is supported, home or no theme gives an empty title since the logo is shown
     * instead; without the logo a missing theme reads as the home string.
     */
    protected String getMainToolbarTitle(final Theme theme) {
        return this.isHomeToolbar(theme) ? "" : (theme != null ? this.getThemeName(theme) : this.getString(R.string.home));
    }

    /**
     * Soccer screens show the logo for home and the fragment's image otherwise; the main non-saved
     * feed shows the logo only for home; every other screen gets no left image.
     */
    private MainToolbar.ToolbarImageStyle getActionBarLeftImageStyle(final String name) {
        final boolean isMainScreen = this.isMainScreen(name);
        MainToolbar.ToolbarImageStyle result;

        if (this.isAnySoccerScreen(name)) {
            final Theme theme = this.getCurrentTheme();
            result = theme instanceof Home ? this.getMainToolbarLeftImageStyle(theme) : this.getSoccerLeftImageStyle();
        } else {
            result = isMainScreen && !isSaved() ? this.getMainToolbarLeftImageStyle(this.getCurrentTheme()) : null;
        }

        return result;
    }

    /**
     * A down arrow sized to its intrinsic width appears whenever a title menu is available.
     */
    private MainToolbar.ToolbarImageStyle getActionBarRightImageStyle(final String name) {
        MainToolbar.ToolbarImageStyle result = null;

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

    /**
     * True only when the logo resource flag is on and the theme is home or null.
     */
    private boolean isHomeToolbar(final Theme theme) {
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

    /**
     * Normal-size layouts title search with the query; other layouts use a fixed string.
     */
    protected String getSearchActionBarTitle() {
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

    /**
     * Profile reads "sign in" or "profile" depending on sign-in state; unmatched names fall back
     * to the general settings title.
     */
    private String getSettingsActionBarTitle(final String name) {
        final int id;

        if (this.isProfileSettingsScreen(name)) {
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
     * Maps each screen name to its title; unknown names give an empty string.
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
     * Feed screens use ratio 0 (grid colours), other screens ratio 1 (scheme colours); the same
     * ratios drive the blending during a drawer drag.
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

    /**
     * Blends from the grid text colour at 0 to the resource colour at 1; on a phone grid the grid
     * colour is white, elsewhere both ends are the same colour.
     */
    protected final int getActionBarTextColor(final float progress) {
        final int originalColor = this.getResources().getColor(R.color.actionbar_text_color);
        return UIUtils.getInterpolatedColor(this.getGridActionBarTextColor(originalColor), originalColor, progress);
    }

    protected int getGridActionBarTextColor(final int color) {
        return this.isSmartphoneGrid() ? Color.WHITE : color;
    }

    /**
     * The grid background differs only on a phone grid whose image quality is not TEXT_ONLY;
     * otherwise both ends use the scheme colour.
     */
    private int getActionBarColor(final float progress) {
        final int originalColor = this.getMainColorScheme().getActionBarColor();
        return UIUtils.getInterpolatedColor(this.getGridActionBarColor(originalColor), originalColor, progress);
    }

    protected int getGridActionBarColor(final int color) {
        return this.getSettings().getImageQuality() != SettingsManager.ImageQuality.TEXT_ONLY && this.isSmartphoneGrid() ? this.getResources().getColor(R.color.grid_actionbar_bg) : color;
    }

    private float getActionBarElevation(final float progress) {
        final int originalElevation = this.getResources().getDimensionPixelOffset(R.dimen.action_bar_elevation);
        // Linear blend from grid elevation at 0 to the original at 1, as the colours blend; e.g.
        // original 8 on a smartphone grid gives 0 + 8 × 1 = 8 at progress 1 and 0 at progress 0.
        final int gridElevation = this.getGridActionBarElevation(originalElevation);
        return gridElevation + (originalElevation - gridElevation) * progress;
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

    /**
     * Null titles become empty strings before styling.
     */
    protected void setActionBarTitle(final String title, final int color) {
        final SpannableStringBuilder builder = this.createActionBarString(title != null ? title : "", color);
        this.getToolbar().setTitle(builder);
    }

    protected void setActionBarSubtitle(final String subtitle, final int color) {
        final SpannableStringBuilder builder = this.createActionBarString(subtitle != null ? subtitle : "", color, FontsManager.getInstance(this).getDefaultTypeface(FontsManager.FontStyle.Regular));
        this.getToolbar().setSubtitle(builder);
    }

    /**
     * Drops the popup under the title with x = −paddingLeft and y = −(title height + 4 dp), e.g. a
     * 48 px title at density 2 gives y = −56; returns false when no title menu exists.
     */
    private boolean onTitleClick(final View view) {
        boolean result = false;
        if(titleMenuView.getAdapter() != null) {
            final int x = - titleMenu.getContentView().getPaddingLeft();
            final int y = -view.getMeasuredHeight() - (int) UIUtils.convertDipToPixels(4);
            titleMenu.showAsDropDown(view, x, y);
            result = true;
        }
        return result;
    }

    /**
     * Returns whether the feed scrolled, so the gesture detector consumes the double tap only
     * then.
     */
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

    /**
     * Main opens the drawer and selects the icon; article and tag screens jump back to the first
     * article entry, 80 ms later when SUPPORT_LOLLIPOP is set; other screens go back once, and the
     * icon is unselected unless the drawer stays open.
     */
    public void onHomePress() {
        final ImageView iconView = this.getToolbar().getNavigationIconView();
        final String fragmentName = this.getTopBackStackEntryName();

        if (this.isMainScreen(fragmentName)) {
            this.showMenu(true);
            iconView.setSelected(true);
        } else if (this.isArticleScreen(fragmentName) || this.isTagScreen(fragmentName)) {
            if (Constants.SUPPORT_LOLLIPOP) {
                this.navigateToHomeDelayed();
            } else {
                this.navigateToHome();
            }
        } else {
            this.onBackPressed();

            if (this.mainDrawer.getDrawerState() != DraggableDrawer.STATE_OPEN) {
                iconView.setSelected(false);
            }
        }
    }

    /**
     * The 80 ms delay is posted on the decor view.
     */
    private void navigateToHomeDelayed() {
        this.getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                navigateToHome();
            }
        }, 80);
    }

    /**
     * Toggles the theme's mute state in the profile, reports it with the place, refreshes the icon
     * and, for a newly muted Tag, shows the disliked snackbar naming it.
     */
    private void onMuteClick(final N360Statistics.UserActionPlace place) {
        final Theme theme = this.getCurrentTheme();
        final Profile profile = this.getProfile();

        if (profile != null && theme != null) {
            final boolean isMuted = profile.isThemeMuted(theme);

            if (isMuted) {
                profile.removeMutedTheme(theme);
            } else {
                profile.addMutedTheme(theme);
            }

            this.getStatisticsDispatcher().mute(!isMuted, place, theme.getName());
            this.updateMuteButtonImage();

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

    /**
     * Pushes a "menu" record, marks search as opened from the grid, resets and shows search (which
     * pushes "menu_search"), then opens the drawer.
     */
    private void showSearchFromGrid() {
        this.addMenuBackRecord();
        this.isSearchOpenedFromGrid = true;
        this.searchFragment.reset();
        this.showSearchFragment();
        // The one-shot listener replaces this activity as drawer listener, so onDrawerStateChange
        // does not push another "menu" record; once open it taps the search icon if the view can
        // iconify.
        this.setupExplicitDrawerListener(new Runnable() {
            @Override
            public void run() {
                if(searchView.isIconifiedAllow()) {
                    searchView.getSearchIcon().performClick();
                }
            }
        });

        // A view that cannot iconify is expanded right away instead of through the icon tap.
        if(!this.searchView.isIconifiedAllow()) {
            MenuItemCompat.expandActionView(this.searchButton);
        }

        this.mainDrawer.openMenu(true);
    }

    /**
     * Toggles subscription and updates the add icon at once, before the profile sync reports back.
     */
    private void onAddPress() {
        final Theme theme = this.getCurrentTheme();

        if (this.getProfile() != null && theme != null) {
            this.toggleTheme(theme);
            this.updateAddButtonSelection(theme);
        }
    }

    /**
     * Checked now and again after 1 s, since the add button or another hint may have changed
     * meanwhile; each display is counted.
     */
    private void showLoveHintIfNeeded() {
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

    /**
     * The main snackbar belongs to the main screen; any screen in fragmentContainer uses the other
     * one.
     */
    public Snackbar getSnackbar() {
        return getCurrentScreenFragment() == getMainFragment() ? mainSnackbar : snackbar;
    }

    /**
     * Removal shows an undo snackbar whose action refreshes the overflow menu and add icon and
     * syncs the profile; additions show a plain snackbar.
     */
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

    /**
     * Loved sets both activated and selected, subscribed sets only selected; the view is touched
     * only when one of the two flags is out of date.
     */
    private void updateAddButtonSelection(Theme theme) {
        if (addButton != null) {
            boolean isSubscribed = profileHelper.isThemeSubscribed(theme);
            boolean isLoved = profileHelper.isThemeLoved(theme);

            final View view = MenuItemCompat.getActionView(addButton).findViewById(R.id.main_toolbar_actionbar_add_image);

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

    /**
     * Selects the mute image when the current theme is muted; no profile means unmuted.
     */
    private void updateMuteButtonImage() {
        Profile profile = getProfile();
        boolean isMuted = profile != null && profile.isThemeMuted(getCurrentTheme());

        ImageView muteImage = (ImageView) MenuItemCompat.getActionView(muteButton).findViewById(R.id.main_toolbar_actionbar_add_image);
        muteImage.setSelected(isMuted);
    }

    /**
     * Refreshes the top headline or soccer fragment, spins the icon once and reports the refresh
     * even when the top screen was neither.
     */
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
     * One 500 ms decelerating full turn of the refresh image.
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
        ExclusiveActionManager.handleExclusiveAction(new Runnable() {
            @Override
            public void run() {
                showOverflowMenu();
            }
        });
    }

    /**
     * Places the overflow popup at the top right, offset down by the status-bar height.
     */
    private void showOverflowMenu() {
        int yOffset = UIUtils.getStatusBarHeight(this);
        overflowMenu.showAtLocation(root, Gravity.TOP | Gravity.RIGHT, 0, yOffset);
    }

    /**
     * Finds the first article entry from the bottom of the stack, or the last entry when there is
     * none, and pops it inclusively, removing every entry above it too; with [menu, article,
     * article] index 1 is popped, leaving [menu]. The pop runs inside closeCurrentScreen so the
     * close animation covers it.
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

    /**
     * Settings screens keep their toolbar during a drag; every other screen blends toward the menu
     * look.
     */
    @Override
    public void onDrawerSlide(float openRatio, int offsetPixels) {
        if (!isAnySettingsScreen(getTopBackStackEntryName())) {
            updateAppbarOnSlide(openRatio);
        }
    }

    /**
     * transparencyFraction is 1 at either end and 0 halfway, e.g. ratio 0.25 gives 2 × |0.5 −
     * 0.25| = 0.5; texts and images fade out toward the midpoint, switch from main to menu content
     * there and fade back in. Recommendations keep their title and drawables.
     */
    private void updateAppbarOnSlide(float openRatio) {
        String backstackName = getTopBackStackEntryName();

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

    /**
     * Past the midpoint the menu title and the menu subtitle (always null) are used, before it the
     * main ones.
     */
    private void updateAppbarTitlesOnSlide(float openRatio, float transparencyRatio) {
        String title = openRatio > 0.5f ? getMenuTitleOnSlide() : getMainToolbarTitle();
        String subtitle = getActionBarSubtitle(openRatio > 0.5f ? "menu" : "main");

        // e.g. transparency 0.5 gives alpha 127 (0x7F); the mask keeps the RGB bits and ANDs the
        // colour's own alpha with it, so an opaque colour ends with alpha 0x7F.
        int alpha = (int) (transparencyRatio * 0xFF);
        int color = getActionBarTextColor(openRatio);

        // Reset alpha to compensate alpha already present in the color parameter.
        color = color & (0x00FFFFFF | (alpha << 24));

        setActionBarTitle(title, color);
        setActionBarSubtitle(subtitle, color);
    }

    /**
     * Picks main or menu images by the midpoint and fades them with the same fraction as the
     * titles.
     */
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

    /**
     * Only main screens or screens without a pager change the tabs during a drag: visibility is
     * recomputed as for main and, if shown, the tabs slide up and fade with the open ratio.
     */
    private void updateAppbarTabsOnSlide(float openRatio) {
        String backstackName = getTopBackStackEntryName();
        boolean hasTabs = getTabsViewPager(backstackName) != null;
        boolean hasNoTabs = isAnyMainScreen(backstackName) || !hasTabs;

        if (hasNoTabs) {
            updateActionBarTabsVisibility("main");
            if (tabs.getVisibility() == View.VISIBLE) {
                updateAppBarTabsInterpolation(openRatio);
            }
        }
    }

    /**
     * Ratio 0 leaves tabs in place and opaque, ratio 1 moves them up by their full height and
     * makes them transparent, e.g. 48 px tabs at 0.5 get a −24 px margin and alpha 0.5.
     */
    private void updateAppBarTabsInterpolation(float openRatio) {
        ViewGroup.MarginLayoutParams marginLayoutParams =
                ((ViewGroup.MarginLayoutParams) tabs.getLayoutParams());

        marginLayoutParams.topMargin = getActionBarTabsMargin(openRatio);
        tabs.setLayoutParams(marginLayoutParams);
        tabs.setAlpha(1f - openRatio);
    }

    private int getActionBarTabsMargin(float openRatio) {
        return (int) (-tabs.getMeasuredHeight() * openRatio);
    }

    /**
     * Title shown past the midpoint: the search, recommendations or league title on those screens,
     * the menu title otherwise.
     */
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

    /**
     * Pushes an empty transaction named "menu"; it changes no fragment but gives the open drawer a
     * back-stack entry, so back presses and onTopEntryChanged see the menu screen.
     */
    private void addMenuBackRecord() {
        getSupportFragmentManager().beginTransaction().addToBackStack("menu").commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Keeps the back stack paired with the drawer. Opening pops a "main_nested" entry on top,
     * returning to the menu entry below, or pushes "menu"; closing pops the only entry when the
     * stack holds one, otherwise pushes "main_nested" so deeper stacks keep their entries.
     * Restores and finishing skip this bookkeeping.
     */
    @Override
    public void onDrawerStateChange(int oldState, int newState) {
        if (isRestoringState || isFinishing()) {
            return;
        }

        if (newState == MenuDrawer.STATE_OPEN) {
            String backstackName = getTopBackStackEntryName();

            if (isNestedMainScreen(backstackName)) {
                getSupportFragmentManager().popBackStack();
            } else {
                addMenuBackRecord();
            }

            onShowMenu();
        } else if (oldState == MenuDrawer.STATE_OPEN) {
            FragmentManager fragmentManager = getSupportFragmentManager();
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

        // After a close the toolbar is restyled for the new top and the add hint scheduled; the
        // start of a drag expands the app bar so the whole toolbar takes part in the blend.
        if (newState == MenuDrawer.STATE_CLOSED) {
            updateCurrentActionBar();
            postShowActionbarAddHint();
        } else if (newState == MenuDrawer.STATE_DRAGGING) {
            getAppBar().setExpanded(true, true);
        }
    }

    /**
     * Replaces the drawer listener for one open or close. On open it restores this activity as
     * listener and then runs onOpen; on close it restores the listener and, unless state is saved,
     * pops everything from the first entry, so search or recommendations opened from the grid
     * leave no records.
     */
    private void setupExplicitDrawerListener(final Runnable onOpen) {
        mainDrawer.setOnDrawerStateChangeListener(new MenuDrawer.OnDrawerStateChangeListener() {
            @Override
            public void onDrawerStateChange(int oldState, int newState) {
                onDrawerStateBaseChange(oldState, newState);
                if (newState == MenuDrawer.STATE_OPEN) {
                    onShowMenu();
                    mainDrawer.setOnDrawerStateChangeListener(MainActivity.this);
                    if (onOpen != null) {
                        onOpen.run();
                    }
                } else if (newState == MenuDrawer.STATE_CLOSED) {
                    mainDrawer.setOnDrawerStateChangeListener(MainActivity.this);
                    FragmentManager fragmentManager = getSupportFragmentManager();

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
     * The main feed goes invisible while the menu is fully open and visible again when leaving
     * that state; transitions without STATE_OPEN change nothing.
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

    /**
     * Package-private; does nothing when the menu is already the top screen.
     */
    void showMenu(boolean isAnimate) {
        String backstackName = getTopBackStackEntryName();
        if (!isMenuScreen(backstackName)) {
            mainDrawer.openMenu(isAnimate);
        }
    }

    private void hideMenu(boolean isAnimate) {
        mainDrawer.closeMenu(isAnimate);
    }

    /**
     * Counts menu opens, records the swipe-down hint as seen if it was due, schedules the menu
     * hint, closes the feed's snackbar and action panel, and notifies the menu and statistics.
     */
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

    /**
     * Restores bezel dragging, which updateDrawer may have turned off for the screen that was on
     * top.
     */
    private void onHideMenu() {
        menuFragment.onHideMenu();

        mainDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_BEZEL);
    }

    /**
     * runOnUiThread moves handling to the UI thread, running it at once when already there.
     */
    @Override
    public void onProfileHolderStateChanged() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleProfileStateChange();
            }
        });
    }

    /**
     * No profile shows the error if the holder failed; a signed-in user still needing setup starts
     * home-feed setup. Otherwise an initial fragment with valid data reloads only when the profile
     * reports no updates, one without valid data reopens home and may start a survey, and the
     * blocker is shown if needed.
     */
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
                    InitialFragment initialFragment = (InitialFragment) mainFragment;
                    if (initialFragment.isDataHolderValid()) {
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

    /**
     * Opens home in the profile layout; fullUpdate is passed on as the update flag.
     */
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
     * Setup applies only to a signed-in user whose profile still needs initialising, once the
     * profile exists and the activity is resumed.
     */
    private boolean shouldShowAPIntro() {
        return getSettings().isUserSignedIn()
                && GApp.instance.needToInitializeProfile()
                && getProfile() != null
                && isActive;
    }

    /**
     * Ensures an initial fragment and shows its loading state; the next profile state change
     * replaces it.
     */
    public void waitForProfile() {
        InitialFragment fragment = ensureInitialFragment();
        fragment.showLoading();
    }

    /**
     * Only a failed profile load is retried here; false leaves try-again to the caller.
     */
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
            getStatisticsDispatcher().themeChoose(theme.getName(), N360Statistics.ThemePlace.ThemePlaceMenu);
        }
    }

    /**
     * League, team and sport (soccer home) opens are reported; matches are not, and a null place
     * means no report.
     */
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

    /**
     * A theme with an openable soccer entity goes to the soccer main screen; otherwise
     * openInProfileScreen chooses the profile layout (the soccer screen for home when soccer home
     * is hidden) over a plain theme feed.
     */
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

    /**
     * Both soccer openers reuse or install the soccer main fragment, open the entity, then refresh
     * the main screen.
     */
    private void openSoccerEmptyEntity(Entity entity) {
        ensureMainSoccerFragment().openEmptyEntity(entity, true);

        onMainFragmentUpdated();
    }

    private void openSoccerEntity(Entity entity, boolean fullUpdate) {
        ensureMainSoccerFragment().openEntity(entity, fullUpdate);

        onMainFragmentUpdated();
    }

    /**
     * Content reloads when forced or when a profile update is expected; the last argument is true
     * only when no update is expected.
     */
    private void openProfileTheme(Theme theme, boolean fullUpdate) {
        boolean willBeUpdated = willThemeBeUpdated(theme);
        boolean updateThemeContent = fullUpdate || willBeUpdated;
        ensureMainHeadlineFragment().openProfileTheme(theme, updateThemeContent, !willBeUpdated);

        onMainFragmentUpdated();
    }

    /**
     * An update is expected when isThemeUpdated holds, the device is online and the last profile
     * sync left no error.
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
        return willThemeBeUpdated(profile != null ? profile.getHome() : null);
    }

    private void openSimpleTheme(Theme theme, boolean fullUpdate) {
        ensureMainHeadlineFragment().openTheme(theme, fullUpdate);

        onMainFragmentUpdated();
    }

    /**
     * True with no profile, after an edition change, or for home after its themes changed; &&
     * binds tighter than ||, so the home check forms one clause.
     */
    private boolean isThemeUpdated(Theme theme) {
        return getProfile() == null || getProfile().isUpdatedEdition()
                || theme.equals(getProfile().getHome()) && getProfile().isUpdatedThemes();
    }

    /**
     * Local-news categories show a name localised by the profile holder, other themes their own
     * name; null stays null.
     */
    private String getThemeName(Theme theme) {
        return theme != null
                ? theme instanceof GeoCategory
                ? getProfileHolder().getLocalNewsName(theme.getName())
                : theme.getName()
                : null;
    }

    /**
     * A new intent on the running activity goes through the same handling as the launch intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        applyNewIntent(intent);
    }

    /**
     * Returns early when finishing; otherwise applies the launch intent once (not after a
     * recreate), then deferred links and the feedback dialog.
     */
    @Override
    public void onInitialized() {
        super.onInitialized();
        if (isFinishing()) {
            return;
        }
        if (!isRestored) {
            applyNewIntent(getIntent());
        }
        GApp.instance.openDeferredUriIfNeeded();
        showFeedbackDialogIfNeeded();
    }

    /**
     * showInitialTheme handles links in getIntent(); widget and push extras are read from the
     * passed intent, and any other intent goes to the notifications library to present its card.
     */
    protected void applyNewIntent(Intent intent) {
        showInitialTheme();
        checkCrashes();

        if (isAppWidgetIntent(intent)) {
            onReceiveArticleFromAppWidget(intent.<Article>getParcelableExtra("PARAM_HEADLINE"));
        } else if (isPushNotificationIntent(intent)) {
            trackPushInFB(intent);
            onReceiveArticleFromPush(intent.<Article>getParcelableExtra("PARAM_HEADLINE"));
        } else {
            NotificationsManager.presentCardFromNotification(this, intent);
        }
    }

	/**
	 * Logs a push open with Facebook's app-events logger using all extras; intents without extras
	 * are skipped.
	 */
	private void trackPushInFB(Intent intent) {
		Bundle bFacebookData = intent.getExtras();
		if (bFacebookData != null) {
			AppEventsLogger.newLogger(this)
					.logPushNotificationOpen(bFacebookData, intent.getAction());
		}
	}

	/**
	 * Counts native crashes with a one-day window and with a window of 0; more than one in the
	 * first or more than two in the second turns JavaScript off, clears the crash records and
	 * tells the user. With JavaScript already off nothing happens.
	 */
	private void checkCrashes() {
		int crashesPerDay = AppStorage.getInstance(this).getDailyEventsStorage().getEventsCount(DailyEventsStorage.DailyEventType.NativeCrash,
				null, DateUtils.DAY_IN_MILLIS);
		int crashesForever = AppStorage.getInstance(this).getDailyEventsStorage().getEventsCount(DailyEventsStorage.DailyEventType.NativeCrash,
				null, 0L);
		if (getSettings().isJavaScriptEnabled() && (crashesPerDay > 1 || crashesForever > 2)) {
			AppStorage.getInstance(this).getDailyEventsStorage().removeAllRecords(DailyEventsStorage.DailyEventType.NativeCrash,
					null);
			getSettings().setJavaScriptEnabled(false);
			new AlertDialog.Builder(this).setTitle(R.string.js_disabled_title)
					.setMessage(getString(R.string.js_disabled_notification))
					.setPositiveButton(R.string.ok, null)
					.show();
		}
	}

	private boolean isAppWidgetIntent(Intent intent) {
		return intent.hasExtra("PARAM_FROM_APPWIDGET");
	}

	private boolean isPushNotificationIntent(Intent intent) {
		return intent.hasExtra("PARAM_FROM_PUSH_NOTIFICATION");
	}

	/**
	 * Any URI with a last path segment qualifies; callers check scheme and host.
	 */
	private boolean isUrlScheme(Uri uri) {
		return uri != null && uri.getLastPathSegment() != null;
	}

	private void onReceiveArticleFromAppWidget(Article article) {
		trackOpenArticle(article, N360Statistics.ArticleOpenEventPlace.WIDGET);

		willShowArticle();
		openArticle(article);
	}

	private void onReceiveArticleFromPush(Article article) {
		trackOpenArticle(article, N360Statistics.ArticleOpenEventPlace.PUSH);

		// force article loading
		article.setLoadForPush(true);

		willShowArticle();
		openArticle(article);
	}

	private void onReceiveArticleFromIntent(Article article) {
		willShowArticle();
		openArticle(article);
	}

	private void trackOpenArticle(Headline headline, N360Statistics.ArticleOpenEventPlace place) {
		trackOpenArticle(headline, place, null);
	}

	/**
	 * stories is the theme name when opened from a non-saved feed; promoted articles also send a
	 * promo event.
	 */
	private void trackOpenArticle(Headline headline, N360Statistics.ArticleOpenEventPlace place, String stories) {
		getStatisticsDispatcher().openArticle(place, headline.getElementNames(), stories, headline.getWebViewUrl(), headline.getTitle());

		if (headline.isPromoted()) {
			getStatisticsDispatcher().openPromoArticle();
		}
	}

	private void onReceiveThemeFromScheme(Theme theme) {
		onReceiveThemeFromIntent(theme, false);
	}

	private void onReceiveThemeFromWeb(Theme theme, boolean forceTag) {
		onReceiveThemeFromIntent(theme, forceTag);
	}

	/**
	 * Clears stacked screens and the drawer, opens the theme with a full update, in the profile
	 * layout when forced by a tag link or when it is a Category, and sets the intent flag after
	 * openTheme has cleared it, so resetThemeIfNeeded keeps the theme.
	 */
	private void onReceiveThemeFromIntent(Theme theme, boolean forceTag) {
		// pop back stack to profile fragment (remove searches, articles etc)
		popBackStackToRoot();
		// open theme
		openTheme(theme, true, forceTag || theme instanceof Category);

		isThemeFromIntent = true;
	}

	private void onReceiveSoccerFromIntent(Entity entity) {
		// pop back stack to profile fragment (remove searches, articles etc)
		popBackStackToRoot();
		// open soccer
		openSoccerEmptyEntity(entity);

		isThemeFromIntent = true;
	}

	/**
	 * Articles open over the feed, so settings screens on top are popped first.
	 */
	private void willShowArticle() {
		popSettingsIfNeeded();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// reset flags
		if (getIntent() != null) {
			getIntent().removeExtra("PARAM_FROM_PUSH_NOTIFICATION");
			getIntent().removeExtra("PARAM_FROM_APPWIDGET");
			getIntent().removeExtra("notification_push_payload_intent");
		}
	}

	/**
	 * Walks from the top down to the first non-settings entry and pops back to it, keeping it
	 * (flags 0); with [main_nested, settings, about] it pops about and settings. A non-settings
	 * top pops nothing.
	 */
	private void popSettingsIfNeeded() {
		// pop back stack to clear until first real fragment
		FragmentManager fragmentManager = getSupportFragmentManager();
		for (int i = fragmentManager.getBackStackEntryCount() - 1; i >= 0; i--) {
			FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(i);
			if (!isAnySettingsScreen(entry.getName())) {
				fragmentManager.popBackStackImmediate(entry.getId(), 0);
				break;
			}
		}
	}

	/**
	 * Handles the launch URI, then, if the initial fragment has no data yet, applies the profile
	 * state to replace its placeholder.
	 */
	protected void showInitialTheme() {
		checkInitialIntent();

		InitialFragment initialFragment = getInitialFragment();
		if (initialFragment != null) {
			if (!initialFragment.hasData()) {
				// stop showing placeholder
				handleProfileStateChange();
			}
		}
	}

	/**
	 * Shortcuts are checked first, then the app scheme, then website links; a null URI matches
	 * none.
	 */
	private void checkInitialIntent() {
		Intent intent = getIntent();

		Uri uri = intent.getData();
		if (isShortcut(uri)) {
			handleShortcut(uri.toString());
		} else if (isNewsScheme(uri)) {
			handleNewsScheme(uri);
		} else if (isWebScheme(uri)) {
			handleWebUrl(uri);
			N360StatisticsDispatcher.getProxy(this).appLink();
		}
	}

	/**
	 * A URI is a shortcut only when its whole string equals one of the four shortcut ids.
	 */
	private boolean isShortcut(Uri uri) {
		boolean isShortcut = false;
		if (uri != null) {
			String action = uri.toString();
			boolean isHomeShortcut = isHomeShortcut(action);
			boolean isTopStoriesShortcut = isTopStoriesShortcut(action);
			boolean isLocalNewsShortcut = isLocalNewsShortcut(action);
			boolean isSavedShortcut = isSavedShortcut(action);

			isShortcut = isHomeShortcut || isTopStoriesShortcut || isLocalNewsShortcut || isSavedShortcut;
		}

		return isShortcut;
	}

	private boolean isHomeShortcut(String action) {
		return getString(R.string.shortcut_home_id).equals(action);
	}

	private boolean isTopStoriesShortcut(String action) {
		return getString(R.string.shortcut_topstories_id).equals(action);
	}

	private boolean isLocalNewsShortcut(String action) {
		return getString(R.string.shortcut_localnews_id).equals(action);
	}

	private boolean isSavedShortcut(String action) {
		return getString(R.string.shortcut_saved_id).equals(action);
	}

	private boolean isNewsScheme(Uri uri) {
		return isUrlScheme(uri) && WEB_RUN_SCHEME.equals(uri.getScheme());
	}

	/**
	 * Website links need a last path segment and one of the two site hosts.
	 */
	private boolean isWebScheme(Uri uri) {
		boolean isMobileScheme = isUrlScheme(uri);
		if (isMobileScheme) {
			String host = uri.getHost();
			return WEBSITE_HOST_EN.equals(host) || WEBSITE_HOST_DE.equals(host);
		}

		return false;
	}

	/**
	 * Id 1 is looked up under a different fixed id; without a profile the result is null.
	 */
	private Theme findTheme(long id) {
		long realId = id;
		if (id == 1) {
			realId = 1073741825l;
		}

		return getProfile() != null ? getProfile().theme(realId) : null;
	}

	/**
	 * Returns −1 for text that is not a whole number and for null, since parseLong throws
	 * NumberFormatException on both; callers treat −1 as no id.
	 */
	private long parseId(String str) {
		long id = -1;
		try {
			id = Long.parseLong(str);
		} catch (NumberFormatException ignored) {
		}

		return id;
	}

	private void tryOpenArticleById(String articleId) {
		long id = parseId(articleId);
		if (id != -1) {
			onReceiveArticleFromIntent(new Article(id));
		}
	}

	/**
	 * Home opens the profile's home if any; top stories and local news open fixed themes by id;
	 * saved shows the saved feed.
	 */
	protected void handleShortcut(String shortcut) {
		if (isHomeShortcut(shortcut)) {
			Profile profile = getProfile();
			if (profile != null && profile.getHome() != null) {
				// open home
				onReceiveThemeFromScheme(profile.getHome());
			}
		} else if (isTopStoriesShortcut(shortcut)) {
			// open topstories
			Category topStories = new Category(1073751853L, getString(R.string.shortcut_topstories));
			onReceiveThemeFromScheme(topStories);
		} else if (isLocalNewsShortcut(shortcut)) {
			// open localnews
			GeoCategory localNews = new GeoCategory(1610622772L, getString(R.string.shortcut_localnews));
			onReceiveThemeFromScheme(localNews);
		} else if (isSavedShortcut(shortcut)) {
			// open saved
			showSaved();
		}
	}

	/**
	 * Soccer links need soccer support: the following path opens soccer home when allowed, other
	 * paths become a league, match or team. Competition links start their own activity when
	 * supported, article links open by id, and any other host opens a theme found in the profile
	 * or built from the host.
	 */
	protected void handleNewsScheme(Uri uri) {
		String host = uri.getHost();

		boolean allowSoccer = isSoccerSupported();

		if (WEB_RUN_SOCCER.equals(host) && allowSoccer) {
			String appFollowingPath = WEB_PATH_FOLLOWING;
			String path = uri.getPath();
			if (appFollowingPath.equals(path)) {
				if (canOpenSoccerHome()) {
					SoccerSport soccerSport = new SoccerSport();
					onReceiveSoccerFromIntent(soccerSport);
				}
			} else {
				Entity soccerEntity = parseSoccerEntity(uri);
				if (soccerEntity != null) {
					onReceiveSoccerFromIntent(soccerEntity);
				}
			}
		} else if (WEB_RUN_COMPETITION.equals(host)) {
			if (GApp.instance.isCompetitionSupported()) {
				openCompetitionActivity(uri);
			}
		} else if (WEB_RUN_ARTICLE.equals(host)) {
			String articleId = uri.getLastPathSegment();
			tryOpenArticleById(articleId);
		} else {
			String themeIdStr = uri.getLastPathSegment();
			long themeId = parseId(themeIdStr);
			if (themeId != -1) {
				Theme theme = findTheme(themeId);
				if (theme == null) {
					theme = parseSchemeTheme(host, themeId);
				}

				if (theme != null) {
					onReceiveThemeFromScheme(theme);
				}
			}
		}
	}

	/**
	 * Takes the id from the second path segment and the type from the path prefix, e.g. a path
	 * starting with WEB_PATH_LEAGUE whose second segment is 42 gives new SoccerLeague("42"); a
	 * missing id or unknown prefix gives null.
	 */
	private Entity parseSoccerEntity(Uri uri) {
		List<String> params = uri.getPathSegments();
		String path = uri.getPath();
		String id = params.size() > 1 ? params.get(1) : null;
		boolean isSchemeOk = path != null && id != null;
		if (isSchemeOk) {
			if (path.startsWith(WEB_PATH_LEAGUE)) {
				return new SoccerLeague(id);
			} else if (path.startsWith(WEB_PATH_MATCH)) {
				return new SoccerMatch(id);
			} else if (path.startsWith(WEB_PATH_TEAM)) {
				return new SoccerTeam(id);
			}
		}

		return null;
	}

	private void openCompetitionActivity(Uri uri) {
		Intent intent = new Intent(this, CompetitionActivity.class);
		intent.setData(uri);
		startActivity(intent);
	}

	/**
	 * Needs at least two segments; an article link wins, otherwise the type and id pair is used.
	 */
	protected void handleWebUrl(Uri uri) {

		List<String> params = uri.getPathSegments();
		// return if bad link
		if (params.size() <= 1) {
			return;
		}

		// FIRST CHECK FOR ARTICLE ----------------------------------------------------------------
		String articleId = getWebUrlArticleId(params);
		// SECOND CHECK FOR STORY -----------------------------------------------------------------
		List<String> storyParams = getWebUrlThemeParams(params);

		if (articleId != null) {
			tryOpenArticleById(articleId);
		} else if (storyParams != null) {
			tryOpenTheme(storyParams);
		}
	}

	/**
	 * Reads segment 1 as the article id only when segment 0 equals WEBSITE_ARTICLE.
	 */
	private String getWebUrlArticleId(List<String> params) {

		String articlePartFirst = params.get(0);
		String articleId = params.get(1);
		String articleHost = WEBSITE_ARTICLE;

		return articleHost.equals(articlePartFirst) ? articleId : null;
	}

	/**
	 * Always returns a pair: without the prefix, or with only two segments, [segment 0, segment
	 * 1]; with the prefix and three or more, [segment 1, segment 2], e.g. [prefix, topic, 7] gives
	 * [topic, 7].
	 */
	private List<String> getWebUrlThemeParams(List<String> params) {
		String host = params.get(0);
		String id = params.get(1);

		List<String> p;
		if (!WEBSITE_PATH_PREFIX.equals(host) || params.size() <= 2) {
			p = Arrays.asList(host, id);
		} else {
			host = id;
			id = params.get(2);
			p = Arrays.asList(host, id);
		}

		return p;
	}

	/**
	 * Profile themes are preferred; unknown ids are built from the type segment, and tag links
	 * force the profile layout.
	 */
	private void tryOpenTheme(List<String> params) {
		String host = params.get(0);
		long id = parseId(params.get(1));
		if (id != -1) {
			Theme theme = findTheme(id);

			if (theme == null) {
				theme = parseWebTheme(host, id);
			}

			if (theme != null) {
				onReceiveThemeFromWeb(theme, WEBSITE_TAG.equals(host));
			}
		}
	}

	/**
	 * Builds a bare theme of the host's type from the id; unknown hosts give null and categories
	 * get an empty name.
	 */
	private Theme parseSchemeTheme(String host, long id) {
		Theme theme = null;
		if (WEB_RUN_CATEGORY.equals(host)) {
			theme = new Category(id, "");
		} else if (WEB_RUN_TOPIC.equals(host)) {
			theme = new Topic(id);
		} else if (WEB_RUN_OBJECT.equals(host)) {
			theme = new com.torberel.news360app.model.entity.profile.theme.Object(id);
		} else if (WEB_RUN_SOURCE.equals(host)) {
			theme = new Source(id);
		}

		return theme;
	}

	/**
	 * Accepts both current and *_OLD segment names; unknown segments give null.
	 */
	private Theme parseWebTheme(String host, long id) {

		Theme theme = null;
		if (WEBSITE_CATEGORY.equals(host) || WEBSITE_CATEGORY_OLD.equals(host)) {
			theme = new Category(id, "");
		} else if (WEBSITE_OBJECT.equals(host) || WEBSITE_OBJECT_OLD.equals(host)) {
			theme = new com.torberel.news360app.model.entity.profile.theme.Object(id);
		} else if (WEBSITE_TOPIC.equals(host) || WEBSITE_TOPIC_OLD.equals(host) || WEBSITE_TAG.equals(host) || WEBSITE_TAG_OLD.equals(host)) {
			// If the host is tag - it is topic actually
			theme = new Topic(id);
		} else if (WEBSITE_SOURCE.equals(host) || WEBSITE_SOURCE_OLD.equals(host)) {
			theme = new Source(id);
		}

		return theme;
	}

	/**
	 * Back goes by priority: a focused search field, the sign-in dialog, the top headline
	 * fragment's own handling, then a rule per top screen name (main returns to home before
	 * leaving); unknown names use the default pop.
	 */
	@Override
	public void onBackPressed() {

		String topBackStackEntryName = getTopBackStackEntryName();
		HeadlineFragment headlineFragment = extractTopHeadlineFragment();

		// An empty search screen skips the dismiss branch, so back closes it rather than just
		// unfocusing the field.
		boolean isEmptySearch = isSearchScreen(topBackStackEntryName) && searchFragment.isEmpty();
		if (searchView != null && searchView.isTextFieldFocused() && !isEmptySearch) {
			// if focus on text field - dismiss it
			searchView.dismiss();
		} else if (socialAuthDialog != null && socialAuthDialog.isShowing()) {
			socialAuthDialog.dismiss();
			// track the view here, as the default back handling is skipped
			trackView(topBackStackEntryName);
		} else if ((headlineFragment != null) && headlineFragment.handleBackPressed()) {
			// if headline show additional info - leave for headline fragment to handle
		} else if (isMenuScreen(topBackStackEntryName)) {
			// A running menu zoom is cancelled instead of closing the drawer.
			if (menuFragment.isAnimatingZooming()) {
				menuFragment.cancelZoomAnimation();
			} else {
				hideMenu(true);
			}
		} else if (isRecommendationsScreen(topBackStackEntryName)) {
			if (getRecommendationsFragment().handleBackPressed()) {
				// if has additional info - handle back pressed
				trackView(topBackStackEntryName);
			} else {
				// else hide recommendations
				hideRecommendationsFragment();
			}
		} else if (isLeagueTeamsScreen(topBackStackEntryName)) {
			// League teams and the soccer profile slid the tabs out on entry, so they slide back
			// in before the pop.
			animateTabsAppearing(0, null);
			super.onBackPressed();
		} else if (isSoccerProfileScreen(topBackStackEntryName)) {
			// if has additional info - handle back pressed
			if (!getSoccerProfileFragment().handleBackPressed()) {
				getProfileHolder().syncProfile(0);
				// else finish this fragment
				animateTabsAppearing(0, null);
				super.onBackPressed();
			}
		} else if (isNestedMainScreen(topBackStackEntryName)) {
			// Reopening the drawer pops the nested entry through onDrawerStateChange.
			showMenu(true);
			hideSearchField();
		} else if (isSearchScreen(topBackStackEntryName)) {
			if (searchFragment.hasVisibleActionPanel()) {
				// if has visible action panel - close it
				searchFragment.hideActionPanel(null);
			} else {
				// else finish search
				getProfileHolder().syncProfile(0);
				hideSearchFragment();
			}
		} else if (isMainScreen(topBackStackEntryName)) {
			// if non-home theme is selected
			if (!isHome(getCurrentTheme()) && getProfile() != null) {
				// select home
				updateHome(false);
			} else {
				// else do default behaviour
				super.onBackPressed();
			}
		} else if (isArticleScreen(topBackStackEntryName)) {
			// let the current article handle back press (maybe it has some sub-pages)
			ArticleFragment articleFragment = getCurrentArticleFragment();
			// The article may consume back for its own sub-pages; otherwise the screen closes with
			// the slide animation.
			if (articleFragment != null && articleFragment.onBackPressed()) {

			} else {
				// else finish this fragment
				closeCurrentScreen();
			}
		} else if (isSoccerMatchFeedScreen(topBackStackEntryName)) {
			closeCurrentScreen();
		} else if (isTagScreen(topBackStackEntryName)) {
			closeTag();
		} else if (isSoccerScreen(topBackStackEntryName)) {
			// Soccer screens opened with a reveal close with the reverse reveal; others slide
			// away.
			boolean hasRevealCenter = getTopSoccerFragment().getRevealCenter() != null;
			if (hasRevealCenter) {
				closeSoccer();
			} else {
				closeCurrentScreen();
			}
		} else {
			// else do default behaviour
			super.onBackPressed();
		}
	}

	/**
	 * The pop runs between taking the snapshot and starting the animation, and executes at once so
	 * the new screen is already under the animated picture.
	 */
	protected void closeCurrentScreen() {
		closeCurrentScreen(new Runnable() {
			@Override
			public void run() {
				MainActivity.super.onBackPressed();
				// run the pop transaction right away
				getSupportFragmentManager().executePendingTransactions();
			}
		});
	}

    /**
     * Clears the container's snapshot background, takes a picture of the whole content, runs the
     * pop and animates the picture away over the new screen.
     */
    private void closeCurrentScreen(Runnable runnable) {
        View decorView = (View) root.getParent();

        String topName = getTopBackStackEntryName();

        fragmentContainer.setBackgroundDrawable(null);

        Bitmap bitmap = UIUtils.getViewSnapshot(decorView);

        runnable.run();

        animateCurrentScreenClose(bitmap, topName);
    }

    /**
     * Adds a full-size view showing the bitmap above root and starts the close animation 400 ms
     * later, removing the view at the end. It slides right when the new top is an article, the
     * closed screen was a match feed, or in list mode, fading the container alongside; otherwise
     * it slides down.
     */
    private void animateCurrentScreenClose(Bitmap bitmap, String topName) {
        final View view = new View(this);
        view.setBackgroundDrawable(new BitmapDrawable(bitmap));

        String topScreenFragment = getTopBackStackEntryName();
        final boolean isAnimatedScreen = isArticleScreen(topScreenFragment)
                || isSoccerMatchFeedScreen(topName)
                || isListMode();

        int resId = getCloseAnimation(isAnimatedScreen);
        Animation animation = AnimationUtils.loadAnimation(this, resId);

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
                view.clearAnimation();
                ((ViewGroup) view.getParent()).removeView(view);
            }
        });

        if (isAnimatedScreen) {
            animateScreenFade(animation, false);
        }

        ((ViewGroup) root.getParent()).addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.startAnimation(animation);
    }

    /**
     * Requests the keyboard 200 ms after the expand.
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
     * Package-private; reports only screens that have a tracked name.
     */
    void trackView(String topName) {
        String name = getScreenName(topName);
        if (name != null) {
            getStatisticsDispatcher().trackScreen(this, name);
        }
    }

    /**
     * Feed and soccer screens ask their fragment for a name; other known names map to fixed
     * strings; anything else gives null.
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

    /**
     * Syncs the profile, then closes recommendations: when opened from an action promo, through
     * the drawer; otherwise by popping after the fragment's exit animation and zooming the menu
     * back in. Any exception from the pop is caught and the menu still reappears.
     */
    public void hideRecommendationsFragment() {
        getProfileHolder().syncProfile(0);

        RecommendationsScreen fragment = getRecommendationsFragment();

        final boolean isOpenedFromAP = fragment.isOpenedFromAP();
        if (isOpenedFromAP) {
            setMenuFragmentVisibility(View.VISIBLE);
            hideRecommendationsWithMenu();
        } else {
            fragment.animateDisappearIfNeeded(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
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

    /**
     * Uses the one-shot listener, so the close pops every record pushed for the promo flow, then
     * checks the shown theme.
     */
    private void hideRecommendationsWithMenu() {
        setupExplicitDrawerListener(null);
        hideMenu(true);
        resetThemeIfNeeded();
    }

    /**
     * Recommendations, explorer and league teams share the explorer container; each getter returns
     * null when another kind is there.
     */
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

    /**
     * Builds the web sign-in dialog once: cancel stops the web authorization, dismiss re-tracks
     * the screen underneath, and the arrow cancels.
     */
    @Override
    protected void displaySocialAuthView(int requestCode, SocialManager.ServiceType type) {
        if (socialAuthDialog == null) {
            socialAuthDialog = new Dialog(this, R.style.DefaultDialogTheme);
            socialAuthDialog.setContentView(R.layout.dialog_webview_signin);
            initSocialAuthDialogUI();

            socialAuthDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelWebAuthorization((WebView) socialAuthDialog.findViewById(R.id.webView));
                }
            });

            socialAuthDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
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

    /**
     * Dismisses only a showing dialog; its dismiss listener re-tracks the screen.
     */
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

    /**
     * Shows the blocker while the sign-in runs; userSignIn hides it when the result arrives.
     */
    protected void signInByService(Service source) {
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

    /**
     * Runs the image's one-time callback and clears it so it fires once, then lets the image drop
     * a mixed soft-reference copy.
     */
    @Override
    public void imageLoaded(BaseDataHolder holder, NewsImage image, Exception ex) {
        if (image.getOnLoadCallback() != null) {
            image.getOnLoadCallback().onNewsImageLoaded(image);
            image.setOnLoadCallback(null);
        }
        image.clearImageIfMixedSoftReferenceImage();
    }

    /**
     * Menu editing turns off menu dragging until onMenuEditModeFinished.
     */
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
        return isMenuScreen(getTopBackStackEntryName()) && !isMenuBlocked();
    }

    @Override
    public void onThemeSettingsClick(Theme theme) {
        if (theme instanceof GeoCategory) {
            showLocalSettingsDialog();
        }
    }

    /**
     * Local news without a location asks for one first; choosing home also syncs the profile; the
     * theme opens in the profile layout and the drawer closes.
     */
    @Override
    public void onThemeClick(final Theme theme) {
        if (theme instanceof GeoCategory && getProfile().getLocation() == null) {
            showLocalSettingsDialog();
        } else {
            if (isHome(theme)) {
                getProfileHolder().syncProfile(0);
            }
            openTheme(theme, true, true, N360Statistics.ThemePlace.ThemePlaceMenu);

            hideMenu(true);
        }
    }

    /**
     * On dismiss with a confirmed choice the location is stored, the local cell refreshed and the
     * profile synced; the screen is tracked again either way.
     */
    private void showLocalSettingsDialog() {
        final LocalSettingsDialog localSettingsDialog = LocalSettingsDialog.createDialog();
        localSettingsDialog.show(getSupportFragmentManager(), "LocalSettings");
        getStatisticsDispatcher().trackScreen(MainActivity.this, "Local");

        localSettingsDialog.setOnDismissListener(new LocalSettingsDialog.OnDismissListener() {
            @Override
            public void onDismiss() {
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
     * Needs soccer support and a soccer entity on the theme; soccer home (SoccerSport) also needs
     * soccer home enabled and soccer themes in the profile.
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

    /**
     * Soccer home is hidden when soccer is supported but its home is disabled; then the main slot,
     * home setup and explore use soccer screens.
     */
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
        ExclusiveActionManager.handleExclusiveAction(new Runnable() {
            @Override
            public void run() {
                showExplore();
            }
        });
    }

    /**
     * Zooms the menu out, then shows recommendations; ignored while a zoom runs, and skipped if
     * the activity is finishing when the zoom ends.
     */
    public void showExplore() {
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

    /**
     * Acts only while the menu is on top, so a late tap after navigating away does nothing.
     */
    @Override
    public void onSavedClick() {
        ExclusiveActionManager.handleExclusiveAction(new Runnable() {
            @Override
            public void run() {
                if(isMenuScreen(getTopBackStackEntryName())) {
                    showSaved();
                    hideMenu(true);
                }
            }
        });
    }

    /**
     * Shows loading and asks the holder for the profile; the result arrives through
     * onProfileHolderStateChanged.
     */
    @Override
    public void onProfileRequest() {
        waitForProfile();
        getProfileHolder().updateProfile();
    }

    /**
     * Hides the menu and puts recommendations in the explorer container as a "recommendations"
     * record; when tabs were hidden they slide in and the fragment is told when that ends.
     */
    protected void showRecommendationsFragment(boolean openedFromAP) {
        boolean couldNotShowTab = !isTabsVisible();
        setMenuFragmentVisibility(View.INVISIBLE);

        RecommendationsScreen screen = createRightRecommendationsFragment(openedFromAP);
        recommendationsFragmentWillAppear(screen);

        FragmentManager manager = getSupportFragmentManager();
        manager.beginTransaction()
                .replace(R.id.explorer_container, (Fragment) screen)
                .addToBackStack("recommendations")
                .commitAllowingStateLoss();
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
                if (fragment.getView() != null) {
                    fragment.onAnimationFinished();
                }
            }
        });
    }

    /**
     * Hidden soccer home uses the recommendations screen; otherwise an intro fragment in explorer
     * mode.
     */
    private RecommendationsScreen createRightRecommendationsFragment(boolean openedFromAP) {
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

    /**
     * Blocked while the recommendations fragment disallows navigation; other explorer kinds always
     * allow it.
     */
    @Override
    public void showLeagueTeams(SoccerLeague league) {
        RecommendationsScreen currentFragment = getRecommendationsFragment();
        boolean navigationAllowed = true;
        if (currentFragment instanceof RecommendationsFragment) {
            navigationAllowed = ((RecommendationsFragment) currentFragment).isNavigationAllowed();
        }
        if (navigationAllowed) {
            showLeagueTeamsFragment(league);
        }
    }

    /**
     * Slides the league list in over the explorer, loads its teams, retitles the toolbar and
     * slides the tabs out.
     */
    private void showLeagueTeamsFragment(SoccerLeague league) {
        SoccerLeagueFragment fragment = new SoccerLeagueFragment();
        addFragment(fragment, "soccer_league_teams", R.id.explorer_container);
        fragment.loadTeams(league);
        updateActionBarTitle(getTopBackStackEntryName());
        animateTabsDisappearing(0, null);
    }

    @Override
    public void onAnimationStarted(SoccerLeagueFragment fragment, Animation animation, boolean isFirstTime) {
        startFadeAnimation(fragment, R.id.explorer_container, animation, isFirstTime);
    }

    /**
     * Fades the container around the fragment view's child index; nothing happens when the
     * container is missing.
     */
    private void startFadeAnimation(Fragment fragment, int containerId, Animation animation, boolean isFirstTime) {
        ViewGroup container = (ViewGroup)findViewById(containerId);
        if (container != null) {
            AnimationHelper.animateFade(container, animation, container.indexOfChild(fragment.getView()), isFirstTime);
        }
    }

    /**
     * Adds rather than replaces, with slide animations for push and pop, recorded under tag so
     * back reverses it.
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

    /**
     * Closes keyboard, suggestions and the search action view, retitles the toolbar, and reports
     * the search type from the top entry or, if that gives none, from the entry below it, e.g.
     * [menu, menu_search] reports a menu search.
     */
    @Override
    public void onSearchRequest(String query) {
        searchView.hideKeyboard();
        searchView.getSearchField().dismissDropDown();
        MenuItemCompat.collapseActionView(searchButton);
        updateActionBarTitle(getTopBackStackEntryName());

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

    public interface OnMuteDialogDismissListener {
        void onDismiss(boolean isConfirmed, List<Tag> checkedCategories);
    }

    private N360Statistics.SearchType getSearchType(String backStackEntry) {
        if (isRecommendationsScreen(backStackEntry))
            return N360Statistics.SearchType.SearchTypeExplorer;
        else if (isMenuScreen(backStackEntry))
            return N360Statistics.SearchType.SearchTypeMenu;
        return null;
    }

    @Override
    public void onSearchHeadlineClick(Headline headline, HeadlineViewHolder viewHolder) {
        trackOpenArticle(headline, N360Statistics.ArticleOpenEventPlace.SEARCH);
        searchFragment.getView().invalidate();
        openArticle(headline, viewHolder);
    }

    @Override
    public void authorizeForPersonalization(SocialManager.ServiceType type, Service.AuthorizationCompletion onAuthorizationCompletion) {
        performAuthorizedSocialAction(type, true, onAuthorizationCompletion);
        sendPersonalizationStatistics(type, N360Statistics.PersonalizationPlace.PersonalizationPlaceExplore);
    }

    @Override
    public void onEntityLoaded(Tag data) {
        updateActionBarTitle(getTopBackStackEntryName());
    }

    /**
     * A first page resets the seen and shown sets so impressions count again for the new feed;
     * saved feeds refresh the overflow, whose delete-all needs items.
     */
    @Override
    public void onHeadlinesListUpdated(HeadlinesDataHolder dataHolder) {
        if (dataHolder.isFirstPage()) {
            seenHeadlines.clear();
            shownHeadlines.clear();
        }
        if (isSaved())
            updateOverflowButton(getTopBackStackEntryName());
        showFeedbackDialogIfNeeded();
        postShowLongTapHint();
    }

    @Override
    public void onHeadlinesPageChanged() {
        postShowLongTapHint();
    }

    /*
        Actions of back navigation
     */
    @Override
    public void onBackToHomeClick() {
        // Returns to the root and reopens home with a full update.
        popBackStackToRoot();
        updateHome(true);
    }

    /**
     * With "menu" at the bottom it pops from the second entry and keeps the menu record; then an
     * open drawer is closed without animation, whose close pops the remaining entry, or all
     * entries are popped directly. The menu view is made visible again in case search or
     * recommendations hid it.
     */
    protected void popBackStackToRoot() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        if (fragmentManager.getBackStackEntryCount() > 0) {
            if (isMenuScreen(fragmentManager.getBackStackEntryAt(0).getName())) {
                if (fragmentManager.getBackStackEntryCount() > 1)
                    fragmentManager.popBackStackImmediate(fragmentManager.getBackStackEntryAt(1).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } else {
                fragmentManager.popBackStackImmediate(fragmentManager.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }

        if (mainDrawer.getDrawerState() == MenuDrawer.STATE_OPEN) {
            mainDrawer.closeMenu(false);
        } else {
            if (fragmentManager.getBackStackEntryCount() > 0)
                fragmentManager.popBackStackImmediate(fragmentManager.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        setMenuFragmentVisibility(View.VISIBLE);
    }

    /*
        Behavior for saving/sharing from feed
     */
    private N360Statistics.UserActionPlace getCurrentUserActionPlace() {
        // Article and pager screens report Article; every other screen reports Grid.
        Fragment fragment = getCurrentScreenFragment();
        return (fragment instanceof ArticleFragment) || (fragment instanceof ArticlePagerFragment) ?
                N360Statistics.UserActionPlace.Article : N360Statistics.UserActionPlace.Grid;
    }

    /**
     * Stores the article unless it is already saved or deleted, deletes it otherwise, then
     * reports, counts a session save and calls back with the new state and false. Inside the
     * completion, this is the completion object handed to storage.
     */
    @Override
    public void saveStory(final Headline headline, final AppStorage.SavedStateCompletion onStateRecognized) {
        final long id = headline.getId();
        AppStorage.getInstance(this).checkArticleSaveState(id, new AppStorage.SavedStateCompletion() {

            @Override
            public void invoke(boolean isSaved, boolean isDeleted) {
                boolean store = !isSaved && !isDeleted;
                if (store) {
                    AppStorage.ArticleSavingMetadata metadata = new AppStorage.ArticleSavingMetadata(id);
                    metadata.trackingCode = headline.getTrackingCode();
                    AppStorage.getInstance(MainActivity.this).saveArticle(this, metadata, false, ArticleStorage.SyncType.Saved,
                            headline.getPublishDate().getTime());
                } else {
                    AppStorage.getInstance(MainActivity.this).deleteArticle(this, id, ArticleStorage.SyncType.Saved);
                }
                getStatisticsDispatcher().save(store, getCurrentUserActionPlace());
                if (store) {
                    getSettings().setSessionSaveCount(getSettings().getSessionSaveCount() + 1);
                }
                onStateRecognized.invoke(store, false);
            }
        });
    }

    /**
     * The first save shows a longer message and marks it shown; later saves the short one.
     */
    public void showSaveToast(Snackbar snackbar) {
        if (getSettings().isShowedHelp("ShowedSaveNotification")) {
            snackbar.setTextResource(R.string.action_save_notification);
        } else {
            getSettings().setShowedHelp("ShowedSaveNotification", true);
            snackbar.setTextResource(R.string.first_action_save_notification);
        }
        snackbar.setActionText(null);
        snackbar.show();
    }

    @Override
    public void checkStorySavedState(Headline headline, AppStorage.SavedStateCompletion onStateRecognized) {
        long id = headline.getId();
        AppStorage.getInstance(this).checkArticleSaveState(id, onStateRecognized);
    }

    @Override
    public void checkStoryLikedState(Headline headline, final AppStorage.LikedStateCompletion completion) {
        long id = headline.getId();
        AppStorage.getInstance(this).checkArticleLikeState(id, completion);
    }

    /**
     * Liking stores a Liked record and clears a dislike; unliking deletes the record; the
     * completion receives the new pair.
     */
    @Override
    public void likeStory(final Headline headline, final AppStorage.LikedStateCompletion completion) {
        final long id = headline.getId();
        AppStorage.getInstance(this).checkArticleLikeState(id, new AppStorage.LikedStateCompletion() {
            @Override
            public void invoke(boolean liked, boolean disliked) {
                liked = !liked;
                if (liked) {
                    AppStorage.ArticleSavingMetadata metadata = new AppStorage.ArticleSavingMetadata(id);
                    metadata.trackingCode = headline.getTrackingCode();
                    AppStorage.getInstance(MainActivity.this).saveArticle(this, metadata, false, ArticleStorage.SyncType.Liked,
                            headline.getPublishDate().getTime());
                    if (disliked) {
                        disliked = false;
                        AppStorage.getInstance(MainActivity.this).setArticleDisliked(id, false, headline.getTrackingCode(), true);
                    }
                } else {
                    AppStorage.getInstance(MainActivity.this).deleteArticle(this, id, ArticleStorage.SyncType.Liked);
                }
                getStatisticsDispatcher().like(liked, getCurrentUserActionPlace());
                completion.invoke(liked, disliked);
            }
        });
    }

    public void showLikedToast(Snackbar snackbar) {
        if (getSettings().isShowedHelp("ShowedLikeNotification")) {
            snackbar.setTextResource(R.string.action_like_notification);
        } else {
            getSettings().setShowedHelp("ShowedLikeNotification", true);
            snackbar.setText(Html.fromHtml(getResources().getString(R.string.first_action_like_notification)));
        }
        snackbar.setActionText(null);
        snackbar.show();
    }

    /**
     * Disliking removes any like; undoing a dislike also unmutes a muted source and reports that.
     * The dislike flag is stored either way.
     */
    @Override
    public void dislikeStory(final Headline headline, final AppStorage.LikedStateCompletion completion) {
        final long id = headline.getId();
        AppStorage.getInstance(this).checkArticleLikeState(id, new AppStorage.LikedStateCompletion() {
            @Override
            public void invoke(boolean liked, boolean disliked) {

                disliked = !disliked;

                final String sourceName = headline.getSource() != null ? headline.getSource().getName() : "";
                Profile profile = getProfile();
                AppStorage.getInstance(MainActivity.this).setArticleDisliked(id, disliked, headline.getTrackingCode(), true);
                if (disliked) {
                    AppStorage.getInstance(MainActivity.this).deleteArticle(this, id, ArticleStorage.SyncType.Liked);
                    liked = false;
                }
                else {
                    if (profile != null && profile.isThemeMuted(headline.getSource())) {
                        toggleMutedSource(headline, true);
                        getStatisticsDispatcher().mute(false, getCurrentUserActionPlace(), sourceName);
                    }
                }
                getStatisticsDispatcher().dislike(disliked, getCurrentUserActionPlace());

                completion.invoke(liked, disliked);
            }
        });
    }

    public void showDislikeSnackbar(Snackbar snackbar, View.OnClickListener mute) {
        snackbar.setText(getSnackbarMuteText());
        snackbar.setActionTextResource(R.string.mute_action);
        snackbar.show(mute, null);
    }

    public void showDislikedSnackbar(Snackbar snackbar, List<Tag> tags) {
        snackbar.setText(getDislikedSnackbarText(tags));
        snackbar.setActionText(null);
        snackbar.show();

    }

    /**
     * No tags gives the plain dislike text, one names it, more gives their count.
     */
    private String getDislikedSnackbarText(List<Tag> tags) {
        if (tags.size() == 0) {
            return getString(R.string.action_dislike_notification);
        } else if (tags.size() == 1) {
            return getString(R.string.action_single_mute_notification, tags.get(0).getName());
        } else {
            return getString(R.string.action_several_mute_notification, tags.size());
        }
    }

    /**
     * Colours the first occurrence of the highlight text; when absent the text stays plain.
     */
    private SpannableStringBuilder getSnackbarMuteText() {
        SpannableStringBuilder text = new SpannableStringBuilder(getResources().getString(R.string.mute_text));
        final String highlightString = getResources().getString(R.string.mute_highlight_text);
        int pos = text.toString().indexOf(highlightString);
        if (pos != -1) {
            text.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.snackbar_mute_highlight_color)), pos, pos + highlightString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    /**
     * Offers the headline's tags plus its source when not already among them; shown in the top
     * fragment's child manager, and on dismiss the profile is updated before the caller's listener
     * runs.
     */
    public void showMuteDialog(final Headline headline, final OnMuteDialogDismissListener dismissListener) {
        final ArrayList<Tag> tags = new ArrayList<>();
        tags.addAll(headline.getElements());
        Source source = headline.getSource();
        if (!tags.contains(source)) {
            tags.add(source);
        }
        final MuteDialog muteDialog = MuteDialog.createDialog(tags);
        muteDialog.show(getCurrentScreenFragment().getChildFragmentManager(), "MuteDialog");
        muteDialog.setOnDismissListener(new MuteDialog.OnDismissListener() {
            @Override
            public void onDismiss() {
                handleMuteDialogResult(muteDialog);
                if (dismissListener != null) {
                    dismissListener.onDismiss(muteDialog.isConfirmed(), muteDialog.getCheckedTags());
                }
            }
        });
    }

    /**
     * Only themes whose state differs change, so statistics count real changes; an unconfirmed
     * dialog changes nothing.
     */
    private void handleMuteDialogResult(MuteDialog muteDialog) {
        if (muteDialog.isConfirmed()) {
            for (Tag tag : muteDialog.getCheckedTags()) {
                if (!getProfile().isThemeMuted(tag)) {
                    getProfile().addMutedTheme(tag);
                    getStatisticsDispatcher().mute(true, getCurrentUserActionPlace(), tag.getName());
                }
            }
            for (Tag tag : muteDialog.getUncheckedTags()) {
                if (getProfile().isThemeMuted(tag)) {
                    getProfile().removeMutedTheme(tag);
                    getStatisticsDispatcher().mute(false, getCurrentUserActionPlace(), tag.getName());
                }
            }
        }
    }

    private void toggleMutedSource(Headline headline, boolean isRemove) {
        if (isRemove)
            getProfile().removeMutedTheme(headline.getSource());
        else
            getProfile().addMutedTheme(headline.getSource());
    }

    /**
     * Null headlines are ignored; a pending share is cancelled, and the action place is captured
     * now because the screen may change before a target is picked.
     */
    @Override
    public void shareStory(final Headline headline) {
        if (headline == null)
            return;

        if (shareUtil != null) {
            shareUtil.cancel();
            shareUtil = null;
        }

        final N360Statistics.UserActionPlace userActionPlace = getCurrentUserActionPlace();
        shareUtil = new Share(this, headline);
        shareUtil.setListener(new Share.ShareListener() {

            @Override
            public void sharedForAppEvent(ResolveInfo resolveInfo) {
                trackSharing(shareUtil.getHeadline(), resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name, userActionPlace);
            }

            @Override
            public void shareWithNews360Selected(News360ShareProvider provider, Headline headline) {
                shareHeadline(headline, provider.getServiceType());
                trackSharing(headline, provider.getShareId(), provider.getLabel(), userActionPlace);
            }
        });
        shareUtil.showShareDialog();
    }

    /**
     * True only when the fragment is the top headline fragment and the top is a feed or soccer
     * screen.
     */
    @Override
    public boolean isHeadlineFragmentVisible(HeadlineFragment headlineFragment) {
        String name = getTopBackStackEntryName();
        if (isFeedScreen(name) || isAnySoccerScreen(name)) {
            if (extractTopHeadlineFragment() == headlineFragment)
                return true;
        }
        return false;
    }

    @Override
    public boolean isSoccerDetailsFragmentVisible(SoccerDetailsFragment soccerDetailsFragment) {
        String screenName = getTopBackStackEntryName();
        return (isAnySoccerScreen(screenName) && getTopSoccerFragment() == soccerDetailsFragment);
    }

    private void shareHeadline(Headline headline, SocialManager.ServiceType serviceType) {
        shareHeadline(headline, serviceType, new Service.ShareCompletion() {
            @Override
            public void invoke(Service service, Headline item, Exception exception) {
                onShareCompleted(service, item, exception);
            }
        });
    }

    /**
     * Only OneNote results get feedback here; user cancellation stays silent.
     */
    public void onShareCompleted(Service service, Headline item, Exception exception) {
        if ((item != null) && (service.getType() == SocialManager.ServiceType.OneNote)) {
            onOneNoteShareCompleted(exception);
        }
    }

    void onOneNoteShareCompleted(Exception exception) {
        if (exception != null) {
            if (!(exception instanceof ActionCancelledException))
                showSnackbarToast(getString(R.string.sharing_onenote_fail));
        } else {
            showSnackbarToast(getString(R.string.sharing_onenote_success));
        }
    }

    /**
     * Counts the target app, reports the share, and stores one Shared record with the app id per
     * article.
     */
    void trackSharing(final Headline headline, final String appId, String appName, N360Statistics.UserActionPlace userActionPlace) {
        GApp.instance.increaseSharesCountForApp(appId);
        getStatisticsDispatcher().share(appName, userActionPlace);
        AppStorage.getInstance(this).checkArticleShareState(headline.getId(), new AppStorage.SharedStateCompletion() {
            @Override
            public void invoke(boolean shared) {
                if (!shared) {
                    AppStorage.ArticleSavingMetadata metadata = new AppStorage.ArticleSavingMetadata(headline.getId());
                    metadata.trackingCode = headline.getTrackingCode();
                    metadata.sharedAppName = appId;
                    AppStorage.getInstance(MainActivity.this).saveArticle(this, metadata, false, ArticleStorage.SyncType.Shared,
                            headline.getPublishDate().getTime());
                }
            }
        });
    }

    private void showSnackbarToast(String message) {
        SnackbarToast toast = new SnackbarToast(getApplicationContext(), message, Toast.LENGTH_SHORT);
        toast.show();
    }

    /*
        Show/hide toolbar
     */
    @Override
    public void hideToolbar(boolean animated) {
        getAppBar().setExpanded(false, true);
    }

    @Override
    public void showToolbar(boolean animated) {
        getAppBar().setExpanded(true, true);
    }

    // Provide implementations to fragments

    @Override
    public void openHeadline(final Headline headline, final HeadlineViewHolder holderFrom) {
        // Counts the headline as seen and opened, stops feed impression tracking
        // (onTopEntryChanged restarts it), marks it read and reports it with the theme name, which
        // is left out for saved.
        ExclusiveActionManager.handleExclusiveAction(new Runnable() {
            @Override
            public void run() {
                List<Headline> seenHeadlines = new ArrayList<>();
                seenHeadlines.add(headline);
                sendSeenImpressions(seenHeadlines);
                sendOpenImpression(headline);
                //Stop fragment impression tracking
                HeadlineFragment headlineFragment = extractTopHeadlineFragment();
                if (headlineFragment != null)
                    headlineFragment.stopImpressionsTracking();

                //Set read
                headline.setRead(true);

                N360Statistics.ArticleOpenEventPlace place = getCurrentArticleOpenPlace();
                String themeName = place != N360Statistics.ArticleOpenEventPlace.SAVED && getCurrentTheme() != null ?
                        getCurrentTheme().getName() : null;
                trackOpenArticle(headline, place, themeName);
                openArticle(headline, holderFrom);
            }
        });
    }

    /**
     * Action-promo soccer links report the promo place and slide a soccer screen in from the
     * right.
     */
    @Override
    public void openLeague(SoccerLeague league) {
        final N360Statistics.ThemePlace place = N360Statistics.ThemePlace.ThemePlaceActionPromo;
        getStatisticsDispatcher().themeChoose(league.getName(), place);
        getStatisticsDispatcher().openSoccerLeague(league.getName(), place);
        openSoccerScreenFromRight(league);
    }

    @Override
    public void openMatch(SoccerMatch match) {
        getStatisticsDispatcher().openSoccerMatch(N360Statistics.ThemePlace.ThemePlaceActionPromo);
        openSoccerScreenFromRight(match);
    }

    /**
     * Opens the match-feed screen instead of a soccer details screen.
     */
    @Override
    public void openMatchOld(SoccerMatch match) {
        getStatisticsDispatcher().openSoccerMatch(N360Statistics.ThemePlace.ThemePlaceActionPromo);
        showSoccerMatchFeedFragment(match);
    }

    @Override
    public void openSoccerHome() {
        getStatisticsDispatcher().openSoccerHome(N360Statistics.ThemePlace.ThemePlaceActionPromo);
        openSoccerScreenFromRight(new SoccerSport());
    }

    /**
     * Skips headlines already in seenHeadlines; each new one is recorded, counted and tracked, and
     * those with a tracking code are saved in one batch with per-headline attributes.
     */
    @Override
    public void sendSeenImpressions(List<Headline> headlines) {
        List<String> trackingCodes = new ArrayList<>();
        List<String> attributes = new ArrayList<>();
        String fragmentAttributes = getFragmentAttributes();

        for (Headline headline : headlines) {

            if (seenHeadlines.contains(headline)) {
                continue;
            }

            seenHeadlines.add(headline);
            // Getting text attributes about event
            if (headline.getTrackingCode() != null) {
                String headlineAttributes = getHeadlineAttributes(headline, fragmentAttributes, false);
                trackingCodes.add(headline.getTrackingCode());
                attributes.add(headlineAttributes);

                Log.i("impr", "adding tracking code: " + headline.getTrackingCode() + ", id: " + headline.getId());
            }

            logSeenImpression(headline);

            sendSeenTracking(headline);
        }

        if (!trackingCodes.isEmpty()) {
            // Saving impressions
            ImpressionsDataHolder.getInstance().saveImpressions(trackingCodes, attributes);
        }
    }

    /**
     * The pager's page is stored on the feed that opened it, so the feed can restore that index
     * when it is back on top.
     */
    @Override
    public void onArticleFragmentPageChanged(int page) {
        HeadlineFragment fragment = getLatestHeadlineFragment();
        fragment.setHeadlineIndexToRestore(page);
    }

    /**
     * Saves one open impression with default attributes added, unlike seen impressions.
     */
    public void sendOpenImpression(Headline headline) {
        List<String> impressions = Collections.singletonList(headline.getTrackingCode());
        List<String> impressionParams = Collections.singletonList(getHeadlineAttributes(headline, getFragmentAttributes(), true));
        ImpressionsDataHolder.getInstance().saveImpressions(impressions,impressionParams);
    }

    private String getHeadlineAttributes(Headline headline, String attributes, boolean addDefaultAttributes) {
        return ArticleStatistics.addHeadlineAttributes(attributes, headline, addDefaultAttributes, ";");
    }

    /**
     * Joins attributes with ";": edition first, then either the saved screen or the theme id, e.g.
     * edition part "e" and tag part "t" give "e;t"; an empty part adds no separator.
     */
    private String getFragmentAttributes() {
        Theme theme = getLatestHeadlineFragment().getCurrentTheme();

        String attributes = ImpressionsDataHolder.getEditionAttribute(getEditionId(this));
        String screenOrTagAttributes = "";
        if(isSaved()) {
            screenOrTagAttributes = ImpressionsDataHolder.getScreenAttribute("saved");
        } else if(theme != null) {
            screenOrTagAttributes = ImpressionsDataHolder.getTagAttribute(theme.getId());
        }

        if(screenOrTagAttributes.length() > 0) {
            if(attributes.length() > 0) {
                attributes += ";";
            }
            attributes += screenOrTagAttributes;
        }

        return attributes;
    }

    protected long getEditionId(Context context) {
        return getSettingsManager(context).getEditionId();
    }

    private com.torberel.news360app.controller.application.SettingsManager getSettingsManager(Context context) {
        return com.torberel.news360app.controller.application.SettingsManager.getInstance(context);
    }

    private void logSeenImpression(Headline headline) {
        N360StatisticsDispatcher.getProxy(this).seenImpression();
        if(headline.isPromoted()) {
            N360StatisticsDispatcher.getProxy(this).promoSeenImpression();
        }
    }

    private void sendSeenTracking(Headline headline) {
        trackingHolder.trackImpression(headline);
    }

    /**
     * Only phones report shown impressions.
     */
    @Override
    public boolean needSendShownImpressions() {
        return DeviceManager.getInstance(this).isSmartphone();
    }

    /**
     * Counts each headline once per feed, and only those with a tracking code.
     */
    @Override
    public void sendShownImpressions(List<Headline> headlines) {
        for (Headline headline: headlines) {
            if (!shownHeadlines.contains(headline)) {
                shownHeadlines.add(headline);
                if(headline.getTrackingCode() != null) {
                    N360StatisticsDispatcher.getProxy(this).shownImpression();
                }
            }
        }
    }

    @Override
    public void openArticle(Headline article) {
        openArticle(article, null);
    }

    /**
     * Ignored during drags. A headline in the current feed opens in a pager over the visible
     * headlines, others open alone; list mode slides in from the right, grid mode uses the
     * fragments' own transitions.
     */
    public void openArticle(Headline article, HeadlineViewHolder holder) {
        if (!isMainDrawerIdle()) {
            return;
        }

        List<Headline> screenHeadlines = getCurrentScreenHeadlines();
        boolean isArticleInScreen = screenHeadlines != null && screenHeadlines.contains(article);

        prepareSnapshotBeforeTransition(true);

        if (isArticleInScreen) {
            if (isListMode()) {
                showArticlePagerFromRight(article, holder, screenHeadlines);
            } else {
                showArticlePagerFragment(article, holder, screenHeadlines);
            }
        } else {
            if (isListMode()) {
                showArticleFragmentFromRight(article, holder);
            } else {
                showArticleFragment(article, holder);
            }
        }
        GApp.instance.trackRevenueIfNeeded(article);
    }

    /**
     * Freezes the current look as the container background: hides the swipe hint and, in grid
     * mode, the app bar, then snapshots root or the top fragment; in list mode without
     * SUPPORT_LOLLIPOP transparent parts get the scheme background.
     */
    private void prepareSnapshotBeforeTransition(boolean forRoot) {
        View view = forRoot ? root : getCurrentScreenFragment().getView();

        removePostShowSwipeDown();
        swipeDownHint.setVisibility(View.GONE);

        if(!isListMode()) {
            getAppBar().setVisibility(View.INVISIBLE);
        }

        Bitmap snapshot = UIUtils.getViewSnapshot(view);
        if(isListMode() && !Constants.SUPPORT_LOLLIPOP && snapshot != null) {
            snapshot = fillSnapshotGaps(snapshot, getMainColorScheme().getBackgroundColor());
        }

        fragmentContainer.setBackgroundDrawable(new BitmapDrawable(snapshot));
    }

    /**
     * Draws the bitmap over a canvas filled with the colour, so transparent pixels take that
     * colour; the input bitmap is recycled and must not be used afterwards.
     */
    private Bitmap fillSnapshotGaps(Bitmap bitmap, int color) {
        Bitmap filledBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        filledBitmap.eraseColor(color);
        Canvas canvas = new Canvas(filledBitmap);
        canvas.drawBitmap(bitmap, 0, 0, null);
        bitmap.recycle();

        return filledBitmap;
    }

    /**
     * The pager starts at the article's index and receives the tapped cell.
     */
    protected void showArticlePagerFragment(Headline article, HeadlineViewHolder holder, List<Headline> headlines) {
        ArticlePagerFragment fragment = createArticlePager();
        fragment.setHeadlines(headlines);
        fragment.setInitialState(headlines.indexOf(article), holder);

        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .addToBackStack(TAG_ARTICLE)
                .commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
    }

    /**
     * Updates the cell's visible area before the fragment reads it; isNonFeedFragment is read
     * before the commit, so it describes the screen being left, and an article opened from another
     * article slides in from the right.
     */
    protected void showArticleFragment(Headline article, HeadlineViewHolder holder) {
        if (holder != null) {
            holder.updateVisibleRect();
        }

        ArticleFragment fragment = createArticleFragment();
        fragment.setHeadline(article, holder);
        fragment.setListener(this);

        boolean isNonFeedFragment = isArticleScreen(getTopBackStackEntryName());

        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .addToBackStack(TAG_ARTICLE)
                .commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();

        if (isNonFeedFragment) showFragmentFromRight(fragment);
    }

    protected void animateScreenFade(Animation animation, boolean isFadeIn) {
        AnimationHelper.animateFade(fragmentContainer, animation, isFadeIn ? 0 : -1, isFadeIn);
    }

    /**
     * The current article exists only after the pager lays out, so the slide starts in a one-shot
     * pre-draw listener; returning false cancels that frame's draw.
     */
    private void showArticlePagerFromRight(Headline article, HeadlineViewHolder holder, List<Headline> headlines) {
        final ArticlePagerFragment articlePager = createArticlePager();
        articlePager.setHeadlines(headlines);
        articlePager.setInitialState(headlines.indexOf(article), holder);

        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.fragment_container, articlePager)
                .addToBackStack(TAG_ARTICLE)
                .commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();

        final View fragmentView = articlePager.getView();
        fragmentView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                fragmentView.getViewTreeObserver().removeOnPreDrawListener(this);
                final ArticleFragment article = articlePager.getCurrentArticleFragment();
                if (article != null) showFragmentFromRight(article);

                return false;
            }
        });
    }

    protected ArticlePagerFragment createArticlePager() {
        return new ArticlePagerFragment();
    }

    private void showArticleFragmentFromRight(Headline article, HeadlineViewHolder holder) {
        final ArticleFragment fragment = createArticleFragment();
        fragment.setHeadline(article, holder);
        fragment.setListener(this);
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .addToBackStack(TAG_ARTICLE)
                .commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();

        showFragmentFromRight(fragment);
    }

    private void showFragmentFromRight(Fragment fragment) {
        showFragmentFromRight(fragment, null);
    }

    /**
     * Kept invisible until the 200 ms-delayed slide starts, with the container fading at the same
     * time; the callback runs when the slide ends, and the view may already be gone at start.
     */
    private void showFragmentFromRight(final Fragment fragment, final Runnable callback) {
        // start with invisible

        fragment.getView().setVisibility(View.INVISIBLE);

        // setup animations

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_from_right);
        animation.setStartOffset(200);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (fragment.getView() != null) {
                    fragment.getView().setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                if(callback != null) callback.run();
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        animateScreenFade(animation, true);

        fragment.getView().startAnimation(animation);
    }

    private N360Statistics.ArticleOpenEventPlace getCurrentArticleOpenPlace() {
        if (isSearchScreen(getTopBackStackEntryName())) {
            return N360Statistics.ArticleOpenEventPlace.SEARCH;
        } else if (isSaved()) {
            return N360Statistics.ArticleOpenEventPlace.SAVED;
        } else {
            return N360Statistics.ArticleOpenEventPlace.GRID;
        }
    }

    /**
     * Headlines up to and including the last viewed one, e.g. 10 loaded with last index 4 gives
     * the first 5; null on search or without a feed on top. Their images are bound for the pager.
     */
    private List<Headline> getCurrentScreenHeadlines() {
        if (!isSearchScreen(getTopBackStackEntryName())) {
            HeadlineFragment fragment = extractTopHeadlineFragment();
            if (fragment != null) {
                HeadlinesDataHolder dataHolder = fragment.getDataHolder();
                if (dataHolder != null) {
                    List<Headline> headlines = new ArrayList<>(dataHolder.getHeadlines());
                    int currentPosition = fragment.getLastHeadlineIndex();

                    // remove all headlines after current position
                    if (headlines.size() - 1 > currentPosition) headlines = headlines.subList(0, currentPosition + 1);

                    fragment.bindCurrentHeadlinesImages();
                    return headlines;
                }
            }
        }

        return null;
    }

    /**
     * Settings slide up into their own container as a "settings" record; the transaction is not
     * executed at once.
     */
    public void openSettings() {
        SettingsFragment fragment = createSettingsFragment();
        fragment.setListener(this);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_from_bottom_fade, R.anim.fake_transition,
                R.anim.fake_transition, R.anim.slide_to_bottom_fade);
        transaction.replace(R.id.settings_container, fragment).addToBackStack(TAG_SETTINGS).commitAllowingStateLoss();

        getStatisticsDispatcher().openSettings();
    }

    protected SettingsFragment createSettingsFragment() {
        return new SettingsFragment();
    }

    /**
     * Distance to the farther of the top-left and bottom-right corners, e.g. centre (100, 200) in
     * 1080×1920 gives max(223.6, 1979.6) = 1979.6.
     */
    private float getRevealEffectRadius(Point center) {
        int width = root.getWidth();
        int height = root.getHeight();
        return Math.max((float) Math.hypot(center.x, center.y), (float) Math.hypot(width - center.x, height - center.y));
    }

    private void showSaved() {
        HeadlineFragment fragment = ensureMainHeadlineFragment();
        fragment.showSaved();
        onMainFragmentUpdated();
    }

    @Override
    public boolean canAnimateCover() {
        return !isListMode();
    }

    @Override
    public void openTag(Tag tag, Point revealCenter) {
        // Without a touch point the reveal starts at root's centre.
        if (revealCenter == null) revealCenter = new Point(root.getWidth()/2, root.getHeight()/2);

        trackThemeOpenIfNeeded(tag, N360Statistics.ThemePlace.ThemePlaceArticle);

        if (canOpenSoccerTheme(tag)) {
            SoccerEntity entity = tag.getSoccerEntity();
            openSoccerScreen(entity, revealCenter);
            trackSoccerEntityOpenIfNeeded(entity, N360Statistics.ThemePlace.ThemePlaceArticle);
        } else {
            openTagScreen(tag, revealCenter);
        }
    }

    private void openTagScreen(Tag tag, Point revealCenter) {
        HeadlineFragment fragment = createHeadlineFragment();
        fragment.setListener(this);

        if (Constants.SUPPORT_LOLLIPOP) {
            openTagMaterial(tag, fragment, revealCenter);
        } else {
            openTagCompat(tag, fragment);
        }
    }

    private void openTagCompat(Tag tag, HeadlineFragment fragment) {
        fragmentContainer.setBackgroundDrawable(null);

        showTagFragment(tag, fragment, true);
    }

    /**
     * Freezes the current screen as background, opens the tag without a fragment animation and
     * reveals it in a circle from the touch point.
     */
    private void openTagMaterial(Tag tag, HeadlineFragment fragment, Point revealCenter){
        Bitmap snapshot = UIUtils.getViewSnapshot(root);
        fragmentContainer.setBackgroundDrawable(new BitmapDrawable(snapshot));

        fragment.setRevealCenter(revealCenter);
        showTagFragment(tag, fragment, false);
        animateRevealOpen(fragment, revealCenter);
    }

    /**
     * Recorded as "tag" with fragment tag "feed", so getLatestHeadlineFragment finds it.
     */
    private void showTagFragment(Tag tag, HeadlineFragment fragment, boolean animate) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (animate) transaction.setCustomAnimations(R.anim.fade_enter, R.anim.fake_transition);

        transaction.replace(R.id.fragment_container, fragment, TAG_FEED).addToBackStack("tag").commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();

        fragment.openTheme(tag, true);

        onScreenUpdated();
    }

    private void closeTag() {
        if (Constants.SUPPORT_LOLLIPOP) {
            closeTagMaterial();
        } else {
            closeTagCompat();
        }
    }

    private void openSoccerScreen(SoccerEntity entity, Point revealCenter) {
        SoccerDetailsFragment fragment = createSoccerFragment();

        if (Constants.SUPPORT_LOLLIPOP) {
            openSoccerMaterial(entity, fragment, revealCenter);
        } else {
            openSoccerCompat(entity, fragment);
        }
    }

    private void closeSoccer() {
        if (Constants.SUPPORT_LOLLIPOP) {
            closeSoccerMaterial();
        } else {
            closeSoccerCompat();
        }
    }

    private void openSoccerMaterial(SoccerEntity entity, SoccerDetailsFragment fragment, Point revealCenter) {
        Bitmap snapshot = UIUtils.getViewSnapshot(root);
        fragmentContainer.setBackgroundDrawable(new BitmapDrawable(snapshot));

        fragment.setRevealCenter(revealCenter);
        showSoccerFragment(entity, fragment, false);
        animateRevealOpen(fragment, revealCenter);
    }

    private void openSoccerCompat(SoccerEntity entity, SoccerDetailsFragment fragment) {
        fragmentContainer.setBackgroundDrawable(null);

        showSoccerFragment(entity, fragment, true);
    }

    private void showSoccerFragment(SoccerEntity entity, SoccerDetailsFragment fragment, boolean animate) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (animate) transaction.setCustomAnimations(R.anim.fade_enter, R.anim.fake_transition);

        transaction.replace(R.id.fragment_container, fragment, TAG_FEED).addToBackStack("soccer").commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();

        fragment.openEntity(entity, true);

        onScreenUpdated();
    }

    /**
     * Soccer screens from promos and from details slide in over a frozen snapshot of the current
     * fragment.
     */
    private void openSoccerScreenFromRight(Entity entity) {
        prepareSnapshotBeforeTransition(false);

        SoccerDetailsFragment fragment = createSoccerFragment();
        showSoccerFragmentFromRight(entity, fragment);
    }

    /**
     * Tabs slide in after 200 ms only when they were hidden before this screen; the fragment is
     * told when its slide starts and ends.
     */
    private void showSoccerFragmentFromRight(Entity entity, final SoccerDetailsFragment fragment) {
        final boolean isInstantTabsHide = isTabsVisible();

        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().
                replace(R.id.fragment_container, fragment, TAG_FEED).addToBackStack("soccer").
                commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();

        fragment.onAnimationStarted();
        fragment.openEntity(entity, true);

        onScreenUpdated();

        showFragmentFromRight(fragment, new Runnable() {
            @Override
            public void run() {
                if(fragment.getView() == null) return;
                fragment.onAnimationFinished();
            }
        });

        if (!isInstantTabsHide) {
            animateTabsAppearing(TABS_VISIBILITY_ANIMATION_DELAY, null);
        }
    }

    private void animateTabsAppearing(long animationDelay, Animation.AnimationListener listener) {
        animateTabs(animationDelay, true, listener);
    }

    private void animateTabsDisappearing(long animationDelay, Animation.AnimationListener listener) {
        animateTabs(animationDelay, false, listener);
    }

    /**
     * Snaps tabs to the start ratio (1 hidden when appearing, 0 shown when disappearing), then
     * animates |start − t|, going 1 → 0 or 0 → 1.
     */
    private void animateTabs(long animationDelay, boolean isAppearing, Animation.AnimationListener listener) {
        final float openRatio = isAppearing ? 1f : 0f;
        updateAppBarTabsInterpolation(openRatio);

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                super.applyTransformation(interpolatedTime, t);

                float value = Math.abs(openRatio - interpolatedTime);
                updateAppBarTabsInterpolation(value);
            }
        };

        animation.setDuration(TABS_VISIBILITY_ANIMATION_DURATION);
        animation.setStartOffset(animationDelay);
        animation.setInterpolator(new DecelerateInterpolator());

        if (listener != null) animation.setAnimationListener(listener);
        tabs.startAnimation(animation);
    }

    /**
     * The app bar moves into the revealed fragment so it is revealed with it and stops dragging;
     * at the end it returns to its container, dragging resets and the status overlay is raised.
     */
    @SuppressLint("NewApi")
    private void animateRevealOpen(Fragment fragment, Point center) {
        final com.torberel.news360app.view.toolbar.AppBarLayout appBar = getAppBar();
        final ViewGroup rootAppBarContainer = (ViewGroup) appBar.getParent();
        appBar.disableDragging();
        changeAppBarContainer((ViewGroup) fragment.getView());

        float radius = getRevealEffectRadius(center);

        Animator revealAnimator = ViewAnimationUtils.
                createCircularReveal(fragment.getView(), center.x, center.y, 0, radius);
        revealAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                changeAppBarContainer(rootAppBarContainer);
                appBar.resetDraggingBehavior();
                statusBarOverlay.bringToFront();
            }
        });
        revealAnimator.start();
    }

    /**
     * Reverse of the open reveal: snapshots, pops at once, covers the result with the snapshot and
     * shrinks it to the centre, then removes it.
     */
    @SuppressLint("NewApi")
    private void animateRevealClose(Point center) {
        Bitmap snap = UIUtils.getViewSnapshot((View) root.getParent());
        final View view = new View(this);
        view.setBackgroundDrawable(new BitmapDrawable(snap));
        super.onBackPressed();
        ((ViewGroup) root.getParent()).addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        float radius = getRevealEffectRadius(center);

        Animator revealAnimator = ViewAnimationUtils.
                createCircularReveal(view, center.x, center.y, radius, 0);
        revealAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ViewGroup parent = (ViewGroup) view.getParent();
                parent.removeView(view);
            }
        });
        revealAnimator.start();
    }

    /**
     * Match feed in a headline fragment, recorded as "soccer_match_feed" with fragment tag "feed".
     */
    private void showSoccerMatchFeedFragment(SoccerMatch match) {
        prepareSnapshotBeforeTransition(false);
        showSoccerMatchFeedFragmentFromRight(match);
    }

    protected void showSoccerMatchFeedFragmentFromRight(SoccerMatch match) {
        HeadlineFragment headlineFragment = createHeadlineFragment();
        headlineFragment.setListener(this);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, headlineFragment, "feed").addToBackStack("soccer_match_feed").commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
        showFragmentFromRight(headlineFragment);
        headlineFragment.openMatchOld(match, true);
        onScreenUpdated();
    }

    /**
     * Moves the app bar only when the target differs from its current parent.
     */
    private void changeAppBarContainer(ViewGroup container) {
        com.torberel.news360app.view.toolbar.AppBarLayout appBar = getAppBar();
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
     * Found by container id after a restore, otherwise created for list, phone grid or tablet grid
     * and added at once.
     */
    protected void addMenuFragmentIfNeeded() {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        menuFragment = (MenuFragment) fragmentManager.findFragmentById(R.id.menu_fragment_container);
        if (menuFragment == null) {
            menuFragment = createMenuFragment();
            fragmentManager.beginTransaction().add(R.id.menu_fragment_container, menuFragment).commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
    }

    protected void addInitialFragmentIfNeeded() {
        Fragment fragment = getMainFragment();
        if (fragment == null) {
            ensureInitialFragment();
        }
    }

    /**
     * Reused after a restore but always given this activity as listener.
     */
    protected void addSearchFragmentIfNeeded() {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        searchFragment = (SearchFragment) fragmentManager.findFragmentById(R.id.search_container);
        if (searchFragment == null) {
            searchFragment = createSearchFragment();
            fragmentManager.beginTransaction().replace(R.id.search_container, searchFragment).commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
        searchFragment.setListener(this);
    }

    protected SearchFragment createSearchFragment() {
        return new SearchFragment();
    }

    private MenuFragment createMenuFragment() {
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

    /**
     * Reports the choice and the team open at the fragment's place, then slides the team screen
     * in.
     */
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

    /**
     * Closes the title menu, adds the profile manager over the current screen and slides the tabs
     * out.
     */
    @Override
    public void openSoccerProfile(SoccerDetailsFragment soccerDetailsFragment) {
        if (titleMenu != null) {
            titleMenu.dismiss();
        }

        SoccerProfileFragment soccerProfileFragment = new SoccerProfileFragment();
        soccerProfileFragment.setListener(this);
        addFragment(soccerProfileFragment, "soccer_profile_manager", R.id.fragment_container);
        animateTabsDisappearing(0, null);

    }

    @Override
    public void showTeamsAndLeagues() {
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

    /**
     * Hides the blocker shown during sign-in; errors get no further handling here.
     */
    @Override
    public void userSignIn(UserDataHolder holder, UserSignIn userSignIn, Exception exception) {
        blockerView.setVisibility(View.INVISIBLE);
        if (exception == null) {
            onActionPromoSignInCompleted(userSignIn.isNew());
        }
    }

    /**
     * Personal apps load only for a new user whose profile still needs initialising.
     */
    private void onActionPromoSignInCompleted(boolean isNew) {
        onSignInCompleted(isNew && GApp.instance.needToInitializeProfile());
    }

    /**
     * Without personal loading the intro counts as finished and social services are deauthorized;
     * then loading shows, the profile state is applied if a profile exists, and the blocker goes
     * away.
     */
    @Override
    public void onSignInCompleted(boolean needToLoadPersonalApps) {
        if (!needToLoadPersonalApps) {
            GApp.instance.setIntroFinished();
            deauthorizeAllServices(null);
        }

        waitForProfile();
        if (getProfile() != null) {
            handleProfileStateChange();
        }
        hideMenuBlocker();
        updateCurrentActionBar();
    }

    @Override
    public void onSignOutCompleted() {
        deauthorizeAllServices(null);
        waitForProfile();
        handleProfileStateChange();
    }

    @Override
    public final boolean isListMode() {
        return GApp.instance.isListMode();
    }

    /**
     * Search is shown, not added, and recorded as "menu_search", so back hides it again; the menu
     * view underneath is hidden.
     */
    private void showSearchFragment() {
        getSupportFragmentManager().beginTransaction()
                .show(searchFragment)
                .addToBackStack("menu_search")
                .commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
        setMenuFragmentVisibility(View.INVISIBLE);
    }

    /**
     * Grid-opened search closes through the drawer with the one-shot listener, which pops all its
     * records; menu-opened search clears the field and pops its own record.
     */
    private void hideSearchFragment() {
        setMenuFragmentVisibility(View.VISIBLE);
        if (isSearchOpenedFromGrid) {
            setupExplicitDrawerListener(null);
            if (searchView.isIconifiedAllow()) {
                updateActionBarButtons("main");
            }
            hideMenu(true);
            resetThemeIfNeeded();
            isSearchOpenedFromGrid = false;

        } else {
            hideSearchField();
            super.onBackPressed();
        }
    }

    @Override
    public void onColorSchemeChanged() {
        updateColors();
    }

    /**
     * Repaints colour-dependent parts after a scheme change; onCreate also runs it once.
     */
    protected void updateColors() {
        updateActionBarColor();
        updatePopupsColor();
        updateBlockerProgressColor();
        updateStatusBarOverlayColor();
    }

    private void updateStatusBarOverlayColor() {
        statusBarOverlay.setBackgroundColor(getMainColorScheme().getActionBarColor());
    }

    /**
     * Articles keep their own look; other screens are fully restyled.
     */
    private void updateActionBarColor() {
        final String rootFragmentTag = getTopBackStackEntryName();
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

    /**
     * Submitting from the menu shows the search screen first, adding its record.
     */
    private void search(String query) {
        if (searchFragment.isHidden()) {
            showSearchFragment();
        }
        searchFragment.onSearchSubmitted(query);
    }

    /**
     * Empty text clears suggestions; any other text requests new ones.
     */
    @Override
    public void onSearchTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        if (charSequence != null && charSequence.length() > 0) {
            searchSuggestion(charSequence.toString());
        } else {
            updateSuggest(new ArrayList<String>());
        }
    }

    /**
     * Asks for one web-search result in the default language; without a recognizer a toast says
     * voice input is unsupported.
     */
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

    /**
     * The keyboard's back collapses an expanded search, otherwise closes an empty search screen.
     */
    @Override
    public void onSearchKeyBoardBackPressed() {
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

    /**
     * Results apply only when the field still holds the same text, so replies for older input are
     * dropped.
     */
    private void searchSuggestion(String suggestion) {
        searchFragment.searchSuggestion(suggestion, new SearchFragment.SuggestionCompletion() {
            @Override
            public void invoke(String suggestion, List<Theme> themes, Exception exception) {
                if (exception == null) {
                    final String searchText = searchView.getText();
                    if (searchText != null) {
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

    /**
     * The decimal cases equal the ACTION_PROMO_* codes: 43692 soccer recommendations, 43691 intro,
     * 43690 sign-in.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // result code 2 means the intro was finished
        switch (requestCode) {

            // OK syncs the profile and reopens home; 2 finishes like the intro; other codes cancel
            // only if the intro never finished.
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

            // 2 finishes the intro; any other result cancels it.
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
                if (resultCode == RESULT_OK && data != null) {
                    // Posted to the main handler rather than run inside the result callback.
                    ThreadManager.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            onActionPromoSignInCompleted(data.getBooleanExtra("NEW_USER_PARAM", false));
                        }
                    });
                }
                trackView(getTopBackStackEntryName());
                break;

            // voice recognizer
            case 1001:
                // Uses the top recognition result as a search; an empty list does nothing.
                if (resultCode == RESULT_OK && data != null) {
                    final ArrayList<String> voiceResultsList = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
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

    /**
     * Unblocks the menu, closes the drawer or restyles the current screen, relays out the phone
     * grid menu and reopens home fully.
     */
    private void onIntroFinished() {
        hideMenuBlocker();
        String topBackStackEntryName = getTopBackStackEntryName();

        if (isMenuScreen(topBackStackEntryName)) {
            hideMenu(false);
        } else {
            updateActionBar(topBackStackEntryName);
            trackView(topBackStackEntryName);
        }

        relayoutMenuAfterIntroIfNeeded();
        updateHome(true);
    }

    /**
     * Tells the holder the intro failed, then shows loading and applies the profile state again.
     */
    private void onIntroCancelled() {
        ProfileHolder.getInstance(this).introFails();
        waitForProfile();
        handleProfileStateChange();
    }

    private void relayoutMenuAfterIntroIfNeeded() {
        boolean isAddedToActivity = menuFragment.getView() != null;
        if (DeviceManager.getInstance(this).isSmartphone()
                && !isListMode() && isAddedToActivity) {
            ((GridMenuFragment) menuFragment).updateLayout();
        }
    }

    /**
     * Mail sign-up opens the sign-in screen; social types authorize under the blocker and then
     * sign in or show an error; unmapped types do nothing.
     */
    @Override
    public void onCreateAccount(ActionPromoCard promo, SettingsManager.SignIn type) {

        GApp.instance.getActionPromoImpressionsHolder().sendClickImpression(promo);

        if (type == SettingsManager.SignIn.MAIL) {
            showMailCreateAccount();
        } else {
            final SocialManager.ServiceType serviceType = convertSignInType(type);
            if (serviceType != null) {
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

    /**
     * Unmapped sign-in types return null.
     */
    private SocialManager.ServiceType convertSignInType(SettingsManager.SignIn signInType) {
        SocialManager.ServiceType serviceType = null;
        switch (signInType) {
            case FACEBOOK:
                serviceType = SocialManager.ServiceType.Facebook;
                break;
            case TWITTER:
                serviceType = SocialManager.ServiceType.Twitter;
                break;
            case GOOGLE_ID:
                serviceType = SocialManager.ServiceType.Google;
                break;
        }
        return serviceType;
    }

    /**
     * Authorizes the service, allows personalisation for it and asks the feed to connect; failures
     * other than cancellation show a message.
     */
    @Override
    public void onConnectAccount(final ConnectAccountsCard card, final SocialManager.ServiceType serviceType) {
        GApp.instance.getActionPromoImpressionsHolder().sendClickImpression(card);
        blockerView.setVisibility(View.VISIBLE);
        performAuthorizedSocialAction(serviceType, true, new Service.AuthorizationCompletion() {
            @Override
            public void invoke(Service service, Exception error) {
                blockerView.setVisibility(View.INVISIBLE);
                if (error == null) {
                    SocialManager.getInstance(MainActivity.this).allowPersonalizationForService(service);
                    connectAccount(serviceType);
                } else {
                    showSocialError(serviceType, error);
                }
            }
        });

        sendPersonalizationStatistics(serviceType, N360Statistics.PersonalizationPlace.PersonalizationPlaceExplore);
    }

    private void showSocialError(SocialManager.ServiceType serviceType, Exception error) {
        // Cancellations by the user are not reported
        boolean isCancel = (error instanceof FacebookOperationCanceledException) || (error instanceof ActionCancelledException);
        if (!isCancel) {
            String localizedName = SocialManager.getServiceLocalizedName(this, serviceType);
            // Locale.US keeps the formatting the same whatever the device locale.
            String errorMessage = String.format(Locale.US, this.getResources().getString(R.string.signin_service_error), localizedName);
            showSnackbarToast(errorMessage);
        }
    }

    @Override
    public void onExplorePressed() {
        ExclusiveActionManager.handleExclusiveAction(new Runnable() {
            @Override
            public void run() {
                showExploreFromActionPromo();
            }
        });
    }

    /**
     * Pushes a menu record, makes visible tabs visible with no animation, shows recommendations
     * and opens the drawer on the next main-loop turn; the one-shot listener restyles the toolbar
     * and tells the fragment the opening ended.
     */
    private void showExploreFromActionPromo() {
        boolean isTabHidden = isTabsVisible();

        addMenuBackRecord();

        if (isTabHidden) {
            tabs.setVisibility(View.VISIBLE);
            tabs.clearAnimation();
        }

        showRecommendationsFragment(true);
        setupExplicitDrawerListener(new Runnable() {
            @Override
            public void run() {
                updateCurrentActionBar();

                RecommendationsScreen screen = getRecommendationsFragment();
                if (screen != null && screen instanceof RecommendationsFragment) {
                    ((RecommendationsFragment) screen).onAnimationFinished();
                }
            }
        });

        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                mainDrawer.openMenu(true);
            }
        });
    }

    /**
     * Edition dialog; the profile syncs only for a different edition, and images load through the
     * main feed.
     */
    @Override
    public void onChangeEditionPressed(final EditionsCard card) {
        GApp.instance.getActionPromoImpressionsHolder().sendClickImpression(card);

        final ActionPromoEditionsDialog dialog = new ActionPromoEditionsDialog();
        dialog.setCard(card);
        dialog.setListener(new ActionPromoEditionsDialog.Listener() {
            @Override
            public void onChangeEdition(EditionsCard card, Edition edition) {
                onActionPromoEditionChanged(card, edition);
                dialog.dismiss();
            }

            @Override
            public void loadImage(Image image, ImageCommand.ImageSize size, ImageCompletion completion) {
                HeadlineFragment headlineFragment = extractMainHeadlineFragment();
                if (headlineFragment != null) {
                    headlineFragment.loadImage(image, size, completion);
                }
            }
        });
        dialog.show(this.getSupportFragmentManager(), "");
    }

    @Override
    public void onSetupHomeFeedPressed() {
        ExclusiveActionManager.handleExclusiveAction(new Runnable() {
            @Override
            public void run() {
                setupHomeFeed();
            }
        });
    }

    /**
     * Hidden soccer home sets up through soccer recommendations, otherwise through the
     * personalised intro.
     */
    private void setupHomeFeed() {
        if (isSoccerHomeHidden()) {
            showSoccerRecommendations(true);
        } else {
            showPersonalizedIntro();
        }
    }

    /**
     * Needs a profile; reports the intro start with the launch count, starts the intro in the
     * holder and opens it without a transition.
     */
    private void showPersonalizedIntro() {
        if (this.getProfile() != null) {
            this.getStatisticsDispatcher().introStartAP(com.torberel.news360app.controller.application.SettingsManager.getInstance(this).getLaunchesCount());
            GApp.getProfileHolder(this).startIntro();
            Intent intent = new Intent(this, IntroActivity.class);
            this.startActivityForResult(intent, 43691);
            this.overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onSignInPressed() {
        ExclusiveActionManager.handleExclusiveAction(new Runnable() {
            @Override
            public void run() {
                showSignInActivity();
            }
        });
    }

    private void showSignInActivity() {
        Intent intent = new Intent(this, SignInActivity.class);
        intent.putExtra("NEW_USER_PARAM", true);
        startActivityForResult(intent, 43690);
    }

    @Override
    public void onSetupSoccerPressed() {
        ExclusiveActionManager.handleExclusiveAction(new Runnable() {
            @Override
            public void run() {
                showSoccerRecommendations(true);
            }
        });
    }

    private void showSoccerRecommendations(boolean isSetup) {
        Intent intent = new Intent(this, SoccerRecommendationsActivity.class);
        intent.putExtra("EXTRA_IS_SETUP", isSetup);
        this.startActivityForResult(intent, 43692);
        this.overridePendingTransition(0, 0);
    }

    private void onActionPromoEditionChanged(EditionsCard card, Edition edition) {
        if (getProfile().getEdition().getId() != edition.getId()) {
            getProfile().updateEdition(edition);
            getProfileHolder().syncProfile(0L);
        }

        GApp.instance.getActionPromoImpressionsHolder().sendClickImpression(card);

        card.setUpdated(true);
        HeadlineFragment headlineFragment = extractMainHeadlineFragment();
        if (headlineFragment != null) {
            headlineFragment.updateEditionsCard(card);
        }
    }

    /**
     * Opens a settings sub-screen under the given name, which the settings predicates then
     * recognise.
     */
    @Override
    public void onSettingsOpenFragment(final Fragment fragment, final String name) {
        ExclusiveActionManager.handleExclusiveAction(new Runnable() {
            @Override
            public void run() {
                final FragmentManager fragmentManager = MainActivity.this.getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.anim.smart_screen_slide_from_right, R.anim.smart_screen_slide_to_left, R.anim.smart_screen_slide_from_left, R.anim.smart_screen_slide_to_right);
                transaction.replace(R.id.settings_container, fragment).addToBackStack(name).commitAllowingStateLoss();
            }
        });
    }

    /**
     * Posts the hint once for 10 s later; conditions are checked again when it fires, and the slot
     * is cleared either way so a later call can post again.
     */
    private void postShowSwipeDownHint() {
        if (canShowSwipeDownHint(getTopBackStackEntryName()) && shouldShowSwipeDownHint() && swipeDownRunnable == null) {
            swipeDownRunnable = new Runnable() {
                @Override
                public void run() {
                    String name = getTopBackStackEntryName();
                    if (canShowSwipeDownHint(name) && shouldShowSwipeDownHint()) {
                        showSwipeDownHint();
                        onSwipeDownHintShowed();
                    }
                    swipeDownRunnable = null;
                }
            };
            root.postDelayed(swipeDownRunnable, 10000L);
        }
    }

    private void removePostShowSwipeDown() {
        if (swipeDownRunnable != null) {
            root.removeCallbacks(swipeDownRunnable);
            swipeDownRunnable = null;
        }
    }

    private void showSwipeDownHint() {
        TextView text = (TextView) swipeDownHint.findViewById(R.id.text);
        text.setTypeface(FontsManager.getInstance(this).getDefaultTypeface());
        swipeDownHint.show(4000L);
    }

    /**
     * Counts the display and postpones the next until two launches later, e.g. shown on launch 5,
     * not again before launch 7.
     */
    private void onSwipeDownHintShowed() {
        this.getSettings().incrementHintDisplayCount(com.torberel.news360app.controller.application.SettingsManager.HintType.SWIPE_DOWN);
        this.getSettings().setNextSwipeDownHintSessionCount(this.getSettings().getLaunchesCount() + 2);
    }

    /**
     * Tablet grid, no other hint on screen, no menu blocker, and a main screen.
     */
    protected boolean canShowSwipeDownHint(String name) {
        boolean needShowMenuBlocker = needShowMenuBlocker();

        return !DeviceManager.getInstance(this).isSmartphone()
                && canShowMainHint()
                && !needShowMenuBlocker
                && isAnyMainScreen(name)
                && !isListMode();
    }

    /**
     * At most three displays, spaced by launch count.
     */
    private boolean shouldShowSwipeDownHint() {
        int sessionsCount = getSettings().getLaunchesCount();

        return getSettings().getHintDisplayCount(com.torberel.news360app.controller.application.SettingsManager.HintType.SWIPE_DOWN) < 3
                && sessionsCount >= getSettings().getNextSwipeDownHintSessionCount();
    }

    /**
     * Shown once ever, 1 s later, if the add button is still visible and unselected.
     */
    private void postShowActionbarAddHint() {
        if (canShowActionbarAddHint() && shouldShowActionbarAddHint()) {
            root.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (canShowActionbarAddHint() && shouldShowActionbarAddHint()) {
                        showActionbarAddHint();
                        getSettings().incrementHintDisplayCount(com.torberel.news360app.controller.application.SettingsManager.HintType.ACTIONBAR_ADD);
                    }
                }
            }, 1000L);
        }
    }

    private void showActionbarAddHint() {
        showActionbarTagHint(getString(R.string.main_hint_actionbar_add));
    }

    private void showActionbarLoveHint() {
        showActionbarTagHint(getString(R.string.main_hint_actionbar_love));
    }

    /**
     * Measures the hint, then puts left at button centre − hint width + 72 dp, e.g. centre 900,
     * width 400 and 72 dp = 144 px give 644, and top at the translucent padding − 2 dp.
     */
    private void showActionbarTagHint(String text) {
        TextView hintText = (TextView) actionbarAddHint.findViewById(R.id.text);
        hintText.setTypeface(FontsManager.getInstance(this).getDefaultTypeface());
        hintText.setText(text);
        actionbarAddHint.measure(View.MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT, View.MeasureSpec.UNSPECIFIED));
        // Place the hint under the add button of the action bar
        Rect r = new Rect();
        MenuItemCompat.getActionView(addButton).getGlobalVisibleRect(r);
        int delta = (int) UIUtils.convertDipToPixels(72.0F);
        int left = r.centerX() - actionbarAddHint.getMeasuredWidth() + delta;
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) actionbarAddHint.getLayoutParams();
        params.leftMargin = left;
        int imageSize = (int) UIUtils.convertDipToPixels(2.0F);
        params.topMargin = getTranslucentTopPadding() - imageSize;
        actionbarAddHint.setLayoutParams(params);
        actionbarAddHint.show(4000L);
    }

    private void hideActionbarAddHint() {
        actionbarAddHint.setVisibility(View.GONE);
    }

    /**
     * Only while the add button is visible and not selected, with no other hint showing.
     */
    private boolean canShowActionbarAddHint() {
        return (addButton != null) && canShowMainHint() && addButton.isVisible() && !MenuItemCompat.getActionView(addButton).findViewById(R.id.tagged).isSelected();
    }

    /**
     * Only while the current theme is not loved.
     */
    private boolean canShowActionbarLoveHint() {
        View v = MenuItemCompat.getActionView(addButton).findViewById(R.id.tagged);
        boolean isSelected = v.isActivated() && v.isSelected();

        return (addButton != null) && canShowMainHint() && addButton.isVisible() && !isSelected;
    }

    private boolean shouldShowActionbarAddHint() {
        return this.getSettings().getHintDisplayCount(com.torberel.news360app.controller.application.SettingsManager.HintType.ACTIONBAR_ADD) == 0;
    }

    private boolean shouldShowActionbarLoveHint() {
        return this.getSettings().getHintDisplayCount(com.torberel.news360app.controller.application.SettingsManager.HintType.ACTIONBAR_LOVE) == 0;
    }

    /**
     * A main screen whose initial fragment allows it, with no other hint showing; the cast expects
     * an InitialFragment in the main slot.
     */
    private boolean canShowLongTapHint(String name) {
        Fragment fragment = getMainFragment();
        return fragment != null && canShowMainHint() && isMainScreen(name) && ((InitialFragment) fragment).canShowLongTapHint();
    }

    /**
     * Once ever, from a configured launch onward, not on saved and not under the blocker.
     */
    private boolean shouldShowLongTapHint() {
        int sessionsCount = getSettings().getLaunchesCount();
        int nextHintSession = getSettings().getNextLongTapHintSessionCount();
        return getSettings().getHintDisplayCount(com.torberel.news360app.controller.application.SettingsManager.HintType.LONG_TAP) == 0
                && sessionsCount >= nextHintSession
                && !isSaved()
                && !isMenuBlocked();
    }

    /**
     * Runs 1 s later only if resumed and still allowed, using the rect the main feed supplies.
     */
    private void postShowLongTapHint() {
        if (shouldShowLongTapHint()) {
            root.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isActive) {
                        return;
                    }

                    String name = getTopBackStackEntryName();
                    if (canShowLongTapHint(name) && shouldShowLongTapHint()) {
                        HeadlineFragment headlineFragment = extractMainHeadlineFragment();
                        Rect rect = headlineFragment.getLongTapHintRect();
                        if (rect != null) {
                            showLongTapHint(rect);
                            getSettings().incrementHintDisplayCount(com.torberel.news360app.controller.application.SettingsManager.HintType.LONG_TAP);
                        }
                    }
                }
            }, 1000L);
        }
    }

    /**
     * Centres the hint over the rect, clamped between the inset and window width − width − inset,
     * e.g. centre 100, width 300, inset 70 moves left from −50 to 70; top stays above the rect but
     * below the toolbar, relative to the drawer's top. A tap hides it.
     */
    private void showLongTapHint(Rect rect) {
        TextView text = (TextView) longTapHint.findViewById(R.id.text);
        text.setTypeface(FontsManager.getInstance(this).getDefaultTypeface());
        longTapHint.measure(View.MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT, View.MeasureSpec.UNSPECIFIED));
        // Center the hint over the rect, kept inside the window with an inset
        int inset = (int) UIUtils.convertDipToPixels(35.0F);
        int left = rect.centerX() - longTapHint.getMeasuredWidth() / 2;
        int maxRight = UIUtils.getWindowWidth(GApp.instance) - longTapHint.getMeasuredWidth() - inset;
        left = Math.min(Math.max(left, inset), maxRight);
        int maxTop = getTranslucentTopPadding() + inset;
        int top = Math.max(rect.top - longTapHint.getMeasuredHeight() + inset, maxTop);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) longTapHint.getLayoutParams();
        params.leftMargin = left;
        params.topMargin = top - mainDrawer.getTop();
        longTapHint.setLayoutParams(params);
        longTapHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideLongTapHint();
            }
        });
        longTapHint.show(4000L);
    }

    private void hideLongTapHint() {
        longTapHint.setVisibility(View.GONE);
    }

    /**
     * No hint starts while another is on screen.
     */
    private boolean canShowMainHint() {
        boolean isSwipeDownHintShowed = swipeDownHint.isShown();
        boolean isActionbarHintShowed = actionbarAddHint.isShown();
        boolean isLongTapHintShowed = longTapHint.isShown();

        return !(isSwipeDownHintShowed || isActionbarHintShowed || isLongTapHintShowed);
    }

    @Override
    public void finishIntro() {

    }

    @Override
    protected View getAuthWebViewProgress(int type) {
        return null;
    }

    /**
     * true gives a slide to the right, false a slide to the bottom.
     */
    protected int getCloseAnimation(boolean image) {
        if (image) {
            return R.anim.slide_to_right;
        } else {
            return R.anim.slide_to_bottom;
        }
    }

    @Override
    public boolean isMenuButtonsDisplayed() {
        return true;
    }

    @Override
    public boolean isMenuEditSupported() {
        return true;
    }

    /**
     * runOnUiThread moves the progress update to the UI thread, running it at once when already
     * there.
     */
    @Override
    public void onChange(SaveListener.SaveListenerParams args) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateSavedProgress(getTopBackStackEntryName());
            }
        });
    }

    /**
     * Forwards toolbar hide and show to phone article and pager screens that still have a view.
     */
    @Override
    public void onHideActionBar(boolean animated) {
        super.onHideActionBar(animated);

        Fragment fragment = getCurrentScreenFragment();
        if (fragment instanceof PhoneArticleFragment && fragment.getView() != null) {
            ((PhoneArticleFragment) fragment).onHideActionBar(animated);
        } else if (fragment instanceof ArticlePagerFragment && fragment.getView() != null) {
            ((ArticlePagerFragment) fragment).onHideActionBar(animated);
        }
    }

    @Override
    public void onShowActionBar(boolean animated) {
        super.onShowActionBar(animated);

        Fragment fragment = getCurrentScreenFragment();
        if (fragment instanceof PhoneArticleFragment && fragment.getView() != null) {
            ((PhoneArticleFragment) fragment).onShowActionBar(animated);
        } else if (fragment instanceof ArticlePagerFragment && fragment.getView() != null) {
            ((ArticlePagerFragment) fragment).onShowActionBar(animated);
        }
    }

}
