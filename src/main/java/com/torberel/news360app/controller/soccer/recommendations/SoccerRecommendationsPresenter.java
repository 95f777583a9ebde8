/*
 * Loads soccer recommendations through a holder and switches the view between loader, error, empty
 * and list states. load shows the loader and asks the holder to fetch, and the completion calls
 * onDataLoaded, which refreshes the state only while the recommendations view reports itself
 * visible. The list shown is the holder's result narrowed to entities that have a connected theme.
 * That same narrowed list decides emptiness and hasLoadedRecommendations. Paging is disabled
 * because canLoadNextPage returns false.
 */
package com.torberel.news360app.controller.soccer.recommendations;

import com.torberel.news360app.controller.CollectionContract;
import com.torberel.news360app.controller.CollectionPresenter;
import com.torberel.news360app.model.entity.soccer.SoccerEntity;
import com.torberel.news360app.model.holder.soccer.SoccerRecommendationsHolder;
import com.torberel.news360app.network.loader.Loader;

import java.util.ArrayList;
import java.util.List;

public class SoccerRecommendationsPresenter<T extends CollectionContract.View> extends CollectionPresenter<T> implements SoccerRecommendationsContract.Presenter {

    private SoccerRecommendationsHolder holder;

    private SoccerRecommendationsContract.View getRecommendationsView() {
        // The view given to the constructor must also implement
        // SoccerRecommendationsContract.View, or this cast throws ClassCastException.
        return (SoccerRecommendationsContract.View) collectionView;
    }

    public SoccerRecommendationsPresenter(T collectionView) {
        super(collectionView);

        this.holder = new SoccerRecommendationsHolder();
    }

    @Override
    public void destroy() {
        super.destroy();
        // The holder is nulled after being destroyed, so a second destroy call skips this block.
        if (this.holder != null) {
            this.holder.destroy();
            this.holder = null;
        }
    }

    @Override
    public void updateViewsVisibilityState() {
        // An error wins over everything, and a finished load shows either the list or the empty
        // view. Anything else, including a holder already cleared by destroy, falls through to the
        // loader.
        if (holder != null && holder.getError() != null) {
            getRecommendationsView().willShowRecommendationsError();
            showError(holder.getError());
        } else if (holder != null && !holder.isLoading()) {
            // Emptiness is judged on the filtered list, so a result whose entities all lack a
            // connected theme shows the empty view.
            if (getRecommendationsResult().size() == 0) {
                showEmptyResultView();
            } else {
                showCollection();
                showRecommendationsResult();
            }
        } else {
            showLoader();
        }
    }

    @Override
    public void load() {
        showLoader();

        // The completion ignores the returned bytes and passes on only the exception; the entities
        // are read from the holder afterwards.
        holder.loadRecommendations(new Loader.LoaderCompletion() {
            @Override
            public void invoke(byte[] data, Exception e) {
                SoccerRecommendationsPresenter.this.onDataLoaded(e);
            }
        });
    }

    @Override
    public void onDataLoaded(Exception e) {
        super.onDataLoaded(e);

        // While the recommendations are hidden the views are left alone;
        // reloadRecommendationsIfNeeded refreshes them once they are shown again.
        if (getRecommendationsView().isRecommendationsVisible()) {
            updateViewsVisibilityState();
        }
    }

    @Override
    public void reloadRecommendationsIfNeeded() {
        // A load starts only when the filtered result is empty. The state update below runs in
        // both cases, showing either the loader just started or the list already held.
        if (!hasLoadedRecommendations()) {
            load();
        }

        updateViewsVisibilityState();
    }

    @Override
    public boolean hasLoadedRecommendations() {
        return getRecommendationsResult().size() > 0;
    }

    private List<SoccerEntity> getRecommendationsResult() {
        return getDisplayEntities(holder.getResult());
    }

    /**
     * Builds a new list on every call. For example, 5 entities of which 2 have no connected theme
     * yield a list of 3.
     */
    private List<SoccerEntity> getDisplayEntities(List<SoccerEntity> entities) {
        List<SoccerEntity> displayEntities = new ArrayList<>();
        for (SoccerEntity entity : entities) {
            if (entity.getConnectedTheme() != null) {
                displayEntities.add(entity);
            }
        }
        return displayEntities;
    }

    private void showRecommendationsResult() {
        SoccerRecommendationsContract.View view = getRecommendationsView();

        SoccerRecommendationsAdapter adapter = view.getRecommendationsAdapter();
        if (adapter != null) {
            adapter.setEntities(getRecommendationsResult());
        }

        if (view.isNeedToolbarSearch()) {
            view.showSearchToolbarButton();
        }
    }

    @Override
    protected boolean canLoadNextPage() {
        return false;
    }

    @Override
    protected void loadNextPage() {

    }

    @Override
    public void start() {

    }

}
