/*
 * Holds the details of one soccer team identified by its id: the team, its players and, through
 * the parent holder, its standings and matches. createCommand builds a details request for the id,
 * and onDataLoaded takes the team, players, standings and matches from that same command type. The
 * id and team can be written to and restored from a Parcel, but the players list is not part of
 * the parcel.
 */
package com.torberel.news360app.model.holder.soccer;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.command.json.soccer.SoccerTeamDetailsCommand;
import com.torberel.news360app.model.entity.soccer.SoccerMatch;
import com.torberel.news360app.model.entity.soccer.SoccerPlayer;
import com.torberel.news360app.model.entity.soccer.SoccerTeam;
import com.torberel.news360app.network.command.Command;

import java.util.List;

public class SoccerTeamDetailsHolder extends SoccerDetailsHolder {

    public static final Parcelable.Creator<SoccerTeamDetailsHolder> CREATOR = new Parcelable.Creator<SoccerTeamDetailsHolder>() {
        @Override
        public SoccerTeamDetailsHolder createFromParcel(Parcel in) {
            return new SoccerTeamDetailsHolder(in);
        }

        @Override
        public SoccerTeamDetailsHolder[] newArray(int size) {
            return new SoccerTeamDetailsHolder[size];
        }
    };


    private String teamId;

    private SoccerTeam team;
    private List<SoccerPlayer> players;

    /**
     * Throws NullPointerException when team is null, because its id is read before anything else.
     */
    public SoccerTeamDetailsHolder(SoccerTeam team) {
        this(team.getId());
        this.team = team;
    }

    public SoccerTeamDetailsHolder(String teamId) {
        this.teamId = teamId;
    }

    /**
     * Reads the id first and then the team, the same order writeToParcel uses; changing only one
     * side would misread the parcel.
     */
    public SoccerTeamDetailsHolder(Parcel source) {
        this(source.readString());

        team = source.readParcelable(SoccerTeam.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(teamId);
        dest.writeParcelable(team, flags);
    }

    public String getTeamId() {
        return teamId;
    }

    public SoccerTeam getTeam() {
        return team;
    }

    public void setPlayers(List<SoccerPlayer> players) {
        this.players = players;
    }

    public List<SoccerPlayer> getPlayers() {
        return players;
    }

    @Override
    protected Command createCommand() {
        return new SoccerTeamDetailsCommand(teamId);
    }

    @Override
    protected void onDataLoaded(Command command) {
        // The cast holds because createCommand returns a SoccerTeamDetailsCommand.
        SoccerTeamDetailsCommand detailsCommand = (SoccerTeamDetailsCommand) command;
        team = detailsCommand.getTeam();
        players = detailsCommand.getPlayers();
        onStandingsListLoaded(detailsCommand.getStandingsList());
        onMatchesLoaded(detailsCommand.getMatches());
    }

    @Override
    protected SoccerMatchesHolder createMatchHolder(List<SoccerMatch> matches, boolean canLoadNext) {
        // Uses the team currently held, which after a load is the one taken from the response.
        return new SoccerMatchesHolder(team, matches, canLoadNext);
    }

}
