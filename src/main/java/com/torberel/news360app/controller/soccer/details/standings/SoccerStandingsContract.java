/*
 * Pairs the standings screen's view, which exposes its adapter, with a presenter. The presenter
 * receives loaded standings or an error, compares standings lists and decides team highlighting
 * for a profile.
 */
package com.torberel.news360app.controller.soccer.details.standings;

import com.torberel.news360app.controller.CollectionContract;
import com.torberel.news360app.model.entity.Entity;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.model.entity.soccer.SoccerStandings;
import com.torberel.news360app.model.entity.soccer.SoccerTeam;

import java.util.List;

public interface SoccerStandingsContract {
    interface View extends CollectionContract.View<Presenter> {
        SoccerStandingsAdapter getAdapter();
    }

    interface Presenter extends CollectionContract.Presenter {
        boolean isTeamHighlighted(SoccerTeam team, Profile currentProfile);

        /**
         * Takes the entity the standings belong to, together with either the list or the error.
         */
        void setStandingsList(Entity entity, List<SoccerStandings> standings, Exception error);

        void updateViewsVisibilityState();

        boolean areStandingsSame(List<SoccerStandings> standings1, List<SoccerStandings> standings2);
    }
}
