/*
 * Shows the soccer profile screen by swapping one RecyclerView between two adapters: a profile
 * adapter listing the user's soccer themes with delete buttons and a divider, and a search adapter
 * whose cells toggle subscriptions instead. The runtime type of the installed adapter is the only
 * mode flag, so back handling, scroll forwarding, error retry and statistics names all follow it.
 * The fragment is the passive view for a wrapper presenter created in a field initializer. It
 * forwards lifecycle, search-text and scroll events to that presenter and answers its questions
 * about visibility, adapters and error views.
 */
package com.torberel.news360app.controller.soccer.profile;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseFragment;
import com.torberel.news360app.controller.CollectionContract;
import com.torberel.news360app.controller.Screen;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.controller.helper.AdapterHelper;
import com.torberel.news360app.controller.helper.ProfileHelper;
import com.torberel.news360app.controller.intro.SearchHelper;
import com.torberel.news360app.controller.menu.ThemeEditSnackbarBuilder;
import com.torberel.news360app.controller.soccer.recommendations.SoccerEntityCellBinder;
import com.torberel.news360app.controller.soccer.recommendations.SoccerRecommendationsSearchAdapter;
import com.torberel.news360app.model.command.binary.ImageCommand;
import com.torberel.news360app.model.deprecated.ui.News360SearchView;
import com.torberel.news360app.model.entity.image.Image;
import com.torberel.news360app.model.entity.image.ImageCompletion;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.entity.soccer.SoccerEntity;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.statistics.N360Statistics;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.view.error.ConnectionErrorView;
import com.torberel.news360app.view.error.EmptyErrorView;
import com.torberel.news360app.view.error.ServerErrorView;
import com.torberel.news360app.view.snackbar.Snackbar;

import java.util.ArrayList;

public class SoccerProfileFragment extends BaseFragment implements Screen, ColorSchemeManager.ColorSchemeManagerListener, SearchHelper.Listener, SoccerProfileWrapperContract.View {

    /**
     * Host callbacks; set through setListener or taken from an activity that implements Listener
     * when the view is created, and null-checked before each use.
     */
    private Listener listener;
    private SearchHelper searchHelper;
    private ProfileHelper profileHelper;

    /**
     * Built during construction, before onCreate, with this fragment as its view; setPresenter can
     * replace it later.
     */
    private SoccerProfileWrapperContract.Presenter presenter = new SoccerProfileWrapperPresenter(this);
    /**
     * The adapter currently installed, whose class decides between profile and search mode;
     * cleared in onDestroyView so a recreated view starts in profile mode.
     */
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private News360SearchView getSearchView() {
        return (News360SearchView) getChildView(R.id.reommendations_search_view);
    }

    private Snackbar getSnackbar() {
        return (Snackbar) getChildView(R.id.snackbar);
    }

    /**
     * The helpers are built once per fragment instance, so they outlive a recreated view;
     * onViewCreated depends on searchHelper already existing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initProfileHelper();
        initSearchHelper();
    }

    private void initProfileHelper() {
        profileHelper = new ProfileHelper();
        // On this screen love actions are suppressed, and theme events are reported under the
        // soccer-profile place with a from-name that follows the current mode.
        profileHelper.setListener(new ProfileHelper.ListenerAdapter() {
            @Override
            public Context getContext() {
                return SoccerProfileFragment.this.getContext();
            }

            @Override
            public boolean suppressLove() {
                return true;
            }

            @Override
            public N360Statistics.ThemePlace getStatisticsPlace() {
                return N360Statistics.ThemePlace.ThemePlaceSoccerProfile;
            }

            @Override
            public String getStatisticsFrom(Theme theme) {
                return statisticsPlaceName(theme);
            }
        });
    }

    private void initSearchHelper() {
        searchHelper = new SearchHelper();
        searchHelper.setListener(this);
    }

    /**
     * The theme argument is ignored; the name is "search" while the search adapter is installed
     * and "soccer_profile" otherwise.
     */
    private String statisticsPlaceName(Theme theme) {
        return (isSearchMode() ? "search" : "soccer_profile");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root is returned unattached and its layout
        // parameters are not resolved against the container.
        return inflater.inflate(R.layout.fragment_soccer_profile, null);
    }

    /**
     * Order matters: the listener and search view are attached first, load starts the league
     * request, and refreshProfileAdapter installs the profile adapter before asking for a refresh,
     * which shows the loader until the leagues arrive. Color registration comes last so
     * updateColors finds every view in place.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        restoreListener();
        searchHelper.setSearchView(getSearchView());
        initializeViews();
        presenter.load();
        refreshProfileAdapter();
        getColorSchemeManager().addListener(this);
        updateColors();
    }

    /**
     * An activity implementing Listener replaces any listener given earlier through setListener.
     */
    private void restoreListener() {
        FragmentActivity activity = getActivity();
        if (activity instanceof Listener) {
            listener = (Listener) activity;
        }
    }

    private void initializeViews() {
        initializeViewClickListener();
        initializeRecycler();
        initializeErrors();
    }

    /**
     * A click listener makes the root clickable, so taps on empty areas are consumed here instead
     * of reaching views underneath.
     */
    private void initializeViewClickListener() {
        View.OnClickListener emptyListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };
        getView().setOnClickListener(emptyListener);
    }

    /**
     * Scroll movement reaches the presenter only in search mode, while every scroll-state change
     * hides the keyboard, whichever mode is active.
     */
    private void initializeRecycler() {
        RecyclerView recyclerView = getRecyclerView();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                SoccerProfileFragment.this.onScrolled();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                SoccerProfileFragment.this.hideKeyboard();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    /**
     * Error views start hidden; the empty-result view gets the soccer image and the search-empty
     * text once, here, rather than each time it is shown.
     */
    private void initializeErrors() {
        presenter.hideErrors();
        initializeEmptyError();
    }

    private void initializeEmptyError() {
        EmptyErrorView emptyResultView = getEmptyResultView();
        emptyResultView.setImageResource(R.drawable.soccer_error_ball);
        emptyResultView.setDescription(getString(R.string.soccer_recommendations_search_empty));
    }

    /**
     * Rebuilds the list from the current profile each time the screen returns; the presenter skips
     * this when the view is gone or in search mode.
     */
    @Override
    public void onResume() {
        super.onResume();
        presenter.refreshIfNeeded();
    }

    @Override
    public void onPause() {
        super.onPause();
        hideSnackbar();
    }

    public void hideSnackbar() {
        getSnackbar().hide(true, null);
    }

    /**
     * The color listener is removed because it refers to this view; nulling the adapter makes
     * isSearchMode false, so the next onViewCreated builds a fresh profile adapter for the new
     * RecyclerView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getColorSchemeManager().removeListener(this);
        adapter = null;
    }

    /**
     * The presenter is destroyed only with the fragment, not with its view, so it survives view
     * recreation.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.destroy();
    }

    /**
     * Returns true only in search mode, where the presenter leaves search; in profile mode it
     * returns false so the host handles back itself.
     */
    public boolean handleBackPressed() {
        boolean handled = isSearchMode();
        if (handled) {
            presenter.onBackPressed();
        }
        return handled;
    }

    /**
     * An animation is loaded only when both transit and nextAnim are nonzero; otherwise null is
     * returned and the host is not notified. The host receives the same Animation object that is
     * returned.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation animation = null;
        if (transit != 0 && nextAnim != 0) {
            animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            if (listener != null) {
                listener.onAnimationStarted(this, animation, enter);
            }
        }
        return animation;
    }

    private void onScrolled() {
        if (isSearchMode()) {
            presenter.onScrolled();
        }
    }

    private boolean isSearchMode() {
        return adapter instanceof SoccerRecommendationsSearchAdapter;
    }

    private void trackProfileScreen() {
        getStatisticsDispatcher().trackScreen(getActivity(), "Soccer Profile");
    }

    private void trackSearchScreen() {
        getStatisticsDispatcher().trackScreen(getActivity(), "Soccer Profile Search");
    }

    private void setAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
        getRecyclerView().setAdapter(adapter);
    }

    /**
     * Reads from the RecyclerView rather than the field, so it yields null once the view is gone.
     */
    private RecyclerView.Adapter getAdapter() {
        RecyclerView recyclerView = getRecyclerView();
        return recyclerView != null ? recyclerView.getAdapter() : null;
    }

    public ColorSchemeManager getColorSchemeManager() {
        return ColorSchemeManager.getInstance(getActivity());
    }

    private MainColorScheme getMainColorScheme() {
        return getColorSchemeManager().getApplicationColorScheme().getMainColorScheme();
    }

    /**
     * BaseFragment
     */

    @Override
    public String getViewTitle() {
        return getString(R.string.soccer_profile_manager_title);
    }

    /**
     * ColorSchemeManager.ColorSchemeManagerListener
     */

    @Override
    public void onColorSchemeChanged() {
        updateColors();
    }

    /**
     * Runs once when the view is created and again on every scheme change, refreshing background,
     * search view and visible cells.
     */
    private void updateColors() {
        updateBackgroundColor();
        updateSearchViewColors();
        updateCellsColors();
    }

    private void updateBackgroundColor() {
        int color = getMainColorScheme().getBackgroundColor();
        View view = getView();
        if (view != null) {
            view.setBackgroundColor(color);
        }
    }

    private void updateSearchViewColors() {
        News360SearchView searchView = getSearchView();
        MainColorScheme mainColorScheme = getMainColorScheme();
        searchView.setTextColor(mainColorScheme.getSearchTextColor());
        searchView.setHintColor(mainColorScheme.getSearchHintColor());
        searchView.setBackgroundDrawable(mainColorScheme.getSearchBackground());
        searchView.setIconDrawable(mainColorScheme.getSearchIcon());
        searchView.setClearDrawable(mainColorScheme.getSearchCross());
        searchView.setVoiceDrawable(mainColorScheme.getSearchVoice());
    }

    /**
     * Rebinding makes existing cells redraw with the new scheme colors without reloading data.
     */
    private void updateCellsColors() {
        AdapterHelper.rebindCells(getRecyclerView());
    }

    /**
     * SearchHelper.Listener
     */

    @Override
    public void onSearchSuggest(String query) {

    }

    @Override
    public void onSearchSubmitted(String query) {
        presenter.onSearchSubmitted(query);
    }

    /**
     * The whole current text goes to the presenter on every change; start, before and count are
     * ignored.
     */
    @Override
    public void onSearchTextChanged(CharSequence text, int start, int before, int count) {
        presenter.onSearchTextUpdated(text.toString());
    }

    @Override
    public void showSearchTitle(String query) {
    }

    /**
     * SoccerProfileWrapperContract.View
     */

    @Override
    public String getQuery() {
        return presenter.getQuery();
    }

    /**
     * Runs before the profile error is shown, so the try-again buttons stop carrying the search
     * retry set by willShowSearchError.
     */
    @Override
    public void willShowSoccerProfileError() {
        prepareErrorTryAgainButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Returns null in search mode; the presenter uses it only after isSoccerProfileVisible has
     * returned true.
     */
    @Override
    public SoccerProfileAdapter getSoccerProfileAdapter() {
        RecyclerView.Adapter adapter = getAdapter();
        return adapter instanceof SoccerProfileAdapter ? (SoccerProfileAdapter) adapter : null;
    }

    /**
     * False once the view is destroyed or while searching, which stops the presenter from
     * refreshing the profile list.
     */
    @Override
    public boolean isSoccerProfileVisible() {
        return getView() != null && !isSearchMode();
    }

    /**
     * Entering search swaps in the search adapter with an empty result list, then records the
     * search screen.
     */
    @Override
    public void showSearch() {
        resetSearchSoccerEntities();
        trackSearchScreen();
    }

    /**
     * The divider belongs to the profile list, so it is removed before the search results are
     * shown.
     */
    private void resetSearchSoccerEntities() {
        SoccerRecommendationsSearchAdapter adapter = ensureSearchAdapter();

        removeItemDecorators();
        adapter.reload(new ArrayList<SoccerEntity>(), false);
    }

    /**
     * Only index 0 is removed because the only decoration this fragment adds is the single divider
     * from addDividerItemDecorator.
     */
    private void removeItemDecorators() {
        if (getRecyclerView().getItemDecorationCount() > 0) {
            getRecyclerView().removeItemDecorationAt(0);
        }
    }

    /**
     * A new search adapter is created each time search is entered from profile mode; its cells
     * have no delete button, and the profile adapter it replaces is dropped.
     */
    private SoccerRecommendationsSearchAdapter ensureSearchAdapter() {
        if (!(adapter instanceof SoccerRecommendationsSearchAdapter)) {
            adapter = new SoccerRecommendationsSearchAdapter(getContext(), createSoccerEntityCellBinder(false));
            setAdapter(adapter);
        }
        return (SoccerRecommendationsSearchAdapter) adapter;
    }

    /**
     * Leaving search records the profile screen, restores the profile adapter and divider, then
     * clears the search text.
     */
    @Override
    public void hideSearch() {
        trackProfileScreen();
        refreshProfileAdapter();
        onSearchHidden();
    }

    public void onSearchHidden() {
        getSearchView().setText("");
    }

    /**
     * The profile adapter must be installed before refreshIfNeeded, because the presenter only
     * refreshes when the fragment is not in search mode.
     */
    private void refreshProfileAdapter() {
        addDividerItemDecorator(ensureProfileAdapter());
        presenter.refreshIfNeeded();
    }

    /**
     * The count check keeps repeated calls from stacking dividers; showSearch removes it again, so
     * there is at most one.
     */
    private void addDividerItemDecorator(SoccerProfileAdapter adapter) {
        RecyclerView recyclerView = getRecyclerView();
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(adapter.getDecorator(getDividerDrawable()));
        }
    }

    /**
     * A new profile adapter is built when returning from search; its cells show delete buttons and
     * its show-more action goes to the host.
     */
    private SoccerProfileAdapter ensureProfileAdapter() {
        if (!(adapter instanceof SoccerProfileAdapter)) {
            SoccerProfileAdapter soccerProfileAdapter = new SoccerProfileAdapter(getContext(), createSoccerEntityCellBinder(true));
            soccerProfileAdapter.setListener(createAdapterListener());
            adapter = soccerProfileAdapter;
            setAdapter(adapter);
        }
        return (SoccerProfileAdapter) adapter;
    }

    /**
     * One-pixel-high line of 1 dip in the divider color of the scheme current when the decoration
     * is created.
     */
    private Drawable getDividerDrawable() {
        int color = getMainColorScheme().getSoccerRecommendationsDividerColor();
        ShapeDrawable drawable = new ShapeDrawable();
        drawable.setIntrinsicHeight((int) (UIUtils.convertDipToPixels(1)));
        drawable.getPaint().setColor(color);
        return drawable;
    }

    /**
     * showDelete also picks the click action: profile cells delete the theme, search cells toggle
     * the subscription. Image loading goes through the presenter, and an entity with no connected
     * theme counts as neither subscribed nor loved.
     */
    private SoccerEntityCellBinder createSoccerEntityCellBinder(final boolean showDelete) {
        SoccerEntityCellBinder soccerEntityCellBinder = new SoccerEntityCellBinder();
        soccerEntityCellBinder.setShowDeleteButton(showDelete);
        soccerEntityCellBinder.setListener(new SoccerEntityCellBinder.Listener() {
            @Override
            public void loadImage(Image image, ImageCommand.ImageSize size, ImageCompletion completion) {
                presenter.loadImage(image, size, completion);
            }

            @Override
            public void onEntityClick(SoccerEntity soccerEntity) {
                Theme theme = getTheme(soccerEntity);
                if (theme != null) {
                    if (showDelete) {
                        SoccerProfileFragment.this.deleteTheme(theme);
                    } else {
                        profileHelper.toggleTheme(theme);
                    }
                }
            }

            @Override
            public boolean isEntitySubscribed(SoccerEntity soccerEntity) {
                Theme theme = soccerEntity.getConnectedTheme();
                return theme != null && SoccerProfileFragment.this.profileHelper.isThemeSubscribed(theme);
            }

            @Override
            public boolean isEntityLoved(SoccerEntity soccerEntity) {
                Theme theme = soccerEntity.getConnectedTheme();
                return theme != null && SoccerProfileFragment.this.profileHelper.isThemeLoved(theme);
            }
        });
        return soccerEntityCellBinder;
    }

    /**
     * In profile mode the adapter resolves the entity's theme; in search mode the entity's
     * connected theme is used. A null result makes the click do nothing.
     */
    private Theme getTheme(SoccerEntity soccerEntity) {
        SoccerProfileAdapter soccerProfileAdapter = getSoccerProfileAdapter();
        return soccerProfileAdapter != null ? soccerProfileAdapter.getTheme(soccerEntity) : soccerEntity.getConnectedTheme();
    }

    /**
     * The index is read before removal so the undo snackbar can put the theme back at its old
     * position; refreshing right after removal makes the row disappear.
     */
    private void deleteTheme(Theme theme) {
        ProfileHolder profileHolder = profileHelper.getProfileHolder();
        int index = profileHolder.getProfileThemeIndex(theme);

        profileHelper.removeTheme(theme);
        presenter.refreshIfNeeded();

        showDeleteUndoSnackbar(theme, index);
    }

    /**
     * Undo refreshes the list again so the restored theme reappears.
     */
    private void showDeleteUndoSnackbar(Theme theme, int index) {
        ThemeEditSnackbarBuilder builder = new ThemeEditSnackbarBuilder(getActivity());
        builder.setTheme(theme, index).showUndoDelete(getSnackbar(), new Runnable() {
            @Override
            public void run() {
                presenter.refreshIfNeeded();
            }
        });
    }

    /**
     * Show-more is forwarded to the host's teams-and-leagues screen and ignored when no listener
     * is set.
     */
    private SoccerProfileAdapter.Listener createAdapterListener() {
        return new SoccerProfileAdapter.Listener() {
            @Override
            public void onShowMoreClicked() {
                if (listener != null) {
                    listener.showTeamsAndLeagues();
                }
            }
        };
    }

    @Override
    public boolean isSearchVisible() {
        return getView() != null && isSearchMode();
    }

    /**
     * Try-again repeats the search with the presenter's current query.
     */
    @Override
    public void willShowSearchError() {
        prepareErrorTryAgainButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.search(getQuery());
            }
        });
    }

    /**
     * The server and connection error views share one retry action, so whichever error is shown
     * behaves the same.
     */
    private void prepareErrorTryAgainButton(View.OnClickListener listener) {
        getServerErrorView().setOnTryAgainClick(listener);
        getConnectionErrorView().setOnTryAgainClick(listener);
    }

    @Override
    public void dismissSearchFocus() {
        searchHelper.dismiss();
    }

    @Override
    public void collapseSearchActionView() {
        searchHelper.collapseSearchActionView();
    }

    @Override
    public void hideKeyboard() {
        searchHelper.hideKeyboard();
    }

    @Override
    public SoccerRecommendationsSearchAdapter getSearchAdapter() {
        RecyclerView.Adapter adapter = getAdapter();
        return adapter instanceof SoccerRecommendationsSearchAdapter ? (SoccerRecommendationsSearchAdapter) adapter : null;
    }

    @Override
    public boolean isSearchFocused() {
        return searchHelper.isFocused();
    }

    /**
     * CollectionView
     */

    @Override
    public boolean isNeedToolbarSearch() {
        // The search view is part of this fragment's layout, so no toolbar search is requested.
        return false;
    }

    @Override
    public RecyclerView getRecyclerView() {
        return (RecyclerView) getChildView(R.id.recycler_view);
    }

    @Override
    public ProgressBar getLoadingView() {
        return (ProgressBar) getChildView(R.id.loader_view);
    }

    @Override
    public ServerErrorView getServerErrorView() {
        return (ServerErrorView) getChildView(R.id.server_error);
    }

    @Override
    public ConnectionErrorView getConnectionErrorView() {
        return (ConnectionErrorView) getChildView(R.id.connection_error);
    }

    @Override
    public EmptyErrorView getEmptyResultView() {
        return (EmptyErrorView) getChildView(R.id.empty_result);
    }

    @Override
    public void setPresenter(CollectionContract.Presenter presenter) {
        // The presenter must implement SoccerProfileWrapperContract.Presenter, or this cast throws
        // ClassCastException.
        this.presenter = (SoccerProfileWrapperContract.Presenter) presenter;
    }

    /**
     * Screen
     */

    @Override
    public String getScreenName() {
        return "Soccer Profile";
    }

    /**
     * Implemented by the host to open the teams and leagues screen and to observe fragment
     * transition animations.
     */
    public interface Listener {
        void showTeamsAndLeagues();

        void onAnimationStarted(SoccerProfileFragment soccerProfileFragment, Animation animation, boolean enter);
    }
}
