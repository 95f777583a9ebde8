/*
 * Combines the search view and presenter contracts with a view that can show and hide its search
 * layer; the presenter side adds no calls.
 */
package com.torberel.news360app.controller.soccer.details;

import com.torberel.news360app.controller.CollectionContract;

public interface SoccerSearchCollectionWrapperContract {
    interface View extends CollectionContract.View<CollectionContract.Presenter>, SoccerSearchCollectionContract.View {
        boolean isSearchVisible();
        void hideSearch();
        void showSearch();
    }

    interface Presenter extends CollectionContract.Presenter, SoccerSearchCollectionContract.Presenter {
        // EMPTY
    }
}
