/*
 * Loads the teams of one soccer league through a holder and maps the holder's state onto the
 * fragment's views. loadTeams replaces the holder and starts loading. Each load completion and
 * each reload re-evaluates which view is visible, and only teams that have a theme are shown.
 * Subscription toggles go through a ProfileHelper tagged with a league-teams statistics place. The
 * league is written to and read from a Bundle so its teams reload after recreation, and paging is
 * turned off.
 */
package com.torberel.news360app.controller.soccer.recommendations.league;

import android.content.Context;
import android.os.Bundle;

import com.torberel.news360app.controller.CollectionPresenter;
import com.torberel.news360app.controller.helper.ProfileHelper;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.entity.soccer.SoccerLeague;
import com.torberel.news360app.model.entity.soccer.SoccerTeam;
import com.torberel.news360app.model.holder.soccer.SoccerLeagueHolder;
import com.torberel.news360app.network.loader.Loader;
import com.torberel.news360app.statistics.N360Statistics;

import java.util.ArrayList;
import java.util.List;

public class SoccerLeaguePresenter extends CollectionPresenter<SoccerLeagueContract.View> implements SoccerLeagueContract.Presenter {

    private static final String SOCCER_LEAGUE_KEY = "league";

    private SoccerLeagueHolder holder;

    private ProfileHelper profileHelper;

    public SoccerLeaguePresenter(SoccerLeagueContract.View view) {
        super(view);

        initProfileHelper();

        // This registration is what fills the fragment's presenter field during the fragment's own
        // instance initialization.
        view.setPresenter(this);
    }

    private void initProfileHelper() {
        profileHelper = new ProfileHelper();
        profileHelper.setListener(new ProfileHelper.ListenerAdapter() {
            @Override
            public Context getContext() {
                return collectionView.getContext();
            }

            @Override
            public N360Statistics.ThemePlace getStatisticsPlace() {
                return N360Statistics.ThemePlace.ThemePlaceSoccerLeagueTeams;
            }

            @Override
            public boolean suppressLove() {
                // Toggling a theme from this screen never marks it as loved.
                return true;
            }
        });
    }

    @Override
    public void saveState(Bundle state) {
        // With no league loaded, null is stored and restoreState then does nothing.
        state.putParcelable(SOCCER_LEAGUE_KEY, holder != null ? holder.getLeague() : null);
    }

    @Override
    public void restoreState(Bundle state) {
        SoccerLeague league = state.getParcelable(SOCCER_LEAGUE_KEY);
        if (league != null) {
            loadTeams(league);
        }
    }

    @Override
    public void destroy() {
        super.destroy();

        if (holder != null) {
            holder.destroy();
            holder = null;
        }
    }

    @Override
    public void updateViewsVisibilityState() {
        // Checks run in order: an error wins, then a missing or loading holder shows the loader,
        // then an empty filtered list shows the empty view. For example, a loaded league whose 3
        // teams all lack a theme shows the empty view, not an empty list.
        if (holder != null && holder.getError() != null) {
            showError(holder.getError());
        } else if (holder == null || holder.isLoading()) {
            showLoader();
        } else if (getDisplayTeams(holder).size() == 0) {
            showEmptyResultView();
        } else {
            showCollection();

            updateAdapter();
        }
    }

    private void updateAdapter() {
        SoccerLeagueAdapter adapter = collectionView.getAdapter();
        if (adapter != null && holder != null) {
            List<SoccerTeam> list = getDisplayTeams(holder);
            adapter.update(holder.getLeague(), list);
        }
    }

    private List<SoccerTeam> getDisplayTeams(SoccerLeagueHolder holder) {
        List<SoccerTeam> list = new ArrayList<>();

        for (SoccerTeam team : holder.getTeams()) {
            if (team.getTheme() != null) {
                list.add(team);
            }
        }

        return list;
    }

    @Override
    public void loadTeams(SoccerLeague league) {
        // Each call builds a new holder, so the previous league's data no longer drives the views.
        holder = new SoccerLeagueHolder(league);

        loadHolder();

        // Without a list view only loading starts; onViewCreated later calls
        // updateViewsVisibilityState.
        if (collectionView.getRecyclerView() != null) {
            updateAdapter();
            updateViewsVisibilityState();
        }
    }

    @Override
    public void reload() {
        // Reuses the current holder, so loadTeams must have run first.
        loadHolder();
        updateViewsVisibilityState();
    }

    private void loadHolder() {
        holder.load(new Loader.LoaderCompletion() {
            @Override
            public void invoke(byte[] result, Exception error) {
                // The raw bytes are not used here; only the error decides the next view state.
                onDataLoaded(error);
            }
        });
    }

    @Override
    public void onDataLoaded(Exception exception) {
        super.onDataLoaded(exception);

        updateViewsVisibilityState();
    }

    @Override
    public String getTitle() {
        // Returns null until a league has been loaded.
        return holder != null ? holder.getLeague().getName() : null;
    }

    @Override
    public void onClick(Theme theme) {
        profileHelper.toggleTheme(theme);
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
    protected boolean canLoadNextPage() {
        // The league's teams arrive as one page, so no further page is requested.
        return false;
    }

    @Override
    protected void loadNextPage() {

    }

    @Override
    public void start() {

    }
}
