/*
 * Details for one league, keyed by its id: loads the standings and matches for that league and
 * keeps the league entity itself. The id and any league entity survive parcelling, so a restored
 * holder can load again. Loaded standings and matches are not written.
 */
package com.torberel.news360app.model.holder.soccer;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.command.json.soccer.SoccerLeagueDetailsCommand;
import com.torberel.news360app.model.entity.soccer.SoccerLeague;
import com.torberel.news360app.model.entity.soccer.SoccerMatch;
import com.torberel.news360app.network.command.Command;

import java.util.List;

public class SoccerLeagueDetailsHolder extends SoccerDetailsHolder {

    private String leagueId;
    private SoccerLeague league;

    /**
     * league must be non-null, because its id is read first.
     */
    public SoccerLeagueDetailsHolder(SoccerLeague league) {
        this(league.getId());

        this.league = league;
    }

    public SoccerLeagueDetailsHolder(String leagueId) {
        super();

        this.leagueId = leagueId;
    }

    public SoccerLeagueDetailsHolder(Parcel in) {
        // Reads in the same order as writeToParcel: the id string first, then the league.
        this(in.readString());

        league = in.readParcelable(SoccerLeague.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(leagueId);
        dest.writeParcelable(league, flags);
    }

    public String getLeagueId() {
        return leagueId;
    }

    public SoccerLeague getLeague() {
        return league;
    }

    @Override
    protected Command createCommand() {
        return new SoccerLeagueDetailsCommand(leagueId);
    }

    @Override
    protected void onDataLoaded(Command command) {
        SoccerLeagueDetailsCommand detailsCommand = (SoccerLeagueDetailsCommand) command;

        // The league is replaced before onMatchesLoaded runs because createMatchHolder reads this
        // field. Reversing the order would give the new matches holders the previous league, or
        // null.
        this.league = detailsCommand.getLeague();

        onStandingsListLoaded(detailsCommand.getStandingsList());
        onMatchesLoaded(detailsCommand.getMatches());
    }

    @Override
    protected SoccerMatchesHolder createMatchHolder(List<SoccerMatch> matches, boolean fixtures) {
        // Passing the league makes the matches holder request further pages for this league only.
        return new SoccerMatchesHolder(league, matches, fixtures);
    }

    public static final Parcelable.Creator<SoccerLeagueDetailsHolder> CREATOR = new Parcelable.Creator<SoccerLeagueDetailsHolder>() {
        @Override
        public SoccerLeagueDetailsHolder createFromParcel(Parcel source) {
            return new SoccerLeagueDetailsHolder(source);
        }

        @Override
        public SoccerLeagueDetailsHolder[] newArray(int size) {
            return new SoccerLeagueDetailsHolder[size];
        }
    };
}
