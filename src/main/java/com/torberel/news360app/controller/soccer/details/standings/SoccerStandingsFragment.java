/*
 * Shows a soccer entity's standings tables in a vertical list, with loading, empty, server-error
 * and connection-error states. Constructing the fragment builds a SoccerStandingsPresenter, which
 * calls setPresenter back, so the presenter exists before any lifecycle method runs. Standings
 * arrive through setStandingsList. It swaps the adapter only when the sequence of leagues changes,
 * then hands the data to the presenter, which chooses the visible state. While the view exists the
 * fragment listens for color scheme changes; it forwards scroll, image and highlight queries to
 * the presenter and passes ranking taps to its own Listener.
 */
package com.torberel.news360app.controller.soccer.details.standings;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseFragment;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.model.command.binary.ImageCommand;
import com.torberel.news360app.model.entity.Entity;
import com.torberel.news360app.model.entity.image.Image;
import com.torberel.news360app.model.entity.image.ImageCompletion;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.model.entity.soccer.SoccerLeague;
import com.torberel.news360app.model.entity.soccer.SoccerRanking;
import com.torberel.news360app.model.entity.soccer.SoccerStandings;
import com.torberel.news360app.model.entity.soccer.SoccerTeam;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.view.error.ConnectionErrorView;
import com.torberel.news360app.view.error.EmptyErrorView;
import com.torberel.news360app.view.error.ServerErrorView;

import java.util.List;

public class SoccerStandingsFragment extends BaseFragment implements ColorSchemeManager.ColorSchemeManagerListener,
        SoccerStandingsAdapter.Listener, SoccerStandingsContract.View {

    /**
     * Receives ranking taps from the standings list; it is optional, and taps are dropped while
     * none is set.
     */
    public interface Listener {

        void onSoccerRankingPressed(SoccerRanking ranking);

    }

    private SoccerStandingsContract.Presenter presenter;

    private Listener listener;
    private SoccerStandingsAdapter adapter;
    /**
     * Read only while the views are initialized in onViewCreated, so it must be set before the
     * view is created to reach the retry buttons of both error views.
     */
    private View.OnClickListener onErrorTryAgainCallback;

    public SoccerStandingsFragment() {
        // The presenter's constructor calls setPresenter(this), which is how the presenter field
        // gets assigned; the new object is not kept here.
        new SoccerStandingsPresenter(this);
    }

    @Override
    public void setPresenter(SoccerStandingsContract.Presenter presenter) {
        this.presenter = presenter;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public Listener getListener() {
        return listener;
    }

    @Override
    public SoccerStandingsAdapter getAdapter() {
        return adapter;
    }

    @Override
    public RecyclerView getRecyclerView() {
        return (RecyclerView) getChildView(R.id.matches_list);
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

    public ColorSchemeManager getColorSchemeManager() {
        return ColorSchemeManager.getInstance(getActivity());
    }

    protected MainColorScheme getMainColorScheme() {
        return getColorSchemeManager().getApplicationColorScheme().getMainColorScheme();
    }

    public void setOnErrorTryAgainCallback(View.OnClickListener listener) {
        onErrorTryAgainCallback = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_soccer_standings, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with removeListener in onDestroyView, so scheme changes only reach the fragment
        // while its views exist.
        getColorSchemeManager().addListener(this);
        initializeViews();
        // Colors and visibility are applied after the views are initialized, since both work on
        // the list and error views; the visibility step also shows any standings delivered before
        // the view existed.
        updateColors();
        presenter.updateViewsVisibilityState();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getColorSchemeManager().removeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is ended with the fragment itself rather than with its view, which matches
        // where the presenter is created.
        presenter.destroy();
    }

    private void initializeViews() {
        initializeRecyclerView();
        initializeErrors();
    }

    private void initializeRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        RecyclerView recyclerView = getRecyclerView();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Each scroll event asks the presenter whether another page should load.
                SoccerStandingsFragment.this.onScrolled();
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // Attaches an adapter that setStandingsList built before the view existed; otherwise the
        // list has no adapter until data arrives.
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * A null list means the data is not loaded yet: the adapter is dropped, and the presenter
     * shows the loader unless standingsError is set. A non-null list rebuilds the adapter only
     * when needUpdateAdapter reports that the leagues changed. The presenter is told in every
     * case, even when the current adapter is kept.
     */
    public void setStandingsList(Entity entity, List<SoccerStandings> standingsList, Exception standingsError) {
        if (standingsList != null) {
            if (needUpdateAdapter(standingsList)) {
                // League entities get the league form of the adapter; any other entity, such as a
                // match, gets the other form.
                boolean isLeague = entity instanceof SoccerLeague;
                adapter = new SoccerStandingsAdapter(standingsList, isLeague);
                adapter.setListener(this);
                RecyclerView recyclerView = getRecyclerView();
                // The list view is absent before onCreateView; in that case the adapter is
                // attached later, in initializeRecyclerView.
                if (recyclerView != null) {
                    recyclerView.setAdapter(adapter);
                }
            }
        } else {
            adapter = null;
        }
        presenter.setStandingsList(entity, standingsList, standingsError);
    }

    /**
     * Returns true when no adapter exists yet, or when the presenter finds that the league ids
     * differ in count or position. The same leagues with changed rankings keep the current
     * adapter.
     */
    private boolean needUpdateAdapter(List<SoccerStandings> standingsList) {
        boolean needUpdate = true;
        if (adapter != null) {
            List<SoccerStandings> currentStandings = adapter.getStandings();
            needUpdate = !presenter.areStandingsSame(currentStandings, standingsList);
        }
        return needUpdate;
    }

    private void initializeErrors() {
        initializeEmptyError();
        initializeErrorTryAgainButton(onErrorTryAgainCallback);
        // Hides all error views so that none shows before the presenter picks the visible state.
        presenter.hideErrors();
    }

    private void initializeEmptyError() {
        EmptyErrorView view = getEmptyResultView();
        view.setImageResource(R.drawable.soccer_error_ball);
        view.setDescription(getString(R.string.soccer_standings_empty_error));
    }

    private void initializeErrorTryAgainButton(View.OnClickListener onTryAgainClickListener) {
        getServerErrorView().setOnTryAgainClick(onTryAgainClickListener);
        getConnectionErrorView().setOnTryAgainClick(onTryAgainClickListener);
    }

    @Override
    public void onColorSchemeChanged() {
        updateColors();
    }

    private void updateColors() {
        presenter.updateColors();
    }

    @Override
    public void loadImage(Image image, ImageCommand.ImageSize imageSize, ImageCompletion completion) {
        presenter.loadImage(image, imageSize, completion);
    }

    @Override
    public boolean isTeamHighlighted(SoccerTeam team) {
        // Uses the current profile from the application's profile holder, which is read again on
        // each call.
        return presenter.isTeamHighlighted(team, getProfile());
    }

    @Override
    public void onSoccerLeaguePressed(SoccerLeague soccerLeague) {

    }

    @Override
    public void onSoccerRankingPressed(SoccerRanking ranking) {
        if (listener != null) {
            listener.onSoccerRankingPressed(ranking);
        }
    }

    public ProfileHolder getProfileHolder() {
        return GApp.getProfileHolder(getActivity());
    }

    public Profile getProfile() {
        return getProfileHolder().getProfile();
    }

    private void onScrolled() {
        presenter.loadNextPageIfNeeded();
    }

}
