/*
 * Pairs the squad screen's view and presenter on top of the generic collection contract; the view
 * exposes its adapter and the presenter receives the players or their load error.
 */
package com.torberel.news360app.controller.soccer.details.squad;

import com.torberel.news360app.controller.CollectionContract;
import com.torberel.news360app.model.entity.soccer.SoccerPlayer;

import java.util.List;

public interface SoccerSquadContract {

    interface View extends CollectionContract.View<Presenter> {
        SoccerSquadAdapter getAdapter();
    }

    interface Presenter extends CollectionContract.Presenter {
        void setPlayers(List<SoccerPlayer> players, Exception playersError);

        void updateViewsVisibilityState();
    }
}
