/*
 * Presenter for the matches list that holds the current SoccerMatchesHolder and load error and
 * maps them to one visible state: error, loader, empty view or list. A new holder resets the
 * adapter and, once the view exists, refreshes the screen. Paging works through
 * CollectionPresenter hooks: the next page loads from the holder, and results are dropped if they
 * arrive after the holder was replaced or the view was destroyed.
 */
package com.torberel.news360app.controller.soccer.details.matches;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torberel.news360app.controller.CollectionPresenter;
import com.torberel.news360app.model.holder.soccer.SoccerMatchesHolder;
import com.torberel.news360app.network.loader.Loader;

public class SoccerMatchesPresenter extends CollectionPresenter<SoccerMatchesContract.View>
        implements SoccerMatchesContract.Presenter {

    private SoccerMatchesHolder matchesHolder;
    private Exception matchesError;

    public SoccerMatchesPresenter(SoccerMatchesContract.View collectionView) {
        super(collectionView);
        collectionView.setPresenter(this);
    }

    @Override
    public void start() {

    }

    @Override
    public void setMatchesHolder(SoccerMatchesHolder holder, Exception error) {
        // Both values are stored even when no view exists yet; the fragment calls
        // updateViewsVisibilityState after its view is created.
        this.matchesHolder = holder;
        this.matchesError = error;
        if (collectionView.getRecyclerView() != null) {
            // The adapter is reset before the refresh so that matches from a previous holder do
            // not stay in the list.
            resetAdapter();
            updateViewsVisibilityState();
        }
    }

    @Override
    public void updateViewsVisibilityState() {
        // An error takes precedence over any data, a null holder means loading is still in
        // progress, and an empty match list shows the empty view; for example, a holder with zero
        // matches and no error shows the empty view.
        if (matchesError != null) {
            showError(matchesError);
        } else {
             if (matchesHolder == null) {
                showLoader();
            } else if (matchesHolder.getMatches().size() == 0) {
                showEmptyResultView();
            } else {
                showCollection();
                updateAdapter();
            }
        }
    }

    private void resetAdapter() {
        SoccerMatchesAdapter adapter = collectionView.getAdapter();
        if (adapter != null) {
            adapter.reset();
        }
    }

    private void updateAdapter() {
        SoccerMatchesAdapter adapter = collectionView.getAdapter();
        if (adapter != null) {
            // League headers are requested only when the holder has no league.
            adapter.setNeedLeagueHeaders(matchesHolder.getLeague() == null);
            boolean hasNextResultAvailable = matchesHolder.hasNextResultAvailable();
            adapter.updateMatches(matchesHolder.getMatches(), hasNextResultAvailable);
        }
    }

    @Override
    public void updateColors() {
        super.updateColors();

        updateCellsColors();
    }

    private void updateCellsColors() {
        RecyclerView recyclerView = collectionView.getRecyclerView();

        // Only children currently attached to the RecyclerView are recolored.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View rootView = recyclerView.getChildAt(i);
            RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(rootView);
            collectionView.getAdapter().updateViewColors(viewHolder);
        }

    }

    @Override
    protected boolean hasNextResultAvailable() {
        return matchesHolder != null && matchesHolder.hasNextResultAvailable();
    }

    @Override
    protected boolean canLoadNextPage() {
        return isEnoughTimeSinceLastError();
    }

    @Override
    protected void loadNextPage() {
        // The holder is captured so the completion can tell whether setMatchesHolder swapped
        // holders while the request was running; a stale result, or one that arrives after the
        // view is gone, is dropped.
        final SoccerMatchesHolder currentHolder = matchesHolder;
        matchesHolder.loadNext(new Loader.LoaderCompletion() {
            @Override
            public void invoke(byte[] data, final Exception error) {
                if (currentHolder == matchesHolder && collectionView.getRecyclerView() != null) {
                    onDataLoaded(error);
                }
            }
        });
    }

    @Override
    protected void onDataLoaded(Exception error) {
        super.onDataLoaded(error);

        // After the base handling, pushes the holder's updated matches and next-page flag into the
        // adapter.
        updateAdapter();
    }

}
