/*
 * Declares the view and presenter pair for soccer recommendations, each extending the shared
 * collection contract with recommendation, error, adapter and search-toolbar members.
 */
package com.torberel.news360app.controller.soccer.recommendations;

import com.torberel.news360app.controller.CollectionContract;

public interface SoccerRecommendationsContract {

    /**
     * The view is typed to the base collection presenter, not to the presenter declared below.
     */
    interface View extends CollectionContract.View<CollectionContract.Presenter> {

        boolean isRecommendationsVisible();

        void willShowRecommendationsError();

        SoccerRecommendationsAdapter getRecommendationsAdapter();

        boolean isNeedToolbarSearch();

        void showSearchToolbarButton();
    }

    interface Presenter extends CollectionContract.Presenter {

        void load();
        boolean hasLoadedRecommendations();

        void reloadRecommendationsIfNeeded();

        void updateViewsVisibilityState();
    }
}
