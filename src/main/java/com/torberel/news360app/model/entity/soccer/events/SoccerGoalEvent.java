/*
 * Represents a goal in the SoccerEvent family, adding a single player reference that is parceled
 * after the base event data.
 */
package com.torberel.news360app.model.entity.soccer.events;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.entity.soccer.SoccerPlayer;

public class SoccerGoalEvent extends SoccerEvent {

    private static final long serialVersionUID = -747694995348169724L;

    /**
     * Lets the framework recreate goal events, and typed arrays of them, from parcels.
     */
    public static final Parcelable.Creator<SoccerGoalEvent> CREATOR = new Parcelable.Creator<SoccerGoalEvent>() {

        @Override
        public SoccerGoalEvent createFromParcel(Parcel source) {
            return new SoccerGoalEvent(source);
        }

        @Override
        public SoccerGoalEvent[] newArray(int size) {
            return new SoccerGoalEvent[size];
        }
    };

    private SoccerPlayer player;

    public SoccerGoalEvent() {

    }

    /**
     * The base class consumes its fields first; the player must follow immediately to mirror
     * writeToParcel, and it comes back null if null was written.
     */
    public SoccerGoalEvent(Parcel parcel) {
        super(parcel);

        this.player = parcel.readParcelable(SoccerPlayer.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.player, flags);
    }

    public SoccerPlayer getPlayer() {
        return player;
    }

    public void setPlayer(SoccerPlayer player) {
        this.player = player;
    }
}
