/*
 * Puts a SoccerProfilePresenter inside the search-capable wrapper, so the fragment talks to one
 * presenter for both modes; load and refreshIfNeeded go straight to the inner profile presenter.
 */
package com.torberel.news360app.controller.soccer.profile;

import com.torberel.news360app.controller.soccer.details.SoccerSearchCollectionWrapperContract;
import com.torberel.news360app.controller.soccer.details.SoccerSearchCollectionWrapperPresenter;

public class SoccerProfileWrapperPresenter extends SoccerSearchCollectionWrapperPresenter<SoccerProfileContract.Presenter> implements SoccerProfileWrapperContract.Presenter {

    public SoccerProfileWrapperPresenter(SoccerSearchCollectionWrapperContract.View view) {
        super(view);
    }

    @Override
    protected void createCollectionPresenter(SoccerSearchCollectionWrapperContract.View view) {
        // The view must also implement SoccerProfileContract.View, or this cast throws
        // ClassCastException.
        collectionPresenter = new SoccerProfilePresenter<>((SoccerProfileContract.View) view);
    }

    @Override
    public void load() {
        collectionPresenter.load();
    }

    @Override
    public void refreshIfNeeded() {
        collectionPresenter.refreshIfNeeded();
    }
}
