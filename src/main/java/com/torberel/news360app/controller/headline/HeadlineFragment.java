/*
 * Abstract base for fragments that show a grid of headlines from a swappable data holder, together
 * with a list of action promo cards, in-grid ads and a sticky banner. Opening a theme, entity,
 * match or the saved list builds a new holder and installs it through changeDataHolder, which
 * rebuilds the promo cards and ads. The fragment then picks a grid strategy for the holder's type
 * and asks the subclass to redraw through reloadDataWithCleanUp. Load results return through
 * headlinesLoaded, which splits first-page handling from later pages. Instance state stores a
 * restore copy of the holder, the promo cards, the layout pages and the ad holder; the pages and
 * ads are reused only when the screen layout size is unchanged.
 */
package com.torberel.news360app.controller.headline;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseFragment;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.application.SettingsManager;
import com.torberel.news360app.controller.cellfactory.headline.HeadlineCellFactory;
import com.torberel.news360app.controller.cellfactory.headline.HeadlineViewHolder;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.controller.competition.CompetitionActivity;
import com.torberel.news360app.controller.headline.gridstrategy.CategoryGridStrategy;
import com.torberel.news360app.controller.headline.gridstrategy.HeadlinesGridStrategy;
import com.torberel.news360app.controller.headline.gridstrategy.SavedGridStrategy;
import com.torberel.news360app.controller.headline.gridstrategy.TagGridStrategy;
import com.torberel.news360app.controller.headline.gridstrategy.UnauthorizedSavedGridStrategy;
import com.torberel.news360app.controller.main.InitialFragment;
import com.torberel.news360app.controller.main.MainActivity;
import com.torberel.news360app.model.command.binary.ImageCommand;
import com.torberel.news360app.model.deprecated.model.actionpromo.ActionPromoCard;
import com.torberel.news360app.model.deprecated.model.actionpromo.AddTopicsCard;
import com.torberel.news360app.model.deprecated.model.actionpromo.BaseSoccerWidgetCard;
import com.torberel.news360app.model.deprecated.model.actionpromo.ConnectAccountsCard;
import com.torberel.news360app.model.deprecated.model.actionpromo.EditionsCard;
import com.torberel.news360app.model.deprecated.model.actionpromo.SavedCard;
import com.torberel.news360app.model.deprecated.model.actionpromo.SoccerMatchCard;
import com.torberel.news360app.model.deprecated.model.actionpromo.SoccerScheduleCard;
import com.torberel.news360app.model.deprecated.model.actionpromo.SoccerWidgetCard;
import com.torberel.news360app.model.deprecated.model.articles.Article;
import com.torberel.news360app.model.deprecated.model.base.AsyncServerCommand;
import com.torberel.news360app.model.deprecated.model.base.BaseDataHolder;
import com.torberel.news360app.model.deprecated.model.entity.EntityHeadlinesDataHolder;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.deprecated.model.headline.HeadlinesDataHolder;
import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.model.deprecated.model.saved.SavedHeadlineDataHolder;
import com.torberel.news360app.model.deprecated.model.soccer.SoccerFollowingDataHolder;
import com.torberel.news360app.model.deprecated.model.soccer.SoccerLeagueDataHolder;
import com.torberel.news360app.model.deprecated.model.soccer.SoccerMatchDataHolder;
import com.torberel.news360app.model.deprecated.model.soccer.SoccerMatchDataHolderDeprecated;
import com.torberel.news360app.model.deprecated.model.soccer.SoccerTeamDataHolder;
import com.torberel.news360app.model.deprecated.model.stories.ClustersDataHolder;
import com.torberel.news360app.model.deprecated.social.SocialManager;
import com.torberel.news360app.model.deprecated.storage.AppStorage;
import com.torberel.news360app.model.deprecated.storage.ArticleStorage;
import com.torberel.news360app.model.deprecated.storage.SaveListener;
import com.torberel.news360app.model.entity.image.Image;
import com.torberel.news360app.model.entity.image.ImageCompletion;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.model.entity.profile.theme.Tag;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.entity.soccer.SoccerEntity;
import com.torberel.news360app.model.entity.soccer.SoccerLeague;
import com.torberel.news360app.model.entity.soccer.SoccerMatch;
import com.torberel.news360app.model.entity.soccer.SoccerTeam;
import com.torberel.news360app.model.headline.builder.HeadlineLayoutPage;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.model.loader.ImageLoader;
import com.torberel.news360app.statistics.N360StatisticsDispatcher;
import com.torberel.news360app.tools.DeviceManager;
import com.torberel.news360app.tools.ParcelUtils;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.tools.thread.ThreadManager;
import com.torberel.news360app.view.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base class for fragments that displays headlines information.
 */

public abstract class HeadlineFragment extends BaseFragment implements HeadlineCellFactory.HeadlineCellFactoryListener,
        ColorSchemeManager.ColorSchemeManagerListener, AdvertisementHolder.AdvertisementHolderListener,
        SingleAdvertisementHolder.SingleAdvertisementHolderListener, InitialFragment, BaseDataHolder.ImageLoadedListener,
        HeadlinesDataHolder.HeadlinesDataHolderListener, SaveListener {

    /**
     * Callbacks to the host for navigation, toolbar and story storage actions. restoreListeners
     * fills this from the activity when the activity implements it; otherwise it comes from
     * setListener.
     */
    public interface Listener {
        void onHeadlinesPageChanged();
        void onEntityLoaded(Tag entity);
        void openHeadline(Headline headline, HeadlineViewHolder viewHolder);
        void openMatch(SoccerMatch soccerMatch);
        void openMatchOld(SoccerMatch soccerMatch);
        void openLeague(SoccerLeague soccerLeague);
        void openSoccerHome();
        void showToolbar(boolean animate);
        void hideToolbar(boolean animate);
        void onHeadlinesListUpdated(HeadlinesDataHolder dataHolder);
        boolean isHeadlineFragmentVisible(HeadlineFragment fragment);
        boolean needSendShownImpressions();
        void shareStory(Headline headline);
        void likeStory(Headline headline, AppStorage.LikedStateCompletion completion);
        void dislikeStory(Headline headline, AppStorage.LikedStateCompletion completion);
        void saveStory(Headline headline, AppStorage.SavedStateCompletion completion);
        void checkStorySavedState(Headline headline, AppStorage.SavedStateCompletion completion);
        void checkStoryLikedState(Headline headline, AppStorage.LikedStateCompletion completion);
        void onBackToHomeClick();
        void sendShownImpressions(List<Headline> headlines);
        void sendSeenImpressions(List<Headline> headlines);
    }

    /**
     * Receives promo card actions that the fragment's card callbacks forward. Each forwarding
     * method skips the call when no promo listener is set.
     */
    public interface ActionPromoListener {
        void onCreateAccount(ActionPromoCard card, com.torberel.news360app.settings.SettingsManager.SignIn signIn);
        void onChangeEditionPressed(EditionsCard card);
        void onConnectAccount(ConnectAccountsCard card, SocialManager.ServiceType serviceType);
        void onExplorePressed();
        void onSetupHomeFeedPressed();
        void onSignInPressed();
        void onSetupSoccerPressed();
    }

    /**
     * Bundle keys written by saveState and read by restoreState, restoreLayoutPagesIfNeeded and
     * onDataHolderRestored. Changing a value makes state saved under the old key unreadable.
     */
    private static final String HEADLINE_DATA_HOLDER_KEY = "HEADLINE_DATA_HOLDER_KEY";
    private static final String MIN_UNSCROLLED_PAGE_INDEX_KEY = "MIN_UNSCROLLED_PAGE_INDEX_KEY";
    private static final String ACTIONPROMO_CARDS_KEY = "actionPromoCards";
    private static final String LAYOUT_PAGES_KEY = "LAYOUT_PAGES_KEY";
    private static final String LAYOUT_SIZE_KEY = "LAYOUT_SIZE_KEY";
    private static final String ADVERTIZEMENT_HOLDER_KEY = "ADVERTIZEMENT_HOLDER_KEY";
    private static final String REVEAL_CENTER_KEY = "REVEAL_CENTER_KEY";
    protected static final String TAG = "HeadlineFragment";

    /**
     * Taken once in onCreate from the image quality setting; nothing in this class refreshes it
     * later.
     */
    protected boolean isTextOnlyMode;

    /**
     * Cards shown alongside the headlines, in display order. The list is cleared and rebuilt on
     * every data holder change and restored from saved state. Type lookups return the first card
     * of that type. getActionPromoCards hands out this live list.
     */
    private final ArrayList<ActionPromoCard> actionPromoCards = new ArrayList<>();
    protected HeadlinesGridStrategy gridStrategy;
    protected HeadlinesDataHolder dataHolder;
    /**
     * Used only to load NewsImage objects for cells; results arrive in imageLoaded. onDestroy
     * shuts it down and sets it to null.
     */
    protected BaseDataHolder imageLoader;
    /**
     * Loads Image commands for loadImage. It is created in onCreate and destroyed and set to null
     * in onDestroy.
     */
    protected ImageLoader loader;
    protected Listener listener;
    protected ActionPromoListener actionPromoListener;

    /**
     * Saved with state and read back only when a data holder was restored.
     */
    protected int minUnscrolledPageIndex;

    /**
     * -1 means no pending index. restoreHeadlineIndex consumes any pending value and resets it to
     * -1.
     */
    protected int headlineIndexToRestore = -1;

    /**
     * Recreated on every data holder change unless the saved screen is shown. It is restored from
     * state only when the layout size matches.
     */
    protected AdvertisementHolder advertisementHolder;
    /**
     * A single banner held apart from the in-grid ads; it exists only when
     * shouldSupportStickyBanner holds at view creation.
     */
    protected SingleAdvertisementHolder stickyBannerHolder;
    /**
     * Saved and restored on its own, whether or not a data holder was restored.
     */
    protected Point revealCenter;

    public HeadlinesGridStrategy getGridStrategy() {
        return gridStrategy;
    }

    public void setGridStrategy(HeadlinesGridStrategy gridStrategy) {
        this.gridStrategy = gridStrategy;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setActionPromoListener(ActionPromoListener listener) {
        this.actionPromoListener = listener;
    }

    /**
     * Called on the UI thread with the article id after an Article save-state change reaches
     * onChange.
     */
    protected abstract void onHeadlineChanged(long id);

    protected abstract void onHeadlineListUpdated(HeadlinesDataHolder dataHolder);

    public HeadlinesDataHolder getDataHolder() {
        return dataHolder;
    }

    /**
     * Looked up from the application on each call through the current activity, not cached.
     */
    public ProfileHolder getProfileHolder() {
        return GApp.getProfileHolder(getActivity());
    }

    public Profile getProfile() {
        return getProfileHolder().getProfile();
    }

    public ColorSchemeManager getColorSchemeManager() {
        return ColorSchemeManager.getInstance(getActivity());
    }

    protected MainColorScheme getMainColorScheme() {
        return getColorSchemeManager().getApplicationColorScheme().getMainColorScheme();
    }

    public Point getRevealCenter() {
        return revealCenter;
    }

    public void setRevealCenter(Point point) {
        this.revealCenter = point;
    }

    public List<ActionPromoCard> getActionPromoCards() {
        return actionPromoCards;
    }

    /**
     * Order matters here. A default non-home CategoryGridStrategy makes gridStrategy non-null
     * before any restore. The listeners are attached before restoreState so that callbacks from
     * the restored holder can reach the host. The image loaders are created last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered for the whole fragment lifetime and removed in onDestroy, so save events
        // arrive through onChange even while no view exists.
        AppStorage.getInstance(getActivity()).addListener(this);

        HeadlinesGridStrategy gridStrategy = new CategoryGridStrategy(false, getActivity());
        setGridStrategy(gridStrategy);
        restoreListeners();
        restoreStateIfNeeded(savedInstanceState);

        // An empty anonymous subclass, used only for BaseDataHolder's image loading; it reports to
        // this fragment through imageLoaded.
        imageLoader = new BaseDataHolder() {
        };
        imageLoader.setImageLoadedListener(this);
        loader = new ImageLoader();
        isTextOnlyMode = isTextOnlyModeSet();
    }

    /**
     * The color scheme listener and background are tied to the view and undone in onDestroyView.
     * Holders that outlive the view get this fragment reattached as their listener, because
     * onDestroyView cleared it.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        updateBackgroundColor();
        getColorSchemeManager().addListener(this);

        setupStickyBannerIfNeeded(savedInstanceState);

        if (advertisementHolder != null) {
            advertisementHolder.setListener(this);
        }

        // The holder listener is set only when none is present. A temporary listener that
        // restoreHeadlines installed during restore is therefore not replaced before the restore
        // result arrives.
        if (dataHolder != null && dataHolder.getListener() == null) {
            dataHolder.setListener(this);
        }
    }

    /**
     * Runs on every view creation, so each new view gets a fresh sticky banner holder when banners
     * are supported.
     */
    private void setupStickyBannerIfNeeded(Bundle savedInstanceState) {
        if (shouldSupportStickyBanner()) {
            setupStickyBanner(savedInstanceState);
        }
    }

    /**
     * Any existing holder is destroyed first, so at most one sticky banner holder exists. The
     * saved bundle is not read here.
     */
    private void setupStickyBanner(Bundle savedInstanceState) {
        destroyStickyBannerHolder();
        stickyBannerHolder = new SingleAdvertisementHolder("Sticky", AdSize.BANNER);
        stickyBannerHolder.setListener(this);
        stickyBannerHolder.loadIfNeeded(getContext());
    }

    /**
     * Detaches the color scheme, ad and data holder listeners so they stop calling into a fragment
     * without a view. The holders themselves live on until onDestroy.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getColorSchemeManager().removeListener(this);
        removeAdvertisementListeners();
        if (dataHolder != null) {
            dataHolder.setListener(null);
        }
    }

    private void removeAdvertisementListeners() {
        if (advertisementHolder != null) {
            advertisementHolder.setListener(null);
        }
        if (stickyBannerHolder != null) {
            stickyBannerHolder.setListener(null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveState(outState);
    }

    /**
     * An error holder (a ClustersDataHolder without a theme, as showError builds) is stored as
     * null, so a later restore skips holder restoration. A valid holder is saved as a restore
     * copy, not the live instance. The layout size value lets restore tell whether the saved pages
     * still fit the screen.
     */
    protected void saveState(Bundle outState) {
        boolean isDataHolderValid = dataHolder != null && !isErrorDataHolder();
        HeadlinesDataHolder restoreDataHolder = isDataHolderValid ? dataHolder.createRestoreCopy() : null;
        List<HeadlineLayoutPage> pages = getLayoutPagesForSaving();

        outState.putParcelable(HEADLINE_DATA_HOLDER_KEY, restoreDataHolder);
        outState.putInt(MIN_UNSCROLLED_PAGE_INDEX_KEY, minUnscrolledPageIndex);
        outState.putParcelableArrayList(ACTIONPROMO_CARDS_KEY, actionPromoCards);
        // The page list becomes a typed array because putParcelableArray takes a Parcelable array.
        outState.putParcelableArray(LAYOUT_PAGES_KEY, pages.toArray(new HeadlineLayoutPage[pages.size()]));
        outState.putInt(LAYOUT_SIZE_KEY, UIUtils.getScreenLayoutSizeParam(getContext()));
        outState.putParcelable(ADVERTIZEMENT_HOLDER_KEY, advertisementHolder);
        outState.putParcelable(REVEAL_CENTER_KEY, revealCenter);
    }

    /**
     * The saved screen stores no pages. Restore under the same layout size then installs an empty
     * page list.
     */
    private List<HeadlineLayoutPage> getLayoutPagesForSaving() {
        return !isSaved() ? getLayoutPages() : new ArrayList<>();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * A fresh start, with a null bundle, keeps the defaults set up in onCreate.
     */
    private void restoreStateIfNeeded(Bundle state) {
        if (state != null) {
            restoreState(state);
        }
    }

    /**
     * Everything except revealCenter depends on a non-null saved holder. The grid strategy is
     * rebuilt for the restored holder's type. onDataHolderRestored puts the promo cards back
     * before restoreHeadlines starts, so the cards are in place when the restore result is
     * handled.
     */
    protected void restoreState(Bundle bundle) {
        HeadlinesDataHolder dataHolder = bundle.getParcelable(HEADLINE_DATA_HOLDER_KEY);
        if (dataHolder != null) {
            minUnscrolledPageIndex = bundle.getInt(MIN_UNSCROLLED_PAGE_INDEX_KEY);
            this.dataHolder = dataHolder;
            setGridStrategy(createGridStrategy(dataHolder));
            onDataHolderRestored(bundle);
            restoreHeadlines(bundle);
        }
        revealCenter = bundle.getParcelable(REVEAL_CENTER_KEY);
    }

    /**
     * Installs a one-shot listener for the restore. It first hands the holder back to this
     * fragment, then takes the success or failure path. Adds and removes reported during the
     * restore are ignored.
     */
    private void restoreHeadlines(Bundle state) {
        dataHolder.setListener(new HeadlinesDataHolder.HeadlinesDataHolderListener() {
            @Override
            public void headlinesLoaded(HeadlinesDataHolder dataHolder, Exception error) {
                dataHolder.setListener(HeadlineFragment.this);
                if (error != null) {
                    onHeadlinesRestoreFail();
                } else {
                    onHeadlinesRestoreSuccess(state);
                }
            }

            @Override
            public void headlineAdded(HeadlinesDataHolder dataHolder, int result) {

            }

            @Override
            public void headlineRemoved(HeadlinesDataHolder dataHolder, int position) {

            }
        });
        dataHolder.restoreHeadlines();
    }

    /**
     * Layout pages are set before the loaded event is replayed, so any handling of that event sees
     * the restored pages. The null error does not matter, since headlinesLoaded reads the error
     * type from the holder.
     */
    protected void onHeadlinesRestoreSuccess(Bundle state) {
        restoreLayoutPagesIfNeeded(state);
        headlinesLoaded(dataHolder, null);
    }

    /**
     * Pages and the ad holder are reused only when the layout size value saved by saveState equals
     * the current one. For example, a value of 2 saved and a value of 3 now drops both, and
     * advertisementHolder keeps its fresh null from construction.
     */
    private void restoreLayoutPagesIfNeeded(Bundle state) {
        int layoutSize = state.getInt(LAYOUT_SIZE_KEY);
        int currentLayoutSize = UIUtils.getScreenLayoutSizeParam(getContext());
        if (layoutSize == currentLayoutSize) {
            Parcelable[] parcelables = state.getParcelableArray(LAYOUT_PAGES_KEY);
            setLayoutPages(new ArrayList<>(Arrays.asList(ParcelUtils.readParcelableArray(parcelables, HeadlineLayoutPage.class))));

            // The restored ad holder needs this fragment as its listener again, because listeners
            // are not carried through the bundle.
            advertisementHolder = state.getParcelable(ADVERTIZEMENT_HOLDER_KEY);
            if (advertisementHolder != null) {
                advertisementHolder.setListener(this);
            }
        }
    }

    /**
     * On restore failure the grid scrolls to the top and the holder reloads without forcing.
     */
    private void onHeadlinesRestoreFail() {
        scrollToHeadlineIndex(0);
        dataHolder.reloadHeadlines(false);
    }

    /**
     * The activity may be null. Each listener is set only when the activity implements that
     * interface.
     */
    private void restoreListeners() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (activity instanceof Listener) {
                setListener((Listener) activity);
            }

            if (activity instanceof ActionPromoListener) {
                setActionPromoListener((ActionPromoListener) activity);
            }
        }
    }

    /**
     * Tracking stops whenever the fragment leaves the screen; onStart, onResume and
     * onHiddenChanged start it again.
     */
    @Override
    public void onStop() {
        super.onStop();
        stopImpressionsTracking();
    }

    /**
     * Tracking restarts here only when the fragment is not hidden; onResume restarts it without
     * that check.
     */
    @Override
    public void onStart() {
        super.onStart();
        removeCompetitionCardAfterSubmission();
        if (!isHidden()) {
            restartImpressionsTracking();
        }
    }

    /**
     * Ads paused in onPause resume here.
     */
    @Override
    public void onResume() {
        super.onResume();
        restartImpressionsTracking();

        if (advertisementHolder != null) {
            advertisementHolder.onResume();
        }

        if (stickyBannerHolder != null) {
            stickyBannerHolder.resume();
        }
    }

    /**
     * Shuts down the holder and both image loaders and sets them to null. The null checks
     * elsewhere, such as in reloadHeadlines and loadNewsImage, then turn later calls into no-ops.
     * The storage listener registered in onCreate is removed here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AppStorage.getInstance(getActivity()).removeListener(this);
        if (dataHolder != null) {
            dataHolder.shutdown();
            dataHolder = null;
        }
        if (imageLoader != null) {
            imageLoader.shutdown();
            imageLoader = null;
        }
        if (loader != null) {
            loader.destroy();
            loader = null;
        }
        destroyAdvertisementHolder();
        destroyStickyBannerHolder();
    }

    private void destroyAdvertisementHolder() {
        if (advertisementHolder != null) {
            advertisementHolder.destroy();
            advertisementHolder = null;
        }
    }

    private void destroyStickyBannerHolder() {
        if (stickyBannerHolder != null) {
            stickyBannerHolder.destroy();
            stickyBannerHolder = null;
        }
    }

    /**
     * A show or hide transaction turns impression tracking on or off to match visibility.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            restartImpressionsTracking();
        } else {
            stopImpressionsTracking();
        }
    }

    /**
     * Any snackbar is hidden and both ad kinds pause, to be resumed in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        hideSnackbar();
        if (advertisementHolder != null) {
            advertisementHolder.onPause();
        }
        if (stickyBannerHolder != null) {
            stickyBannerHolder.pause();
        }
    }

    /**
     * When a competition card is listed and the user is now enrolled, the home theme is reopened
     * as a new clusters holder. That rebuilds the cards, and shouldShowCompetitionPromoCard
     * returns false for enrolled users, so the card is gone afterward. Headlines are reloaded
     * without forcing.
     */
    private void removeCompetitionCardAfterSubmission() {
        int competitionIndex = indexOfPromoCard(ActionPromoCard.ActionPromoType.Competition);
        boolean participantValid = getSettings().isCompetitionEnrolled();
        Profile profile = getProfile();
        if (competitionIndex != -1 && participantValid && profile != null) {
            openProfileTheme(profile.getHome(), false, true);
        }
    }

    /**
     * The comparison uses the ImageQuality enum of the settings-package SettingsManager, not the
     * application one imported above.
     */
    protected boolean isTextOnlyModeSet() {
        SettingsManager settingsManager = SettingsManager.getInstance(getActivity());
        return settingsManager.getImageQuality() == com.torberel.news360app.settings.SettingsManager.ImageQuality.TEXT_ONLY;
    }

    /**
     * True only for an existing holder that is neither loading nor loaded;
     * reloadCurrentDataHolderIfNeeded uses it to avoid duplicate loads.
     */
    public boolean shouldStartLoading() {
        return dataHolder != null && !dataHolder.isLoading() && !dataHolder.isLoaded();
    }

    /**
     * Always builds a clusters holder, even for a Tag. needReloadHeadlines false installs the
     * holder and redraws without asking it to load.
     */
    public void openProfileTheme(Theme theme, boolean reload, boolean needReloadHeadlines) {
        ClustersDataHolder dataHolder = new ClustersDataHolder(theme);
        onDataHolderCreated(dataHolder, reload, needReloadHeadlines);
    }

    /**
     * A Tag gets an entity holder; any other theme gets a clusters holder. Headlines are always
     * reloaded, and reload says whether to force.
     */
    public void openTheme(Theme theme, boolean reload) {
        HeadlinesDataHolder dataHolder;
        if (theme instanceof Tag) {
            Tag entity = (Tag) theme;
            dataHolder = EntityHeadlinesDataHolder.createDataHolderForEntity(entity);
        } else {
            dataHolder = new ClustersDataHolder(theme);
        }
        onDataHolderCreated(dataHolder, reload);
    }

    /**
     * The older holder is built from the whole match object, and its type later triggers the match
     * promo card.
     */
    public void openMatchOld(SoccerMatch soccerMatch, boolean reload) {
        HeadlinesDataHolder headlinesDataHolder = new SoccerMatchDataHolderDeprecated(soccerMatch);
        onDataHolderCreated(headlinesDataHolder, reload);
    }

    /**
     * The newer holder needs only the match's event id.
     */
    public void openSoccerMatch(SoccerMatch soccerMatch, boolean reload) {
        HeadlinesDataHolder headlinesDataHolder = new SoccerMatchDataHolder(soccerMatch.getEventId());
        onDataHolderCreated(headlinesDataHolder, reload);
    }

    /**
     * Teams and leagues map to holders keyed by their id. Any other entity, null included, falls
     * through to the following holder.
     */
    public void openSoccerEntity(SoccerEntity entity, boolean reload) {
        HeadlinesDataHolder headlinesDataHolder;
        if (entity instanceof SoccerTeam) {
            SoccerTeam soccerTeam = (SoccerTeam) entity;
            headlinesDataHolder = new SoccerTeamDataHolder(soccerTeam.getId());
        } else if (entity instanceof SoccerLeague) {
            SoccerLeague soccerLeague = (SoccerLeague) entity;
            headlinesDataHolder = new SoccerLeagueDataHolder(soccerLeague.getId());
        } else {
            headlinesDataHolder = new SoccerFollowingDataHolder();
        }
        onDataHolderCreated(headlinesDataHolder, reload);
    }

    /**
     * The saved list loads without forcing.
     */
    public void showSaved() {
        HeadlinesDataHolder dataHolder = new SavedHeadlineDataHolder();
        onDataHolderCreated(dataHolder, false);
    }

    private void onDataHolderCreated(HeadlinesDataHolder headlinesDataHolder, boolean reload) {
        onDataHolderCreated(headlinesDataHolder, reload, true);
    }

    /**
     * Order matters here. Installing the holder rebuilds the cards and ads; the strategy is then
     * picked from the installed holder; an optional load follows; the subclass redraw with newData
     * true always runs last.
     */
    private void onDataHolderCreated(HeadlinesDataHolder headlinesDataHolder, boolean reload, boolean needReloadHeadlines) {
        changeDataHolder(headlinesDataHolder);
        HeadlinesGridStrategy gridStrategy = createGridStrategy(getDataHolder());
        setGridStrategy(gridStrategy);

        if (needReloadHeadlines) {
            reloadHeadlines(reload);
        }
        reloadDataWithCleanUp(true);
    }

    /**
     * Subclasses redraw the grid. newData true means the content was replaced; false means it was
     * extended or refreshed.
     */
    protected abstract void reloadDataWithCleanUp(boolean newData);

    /**
     * An equal holder keeps the existing instance, and the new object is neither used nor shut
     * down. A different one shuts down the old holder first. Either way the cards and ads are
     * rebuilt for the current holder. A null argument clears the holder and leaves the cards
     * untouched.
     */
    protected void changeDataHolder(HeadlinesDataHolder newDataHolder) {
        if (newDataHolder == null || !newDataHolder.equals(dataHolder)) {
            if (this.dataHolder != null) {
                this.dataHolder.shutdown();
            }
            this.dataHolder = newDataHolder;
        }

        if (dataHolder != null) {
            dataHolder.setListener(this);
            clearPromoCards();
            updateActionPromoCards();
            reloadAdvertisementIfNeeded();
        }
    }

    /**
     * The first matching type wins. Holders that match none of the four types, such as entity
     * holders, get no cards here.
     */
    private void updateActionPromoCards() {
        if (dataHolder instanceof ClustersDataHolder) {
            updateClusterActionPromoCards();
        } else if (dataHolder instanceof SoccerMatchDataHolderDeprecated) {
            initializeDeprecatedSoccerPromoCards();
        } else if (dataHolder instanceof SavedHeadlineDataHolder) {
            initializeSavedActionPromoCards();
        } else if (dataHolder instanceof SoccerFollowingDataHolder) {
            initializeSoccerFollowingPromoCards();
        }
    }

    /**
     * Any existing in-grid ad holder is always destroyed. A new one is created and starts loading
     * from position 0 only when ads are supported and the saved screen is not shown.
     */
    protected void reloadAdvertisementIfNeeded() {
        destroyAdvertisementHolder();
        if (shouldSupportAdvertisement() && !isSaved()) {
            advertisementHolder = new AdvertisementHolder(getContext(), 0);
            advertisementHolder.setListener(this);
            advertisementHolder.loadAdvertisementViewIfNeeded(getContext(), 0);
        }

        if (shouldSupportStickyBanner()) {
            loadStickyBannerIfNeeded();
        }

    }

    /**
     * A no-op until onViewCreated has built the sticky banner holder.
     */
    public void loadStickyBannerIfNeeded() {
        if (stickyBannerHolder != null) {
            stickyBannerHolder.loadIfNeeded(getContext());
        }
    }

    /**
     * Subclasses pass grid positions as the user reaches them; without an ad holder nothing
     * happens.
     */
    protected void loadNextAdViewIfNeeded(int position) {
        if (advertisementHolder != null) {
            advertisementHolder.loadAdvertisementViewIfNeeded(getContext(), position);
        }
    }

    /**
     * Reads the service settings flag on each call, so a settings change applies to the next
     * holder change.
     */
    protected boolean shouldSupportAdvertisement() {
        SettingsManager settingsManager = SettingsManager.getInstance(getContext());
        return settingsManager.isServiceSettingsSupportAdvertisement();
    }

    /**
     * All three must hold: the device is a smartphone, ads are supported, and the
     * sticky_banner_enabled resource is true.
     */
    protected boolean shouldSupportStickyBanner() {
        boolean supportedDevice = DeviceManager.getInstance(getContext()).isSmartphone();
        return supportedDevice && shouldSupportAdvertisement() && getResources().getBoolean(R.bool.sticky_banner_enabled);
    }

    protected abstract void showStickyBanner(PublisherAdView publisherAdView);

    /**
     * A banner that finishes loading while the fragment is not resumed is not shown by this
     * callback.
     */
    @Override
    public void onBannerLoadSuccess(SingleAdvertisementHolder holder, PublisherAdView adView) {
        if (isResumed()) {
            showStickyBanner(adView);
        }
    }

    /**
     * A clusters holder is marked home when its theme equals the profile's home theme; no profile
     * means not home. The saved list uses the unauthorized variant for signed-out users when
     * saved_card_supported is true. Every other holder type falls back to the non-home category
     * strategy.
     */
    protected HeadlinesGridStrategy createGridStrategy(HeadlinesDataHolder dataHolder) {
        HeadlinesGridStrategy gridStrategy;
        if (dataHolder instanceof ClustersDataHolder) {
            ClustersDataHolder clustersDataHolder = (ClustersDataHolder) dataHolder;
            Theme theme = clustersDataHolder.getTheme();
            boolean homeTheme = getProfile() != null && getProfile().getHome().equals(theme);
            gridStrategy = new CategoryGridStrategy(homeTheme, getActivity());
        } else if (dataHolder instanceof EntityHeadlinesDataHolder) {
            gridStrategy = new TagGridStrategy(getActivity());
        } else if (dataHolder instanceof SavedHeadlineDataHolder) {
            gridStrategy = shouldUseUnauthorizedSavedStrategy() ? new UnauthorizedSavedGridStrategy(getActivity()) : new SavedGridStrategy(getActivity());
        } else {
            gridStrategy = new CategoryGridStrategy(false, getActivity());
        }
        return gridStrategy;
    }

    /**
     * Both conditions must hold; a signed-in user always gets SavedGridStrategy.
     */
    private boolean shouldUseUnauthorizedSavedStrategy() {
        return !getSettings().isUserSignedIn() && getResources().getBoolean(R.bool.saved_card_supported);
    }

    /**
     * An entity tag takes priority; otherwise a clusters holder's theme is used; otherwise the
     * result is null.
     */
    public Theme getCurrentTheme() {
        Theme theme = getCurrentTag();
        if (theme == null && getDataHolder() instanceof ClustersDataHolder) {
            ClustersDataHolder dataHolder = (ClustersDataHolder) getDataHolder();
            theme = dataHolder.getTheme();
        }
        return theme;
    }

    /**
     * Non-null only while an entity holder is installed.
     */
    public Tag getCurrentTag() {
        Tag tag = null;
        if (getDataHolder() instanceof EntityHeadlinesDataHolder) {
            EntityHeadlinesDataHolder dataHolder = (EntityHeadlinesDataHolder) getDataHolder();
            tag = dataHolder.getEntity();
        }
        return tag;
    }

    /**
     * Counts 0 when there is no holder or its headline list is null.
     */
    public int getHeadlinesCount() {
        return dataHolder != null && dataHolder.getHeadlines() != null ? dataHolder.getHeadlines().size() : 0;
    }

    /**
     * Drives the ad, layout-saving, edit and save-click branches throughout the class.
     */
    public boolean isSaved() {
        return dataHolder instanceof SavedHeadlineDataHolder;
    }

    /**
     * Skipped after onDestroy (imageLoader is null) and while the activity is finishing.
     */
    @Override
    public void loadNewsImage(final NewsImage newsImage) {
        if (imageLoader != null && !getActivity().isFinishing()) {
            imageLoader.loadImage(newsImage);
        }
    }

    /**
     * Requires the host activity to be a MainActivity.
     */
    public Snackbar getSnackbar() {
        return ((MainActivity)getActivity()).getSnackbar();
    }

    public void hideSnackbar() {
        getSnackbar().hide(true, null);
    }

    /**
     * Works only between onCreate and onDestroy, since loader is created and cleared there. Each
     * call builds a new command.
     */
    @Override
    public void loadImage(Image image, ImageCommand.ImageSize imageSize, ImageCompletion completion) {
        ImageCommand command = new ImageCommand(image, imageSize);
        loader.loadImage(command, completion);
    }

    /**
     * Builds the error shape that isErrorDataHolder recognizes: a clusters holder without a theme.
     * The SERVER_ERROR type is set before installing, so the redraw sees it. No load starts, and
     * saveState will store null for this holder.
     */
    @Override
    public void showError() {
        ClustersDataHolder dataHolder = new ClustersDataHolder((Theme) null);
        dataHolder.setErrorType(AsyncServerCommand.ErrorType.SERVER_ERROR);
        changeDataHolder(dataHolder);
        reloadDataWithCleanUp(true);
    }

    @Override
    public boolean hasData() {
        return getDataHolder() != null;
    }

    @Override
    public boolean isDataHolderValid() {
        return dataHolder != null && !isErrorDataHolder();
    }

    /**
     * Forces a reload only when shouldStartLoading holds, so a loaded or loading holder is left
     * alone.
     */
    @Override
    public void reloadCurrentDataHolderIfNeeded() {
        if (shouldStartLoading()) {
            reloadHeadlines(true);
        }
    }

    /**
     * Any clusters holder with a null theme counts, not only the one showError creates.
     */
    private boolean isErrorDataHolder() {
        return dataHolder instanceof ClustersDataHolder && ((ClustersDataHolder) dataHolder).getTheme() == null;
    }

    /**
     * Example cases: a loading holder gives true, because hasLoadingError requires not loading. An
     * idle holder with more pages and no error gives true. An idle holder with an error or an
     * empty result gives false. A null holder gives true, because isNextPageAvailable treats null
     * as more available.
     */
    protected boolean isLoadingNeeded(HeadlinesDataHolder dataHolder) {
        return (isLoading(dataHolder) || isNextPageAvailable(dataHolder)) && !hasLoadingError(dataHolder);
    }

    /**
     * Errors count only once loading has finished; an empty result counts like an error.
     */
    protected boolean hasLoadingError(HeadlinesDataHolder dataHolder) {
        return !isLoading(dataHolder) && (hasError(dataHolder) || hasEmptyResult(dataHolder));
    }

    protected boolean isLoading(HeadlinesDataHolder dataHolder) {
        return dataHolder != null && dataHolder.isLoading();
    }

    protected boolean hasError(HeadlinesDataHolder dataHolder) {
        return dataHolder != null && dataHolder.isError();
    }

    protected boolean hasEmptyResult(HeadlinesDataHolder dataHolder) {
        return dataHolder != null && dataHolder.hasEmptyResult();
    }

    /**
     * A null holder counts as having more pages.
     */
    protected boolean isNextPageAvailable(HeadlinesDataHolder dataHolder) {
        return dataHolder == null || dataHolder.hasMoreHeadlines();
    }

    /**
     * Silently does nothing without a holder.
     */
    public void reloadHeadlines(boolean forceReload) {
        if (dataHolder != null) {
            dataHolder.reloadHeadlines(forceReload);
        }
    }

    /**
     * Unlike reloadHeadlines, this needs a non-null holder; loadMore and onErrorRetryClick call it
     * only when a holder is present.
     */
    public void loadNextPage(boolean forceReload) {
        dataHolder.loadNextPage(forceReload);
    }

    protected void loadMore() {
        if (canLoadMoreHeadlines(dataHolder)) {
            loadNextPage(false);
        }
    }

    /**
     * Prevents overlapping page requests: the holder must exist, have more headlines and be idle.
     */
    protected boolean canLoadMoreHeadlines(HeadlinesDataHolder dataHolder) {
        return dataHolder != null && dataHolder.hasMoreHeadlines() && !dataHolder.isLoading();
    }

    /**
     * The exception argument is not consulted; the error type comes from the holder itself.
     */
    @Override
    public void headlinesLoaded(HeadlinesDataHolder dataHolder, Exception e) {
        AsyncServerCommand.ErrorType errorType = dataHolder.getErrorType();
        processHeadlinesLoaded(dataHolder, errorType);
    }

    /**
     * A first page goes to the first-page hook, which does no redraw in this class; later pages
     * trigger a redraw without cleanup.
     */
    protected void processHeadlinesLoaded(HeadlinesDataHolder dataHolder, AsyncServerCommand.ErrorType errorType) {
        if (dataHolder.isFirstPage()) {
            onHeadlineFirstPageLoaded(dataHolder);
        } else {
            processNextHeadlinesListLoaded(dataHolder, errorType);
        }
    }

    /**
     * Tells the host about the entity when an entity holder loaded, then refreshes the soccer
     * match and widget cards from the new data.
     */
    protected void onHeadlineFirstPageLoaded(HeadlinesDataHolder dataHolder) {
        Tag tag = getCurrentTag();
        if (tag != null) {
            listener.onEntityLoaded(tag);
        }

        tryProcessSoccerMatchCard(dataHolder);
        tryProcessSoccerWidgetCard(dataHolder);
    }

    protected void processNextHeadlinesListLoaded(HeadlinesDataHolder dataHolder, AsyncServerCommand.ErrorType errorType) {
        reloadDataWithCleanUp(false);
    }

    /**
     * Skipped when soccer cards are disabled or a soccer intro card already exists, and applied
     * only to clusters holders, whose cluster list carries the widget card.
     */
    private void tryProcessSoccerWidgetCard(HeadlinesDataHolder dataHolder) {
        boolean widgetCardExists = containsActionPromoCard(ActionPromoCard.ActionPromoType.SoccerIntro);
        boolean shouldProcessWidget = isSoccerCardEnabled() && !widgetCardExists;
        if (shouldProcessWidget && dataHolder instanceof ClustersDataHolder) {
            ClustersDataHolder clustersDataHolder = (ClustersDataHolder)dataHolder;
            processSoccerWidgetCard(clustersDataHolder.getClusterList().getSoccerWidgetCard());
        }
    }

    protected boolean isSoccerIntroCardSupported() {
        return GApp.isSoccerIntroCardSupported(getContext());
    }

    protected boolean isSoccerCardEnabled() {
        return GApp.isSoccerCardEnabled(getContext());
    }

    /**
     * Looks for an existing widget card, then a schedule card. A null or match-less card removes
     * the found card. Otherwise the found card is replaced in place, or the new card is inserted
     * at getSoccerWidgetInsertionIndex. Example: cards [Saved] and a card with 3 matches give
     * [widget, Saved]; a later empty card removes it again.
     */
    private void processSoccerWidgetCard(BaseSoccerWidgetCard card) {
        int widgetIndex = indexOfPromoCard(ActionPromoCard.ActionPromoType.SoccerWidget);
        if (widgetIndex == -1) {
            widgetIndex = indexOfPromoCard(ActionPromoCard.ActionPromoType.SoccerSchedule);
        }

        if (card == null || card.getMatches().size() == 0) {
            if (widgetIndex != -1) {
                actionPromoCards.remove(widgetIndex);
            }
        } else if (widgetIndex != -1) {
            actionPromoCards.set(widgetIndex, card);
        } else {
            int position = getSoccerWidgetInsertionIndex();
            actionPromoCards.add(position, card);
        }
    }

    /**
     * Subclasses may move the widget; the index must lie between 0 and the current card count for
     * the list insert.
     */
    protected int getSoccerWidgetInsertionIndex() {
        return 0;
    }

    /**
     * Only deprecated match holders carry a match card, rebuilt from the holder's match each time
     * a first page loads.
     */
    private void tryProcessSoccerMatchCard(HeadlinesDataHolder dataHolder) {
        if (dataHolder instanceof SoccerMatchDataHolderDeprecated) {
            SoccerMatchDataHolderDeprecated matchHolder = (SoccerMatchDataHolderDeprecated) dataHolder;
            SoccerMatchCard card = new SoccerMatchCard();
            card.setMatch(matchHolder.getMatch());
            updateSoccerMatchCard(card);
        }
    }

    /**
     * Relies on createMatchPromoCard having added a SoccerMatch card when this holder type was
     * installed; the fresh card takes its place.
     */
    private void updateSoccerMatchCard(SoccerMatchCard matchCard) {
        int matchCardIndex = indexOfPromoCard(ActionPromoCard.ActionPromoType.SoccerMatch);
        actionPromoCards.set(matchCardIndex, matchCard);
    }

    /**
     * Null-safe. The mixed soft reference flag lets imageLoaded clear the bitmap once the callback
     * has run.
     */
    public static void setImageParams(NewsImage newsImage, ImageCommand.ImageSize imageSize) {
        if (newsImage != null) {
            newsImage.setImageSize(imageSize);
            newsImage.setUseMixedSoftReferenceImage(true);
        }
    }

    /**
     * The load callback is one-shot: it is invoked, then cleared, so a repeated delivery does not
     * notify twice. The image is then released if it was marked as a mixed soft reference image.
     */
    @Override
    public void imageLoaded(BaseDataHolder dataHolder, NewsImage newsImage, Exception e) {
        if (newsImage.getOnLoadCallback() != null) {
            newsImage.getOnLoadCallback().onNewsImageLoaded(newsImage);
            newsImage.setOnLoadCallback(null);
        }

        newsImage.clearImageIfMixedSoftReferenceImage();
    }

    public abstract int getLastHeadlineIndex();

    public abstract void restartImpressionsTracking();

    public abstract void stopImpressionsTracking();

    public abstract Rect getLongTapHintRect();

    @Override
    public void onColorSchemeChanged() {
        updateBackgroundColor();
    }

    /**
     * Needs a view. It is called from onViewCreated and from color scheme changes, and that
     * listener is removed in onDestroyView.
     */
    protected void updateBackgroundColor() {
        int backgroundColor = getMainColorScheme().getBackgroundColor();
        getView().setBackgroundColor(backgroundColor);
    }

    /**
     * May be called off the UI thread, so the work is posted to it. Only Article changes on a
     * fragment with a headline list are handled. A first save may add the Saved card before the
     * subclass is told which headline changed.
     */
    @Override
    public void onChange(final SaveListener.SaveListenerParams params) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (params.commandClass != Article.class) {
                    return ;
                }
                if (dataHolder == null || dataHolder.getHeadlines() == null) {
                    return ;
                }
                createSavedPromoCardIfNeeded(params);
                onHeadlineChanged(params.id);
            }
        });
    }

    public abstract void scrollToHeadlineIndex(int index);

    /**
     * Consumes the pending index and resets it to -1 even when nothing was pending.
     */
    public void restoreHeadlineIndex() {
        int headlineIndex = getHeadlineIndexToRestore();

        if (headlineIndex != -1) {
            restoreHeadlineIndex(headlineIndex);
        }

        setHeadlineIndexToRestore(-1);
    }

    /**
     * Subclasses may override how a restored index is applied; the default scrolls to it.
     */
    protected void restoreHeadlineIndex(int headlineIndex) {
        scrollToHeadlineIndex(headlineIndex);
    }

    public int getHeadlineIndexToRestore() {
        return headlineIndexToRestore;
    }

    public void setHeadlineIndexToRestore(int headlineIndexToRestore) {
        this.headlineIndexToRestore = headlineIndexToRestore;
    }

    protected abstract HeadlineCellFactory getHeadlineCellFactory();

    /**
     * Builds a cell factory bound to the current activity for the given cell type.
     */
    protected HeadlineCellFactory createCellFactory(int headlineCellType) {
        return new HeadlineCellFactory(getActivity(), headlineCellType);
    }

    /**
     * Returns false by default, meaning no scroll was performed.
     */
    public boolean smoothScrollToTop() {
        return false;
    }

    @Override
    public void openArticle(Headline headline, HeadlineViewHolder viewHolder) {
        if (listener != null) {
            listener.openHeadline(headline, viewHolder);
        }
    }

    /**
     * On the saved screen the save toggle removes the story with an undo snackbar, and the given
     * completion is not invoked. Elsewhere it saves through the host.
     */
    @Override
    public void onSaveStoryClick(Headline headline, AppStorage.SavedStateCompletion completion) {
        if (dataHolder instanceof SavedHeadlineDataHolder) {
            removeHeadlineTemporary(headline);
        } else {
            saveStory(headline, completion);
        }
    }

    /**
     * The caller's completion runs first. The save toast appears when the story ended up saved or
     * the save failed; an unsave without error shows nothing. Without a listener the completion is
     * never invoked.
     */
    private void saveStory(final Headline headline, final AppStorage.SavedStateCompletion completion) {
        if (listener != null) {
            listener.saveStory(headline, new AppStorage.SavedStateCompletion() {
                @Override
                public void invoke(boolean saved, boolean error) {
                    completion.invoke(saved, error);
                    if (saved || error) {
                        MainActivity activity = (MainActivity)getActivity();
                        activity.showSaveToast(getSnackbar());
                    }
                }
            });
        }
    }

    @Override
    public void onLikeStoryClick(Headline headline, AppStorage.LikedStateCompletion completion) {
        likeStory(headline, completion);
    }

    /**
     * Unlike dislikeStory, the snackbar is shown before the caller's completion runs.
     */
    private void likeStory(final Headline headline, final AppStorage.LikedStateCompletion completion) {
        if (listener != null) {
            listener.likeStory(headline, new AppStorage.LikedStateCompletion() {
                @Override
                public void invoke(boolean liked, boolean error) {
                    if (liked) {
                        showLikedSnackbar();
                    }
                    completion.invoke(liked, error);
                }
            });
        }
    }

    @Override
    public void onDislikeStoryClick(Headline headline, AppStorage.LikedStateCompletion completion) {
        dislikeStory(headline, completion);
    }

    /**
     * The second flag, passed through unchanged, decides whether the dislike snackbar appears
     * after the completion runs.
     */
    private void dislikeStory(final Headline headline, final AppStorage.LikedStateCompletion completion) {
        if (listener != null) {
            listener.dislikeStory(headline, new AppStorage.LikedStateCompletion() {
                @Override
                public void invoke(boolean liked, boolean disliked) {
                    completion.invoke(liked, disliked);
                    if (disliked) {
                        showDislikeSnackbar(headline);
                    }
                }
            });
        }
    }

    private void showLikedSnackbar() {
        MainActivity activity = (MainActivity)getActivity();
        activity.showLikedToast(getSnackbar());
    }

    /**
     * The snackbar action tracks a Mute screen and opens the mute dialog for this headline. On
     * dismissal it confirms the muted tags when muting happened, and always tracks the Grid screen
     * again.
     */
    private void showDislikeSnackbar(final Headline headline) {
        final MainActivity activity = (MainActivity)getActivity();
        activity.showDislikeSnackbar(getSnackbar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getStatisticsDispatcher().trackScreen(activity, "Mute");
                activity.showMuteDialog(headline, new MainActivity.OnMuteDialogDismissListener() {
                    @Override
                    public void onDismiss(boolean muted, List<Tag> muteTags) {
                        if (muted) {
                            activity.showDislikedSnackbar(getSnackbar(), muteTags);
                        }

                        getStatisticsDispatcher().trackScreen(activity, "Grid");
                    }
                });
            }
        });
    }

    /**
     * Without a host listener the cell is told the story is not saved, with no error, so it can
     * still render.
     */
    @Override
    public void checkStorySavedState(Headline headline, AppStorage.SavedStateCompletion completion) {
        if (listener != null) {
            listener.checkStorySavedState(headline, completion);
        } else {
            completion.invoke(false, false);
        }
    }

    /**
     * Without a host listener the cell gets false for both flags.
     */
    @Override
    public void checkStoryLikedState(Headline headline, AppStorage.LikedStateCompletion completion) {
        if (listener != null) {
            listener.checkStoryLikedState(headline, completion);
        } else {
            completion.invoke(false, false);
        }
    }

    public abstract boolean hasVisibleActionPanel();

    public abstract void hideActionPanel(View exceptView);

    public abstract void updateEmptyErrorCell();

    /**
     * Records the quick-actions statistic, then hides every other action panel except the one just
     * shown.
     */
    @Override
    public void onActionPanelShown(View view) {
        getStatisticsDispatcher().showQuickActions();
        hideActionPanel(view);
    }

    @Override
    public void onShareStoryClick(final Headline headline) {
        shareStory(headline);
    }

    private void shareStory(Headline headline) {
        if (listener != null) {
            listener.shareStory(headline);
        }
    }

    /**
     * When the host handles try-again, no reload starts. Otherwise a failed first page gets a full
     * redraw plus a forced reload, and a later page gets a forced next-page load; for example, a
     * failure on page 3 retries only page 3. A redraw without cleanup always follows, so the retry
     * cell updates.
     */
    @Override
    public void onErrorRetryClick() {
        if (!handleListenerTryAgain()) {
            if (dataHolder.isFirstPage()) {
                reloadDataWithCleanUp(true);
                reloadHeadlines(true);
            } else {
                loadNextPage(true);
            }
        }
        reloadDataWithCleanUp(false);
    }

    /**
     * True only when the activity implements InitialFragment.Listener and reports that it handled
     * the retry.
     */
    private boolean handleListenerTryAgain() {
        InitialFragment.Listener listener = getInitialFragmentListener();
        return listener != null && listener.handleTryAgain();
    }

    private InitialFragment.Listener getInitialFragmentListener() {
        FragmentActivity activity = getActivity();
        return activity instanceof InitialFragment.Listener ? (InitialFragment.Listener) activity : null;
    }

    @Override
    public void onBackToHomeClick() {
        if (listener != null) {
            listener.onBackToHomeClick();
        }
    }

    /**
     * Editing of headlines is enabled only on the saved screen.
     */
    @Override
    public boolean isHeadlineEditEnabled() {
        return isSaved();
    }

    /**
     * Ignored outside the saved screen.
     */
    @Override
    public void onHeadlineRemoveClick(Headline headline) {
        if (dataHolder instanceof SavedHeadlineDataHolder) {
            removeHeadlineTemporary(headline);
        }
    }

    /**
     * The undo snackbar is shown first, and the temporary delete is posted to the main handler so
     * it runs after the current click handling. The permanent storage delete waits for the
     * snackbar to be dismissed. Callers reach this only with a saved holder installed, which the
     * cast requires.
     */
    private void removeHeadlineTemporary(final Headline headline) {
        showUndoRemoveSnackbar(headline);
        final SavedHeadlineDataHolder savedDataHolder = (SavedHeadlineDataHolder)dataHolder;
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                savedDataHolder.temporaryDelete(headline);
            }
        });
    }

    /**
     * Undo reverts the temporary delete only if the saved holder is still installed. Dismissal
     * posts the permanent delete of the headline id from saved storage, with this fragment as the
     * storage listener.
     */
    private void showUndoRemoveSnackbar(final Headline headline) {
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dataHolder instanceof SavedHeadlineDataHolder) {
                    ((SavedHeadlineDataHolder)dataHolder).undoTemporaryDelete(headline);
                }
            }
        };

        Snackbar.OnDismissListener dismissListener = new Snackbar.OnDismissListener() {
            @Override
            public void onDismiss() {
                ThreadManager.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        AppStorage.getInstance(getActivity()).deleteArticle(HeadlineFragment.this, headline.getId(), ArticleStorage.SyncType.Saved);
                    }
                });
            }
        };
        Snackbar snackbar = getSnackbar();
        snackbar.setTextResource(R.string.grid_saved_story_deleted_text);
        snackbar.setActionTextResource(R.string.grid_saved_undo);
        snackbar.show(clickListener, dismissListener);
    }

    @Override
    public void onCreateAccount(ActionPromoCard card, com.torberel.news360app.settings.SettingsManager.SignIn signIn) {
        if (actionPromoListener != null) {
            actionPromoListener.onCreateAccount(card, signIn);
        }
    }

    @Override
    public void onChangeEditionPressed(EditionsCard editionsCard) {
        if (actionPromoListener != null) {
            actionPromoListener.onChangeEditionPressed(editionsCard);
        }
    }

    @Override
    public void onConnectAccount(ConnectAccountsCard card, SocialManager.ServiceType serviceType) {
        if (actionPromoListener != null) {
            actionPromoListener.onConnectAccount(card, serviceType);
        }
    }

    /**
     * The click impression goes out only for server cards, and nothing at all happens without a
     * promo listener.
     */
    @Override
    public void onExplorePressed(ActionPromoCard card) {
        if (actionPromoListener != null) {
            if (canSendImpression(card)) {
                GApp.instance.getActionPromoImpressionsHolder().sendClickImpression(card);
            }
            actionPromoListener.onExplorePressed();
        }
    }

    /**
     * The click impression is sent without the client-card check used elsewhere.
     */
    @Override
    public void onThemeClick(AddTopicsCard card) {
        GApp.instance.getActionPromoImpressionsHolder().sendClickImpression(card);
    }

    @Override
    public void onSetupHomeFeedPressed() {
        if (actionPromoListener != null) {
            actionPromoListener.onSetupHomeFeedPressed();
        }
    }

    @Override
    public void onSignInPressed() {
        if (actionPromoListener != null) {
            actionPromoListener.onSignInPressed();
        }
    }

    /**
     * Schedule cards open the match through the newer match screen; other widget cards use the old
     * one. The click impression is sent even without a listener.
     */
    @Override
    public void onSoccerMatchPressed(BaseSoccerWidgetCard baseSoccerWidgetCard, SoccerMatch soccerMatch) {
        GApp.instance.getActionPromoImpressionsHolder().sendClickImpression(baseSoccerWidgetCard);
        if (listener != null) {
            if (baseSoccerWidgetCard instanceof SoccerScheduleCard) {
                listener.openMatch(soccerMatch);
            } else {
                listener.openMatchOld(soccerMatch);
            }
        }
    }

    @Override
    public void onSoccerLeaguePressed(SoccerScheduleCard card, SoccerLeague league) {
        GApp.instance.getActionPromoImpressionsHolder().sendClickImpression(card);
        if (listener != null) {
            listener.openLeague(league);
        }
    }

    /**
     * A page swipe counts as a click and also reports the tokens of the matches now visible; the
     * base hook returns none, which becomes an empty list.
     */
    @Override
    public void onSoccerWidgetPageChanged(SoccerWidgetCard card) {
        GApp.instance.getActionPromoImpressionsHolder().sendClickImpression(card);
        GApp.instance.getActionPromoImpressionsHolder().sendVisibleTokensImpressions(card, soccerWidgetVisibleCodes(card));
    }

    @Override
    public void onSoccerWidgetOpenFootballPressed(SoccerScheduleCard card) {
        GApp.instance.getActionPromoImpressionsHolder().sendClickImpression(card);
        if (listener != null) {
            listener.openSoccerHome();
        }
    }

    @Override
    public void onWelcomeOpenFootballPressed() {
        if (listener != null) {
            listener.openSoccerHome();
        }
    }

    /**
     * Opens the competition form as a VIEW intent on the deep link built by
     * getCompetitionDeepLink.
     */
    @Override
    public void onCompetitionPressed() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(getCompetitionDeepLink()));
        startActivity(intent);
    }

    @Override
    public void onSetupSoccerPressed() {
        if (actionPromoListener != null) {
            actionPromoListener.onSetupSoccerPressed();
        }
    }

    /**
     * Once confirmed, shouldShowSoccerHintPromoCard returns false, so the hint card is gone at the
     * next card rebuild.
     */
    @Override
    public void onSoccerHintPressed() {
        getSettings().setSoccerHintCardConfirmed(true);
    }

    protected abstract List<HeadlineLayoutPage> getLayoutPages();

    protected abstract void setLayoutPages(List<HeadlineLayoutPage> pages);

    public abstract void deleteAll();

    public abstract void checkLayoutModeChanged();

    @Override
    public abstract boolean canShowLongTapHint();

    public abstract void updateEditionsCard(EditionsCard card);

    public abstract void connectAccount(SocialManager.ServiceType serviceType);

    /**
     * Subclasses return a network for themes tied to a social service; the default is none.
     */
    @Override
    public SocialManager.ServiceType getThemeNetwork(Theme theme) {
        return null;
    }

    public abstract void bindCurrentHeadlinesImages();

    public boolean areHeadlinesVisible() {
        return true;
    }

    /**
     * Built by appending the competition form path resource to the scheme from
     * CompetitionActivity.
     */
    public String getCompetitionDeepLink() {
        return CompetitionActivity.getScheme(getContext()) + getString(R.string.competition_form_path);
    }

    /**
     * Replaces the current cards with the saved list; this runs only when a saved holder was
     * present.
     */
    protected void onDataHolderRestored(Bundle bundle) {
        ArrayList<ActionPromoCard> restoredCards = bundle.getParcelableArrayList(ACTIONPROMO_CARDS_KEY);
        actionPromoCards.clear();

        for (ActionPromoCard card : restoredCards) {
            actionPromoCards.add(card);
        }
    }

    /**
     * Does nothing when the host handles try-again or no holder exists. Otherwise the headlines
     * are cleared, the fragment is reattached as listener (onDestroyView may have cleared it), and
     * a forced reload is followed by a full redraw.
     */
    public void refresh() {
        HeadlinesDataHolder dataHolder = getDataHolder();
        boolean listenerTryAgain = handleListenerTryAgain();
        if (!listenerTryAgain && dataHolder != null) {
            dataHolder.clearHeadlines();
            dataHolder.setListener(this);
            reloadHeadlines(true);
            reloadDataWithCleanUp(true);
        }
    }

    /**
     * Undo reverts the temporary deletion and lets the subclass restore its grid. Dismissal posts
     * a job that deletes all saved articles in storage, confirms the deletion on the saved holder
     * and redraws. The holder checks run inside the callbacks because the installed holder may
     * have changed meanwhile.
     */
    protected void showUndoDeleteAllSnackbar() {
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dataHolder instanceof SavedHeadlineDataHolder) {
                    ((SavedHeadlineDataHolder) dataHolder).undoTemporaryDeleting();
                    onUndoDeleteAll();
                }
            }
        };

        Snackbar.OnDismissListener dismissListener = new Snackbar.OnDismissListener() {
            @Override
            public void onDismiss() {
                ThreadManager.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        AppStorage.getInstance(getActivity()).deleteAllArticles(HeadlineFragment.this, ArticleStorage.SyncType.Saved);
                        if (dataHolder instanceof SavedHeadlineDataHolder) {
                            ((SavedHeadlineDataHolder) dataHolder).confirmTemporayDeleting();
                            reloadDataWithCleanUp(true);
                        }
                    }
                });
            }
        };
        Snackbar snackbar = getSnackbar();
        snackbar.setText(getString(R.string.grid_saved_all_deleted_text));
        snackbar.setActionTextResource(R.string.grid_saved_undo);
        snackbar.show(clickListener, dismissListener);
    }

    protected abstract void onUndoDeleteAll();

    private void updateClusterActionPromoCards() {
        initializeActionPromoCards();
    }

    /**
     * Client cards come first; the server card is added only when no client card was added. For
     * example, a Saved card suppresses any server card on that screen.
     */
    private void initializeActionPromoCards() {
        initializeClientPromoCards();

        if (actionPromoCards.size() == 0) {
            initializeServerPromoCards();
        }
    }

    /**
     * On the saved screen the Saved card depends only on the user being signed out; the display
     * count and session limits of the cluster screens do not apply.
     */
    private void initializeSavedActionPromoCards() {
        if (canShowSavedPromoCard()) {
            createSavedPromoCard();
        }
    }

    /**
     * Adds the match card that tryProcessSoccerMatchCard later replaces in place.
     */
    private void initializeDeprecatedSoccerPromoCards() {
        createMatchPromoCard();
    }

    private void initializeSoccerFollowingPromoCards() {
        createSoccerHintPromoCardIfNeeded();
    }

    /**
     * Adds the Saved card at runtime after a save on a cluster screen, when it is not already
     * listed and shouldShowSavedPromoCard allows it.
     */
    private void createSavedPromoCardIfNeeded(SaveListenerParams params) {
        boolean savedParams = params.syncType == ArticleStorage.SyncType.Saved && params.isSaved();
        boolean clustersDataHolder = dataHolder instanceof ClustersDataHolder;
        boolean promoCardContains = containsActionPromoCard(ActionPromoCard.ActionPromoType.Saved);

        if (savedParams && clustersDataHolder && !promoCardContains) {
            createSavedPromoCardIfNeeded();
        }
    }

    protected boolean containsActionPromoCard(ActionPromoCard.ActionPromoType type) {
        return indexOfPromoCard(type) != -1;
    }

    /**
     * Linear scan that returns the first card of the type, or -1 when none exists.
     */
    protected int indexOfPromoCard(ActionPromoCard.ActionPromoType type) {
        int index = -1;
        for (int i = 0; i < actionPromoCards.size(); i++) {
            ActionPromoCard card = actionPromoCards.get(i);
            if (card.getCardType() == type) {
                index = i;
                break;
            }
        }
        return index;
    }

    private void clearPromoCards() {
        actionPromoCards.clear();
    }

    /**
     * Cards are appended in this order. The soccer intro check runs before the welcome check
     * because shouldShowWelcomePromoCard looks for an already added soccer intro card.
     */
    private void initializeClientPromoCards() {
        createCompetitionPromoCardIfNeeded();
        createTutorialPromoCardIfNeeded();
        createIntroPromoCardIfNeeded();
        createSoccerIntroPromoCardIfNeeded();
        createWelcomePromoCardIfNeeded();
        createSavedPromoCardIfNeeded();
    }

    private void createCompetitionPromoCardIfNeeded() {
        if (shouldShowCompetitionPromoCard()) {
            createCompetitionPromoCard();
        }
    }

    private void createTutorialPromoCardIfNeeded() {
        if (shouldShowTutorialPromoCard()) {
            createTutorialPromoCard();
        }
    }

    private void createSoccerIntroPromoCardIfNeeded() {
        if (shouldShowSoccerIntroPromoCard()) {
            createSoccerIntroPromoCard();
        }
    }

    private void createWelcomePromoCardIfNeeded() {
        if (shouldShowWelcomePromoCard()) {
            createWelcomePromoCard();
        }
    }

    private void createIntroPromoCardIfNeeded() {
        if (shouldShowIntroPromoCard()) {
            createIntroPromoCard();
        }
    }

    private void createSavedPromoCardIfNeeded() {
        if (shouldShowSavedPromoCard()) {
            createSavedPromoCard();
        }
    }

    private void createSoccerHintPromoCardIfNeeded() {
        if (shouldShowSoccerHintPromoCard()) {
            createSoccerHintPromoCard();
        }
    }

    private void createSoccerIntroPromoCard() {
        ActionPromoCard soccerIntroPromoCard = new ActionPromoCard(ActionPromoCard.ActionPromoType.SoccerIntro);
        actionPromoCards.add(soccerIntroPromoCard);
    }

    private void createCompetitionPromoCard() {
        ActionPromoCard competitionPromoCard = new ActionPromoCard(ActionPromoCard.ActionPromoType.Competition);
        actionPromoCards.add(competitionPromoCard);
    }

    private void createTutorialPromoCard() {
        ActionPromoCard tutorialPromoCard = new ActionPromoCard(ActionPromoCard.ActionPromoType.Tutorial);
        actionPromoCards.add(tutorialPromoCard);
    }

    private void createWelcomePromoCard() {
        ActionPromoCard welcomePromoCard = new ActionPromoCard(ActionPromoCard.ActionPromoType.Welcome);
        actionPromoCards.add(welcomePromoCard);
    }

    private void createIntroPromoCard() {
        ActionPromoCard introPromoCard = new ActionPromoCard(ActionPromoCard.ActionPromoType.Intro);
        actionPromoCards.add(introPromoCard);
    }

    /**
     * firstSave starts true when the Saved hint has never been shown. The asynchronous id count
     * may turn it off when more than one story is saved. The card is added immediately, so the
     * flag can change after it is listed.
     */
    private void createSavedPromoCard() {
        final SavedCard savedCard = new SavedCard(ActionPromoCard.ActionPromoType.Saved);
        savedCard.setSavedScreen(isSaved());
        savedCard.setFirstSave(getSettings().getHintDisplayCount(SettingsManager.HintType.SAVED_CARD) == 0);
        ArticleStorage storage = AppStorage.getInstance(getContext()).getArticleStorage();
        storage.loadSavedHeadlineIds(ArticleStorage.SyncType.Saved, new ArticleStorage.FetchIdListCompletion() {
            @Override
            public void invoke(List<Long> ids, int count) {
                if (count > 1) {
                    savedCard.setFirstSave(false);
                }
            }
        });
        actionPromoCards.add(savedCard);
    }

    /**
     * Casts the holder, so it is called only when a deprecated match holder is installed, as
     * updateActionPromoCards ensures.
     */
    public void createMatchPromoCard() {
        SoccerMatch soccerMatch = ((SoccerMatchDataHolderDeprecated)dataHolder).getMatch();
        SoccerMatchCard soccerMatchCard = new SoccerMatchCard();
        soccerMatchCard.setMatch(soccerMatch);
        actionPromoCards.add(soccerMatchCard);
    }

    private void createSoccerHintPromoCard() {
        ActionPromoCard hintPromoCard = new ActionPromoCard(ActionPromoCard.ActionPromoType.SoccerHint);
        actionPromoCards.add(hintPromoCard);
    }

    /**
     * Never shown when the intro card is due or the soccer home feature or card support is off.
     * Otherwise the current theme being the profile's soccer home is enough. On other themes the
     * intro hint must never have been shown and the profile must have a soccer home. No profile
     * means no card.
     */
    protected boolean shouldShowSoccerIntroPromoCard() {
        boolean shouldShowCard = GApp.isSoccerHomeEnabled(getContext()) && isSoccerIntroCardSupported() && !shouldShowIntroPromoCard();
        Theme currentTheme = getCurrentTheme();
        Profile profile = getProfile();
        boolean isSoccerTheme = false;
        boolean displaySoccerIntroActionPromoCard = false;

        if (profile != null) {
            if (currentTheme != null && profile.isSoccerHome(currentTheme)) {
                isSoccerTheme = true;
            } else {
                boolean isIntroCardAvailable = getSettings().getHintDisplayCount(SettingsManager.HintType.SOCCER_INTO_CARD) == 0;
                boolean isSoccerTeamSet = profile.hasSoccerHome();
                displaySoccerIntroActionPromoCard = isIntroCardAvailable && isSoccerTeamSet;
            }
        }
        return shouldShowCard && (isSoccerTheme || displaySoccerIntroActionPromoCard);
    }

    /**
     * Shown only with the experiment on, for users not yet enrolled, within 5 launches of the
     * card's start session. Example: start 10 and 14 launches gives a difference of 4, so it
     * shows; at 15 launches it does not.
     */
    protected boolean shouldShowCompetitionPromoCard() {
        boolean competitionBannerShouldShow = false;
        boolean isParticipant = getSettings().isCompetitionEnrolled();
        boolean enabledByExperiments = GApp.instance.isCompetitionBannerEnabled();

        if (enabledByExperiments && !isParticipant) {
            int competitionStart = getSettings().getCompetitionCardSessionStart();
            int launches = getSettings().getLaunchesCount();
            if (launches - competitionStart < 5) {
                competitionBannerShouldShow = true;
            }
        }

        return competitionBannerShouldShow;
    }

    /**
     * The tutorial accompanies the intro card and appears only while its hint has never been
     * displayed.
     */
    protected boolean shouldShowTutorialPromoCard() {
        boolean isTutorialAvailable = getSettings().getHintDisplayCount(SettingsManager.HintType.TUTORIAL_CARD) == 0;
        boolean shouldShowIntroActionPromo = shouldShowIntroPromoCard();
        return isTutorialAvailable && shouldShowIntroActionPromo;
    }

    /**
     * Shown when the welcome hint was never displayed, the last intro version equals the current
     * app version, and no soccer intro card is already listed.
     */
    private boolean shouldShowWelcomePromoCard() {
        SettingsManager settings = getSettings();
        int appVersionCode = DeviceManager.getInstance(getActivity()).appVersionCode;
        boolean isWelcomeAvailable = settings.getHintDisplayCount(SettingsManager.HintType.WELCOME_CARD) == 0;

        boolean notYetShown = settings.getLastIntroShowVersion() == appVersionCode;

        boolean show = isWelcomeAvailable && notYetShown;

        boolean hasSoccerIntro = indexOfPromoCard(ActionPromoCard.ActionPromoType.SoccerIntro) > -1;

        show = show && !hasSoccerIntro;

        return show;
    }

    private boolean shouldShowIntroPromoCard() {
        return GApp.instance.needToInitializeProfile();
    }

    /**
     * Requires a signed-out user, fewer than 3 displays, at least one save this session, and a
     * launch count that has reached the scheduled session. Example: a display at launch 7
     * schedules launch 8 in onPromoCardWillBeShown, so the card can return from the next launch
     * on.
     */
    private boolean shouldShowSavedPromoCard() {
        boolean supported = canShowSavedPromoCard();
        int count = getSettings().getHintDisplayCount(SettingsManager.HintType.SAVED_CARD);
        int launchesCount = getSettings().getNextSavedCardSessionCount();
        int savesCount = getSettings().getSessionSaveCount();
        return supported && count < 3 &&
                getSettings().getLaunchesCount() >= launchesCount && savesCount > 0;
    }

    private boolean canShowSavedPromoCard() {
        return !getSettings().isUserSignedIn();
    }

    /**
     * Shown only while the launch count has not passed the start session (difference below 1) and
     * the hint is not confirmed. Example: start 4 shows at launch 4 but not at 5.
     */
    private boolean shouldShowSoccerHintPromoCard() {
        int start = getSettings().getSoccerHintCardSessionStart();
        int launches = getSettings().getLaunchesCount();
        boolean show1 = launches - start < 1;
        boolean show2 = !getSettings().isSoccerHintCardConfirmed();
        return show1 && show2;
    }

    /**
     * Each server card is filtered by type. Create-account and editions cards are dropped when not
     * allowed. An allowed connect-accounts card has its authorized services list emptied in place
     * before being added.
     */
    private void initializeServerPromoCards() {
        List<ActionPromoCard> promoCards = getServerActionPromoCards();

        for (ActionPromoCard card : promoCards) {
            ActionPromoCard.ActionPromoType actionPromoType = card.getCardType();

            if (actionPromoType == ActionPromoCard.ActionPromoType.CreateAccount && !isCreateAccountCardAllowed()) {
                card = null;
            }

            if (actionPromoType == ActionPromoCard.ActionPromoType.Editions && !isEditionsCardAllowed()) {
                card = null;
            }

            if (actionPromoType == ActionPromoCard.ActionPromoType.ConnectAccounts) {
                if (!isConnectAccountsCardAllowed()) {
                    card = null;
                } else {
                    ConnectAccountsCard accountsCard = ((ConnectAccountsCard)card);
                    accountsCard.getAuthorizedServices().clear();
                }
            }

            if (card != null) {
                actionPromoCards.add(card);
            }
        }
    }

    /**
     * Yields at most one card, the one held by the application's promo data holder, or an empty
     * list.
     */
    private List<ActionPromoCard> getServerActionPromoCards() {
        List<ActionPromoCard> promoCards = new ArrayList<>();
        final ActionPromoCard actionPromoCard = GApp.instance.getActionPromoDataHolder().getActionPromoCard();

        if (actionPromoCard != null) {
            promoCards.add(actionPromoCard);
        }
        return promoCards;
    }

    /**
     * Allowed only when the user has no sign-in at all.
     */
    private boolean isCreateAccountCardAllowed() {
        return SettingsManager.getInstance(getActivity()).getUserSignIn() == com.torberel.news360app.settings.SettingsManager.SignIn.NONE;
    }

    private boolean isEditionsCardAllowed() {
        return getResources().getBoolean(R.bool.editions_supported);
    }

    /**
     * Allowed while the cell factory reports fewer than 2 connected accounts.
     */
    protected boolean isConnectAccountsCardAllowed() {
        int count = getHeadlineCellFactory().getActionPromoConnectedAccounts().size();
        return count < 2;
    }

    /**
     * First-show side effects, such as statistics and hint counters, run only while the card is
     * not marked shown. The global promo-shown flag is set on every call. Server cards send a show
     * impression with their visible codes on first show. Client cards are marked shown here
     * directly.
     */
    protected void trackActionPromoCard(ActionPromoCard card) {
        if (!card.isShown()) {
            onPromoCardWillBeShown(card);
        }
        GApp.instance.getActionPromoDataHolder().setActionPromoShown(true);
        if (canSendImpression(card)) {
            if (!card.isShown()) {
                List<String> visibleCodes = actionPromoCardCodes(card);
                GApp.instance.getActionPromoImpressionsHolder().sendShowImpression(card, visibleCodes);
            }
        } else {
            card.setShown(true);
        }
    }

    /**
     * Only topic and soccer cards have visible codes; any other card yields null.
     */
    private List<String> actionPromoCardCodes(ActionPromoCard card) {
        List<String> codes = null;
        if (card instanceof AddTopicsCard) {
            codes = addTopicVisibleCodes((AddTopicsCard)card);
        } else if (card instanceof SoccerScheduleCard) {
            codes = soccerScheduleVisibleCodes((SoccerScheduleCard)card);
        } else if (card instanceof SoccerWidgetCard) {
            codes = soccerWidgetVisibleCodes((SoccerWidgetCard) card);
        }
        return codes;
    }

    /**
     * A null theme list from the hook yields an empty code list.
     */
    private List<String> addTopicVisibleCodes(AddTopicsCard card) {
        List<String> codes = new ArrayList<>();
        List<Theme> themes = addTopicVisibleThemes(card);

        if (themes != null) {
            for (Theme theme : themes) {
                codes.add(theme.getTrackingCode());
            }
        }

        return codes;
    }

    /**
     * Subclasses return the themes currently visible on the card; the base knows none.
     */
    protected List<Theme> addTopicVisibleThemes(AddTopicsCard card) {
        return null;
    }

    private List<String> soccerScheduleVisibleCodes(SoccerScheduleCard card) {
        List<SoccerMatch> matches = soccerScheduleVisibleMatches(card);
        return getSoccerMatchCodes(matches);
    }

    private List<String> soccerWidgetVisibleCodes(SoccerWidgetCard card) {
        List<SoccerMatch> matches = soccerWidgetVisibleMatches(card);
        return getSoccerMatchCodes(matches);
    }

    /**
     * A null match list yields an empty code list, so the soccer hooks may return null.
     */
    private List<String> getSoccerMatchCodes(List<SoccerMatch> matches) {
        List<String> codes = new ArrayList<>();
        if (matches != null) {
            for (SoccerMatch match : matches) {
                codes.add(match.getTrackingCode());
            }
        }
        return codes;
    }

    /**
     * Subclasses return the schedule matches currently visible; the base returns null.
     */
    protected List<SoccerMatch> soccerScheduleVisibleMatches(SoccerScheduleCard card){
        return null;
    }

    /**
     * Subclasses return the widget matches currently visible; the base returns null.
     */
    protected List<SoccerMatch> soccerWidgetVisibleMatches(SoccerWidgetCard card){
        return null;
    }

    /**
     * Logs the card type name, then updates per-type state. Tutorial, Welcome, Saved and
     * SoccerIntro increment their hint counters, which the matching shouldShow checks read. Saved
     * also schedules its next eligible launch, and Intro sends an extra statistic.
     */
    private void onPromoCardWillBeShown(ActionPromoCard card) {
        N360StatisticsDispatcher.getProxy(getContext()).showActionPromoCard(card.getCardType().name());

        switch (card.getCardType()) {
            case Tutorial:
                getSettings().incrementHintDisplayCount(SettingsManager.HintType.TUTORIAL_CARD);
                break;
            case Welcome:
                getSettings().incrementHintDisplayCount(SettingsManager.HintType.WELCOME_CARD);
                break;
            case Intro:
                N360StatisticsDispatcher.getProxy(getContext()).showIntroActionPromoCard();
                break;
            case Saved:
                getSettings().incrementHintDisplayCount(SettingsManager.HintType.SAVED_CARD);
                getSettings().setNextSavedCardSessionCount(getSettings().getLaunchesCount() + 1);
                break;
            case SoccerIntro:
                getSettings().incrementHintDisplayCount(SettingsManager.HintType.SOCCER_INTO_CARD);
                break;
            default:
                break;
        }
    }

    /**
     * Impressions are sent only for server cards.
     */
    public boolean canSendImpression(ActionPromoCard card) {
        return !isClientPromoCard(card);
    }

    /**
     * The listed types are created on the device; every other type counts as a server card.
     */
    protected boolean isClientPromoCard(ActionPromoCard card) {
        boolean isClientCard;
        switch (card.getCardType()) {
            case Tutorial:
            case Welcome:
            case Intro:
            case Saved:
            case SoccerIntro:
            case SoccerMatch:
            case Competition:
            case SoccerHint:
                isClientCard = true;
                break;
            default:
                isClientCard = false;
                break;
        }
        return isClientCard;
    }

    /*
    Screen name for the current data holder, or null without one
 */
    public String getScreenView() {
        // Deprecated match holders map to Soccer, the saved holder to Saved, and any other holder
        // to Grid.
        String screenName = null;
        if (dataHolder != null) {
            if (dataHolder instanceof SoccerMatchDataHolderDeprecated) {
                screenName = "Soccer";
            } else if (dataHolder instanceof  SavedHeadlineDataHolder) {
                screenName = "Saved";
            } else {
                screenName = "Grid";
            }
        }
        return screenName;
    }

    /**
     * Back is consumed only to close a visible action panel; otherwise it passes on to the caller.
     */
    public boolean handleBackPressed() {
        boolean handled = false;
        if (hasVisibleActionPanel()) {
            hideActionPanel(null);
            handled = true;
        }
        return handled;
    }
}
