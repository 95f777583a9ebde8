/*
 * Shows soccer details for a team, league, match, the home grid or the followed-soccer view as
 * tabs in a ViewPager, and supplies the toolbar title, image, match custom view and league menu.
 * openEntity or openEmptyEntity first rebuilds the toolbar parts, then loadDataHolder swaps in a
 * new details holder. Swapping the holder also picks the tab list and notifies the pager, and the
 * holder's load starts unless an animation is running. When the load completes,
 * onSoccerDetailsLoaded refreshes the toolbar and rebinds the tabs, and for an active match it
 * re-posts a reload every 30 s while the fragment is visible. The headlines tab is updated lazily:
 * a stored runnable runs once, only when the headline fragment is bound and no animation runs.
 */
package com.torberel.news360app.controller.soccer.details;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseFragment;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.cellfactory.headline.SoccerMatchCellBinder;
import com.torberel.news360app.controller.cellfactory.modern.SoccerMatchCellViewHolder;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.controller.headline.HeadlineFragment;
import com.torberel.news360app.controller.headline.ListHeadlineFragment;
import com.torberel.news360app.controller.main.InitialFragment;
import com.torberel.news360app.controller.main.MainActivity;
import com.torberel.news360app.controller.main.MainTitleMenuAdapter;
import com.torberel.news360app.controller.soccer.details.comments.SoccerCommentsContract;
import com.torberel.news360app.controller.soccer.details.comments.SoccerCommentsFragment;
import com.torberel.news360app.controller.soccer.details.matches.SoccerMatchesFragment;
import com.torberel.news360app.controller.soccer.details.squad.SoccerSquadFragment;
import com.torberel.news360app.controller.soccer.details.standings.SoccerStandingsFragment;
import com.torberel.news360app.model.command.binary.ImageCommand;
import com.torberel.news360app.model.entity.Entity;
import com.torberel.news360app.model.entity.image.Image;
import com.torberel.news360app.model.entity.image.ImageCompletion;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.model.entity.profile.theme.Home;
import com.torberel.news360app.model.entity.soccer.SoccerEntity;
import com.torberel.news360app.model.entity.soccer.SoccerLeague;
import com.torberel.news360app.model.entity.soccer.SoccerMatch;
import com.torberel.news360app.model.entity.soccer.SoccerPlayer;
import com.torberel.news360app.model.entity.soccer.SoccerRanking;
import com.torberel.news360app.model.entity.soccer.SoccerSport;
import com.torberel.news360app.model.entity.soccer.SoccerStandings;
import com.torberel.news360app.model.entity.soccer.SoccerTeam;
import com.torberel.news360app.model.entity.soccer.comments.SoccerComment;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.model.holder.soccer.SoccerDetailsHolder;
import com.torberel.news360app.model.holder.soccer.SoccerErrorDetailsHolder;
import com.torberel.news360app.model.holder.soccer.SoccerFollowingDetailsHolder;
import com.torberel.news360app.model.holder.soccer.SoccerHomeDetailsHolder;
import com.torberel.news360app.model.holder.soccer.SoccerLeagueDetailsHolder;
import com.torberel.news360app.model.holder.soccer.SoccerLeaguesHolder;
import com.torberel.news360app.model.holder.soccer.SoccerMatchDetailsHolder;
import com.torberel.news360app.model.holder.soccer.SoccerMatchesHolder;
import com.torberel.news360app.model.holder.soccer.SoccerTeamDetailsHolder;
import com.torberel.news360app.model.loader.ImageBinder;
import com.torberel.news360app.model.loader.ImageLoader;
import com.torberel.news360app.network.exception.ServerError;
import com.torberel.news360app.network.loader.Loader;
import com.torberel.news360app.statistics.N360Statistics;
import com.torberel.news360app.tools.ParcelUtils;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.tools.thread.ThreadManager;
import com.torberel.news360app.view.toolbar.MainToolbar;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the color scheme, title menu, matches and standings listener interfaces so that child
 * views report back here; navigation out of this fragment always goes through Listener.
 */
public class SoccerDetailsFragment extends BaseFragment
        implements ColorSchemeManager.ColorSchemeManagerListener, InitialFragment, SoccerDetailsTitleMenuAdapter.Listener, SoccerMatchesFragment.Listener, SoccerStandingsFragment.Listener {

    /**
     * Host callbacks. Most are navigation requests; the last two decide whether live refreshes are
     * scheduled and how the home view is loaded.
     */
    public interface Listener {
        void openSoccerProfile(SoccerDetailsFragment fragment);
        void openSoccerLeague(SoccerDetailsFragment fragment, SoccerLeague league);
        void openSoccerTeam(SoccerDetailsFragment fragment, SoccerTeam team);
        void openSoccerMatch(SoccerDetailsFragment fragment, SoccerMatch match);
        /**
         * Read by isFragmentVisible, which gates both onBackStackChanged and the 30 s live match
         * refresh.
         */
        boolean isSoccerDetailsFragmentVisible(SoccerDetailsFragment fragment);
        /**
         * When true, loadHomeDetails installs a fresh SoccerHomeDetailsHolder without loading it,
         * and updateHeadlineFragment passes false as the last argument of openProfileTheme.
         */
        boolean willHomeBeUpdated();
    }

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate.
     */
    private static final String SOCCER_DETAILS_HOLDER_KEY = "SOCCER_DETAILS_HOLDER_KEY";
    private static final String REVEAL_CENTER_KEY = "REVEAL_CENTER_KEY";

    /**
     * Page type codes stored in detailsPages. They start at 1 because getDetailsPageType returns 0
     * for a position past the end, and 0 matches no page type.
     */
    private static final int SOCCER_DETAILS_PAGE_HEADLINES = 1;

    private static final int SOCCER_DETAILS_PAGE_FIXTURES = 2;

    private static final int SOCCER_DETAILS_PAGE_RESULTS = 3;

    private static final int SOCCER_DETAILS_PAGE_STANDINGS = 4;

    private static final int SOCCER_DETAILS_PAGE_SQUAD = 5;

    private static final int SOCCER_DETAILS_PAGE_COMMENTS = 6;

    /**
     * Delay in milliseconds before an active, visible match is reloaded again.
     */
    private static final int SOCCER_DETAILS_UPDATE_INTERVAL = 30000;

    private Listener listener;

    /**
     * Data source for every tab. Only changeDataHolder replaces it, and it destroys the previous
     * holder first. It is null while showLoading is in effect.
     */
    private SoccerDetailsHolder detailsHolder;
    /**
     * Set when the pager binds its headlines page; stays null until then, so each use checks it or
     * runs only behind such a check.
     */
    private HeadlineFragment headlineFragment;
    /**
     * Created in onCreate and destroyed in onDestroy; its results fill the league list of the
     * title menu.
     */
    private SoccerLeaguesHolder leaguesHolder;
    /**
     * Non-null only for a sport or league entity while soccer home is enabled (see
     * createMenuAdapter).
     */
    private SoccerDetailsTitleMenuAdapter titleMenuAdapter;
    private ImageLoader imageLoader;
    /**
     * Drawable of the loaded league or team image. While it is null, getActionBarLeftDrawable
     * falls back to a placeholder.
     */
    private Drawable toolbarImage;

    private Point revealCenter;
    /**
     * While true, loadDataHolder only swaps holders and updateHeadlineFragmentIfNeeded does
     * nothing; onAnimationFinished then catches up on both.
     */
    private boolean isAnimating;
    /**
     * Pending headlines action set by the open methods, showError and showLoading. It is run once
     * and then cleared.
     */
    private Runnable updateHeadlineFragmentRunnable;

    /**
     * One page type code per tab position. It starts empty, so getCount is 0 until a holder is
     * installed.
     */
    private int[] detailsPages = new int[0];

    private DetailsPagerAdapter pagerAdapter;
    private View toolbarCustomView;

    /**
     * A single shared instance, so that cancelScheduledDetailsUpdate can remove it from the main
     * handler with removeCallbacks.
     */
    private Runnable detailsUpdateTask = new Runnable() {
        @Override
        public void run() {
            loadDetails();
        }
    };

    public Point getRevealCenter() {
        return revealCenter;
    }

    public void setRevealCenter(Point revealCenter) {
        this.revealCenter = revealCenter;
    }

    public SoccerDetailsHolder getDetailsHolder() {
        return detailsHolder;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public HeadlineFragment getHeadlineFragment() {
        return headlineFragment;
    }

    public ColorSchemeManager getColorSchemeManager() {
        return ColorSchemeManager.getInstance(getActivity());
    }

    protected MainColorScheme getMainColorScheme() {
        return getColorSchemeManager().getApplicationColorScheme().getMainColorScheme();
    }

    public ViewPager getTabsViewPager() {
        // Returns null before the view exists; callers check for that.
        return (ViewPager) getChildView(R.id.soccer_details_pager);
    }

    /*
     * Lifecycle
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An activity that implements Listener is wired automatically; any other host must call
        // setListener.
        if (getActivity() instanceof Listener) {
            setListener((Listener) getActivity());
        }

        SoccerDetailsHolder detailsHolder = null;

        // After recreation the saved holder is restored, and loadDataHolder below loads it again.
        if (savedInstanceState != null) {
            revealCenter = savedInstanceState.getParcelable(REVEAL_CENTER_KEY);
            detailsHolder = savedInstanceState.getParcelable(SOCCER_DETAILS_HOLDER_KEY);
        }

        // Both must exist before loadDataHolder, because the load completion leads to
        // updateMenuAdapter and loadToolbarImageIfNeeded, which read them.
        this.leaguesHolder = new SoccerLeaguesHolder();
        this.imageLoader = new ImageLoader();

        if (detailsHolder != null) {
            loadDataHolder(detailsHolder);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Each field is nulled after being destroyed, so a later call skips it.
        if (leaguesHolder != null) {
            leaguesHolder.destroy();
            leaguesHolder = null;
        }

        if (imageLoader != null) {
            imageLoader.destroy();
            imageLoader = null;
        }

        if (detailsHolder != null) {
            detailsHolder.destroy();
            detailsHolder = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable(REVEAL_CENTER_KEY, revealCenter);
        // The whole holder is parcelled, so tab contents and entity identity survive recreation.
        outState.putParcelable(SOCCER_DETAILS_HOLDER_KEY, detailsHolder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so root layout params from the XML are not resolved against
        // the container.
        return inflater.inflate(R.layout.fragment_soccer_details, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Paired with removeListener in onDestroyView, so colors update only while the view
        // exists.
        getColorSchemeManager().addListener(this);

        ViewPager viewPager = (ViewPager) view.findViewById(R.id.soccer_details_pager);
        // The longest page list (team) has five tabs, so once created every tab fragment stays
        // alive while swiping.
        viewPager.setOffscreenPageLimit(5);

        // Uses the child fragment manager, so tab fragments belong to this fragment and are saved
        // and restored with it.
        pagerAdapter = new DetailsPagerAdapter(getChildFragmentManager(), getContext());
        viewPager.setAdapter(pagerAdapter);

        Entity entity = getEntity();

        // On recreation the toolbar parts are rebuilt from the holder restored in onCreate; on a
        // first open, openEntity does this instead.
        if (savedInstanceState != null && entity != null) {
            onEntityChanged(entity);
        }

        updateColors();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Leaving the screen cancels the pending live-match reload.
        onHidden();
    }

    @Override
    public void onResume() {
        super.onResume();

        onShown();
    }

    public boolean isFragmentVisible() {
        return listener != null && listener.isSoccerDetailsFragmentVisible(this);
    }

    /**
     * Visibility is asked of the listener. When shown, details are reloaded; when hidden, the
     * pending live reload is removed.
     */
    public void onBackStackChanged() {
        if (isFragmentVisible()) {
            onShown();
        } else {
            onHidden();
        }
    }

    private void onHidden() {
        cancelScheduledDetailsUpdate();
    }

    private void onShown() {
        // Skipped while a load is in flight, so no second load starts. A holder that is already
        // loaded is still reloaded, which refreshes data on return.
        if (detailsHolder != null && !detailsHolder.isLoading()) {
            loadDetails();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        getColorSchemeManager().removeListener(this);
    }

    @Override
    public void onColorSchemeChanged() {
        updateColors();
    }

    /*
     * Loading
     */

    private void loadLeaguesIfNeeded() {
        // Leagues are requested only while none are held. A failed request is not retried here,
        // but the next bindMenuAdapter call asks again because the list is still empty.
        if (leaguesHolder.getResult().size() == 0) {
            leaguesHolder.loadLeagues(new Loader.LoaderCompletion() {
                @Override
                public void invoke(byte[] data, Exception error) {
                    if (error == null) {
                        onLeaguesSuccess();
                    }
                }
            });
        }
    }

    /**
     * Only rebinds a menu that already exists; no adapter is created here.
     */
    private void onLeaguesSuccess() {
        Entity entity = getEntity();

        if (titleMenuAdapter != null) {
            updateMenuAdapter(titleMenuAdapter, entity);
        }
    }

    /*
     * Actions
     */

    public void refresh() {
        // Reloads the details from a copy of the holder and also refreshes the headlines tab, if
        // it is bound.
        reloadDetails();

        if (headlineFragment != null) {
            headlineFragment.refresh();
        }
    }

    /**
     * Builds the holder from identifiers only (getId, or getEventId for a match). The toolbar is
     * cleared with a null entity and filled in by onSoccerDetailsLoaded once getEntity can return
     * the loaded entity.
     */
    public void openEmptyEntity(Entity entity, boolean force) {
        // Every page list starts with the headlines page, so position 0 is always the news tab.
        openFirstTab();

        onEntityChanged(null);

        loadDataHolder(createDetailsHolderById(entity));
        // The headlines tab is not opened now. The runnable waits for
        // updateHeadlineFragmentIfNeeded, which runs after binding or after an animation ends.
        scheduleUpdateHeadlineFragmentRunnable(entity, force);
    }

    public void openEntity(Entity entity, boolean force) {
        openFirstTab();

        // Here the toolbar is built from the caller's entity before the new holder exists.
        onEntityChanged(entity);

        loadDataHolder(createDetailsHolder(entity));
        scheduleUpdateHeadlineFragmentRunnable(entity, force);
    }

    @Override
    public void showError() {
        // The error holder makes isDataHolderValid false and getEntity return null.
        ServerError error = new ServerError("");
        changeDataHolder(new SoccerErrorDetailsHolder(error));

        // Stored rather than run; it runs only through updateHeadlineFragmentIfNeeded, which
        // requires a bound headline fragment.
        updateHeadlineFragmentRunnable = new Runnable() {
            @Override
            public void run() {
                headlineFragment.showError();
            }
        };
    }

    @Override
    public boolean isDataHolderValid() {
        boolean isDetailsDataHolderValid = detailsHolder != null;
        boolean isErrorDataHolder = isErrorDataHolder();
        // A headlines tab that is not bound yet does not count against validity.
        boolean isHeadlinesDataHolderValid = headlineFragment == null || headlineFragment.isDataHolderValid();

        return (isDetailsDataHolderValid && !isErrorDataHolder && isHeadlinesDataHolderValid);
    }

    @Override
    public void reloadCurrentDataHolderIfNeeded() {
        // Loads only a holder that is neither loading nor loaded; the headlines tab decides for
        // itself.
        if (shouldStartLoading()) {
            loadCurrentDetails();
        }

        if (headlineFragment != null) {
            headlineFragment.reloadCurrentDataHolderIfNeeded();
        }
    }

    private boolean isErrorDataHolder() {
        return detailsHolder instanceof SoccerErrorDetailsHolder;
    }

    @Override
    public boolean canShowLongTapHint() {
        // The long-tap hint is offered only while the news tab is the current page.
        return areHeadlinesVisible() && headlineFragment.canShowLongTapHint();
    }

    public boolean areHeadlinesVisible() {
        ViewPager viewPager = getTabsViewPager();

        // headlinePageIndex returns -1 when no headlines page exists, which never equals a current
        // item.
        return viewPager != null && headlinePageIndex() == viewPager.getCurrentItem() && headlineFragment != null;
    }

    private int headlinePageIndex() {
        int idx = -1;

        for (int i = 0; i < detailsPages.length; i++) {
            if (detailsPages[i] == SOCCER_DETAILS_PAGE_HEADLINES) {
                idx = i;
                break;
            }
        }

        return idx;
    }

    @Override
    public void showLoading() {
        // A null holder still gets the league page list (recreateDetailsPages falls to its else
        // branch), so four tabs remain and are bound with null data.
        changeDataHolder(null);

        updateHeadlineFragmentRunnable = new Runnable() {
            @Override
            public void run() {
                headlineFragment.showLoading();
            }
        };
    }

    @Override
    public boolean hasData() {
        return getDetailsHolder() != null;
    }

    /**
     * With a null entity all three toolbar parts end up empty: no menu, no custom view and no
     * image.
     */
    private void onEntityChanged(Entity entity) {
        recreateMenuAdapter(entity);
        recreateToolbarCustomView(entity);
        reloadToolbarImages(entity);
    }

    private void openFirstTab() {
        ViewPager viewPager = getTabsViewPager();

        if (viewPager != null) {
            viewPager.setCurrentItem(0);
        }
    }

    public boolean shouldStartLoading() {
        // True only for a holder that has not yet started and not yet finished loading.
        return detailsHolder != null && !detailsHolder.isLoading() && !detailsHolder.isLoaded();
    }

    private void reloadDetails() {
        if (detailsHolder != null) {
            // Reloads through a parcel copy rather than the same instance, because
            // changeDataHolder destroys the current holder before installing the new one.
            loadDataHolder((SoccerDetailsHolder) ParcelUtils.copy(detailsHolder));
        }
    }

    private void loadDataHolder(SoccerDetailsHolder dataHolder) {
        changeDataHolder(dataHolder);

        // During an animation the holder is only installed; onAnimationFinished starts the load.
        if (!isAnimating) {
            loadDetails();
        }
    }

    private void changeDataHolder(SoccerDetailsHolder detailsHolder) {
        // This fragment owns the holder, so the old one is destroyed before being replaced.
        if (this.detailsHolder != null) {
            this.detailsHolder.destroy();
        }

        this.detailsHolder = detailsHolder;

        // The page list follows the holder type. Notifying the adapter makes getItemPosition
        // rebind or drop each existing tab.
        recreateDetailsPages(detailsHolder);

        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    private void loadDetails() {
        // Home holders may be replaced instead of loaded, depending on the host.
        if (detailsHolder instanceof SoccerHomeDetailsHolder) {
            loadHomeDetails();
        } else {
            loadCurrentDetails();
        }
    }

    private void loadHomeDetails() {
        boolean homeBeUpdated = (listener != null && listener.willHomeBeUpdated());

        if (homeBeUpdated) {
            // No load starts in this branch. The fresh holder is left unloaded, so
            // shouldStartLoading reports true for it.
            changeDataHolder(new SoccerHomeDetailsHolder());
        } else {
            loadCurrentDetails();
        }
    }

    public void loadCurrentDetails() {
        // Removes any queued reload first, so at most one is pending; the completion may queue the
        // next one.
        cancelScheduledDetailsUpdate();

        // Requires a non-null detailsHolder. The completion handles success and failure alike
        // through onSoccerDetailsLoaded.
        detailsHolder.loadDetails(new Loader.LoaderCompletion() {
            @Override
            public void invoke(byte[] result, Exception error) {
                onSoccerDetailsLoaded(error);
            }
        });
    }

    public void onAnimationStarted() {
        this.isAnimating = true;
    }

    public void onAnimationFinished() {
        // Acts only after onAnimationStarted, so a repeated finish call is ignored.
        if (this.isAnimating) {
            this.isAnimating = false;
            if (detailsHolder != null) {
                loadDetails();
            }

            updateHeadlineFragmentIfNeeded();
        }
    }

    /*
     * Toolbar menu
     */

    private void recreateMenuAdapter(Entity entity) {
        // Clearing the adapter forces a new one, so the menu matches the new entity type.
        titleMenuAdapter = null;

        updateMenuAdapter(entity);
    }

    private void updateMenuAdapter(Entity entity) {
        if (titleMenuAdapter == null) {
            titleMenuAdapter = createMenuAdapter(entity);
        }

        if (titleMenuAdapter != null) {
            bindMenuAdapter(titleMenuAdapter, entity);
        }
    }

    private SoccerDetailsTitleMenuAdapter createMenuAdapter(Entity entity) {
        SoccerDetailsTitleMenuAdapter menuAdapter = null;

        // A menu exists only for a sport or league entity, and only with soccer home enabled;
        // otherwise the toolbar has no title menu.
        if (GApp.isSoccerHomeEnabled(getContext()) && (entity instanceof SoccerSport || entity instanceof SoccerLeague)) {
            menuAdapter = new SoccerDetailsTitleMenuAdapter(entity, getContext());
            menuAdapter.setListener(this);
        }

        return menuAdapter;
    }

    private void bindMenuAdapter(SoccerDetailsTitleMenuAdapter menuAdapter, Entity entity) {
        updateMenuAdapter(menuAdapter, entity);
        // Binding also requests leagues when none are held; onLeaguesSuccess rebinds once they
        // arrive.
        loadLeaguesIfNeeded();
    }

    private void updateMenuAdapter(SoccerDetailsTitleMenuAdapter menuAdapter, Entity entity) {
        // Copied so that adding a fallback league does not change the holder's own list.
        List<SoccerLeague> leagues = new ArrayList<>(leaguesHolder.getResult());

        // A league opened before the league list loads shows a menu holding just that league.
        if (leagues.size() == 0 && entity instanceof SoccerLeague) {
            leagues.add((SoccerLeague) entity);
        }

        // The sport entry is always passed as the first menu entity, ahead of the leagues.
        menuAdapter.setEntities(new SoccerSport(), leagues);
    }

    /*
     * Toolbar images
     */

    private void reloadToolbarImages(Entity entity) {
        // Cleared so that loadToolbarImageIfNeeded fetches the image of the new entity.
        this.toolbarImage = null;

        loadToolbarImageIfNeeded(entity);
    }

    private void loadToolbarImageIfNeeded(final Entity entity) {
        Image image = getToolbarImage(entity);

        // Only leagues and teams have toolbar images. Once an image is loaded, later calls from
        // onSoccerDetailsLoaded skip the fetch.
        if (toolbarImage == null && image != null) {
            loadImage(image, ImageCommand.ImageSize.SMALL, new ImageCompletion() {
                @Override
                public void invoke(Bitmap result, Exception error) {
                    if (result != null) {
                        // Stored before asking the toolbar to redraw, because the redraw reads it
                        // through getActionBarLeftDrawable.
                        toolbarImage = new BitmapDrawable(result);

                        updateToolbar();
                    }
                }
            });
        }
    }

    private void loadImage(Image image, ImageCommand.ImageSize size, ImageCompletion completion) {
        ImageCommand imageCommand = new ImageCommand(image, size);
        // All images go through the fragment's own loader, which is destroyed in onDestroy.
        imageLoader.loadImage(imageCommand, completion);
    }

    /*
     * Custom view
     */

    private void recreateToolbarCustomView(Entity entity) {
        // Cleared so that a match gets a freshly inflated view and other entities get none.
        this.toolbarCustomView = null;

        updateToolbarCustomView(entity);
    }

    private void updateToolbarCustomView(Entity entity) {
        // Created once per entity and then only rebound, for example after each live reload.
        if (toolbarCustomView == null) {
            toolbarCustomView = createToolbarCustomView(entity);
        }

        if (toolbarCustomView != null) {
            bindToolbarCustomView(toolbarCustomView, entity);
        }
    }

    private View createToolbarCustomView(Entity entity) {
        // Only a match gets a custom toolbar view; every other entity gets null.
        if (entity instanceof SoccerMatch) {
            SoccerMatchCellViewHolder customViewViewHolder = createSoccerMatchViewHolder();

            return customViewViewHolder.itemView;
        }

        return null;
    }

    private void bindToolbarCustomView(View customView, Entity entity) {
        if (entity instanceof SoccerMatch) {
            SoccerMatchCellBinder binder = createMatchBinder();

            Context context = customView.getContext();
            // The light placeholder is used for team logos that are not loaded yet.
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.soccer_image_placeholder_light);

            binder.setExplicitPlaceholder(drawable);

            // The view holder was stored as a tag by createSoccerMatchViewHolder.
            SoccerMatchCellViewHolder cellViewHolder = (SoccerMatchCellViewHolder) customView.getTag(R.id.cell_holder);
            SoccerMatch match = (SoccerMatch) entity;

            binder.bindSoccerCell(cellViewHolder, match);
            // Makes the two team logos open the home and away teams.
            updateMatchToolbarListeners(cellViewHolder, match);
        }
    }

    private void updateMatchToolbarListeners(SoccerMatchCellViewHolder cellViewHolder, SoccerMatch match) {
        updateMatchToolbarListener(cellViewHolder.leftImage, match.getHomeTeam());
        updateMatchToolbarListener(cellViewHolder.rightImage, match.getAwayTeam());
    }

    private void updateMatchToolbarListener(View teamView, final SoccerTeam team) {
        // A missing team clears the click listener, so its logo does nothing.
        teamView.setOnClickListener(team != null ? new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.openSoccerTeam(SoccerDetailsFragment.this, team);
                }
            }
        } : null);
    }

    private SoccerMatchCellBinder createMatchBinder() {
        SoccerMatchCellBinder binder = new SoccerMatchCellBinder();
        // Routes the binder's image requests through this fragment's loader.
        binder.setListener(new ImageBinder.Listener() {
            @Override
            public void loadImage(Image image, ImageCommand.ImageSize size, ImageCompletion completion) {
                SoccerDetailsFragment.this.loadImage(image, size, completion);
            }
        });

        return binder;
    }

    private SoccerMatchCellViewHolder createSoccerMatchViewHolder() {
        // Inflated with a null root; layout params are therefore set explicitly below.
        FrameLayout frameLayout = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.action_promo_match_cell, null, false);

        SoccerMatchCellViewHolder viewHolder = new SoccerMatchCellViewHolder(frameLayout);
        // Hides the divider, team names and padding, leaving a compact score row for the toolbar.
        viewHolder.topDivider.setVisibility(View.GONE);
        viewHolder.leftTeam.setVisibility(View.GONE);
        viewHolder.rightTeam.setVisibility(View.GONE);
        viewHolder.content.setPadding(0, 0, 0, 0);

        frameLayout.setTag(R.id.cell_holder, viewHolder);
        // Takes its natural width and the full toolbar height.
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return viewHolder;
    }

    /*
     * Factory
     */

    private int[] createSoccerTeamDetailsPages() {
        // Team pages: news, fixtures, results, standings and squad (five tabs).
        return new int[] { SOCCER_DETAILS_PAGE_HEADLINES, SOCCER_DETAILS_PAGE_FIXTURES, SOCCER_DETAILS_PAGE_RESULTS, SOCCER_DETAILS_PAGE_STANDINGS, SOCCER_DETAILS_PAGE_SQUAD };
    }

    private int[] createSoccerLeagueDetailsPages() {
        // League pages (also used for home, following, error and null holders): news, fixtures,
        // results and standings.
        return new int[] { SOCCER_DETAILS_PAGE_HEADLINES, SOCCER_DETAILS_PAGE_FIXTURES, SOCCER_DETAILS_PAGE_RESULTS, SOCCER_DETAILS_PAGE_STANDINGS };
    }

    private int[] createSoccerMatchDetailsPages() {
        // Match pages: news, comments and standings.
        return new int[] { SOCCER_DETAILS_PAGE_HEADLINES, SOCCER_DETAILS_PAGE_COMMENTS, SOCCER_DETAILS_PAGE_STANDINGS };
    }

    /**
     * Wraps a fully loaded entity. Anything that is not a team, league, match or Home, including
     * SoccerSport or null, becomes the following view.
     */
    private SoccerDetailsHolder createDetailsHolder(Entity entity) {
        if (entity instanceof SoccerTeam) {
            return new SoccerTeamDetailsHolder((SoccerTeam) entity);
        } else if (entity instanceof SoccerLeague) {
            return new SoccerLeagueDetailsHolder((SoccerLeague) entity);
        } else if (entity instanceof SoccerMatch) {
            return new SoccerMatchDetailsHolder((SoccerMatch) entity);
        } else if (entity instanceof Home) {
            return new SoccerHomeDetailsHolder();
        } else {
            return new SoccerFollowingDetailsHolder();
        }
    }

    /**
     * Same type dispatch as createDetailsHolder, but only identifiers are kept; a match is keyed
     * by its event id.
     */
    private SoccerDetailsHolder createDetailsHolderById(Entity entity) {
        if (entity instanceof SoccerTeam) {
            return new SoccerTeamDetailsHolder(((SoccerTeam) entity).getId());
        } else if (entity instanceof SoccerLeague) {
            return new SoccerLeagueDetailsHolder(((SoccerLeague) entity).getId());
        } else if (entity instanceof SoccerMatch) {
            return new SoccerMatchDetailsHolder(((SoccerMatch) entity).getEventId());
        } else if (entity instanceof Home) {
            return new SoccerHomeDetailsHolder();
        } else {
            return new SoccerFollowingDetailsHolder();
        }
    }

    /**
     * Only team and match holders get their own lists; every other holder, and null, gets the
     * league list.
     */
    private void recreateDetailsPages(SoccerDetailsHolder detailsHolder) {
        if (detailsHolder instanceof SoccerTeamDetailsHolder) {
            this.detailsPages = createSoccerTeamDetailsPages();
        } else if (detailsHolder instanceof SoccerMatchDetailsHolder) {
            this.detailsPages = createSoccerMatchDetailsPages();
        } else {
            this.detailsPages = createSoccerLeagueDetailsPages();
        }
    }

        /*
     * Getters
     */

    public Entity getEntity() {
        // An error holder or a null holder yields null; the following holder yields a new
        // SoccerSport on each call.
        if (detailsHolder instanceof SoccerMatchDetailsHolder) {
            return ((SoccerMatchDetailsHolder) detailsHolder).getMatch();
        } else if (detailsHolder instanceof SoccerLeagueDetailsHolder) {
            return ((SoccerLeagueDetailsHolder) detailsHolder).getLeague();
        } else if (detailsHolder instanceof SoccerTeamDetailsHolder) {
            return ((SoccerTeamDetailsHolder) detailsHolder).getTeam();
        } else if (detailsHolder instanceof SoccerHomeDetailsHolder) {
            return getHome();
        } else if (detailsHolder instanceof SoccerFollowingDetailsHolder) {
            return new SoccerSport();
        }

        return null;
    }

    private Entity getHome() {
        Profile profile = getProfile();

        // Null when no profile is loaded.
        return profile != null ? profile.getHome() : null;
    }

    public ProfileHolder getProfileHolder() {
        return GApp.getProfileHolder(getActivity());
    }

    public Profile getProfile() {
        return getProfileHolder().getProfile();
    }

    /*
     * Updating
     */

    private void onSoccerDetailsLoaded(Exception error) {
        // On success the toolbar parts are rebuilt from the loaded entity, which openEmptyEntity
        // could not do earlier.
        if (error == null) {
            Entity entity = getEntity();
            updateMenuAdapter(entity);

            updateToolbarCustomView(entity);

            loadToolbarImageIfNeeded(entity);
            updateToolbar();

            if (entity instanceof SoccerMatch) {
                // Only matches are refreshed periodically.
                scheduleDetailsUpdateIfNeeded((SoccerMatch) entity);
            }
        }

        // Runs on failure too, so each tab is rebound with the holder's error.
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    private void cancelScheduledDetailsUpdate() {
        ThreadManager.getMainHandler().removeCallbacks(detailsUpdateTask);
    }

    private void scheduleDetailsUpdateIfNeeded(SoccerMatch match) {
        boolean isFragmentVisible = isFragmentVisible();

        // Example: an active match on screen is reloaded after 30000 ms; that load cancels any
        // queued task and, on success, queues the next. The loop stops once the match is inactive
        // or the fragment is hidden.
        if (match.isActive() && isFragmentVisible) {
            ThreadManager.getMainHandler().postDelayed(detailsUpdateTask, SOCCER_DETAILS_UPDATE_INTERVAL);
        }
    }

    /*
     * Binding
     */

    private void bindHeadlinesFragment(HeadlineFragment fragment) {
        // Posted so the headlines update runs after the pager's current pass, and only while the
        // view still exists.
        headlineFragment = fragment;
        ThreadManager.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (getView() != null) {
                        updateHeadlineFragmentIfNeeded();
                    }
                }
            });
    }

    private void scheduleUpdateHeadlineFragmentRunnable(final Entity entity, final boolean force) {
        updateHeadlineFragmentRunnable = new Runnable() {
            @Override
            public void run() {
                updateHeadlineFragment(entity, force);
            }
        };
    }

    private void updateHeadlineFragment(Entity entity, boolean force) {
        if (entity instanceof SoccerEntity) {
            headlineFragment.openSoccerEntity((SoccerEntity) entity, force);
        } else if (entity instanceof Home) {
            // Same host check as loadHomeDetails; the negated result is passed to
            // openProfileTheme.
            boolean homeBeUpdated = listener != null && listener.willHomeBeUpdated();
            headlineFragment.openProfileTheme((Home) entity, force, !homeBeUpdated);
        } else {
            headlineFragment.openSoccerMatch((SoccerMatch) entity, force);
        }
    }

    private void updateHeadlineFragmentIfNeeded() {
        if (!isAnimating && headlineFragment != null && updateHeadlineFragmentRunnable != null) {
            // Run once and cleared, so later rebinds do not reopen the headlines.
            updateHeadlineFragmentRunnable.run();
            updateHeadlineFragmentRunnable = null;
        }
    }

    /**
     * Fixtures and results share SoccerMatchesFragment; they differ only in the holder and the
     * empty-list text.
     */
    private void bindFixturesFragment(SoccerMatchesFragment fragment) {
        SoccerMatchesHolder result = null;
        Exception error = null;

        if (detailsHolder != null) {
            result = detailsHolder.getFixturesHolder();
            // The holder's single error is passed to each tab, so every tab shows its own error
            // state.
            error = detailsHolder.getError();
        }

        // Listeners are set only once per fragment instance.
        if (fragment.getListener() == null) {
            bindMatchesListener(fragment);
        }

        fragment.setEmptyErrorString(getString(R.string.soccer_fixtures_empty_error));
        fragment.setMatchesHolder(result, error);
    }

    private void bindResultsFragment(SoccerMatchesFragment fragment) {
        SoccerMatchesHolder result = null;
        Exception error = null;

        if (detailsHolder != null) {
            result = detailsHolder.getResultsHolder();
            error = detailsHolder.getError();
        }

        if (fragment.getListener() == null) {
            bindMatchesListener(fragment);
        }

        fragment.setEmptyErrorString(getString(R.string.soccer_results_empty_error));
        fragment.setMatchesHolder(result, error);
    }

    private void bindMatchesListener(SoccerMatchesFragment fragment) {
        fragment.setListener(this);
        fragment.setOnErrorTryAgainCallback(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTryAgainPressed();
            }
        });
    }

    private void bindStandingsFragment(SoccerStandingsFragment fragment) {
        List<SoccerStandings> standings = null;
        Entity entity = null;
        Exception error = null;

        if (detailsHolder != null) {
            // Standings also receive the current entity alongside the list.
            standings = detailsHolder.getStandingsList();
            entity = getEntity();
            error = detailsHolder.getError();
        }

        if (fragment.getListener() == null) {
            bindStandingsListener(fragment);
        }

        fragment.setStandingsList(entity, standings, error);
    }

    private void bindStandingsListener(SoccerStandingsFragment fragment) {
        fragment.setListener(this);
        fragment.setOnErrorTryAgainCallback(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTryAgainPressed();
            }
        });
    }

    private void bindSquadFragment(SoccerSquadFragment fragment) {
        List<SoccerPlayer> players = null;
        Exception error = null;

        if (detailsHolder != null) {
            // Squad pages exist only in the team page list, so a squad tab bound with a holder has
            // a team holder.
            players = ((SoccerTeamDetailsHolder) detailsHolder).getPlayers();
            error = detailsHolder.getError();
        }

        // The try-again callback is set again on every bind.
        bindSquadListeners(fragment);

        fragment.setPlayers(players, error);
    }

    private void bindSquadListeners(SoccerSquadFragment fragment) {
        fragment.setOnErrorTryAgainCallback(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTryAgainPressed();
            }
        });
    }

    private void bindCommentsFragment(SoccerCommentsFragment fragment) {
        SoccerMatch result = null;
        List<SoccerComment> comments = null;
        Exception error = null;

        if (detailsHolder != null) {
            // Comments pages exist only in the match page list, so the holder here is a match
            // holder.
            SoccerMatchDetailsHolder matchDetailsHolder = (SoccerMatchDetailsHolder) detailsHolder;
            result = matchDetailsHolder.getMatch();
            comments = matchDetailsHolder.getComments();
            error = matchDetailsHolder.getError();
        }

        bindCommentsListener(fragment);

        fragment.setComments(result, comments, error);
    }

    private void bindCommentsListener(SoccerCommentsFragment fragment) {
        // When the presenter reports that the match has started, the details are reloaded.
        fragment.getPresenter().setListener(new SoccerCommentsContract.Presenter.Listener() {
            @Override
            public void onMatchStarted() {
                SoccerDetailsFragment.this.loadDetails();
            }
        });
    }

    /*
     * Updating
     */

    private void updateColors() {
        updateBackgroundColor();
    }

    private void updateBackgroundColor() {
        int backgroundColor = getMainColorScheme().getBackgroundColor();

        // Runs only while the view exists: from onViewCreated, or from scheme changes between
        // addListener and removeListener.
        getView().setBackgroundColor(backgroundColor);
    }

    /*
     * ActionBar
     */

    private boolean canLoadImage(SoccerDetailsHolder detailsHolder) {
        // Only league and team holders show a placeholder while their image loads.
        return detailsHolder instanceof SoccerLeagueDetailsHolder || detailsHolder instanceof SoccerTeamDetailsHolder;
    }

    private Image getToolbarImage(Entity entity) {
        Image image = null;

        if (entity instanceof SoccerLeague) {
            image = ((SoccerLeague) entity).getImage();
        } else if (entity instanceof SoccerTeam) {
            image = ((SoccerTeam) entity).getImage();
        }

        return image;
    }

    public String getActionBarTitle() {
        return getEntityTitle(getEntity());
    }

    public String getActionBarSubtitle() {
        return getEntitySubtitle(getEntity());
    }

    public MainToolbar.ToolbarImageStyle getActionBarLeftImageStyle() {
        Drawable image = getActionBarLeftDrawable();
        MainToolbar.ToolbarImageStyle style = null;

        if (image != null) {
            // The left image is drawn 32 dp wide, converted to pixels for the current density.
            int size = (int) UIUtils.convertDipToPixels(32.0f);
            style = MainToolbar.ToolbarImageStyle.buildStyle().drawable(image).width(size);
        }

        return style;
    }

    private Drawable getActionBarLeftDrawable() {
        Drawable image = toolbarImage;

        // A match, home or following view shows no image at all.
        if (image == null && canLoadImage(detailsHolder)) {
            image = ContextCompat.getDrawable(getContext(), R.drawable.soccer_image_placeholder_light);
        }

        return image;
    }

    public View getActionBarCustomView() {
        return toolbarCustomView;
    }

    public MainTitleMenuAdapter getTitleMenuAdapter() {
        return titleMenuAdapter;
    }

    /*
     * Analytics
     */

    public String getScreenView() {
        if (detailsHolder != null) {
            // Screen names for analytics; null when there is no holder.
            if (detailsHolder instanceof SoccerHomeDetailsHolder) {
                return "Grid";
            } else if (detailsHolder instanceof SoccerFollowingDetailsHolder) {
                return "Soccer Following";
            } else if (detailsHolder instanceof SoccerLeagueDetailsHolder) {
                return "Soccer League";
            } else if (detailsHolder instanceof SoccerTeamDetailsHolder) {
                return "Soccer Team";
            } else if (detailsHolder instanceof SoccerMatchDetailsHolder) {
                return "Soccer Match";
            }
        }

        return null;
    }

    public N360Statistics.ThemePlace getStatisticsPlace() {
        // Home, following, error and null holders all report the soccer home place.
        N360Statistics.ThemePlace findPlace = N360Statistics.ThemePlace.ThemePlaceSoccerHome;

        if (detailsHolder instanceof SoccerLeagueDetailsHolder) {
            findPlace = N360Statistics.ThemePlace.ThemePlaceSoccerLeague;
        } else if (detailsHolder instanceof SoccerTeamDetailsHolder) {
            findPlace = N360Statistics.ThemePlace.ThemePlaceSoccerTeam;
        } else if (detailsHolder instanceof SoccerMatchDetailsHolder) {
            findPlace = N360Statistics.ThemePlace.ThemePlaceSoccerMatch;
        }

        return findPlace;
    }

    /*
     * Utils
     */

    private String getEntityTitle(Entity entity) {
        if (entity instanceof SoccerSport) {
            // The following view uses a fixed title; a match has no title here, because the custom
            // view replaces it.
            return getString(R.string.soccer_details_following_title);
        } else if (entity instanceof SoccerLeague) {
            return ((SoccerLeague) entity).getName();
        } else if (entity instanceof SoccerTeam) {
            return ((SoccerTeam) entity).getName();
        }

        return null;
    }

    private String getEntitySubtitle(Entity entity) {
        if (entity instanceof SoccerTeam) {
            SoccerLeague leagueInfo = ((SoccerTeam) entity).getLeague();

            // A team shows its league's name as subtitle when known.
            if (leagueInfo != null) {
                return leagueInfo.getName();
            }
        }

        return null;
    }

    private void updateToolbar() {
        FragmentActivity activity = getActivity();

        // Only a MainActivity host redraws the action bar, which pulls title, image, custom view
        // and menu from the getters above.
        if (activity != null && activity instanceof MainActivity) {
            ((MainActivity) activity).updateCurrentActionBar();
        }
    }

    /*
     * Listeners
     */

    @Override
    public void onSoccerMatchPressed(SoccerMatch match) {
        if (listener != null) {
            listener.openSoccerMatch(this, match);
        }
    }

    @Override
    public void onSoccerLeaguePressed(SoccerLeague league) {
        if (listener != null) {
            listener.openSoccerLeague(this, league);
        }
    }

    @Override
    public void onSoccerRankingPressed(SoccerRanking ranking) {
        // A standings row opens the ranked team.
        if (listener != null) {
            listener.openSoccerTeam(this, ranking.getTeam());
        }
    }

    @Override
    public String getTitle(SoccerEntity entity) {
        return getEntityTitle(entity);
    }

    @Override
    public void onEntityClicked(SoccerEntity entity) {
        // Teams are opened by the host. A league or the sport is reopened in place with force,
        // after tracking the switch.
        if (entity instanceof SoccerTeam) {
            if (listener != null) {
                listener.openSoccerTeam(this, (SoccerTeam) entity);
            }
        } else {
            trackEntityOpen(entity);
            openEntity(entity, true);
        }
    }

    @Override
    public void onSettingsPressed() {
        if (listener != null) {
            listener.openSoccerProfile(this);
        }
    }

    private void trackEntityOpen(SoccerEntity entity) {
        // The place reflects the current holder, read before openEntity replaces it.
        N360Statistics.ThemePlace place = getStatisticsPlace();

        if (entity instanceof SoccerLeague) {
            getStatisticsDispatcher().openSoccerLeague(((SoccerLeague) entity).getName(), place);
        } else if (entity instanceof SoccerTeam) {
            getStatisticsDispatcher().openSoccerTeam(((SoccerTeam) entity).getName(), place);
        } else if (entity instanceof SoccerSport) {
            getStatisticsDispatcher().openSoccerHome(place);
        }
    }

    /*
     * Utils
     */

    private void onTryAgainPressed() {
        // The host activity gets the first chance; otherwise the details reload from a copy of the
        // holder.
        if (!handleListenerTryAgain()) {
            reloadDetails();
        }
    }

    /*
     * Listener
     */

    private boolean handleListenerTryAgain() {
        InitialFragment.Listener listener = getInitialFragmentListener();

        return listener != null && listener.handleTryAgain();
    }

    private InitialFragment.Listener getInitialFragmentListener() {
        InitialFragment.Listener listener = null;
        FragmentActivity activity = getActivity();

        if (activity instanceof InitialFragment.Listener) {
            listener = (InitialFragment.Listener) activity;
        }

        return listener;
    }

    /*
     * Pager adapter
     */

    private class DetailsPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Maps a fragment's hashCode to the position it was instantiated at, so getItemPosition
         * can tell which page type the fragment was built for.
         */
        private SparseIntArray fragmentPositions = new SparseIntArray();

        private Context context;

        public DetailsPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }

        @Override
        public int getItemPosition(Object object) {
            // The position recorded in instantiateItem; the page type at that position in the
            // current detailsPages decides whether the fragment is kept.
            int position = fragmentPositions.get(object.hashCode(), -1);
            int soccerDetailsPageType = getDetailsPageType(position);
            Fragment fragment = (Fragment) object;
            boolean isValidForBinding = isFragmentTypeValid(fragment, soccerDetailsPageType);

            // Example: switching from a team to a match turns position 1 from fixtures into
            // comments. The SoccerMatchesFragment there fails the check, POSITION_NONE drops it,
            // and getItem creates a comments fragment. Position 0 stays and is rebound.
            if (isValidForBinding) {
                bindFragment(fragment, soccerDetailsPageType);

                // Kept fragments are rebound with the new data and keep their place.
                return super.getItemPosition(object);
            }

            return POSITION_NONE;
        }

        private boolean isFragmentTypeValid(Fragment fragment, int soccerDetailsPageType) {
            // Fixtures and results both accept a SoccerMatchesFragment, so they can swap without
            // recreation.
            switch (soccerDetailsPageType) {
                case SOCCER_DETAILS_PAGE_HEADLINES:
                    return fragment instanceof HeadlineFragment;

                case SOCCER_DETAILS_PAGE_FIXTURES:
                case SOCCER_DETAILS_PAGE_RESULTS:
                    return fragment instanceof SoccerMatchesFragment;

                case SOCCER_DETAILS_PAGE_STANDINGS:
                    return fragment instanceof SoccerStandingsFragment;

                case SOCCER_DETAILS_PAGE_SQUAD:
                    return fragment instanceof SoccerSquadFragment;

                case SOCCER_DETAILS_PAGE_COMMENTS:
                    return fragment instanceof SoccerCommentsFragment;

                default:
                    return false;
            }
        }

        private void bindFragment(Fragment fragment, int soccerDetailsPageType) {
            // Each bind method reads its data fresh from the current holder.
            switch (soccerDetailsPageType) {
                case SOCCER_DETAILS_PAGE_HEADLINES:
                    bindHeadlinesFragment((HeadlineFragment) fragment);
                    break;

                case SOCCER_DETAILS_PAGE_FIXTURES:
                    bindFixturesFragment((SoccerMatchesFragment) fragment);
                    break;

                case SOCCER_DETAILS_PAGE_RESULTS:
                    bindResultsFragment((SoccerMatchesFragment) fragment);
                    break;

                case SOCCER_DETAILS_PAGE_STANDINGS:
                    bindStandingsFragment((SoccerStandingsFragment) fragment);
                    break;

                case SOCCER_DETAILS_PAGE_SQUAD:
                    bindSquadFragment((SoccerSquadFragment) fragment);
                    break;

                case SOCCER_DETAILS_PAGE_COMMENTS:
                    bindCommentsFragment((SoccerCommentsFragment) fragment);
                    break;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass may return a fragment restored from saved state, so binding happens
            // here every time rather than only in getItem.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            bindFragment(fragment, getDetailsPageType(position));

            int key = fragment.hashCode();
            // Recorded after binding, for later lookups by getItemPosition.
            fragmentPositions.put(key, position);

            return fragment;
        }

        @Override
        public Fragment getItem(int i) {
            Fragment fragment;

            int soccerDetailsPageType = getDetailsPageType(i);

            switch (soccerDetailsPageType) {
                case SOCCER_DETAILS_PAGE_HEADLINES:
                    fragment = createHeadlinesFragment();
                    break;

                case SOCCER_DETAILS_PAGE_FIXTURES:
                case SOCCER_DETAILS_PAGE_RESULTS:
                    fragment = createMatchesFragment();
                    break;

                case SOCCER_DETAILS_PAGE_STANDINGS:
                    fragment = createStandingsFragment();
                    break;

                case SOCCER_DETAILS_PAGE_SQUAD:
                    fragment = createSquadFragment();
                    break;

                case SOCCER_DETAILS_PAGE_COMMENTS:
                    fragment = createCommentsFragment();
                    break;

                default:
                    // Unknown types, including 0 for a position past the end, get a matches
                    // fragment.
                    fragment = createMatchesFragment();
            }

            return fragment;
        }

        private Fragment createHeadlinesFragment() {
            // Created empty; data arrives when instantiateItem binds it.
            return new ListHeadlineFragment();
        }

        private Fragment createStandingsFragment() {
            return new SoccerStandingsFragment();
        }

        private Fragment createMatchesFragment() {
            SoccerMatchesFragment fragment = new SoccerMatchesFragment();
            return fragment;
        }

        private Fragment createSquadFragment() {
            SoccerSquadFragment fragment = new SoccerSquadFragment();
            return fragment;
        }

        private Fragment createCommentsFragment() {
            SoccerCommentsFragment fragment = new SoccerCommentsFragment();
            // Only the comments tab gets its try-again callback at creation; the others get theirs
            // when bound.
            fragment.setOnErrorTryAgainCallback(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTryAgainPressed();
                }
            });

            return fragment;
        }

        @Override
        public int getCount() {
            return detailsPages.length;
        }

        private int getDetailsPageType(int position) {
            // Positions past the end of the list map to type 0, which matches no page.
            if (detailsPages.length > position) {
                return detailsPages[position];
            } else {
                return 0;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            int targetStringResId;
            String result = null;

            // An unknown type gets a null title.
            switch (getDetailsPageType(position)) {
                case SOCCER_DETAILS_PAGE_HEADLINES:
                    targetStringResId = R.string.soccer_details_tab_news_title;
                    result = context.getString(targetStringResId);
                    break;

                case SOCCER_DETAILS_PAGE_FIXTURES:
                    targetStringResId = R.string.soccer_details_tab_fixtures_title;
                    result = context.getString(targetStringResId);
                    break;

                case SOCCER_DETAILS_PAGE_RESULTS:
                    targetStringResId = R.string.soccer_details_tab_results_title;
                    result = context.getString(targetStringResId);
                    break;

                case SOCCER_DETAILS_PAGE_STANDINGS:
                    targetStringResId = R.string.soccer_details_tab_standings_title;
                    result = context.getString(targetStringResId);
                    break;

                case SOCCER_DETAILS_PAGE_SQUAD:
                    targetStringResId = R.string.soccer_details_tab_squad_title;
                    result = context.getString(targetStringResId);
                    break;

                case SOCCER_DETAILS_PAGE_COMMENTS:
                    targetStringResId = R.string.soccer_details_tab_comments_title;
                    result = context.getString(targetStringResId);
                    break;
            }

            return result;
        }
    }
}
