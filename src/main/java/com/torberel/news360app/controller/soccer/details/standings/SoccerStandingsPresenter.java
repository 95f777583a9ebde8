/*
 * Keeps the latest entity, standings and error pushed in by the standings fragment, and uses them
 * to decide which collection state the view shows. The view is reached through collectionView from
 * CollectionPresenter, and each refresh is skipped while the view has no list yet. The presenter
 * also decides team highlighting, compares standings by league id so the fragment can reuse its
 * adapter, and recolors visible rows. canLoadNextPage always returns false here.
 */
package com.torberel.news360app.controller.soccer.details.standings;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torberel.news360app.controller.CollectionPresenter;
import com.torberel.news360app.model.entity.Entity;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.model.entity.soccer.SoccerMatch;
import com.torberel.news360app.model.entity.soccer.SoccerStandings;
import com.torberel.news360app.model.entity.soccer.SoccerTeam;

import java.util.List;

public class SoccerStandingsPresenter extends CollectionPresenter<SoccerStandingsContract.View>
        implements SoccerStandingsContract.Presenter {

    private Entity entity;
    private List<SoccerStandings> standingsList;
    private Exception standingsError;

    public SoccerStandingsPresenter(SoccerStandingsContract.View collectionView) {
        super(collectionView);
        // Registers itself with the view, so creating this object is enough to wire both sides
        // together.
        collectionView.setPresenter(this);
    }

    @Override
    public void start() {

    }

    @Override
    public boolean isTeamHighlighted(SoccerTeam team, Profile profile) {
        // For a match, only its home and away teams are highlighted, whatever the profile holds;
        // for example, a team in the profile that is not playing stays plain.
        if (entity instanceof SoccerMatch) {
            SoccerMatch match = (SoccerMatch) entity;
            return team.equals(match.getHomeTeam()) || team.equals(match.getAwayTeam());
        }

        // For any other entity, a team is highlighted when the profile contains its connected
        // theme; a null profile highlights nothing.
        return profile != null && profile.contains(team.getConnectedTheme());
    }

    @Override
    public void setStandingsList(Entity entity, List<SoccerStandings> standingsList, Exception standingsError) {
        this.entity = entity;
        this.standingsList = standingsList;
        this.standingsError = standingsError;

        RecyclerView recyclerView = collectionView.getRecyclerView();
        // Before the view is created the data is only stored; onViewCreated later calls
        // updateViewsVisibilityState to show it.
        if (recyclerView != null) {
            updateViewsVisibilityState();
        }
    }

    @Override
    public boolean areStandingsSame(List<SoccerStandings> leftStandings, List<SoccerStandings> rightStandings) {
        // Compares league ids position by position. [A, B] against [B, A] counts as different,
        // while the same leagues in the same order count as the same even if their rankings
        // differ.
        if (leftStandings.size() == rightStandings.size()) {
            for (int i = 0; i < leftStandings.size(); i++) {
                SoccerStandings left = leftStandings.get(i);
                SoccerStandings right = rightStandings.get(i);

                if (!left.getLeague().getId().equals(right.getLeague().getId())) {
                    return false;
                }
            }

            return true;
        }

        return false;
    }

    @Override
    public void updateViewsVisibilityState() {
        // Checks run in a fixed order. An error wins even if a list is also present; otherwise a
        // null list shows the loader, an empty list shows the empty view, and anything else shows
        // the list.
        if (standingsError != null) {
            showError(standingsError);
        } else if (standingsList == null) {
            showLoader();
        } else if (standingsList.size() == 0) {
            showEmptyResultView();
        } else {
            showCollection();
        }
    }

    @Override
    public void updateColors() {
        super.updateColors();
        updateCellsColors();
    }

    private void updateCellsColors() {
        RecyclerView recyclerView = collectionView.getRecyclerView();
        // Only the rows currently attached to the list are recolored, each through the adapter's
        // updateViewColors.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View itemView = recyclerView.getChildAt(i);
            SoccerStandingsAdapter adapter = collectionView.getAdapter();
            adapter.updateViewColors(recyclerView.getChildViewHolder(itemView));
        }
    }

    @Override
    protected boolean canLoadNextPage() {
        return false;
    }

    @Override
    protected void loadNextPage() {

    }

}
