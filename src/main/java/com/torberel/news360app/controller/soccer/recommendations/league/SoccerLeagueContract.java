/*
 * Contract between the league screen's presenter and view. The presenter adds loading a league's
 * teams, theme click handling, love and subscribe queries, a title, reload, and saving and
 * restoring state through a Bundle. The view supplies a Context and the SoccerLeagueAdapter that
 * displays the league and its teams.
 */
package com.torberel.news360app.controller.soccer.recommendations.league;

import android.content.Context;
import android.os.Bundle;

import com.torberel.news360app.controller.CollectionContract;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.entity.soccer.SoccerLeague;

public interface SoccerLeagueContract {

    interface Presenter extends CollectionContract.Presenter {

        void loadTeams(SoccerLeague league);

        void updateViewsVisibilityState();

        void onClick(Theme theme);

        boolean isThemeLoved(Theme theme);

        boolean isThemeSubscribed(Theme theme);

        void reload();

        String getTitle();

        void saveState(Bundle outState);

        void restoreState(Bundle savedInstanceState);
    }

    interface View extends CollectionContract.View<Presenter> {

        Context getContext();

        SoccerLeagueAdapter getAdapter();

    }

}
