/*
 * Wraps a SoccerRecommendationsPresenter inside the soccer search-collection wrapper and passes
 * each recommendations call straight to it. Visibility updates go to the search logic in the base
 * class while search is visible, and to the inner presenter otherwise.
 */
package com.torberel.news360app.controller.soccer.recommendations;

import com.torberel.news360app.controller.soccer.details.SoccerSearchCollectionWrapperContract;
import com.torberel.news360app.controller.soccer.details.SoccerSearchCollectionWrapperPresenter;

public class SoccerRecommendationsWrapperPresenter extends SoccerSearchCollectionWrapperPresenter<SoccerRecommendationsContract.Presenter> implements SoccerRecommendationsWrapperContract.Presenter {

    public SoccerRecommendationsWrapperPresenter(SoccerSearchCollectionWrapperContract.View collectionWrapperView) {
        super(collectionWrapperView);
    }

    @Override
    protected void createCollectionPresenter(SoccerSearchCollectionWrapperContract.View collectionWrapperView) {
        // The inner presenter casts this view to SoccerRecommendationsContract.View, so the
        // wrapper's view must implement both contracts.
        collectionPresenter = new SoccerRecommendationsPresenter<>(collectionWrapperView);
    }

    @Override
    public void updateViewsVisibilityState() {
        // While search is visible, the recommendations presenter is not asked to change any views.
        if (view.isSearchVisible()) {
            super.updateViewsVisibilityState();
        } else {
            collectionPresenter.updateViewsVisibilityState();
        }
    }

    @Override
    public void load() {
        collectionPresenter.load();
    }

    @Override
    public void reloadRecommendationsIfNeeded() {
        collectionPresenter.reloadRecommendationsIfNeeded();
    }

    @Override
    public boolean hasLoadedRecommendations() {
        return collectionPresenter.hasLoadedRecommendations();
    }

}
