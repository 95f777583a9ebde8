/*
 * Joins the soccer search-wrapper contracts with the recommendations contracts, so one view type
 * and one presenter type fill both roles.
 */
package com.torberel.news360app.controller.soccer.recommendations;

import com.torberel.news360app.controller.soccer.details.SoccerSearchCollectionWrapperContract;

public interface SoccerRecommendationsWrapperContract {

    interface View extends SoccerSearchCollectionWrapperContract.View, SoccerRecommendationsContract.View {

    }

    interface Presenter extends SoccerSearchCollectionWrapperContract.Presenter, SoccerRecommendationsContract.Presenter {

    }

}
