/*
 * Details for one match, keyed by its event id: loads the match, its comments and the standings.
 * Unlike the other details holders it never splits matches, so the fixtures and results holders
 * stay null. The id and the match entity are parcelled; comments and standings are not.
 */
package com.torberel.news360app.model.holder.soccer;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.command.json.soccer.SoccerMatchDetailsCommand;
import com.torberel.news360app.model.entity.soccer.SoccerMatch;
import com.torberel.news360app.model.entity.soccer.comments.SoccerComment;
import com.torberel.news360app.network.command.Command;

import java.util.List;

public class SoccerMatchDetailsHolder extends SoccerDetailsHolder {

    private String matchId;
    private SoccerMatch match;
    private List<SoccerComment> comments;

    /**
     * match must be non-null, because its event id is read first.
     */
    public SoccerMatchDetailsHolder(SoccerMatch match) {
        this(match.getEventId());

        this.match = match;
    }

    public SoccerMatchDetailsHolder(String matchId) {
        super();

        this.matchId = matchId;
    }

    public SoccerMatchDetailsHolder(Parcel in) {
        // Reads in the same order as writeToParcel: the id first, then the match.
        this(in.readString());

        match = in.readParcelable(SoccerMatch.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(matchId);
        dest.writeParcelable(match, flags);
    }

    public String getMatchId() {
        return matchId;
    }

    public SoccerMatch getMatch() {
        return match;
    }

    /**
     * Lets outside code supply comments; a later load overwrites them.
     */
    public void setComments(List<SoccerComment> comments) {
        this.comments = comments;
    }

    public List<SoccerComment> getComments() {
        return comments;
    }

    @Override
    protected Command createCommand() {
        return new SoccerMatchDetailsCommand(matchId);
    }

    @Override
    protected void onDataLoaded(Command command) {
        SoccerMatchDetailsCommand detailsCommand = (SoccerMatchDetailsCommand) command;

        this.match = detailsCommand.getMatch();
        this.comments = detailsCommand.getComments();

        // Standings are stored last, so isLoaded turns true only after the match and comments are
        // in place.
        onStandingsListLoaded(detailsCommand.getStandingsList());
    }

    @Override
    protected SoccerMatchesHolder createMatchHolder(List<SoccerMatch> matches, boolean fixtures) {
        // Returns null. onDataLoaded here never calls onMatchesLoaded, so the base never asks this
        // type for a holder.
        return null;
    }

    public static final Parcelable.Creator<SoccerMatchDetailsHolder> CREATOR = new Parcelable.Creator<SoccerMatchDetailsHolder>() {
        @Override
        public SoccerMatchDetailsHolder createFromParcel(Parcel source) {
            return new SoccerMatchDetailsHolder(source);
        }

        @Override
        public SoccerMatchDetailsHolder[] newArray(int size) {
            return new SoccerMatchDetailsHolder[size];
        }
    };
}
