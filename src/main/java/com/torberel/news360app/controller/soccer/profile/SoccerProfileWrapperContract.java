/*
 * Merges the search-wrapper contract with the soccer profile contract, so one view and one
 * presenter type serve both modes.
 */
package com.torberel.news360app.controller.soccer.profile;

import com.torberel.news360app.controller.soccer.details.SoccerSearchCollectionWrapperContract;

public interface SoccerProfileWrapperContract {
    interface View extends SoccerSearchCollectionWrapperContract.View, SoccerProfileContract.View {
    }

    interface Presenter extends SoccerSearchCollectionWrapperContract.Presenter, SoccerProfileContract.Presenter {
    }
}
