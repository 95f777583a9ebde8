/*
 * Declares the view and presenter calls for a paged soccer entity search shown over a collection:
 * the presenter asks the view about search focus, toolbar mode and the result adapter, and the
 * view reports typing, submits, scrolling and back presses.
 */
package com.torberel.news360app.controller.soccer.details;

import com.torberel.news360app.controller.CollectionContract;
import com.torberel.news360app.controller.soccer.recommendations.SoccerRecommendationsSearchAdapter;

public interface SoccerSearchCollectionContract {

    interface View extends CollectionContract.View<CollectionContract.Presenter> {
        boolean isSearchVisible();
        boolean isNeedToolbarSearch();
        boolean isSearchFocused();
        SoccerRecommendationsSearchAdapter getSearchAdapter();

        void hideKeyboard();
        void collapseSearchActionView();

        void dismissSearchFocus();
        void willShowSearchError();

        void showSearchTitle(String query);
    }

    interface Presenter extends CollectionContract.Presenter {
        void onScrolled();
        void onSearchTextUpdated(String newText);
        void onSearchSubmitted(String submitQuery);
        /**
         * Returns true when the search consumed the press.
         */
        boolean onBackPressed();

        void search(String query);
        void clear();

        boolean hasSearchResult();
        String getQuery();

        void updateViewsVisibilityState();
    }
}
