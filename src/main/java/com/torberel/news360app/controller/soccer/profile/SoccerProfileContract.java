/*
 * Declares the view and presenter roles for the soccer profile screen on top of the generic
 * collection contract. The view exposes the profile adapter and its visibility, and the presenter
 * adds loading and refresh.
 */
package com.torberel.news360app.controller.soccer.profile;

import com.torberel.news360app.controller.CollectionContract;

public interface SoccerProfileContract {

    interface View extends CollectionContract.View<CollectionContract.Presenter> {

        void willShowSoccerProfileError();

        SoccerProfileAdapter getSoccerProfileAdapter();

        boolean isSoccerProfileVisible();

    }

    interface Presenter extends CollectionContract.Presenter {

        void load();

        void refreshIfNeeded();

    }

}
