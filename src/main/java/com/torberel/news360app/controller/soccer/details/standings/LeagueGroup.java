/*
 * Wraps one league's flattened child list, with divisions mixed among rankings, as an expandable
 * group titled with the league name; the league is kept so the header cell can bind its details.
 */
package com.torberel.news360app.controller.soccer.details.standings;

import android.os.Parcelable;

import com.torberel.news360app.model.entity.soccer.SoccerLeague;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

class LeagueGroup extends ExpandableGroup<Parcelable> {

    private SoccerLeague league;

    public LeagueGroup(SoccerLeague league, List<Parcelable> standings) {
        super(league.getName(), standings);
        this.league = league;
    }

    public SoccerLeague getLeague() {
        return league;
    }
}
