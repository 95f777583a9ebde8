/*
 * Chooses which of the loader, error, empty or list views the squad screen shows, based on the
 * stored players and error, and pushes the players into the adapter when the list is shown.
 * Recoloring covers both the inherited views and the rows currently attached to the recycler view.
 */
package com.torberel.news360app.controller.soccer.details.squad;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torberel.news360app.controller.CollectionPresenter;
import com.torberel.news360app.model.entity.soccer.SoccerPlayer;

import java.util.List;

public class SoccerSquadPresenter extends CollectionPresenter<SoccerSquadContract.View>
        implements SoccerSquadContract.Presenter {

    private List<SoccerPlayer> players;
    private Exception playersError;


    public SoccerSquadPresenter(SoccerSquadContract.View view) {
        super(view);
        view.setPresenter(this);
    }

    @Override
    public void start() {

    }

    @Override
    public void setPlayers(List<SoccerPlayer> players, Exception playersError) {
        this.players = players;
        this.playersError = playersError;

        // When getRecyclerView returns null only the data is stored; the fragment's onViewCreated
        // later calls updateViewsVisibilityState to apply it.
        if (collectionView.getRecyclerView() != null) {
            updateViewsVisibilityState();
        }
    }

    @Override
    public void updateViewsVisibilityState() {
        // An error takes priority over data, null players show the loader, and an empty list shows
        // the empty view.
        if (playersError != null) {
            showError(playersError);
        } else if (players == null) {
            showLoader();
        } else if (players.size() == 0) {
            showEmptyResultView();
        } else {
            showCollection();
            updateAdapter();
        }
    }

    @Override
    public void updateColors() {
        super.updateColors();
        updateCellsColors();
    }

    private void updateAdapter() {
        SoccerSquadAdapter adapter = collectionView.getAdapter();
        if (adapter != null) {
            adapter.setPlayers(players);
        }
    }


    /**
     * The squad arrives whole through setPlayers, so there is no further page to load.
     */
    @Override
    protected boolean canLoadNextPage() {
        return false;
    }

    @Override
    protected void loadNextPage() {
        //ignored
    }

    private void updateCellsColors() {
        RecyclerView recyclerView = collectionView.getRecyclerView();

        // Only attached rows are recolored here; rows bound later get their colors in the
        // adapter's bind methods.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View view = recyclerView.getChildAt(i);
            collectionView.getAdapter().updateViewColors(recyclerView.getChildViewHolder(view));
        }
    }
}
