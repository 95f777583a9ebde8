/*
 * Details for the followed set: sends a following-details command and passes its standings and
 * matches to the base holder. The matches holders it builds carry no league or team, so they page
 * in following mode. Parcelling writes and reads nothing, so a restored instance starts unloaded
 * and has to load again.
 */
package com.torberel.news360app.model.holder.soccer;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.command.json.soccer.SoccerFollowingDetailsCommand;
import com.torberel.news360app.model.entity.soccer.SoccerMatch;
import com.torberel.news360app.network.command.Command;

import java.util.List;

public class SoccerFollowingDetailsHolder extends SoccerDetailsHolder {

    public SoccerFollowingDetailsHolder() {
        super();
    }

    /**
     * Reads nothing from the parcel; the implicit super() call still runs the base setup.
     */
    public SoccerFollowingDetailsHolder(Parcel in) {
    }

    @Override
    protected Command createCommand() {
        return new SoccerFollowingDetailsCommand();
    }

    @Override
    protected void onDataLoaded(Command command) {
        // The cast holds because createCommand only returns this command type. Standings are
        // stored before the matches are split.
        SoccerFollowingDetailsCommand detailsCommand = (SoccerFollowingDetailsCommand) command;

        onStandingsListLoaded(detailsCommand.getStandingsList());
        onMatchesLoaded(detailsCommand.getMatches());
    }

    @Override
    protected SoccerMatchesHolder createMatchHolder(List<SoccerMatch> matches, boolean fixtures) {
        return new SoccerMatchesHolder(matches, fixtures);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<SoccerFollowingDetailsHolder> CREATOR = new Parcelable.Creator<SoccerFollowingDetailsHolder>() {
        @Override
        public SoccerFollowingDetailsHolder createFromParcel(Parcel source) {
            return new SoccerFollowingDetailsHolder(source);
        }

        @Override
        public SoccerFollowingDetailsHolder[] newArray(int size) {
            return new SoccerFollowingDetailsHolder[size];
        }
    };
}
