/*
 * Models an injury as a SoccerEvent plus one affected player, parceled after the base fields so
 * the subclass layout stays an extension of the parent's.
 */
package com.torberel.news360app.model.entity.soccer.events;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.entity.soccer.SoccerPlayer;

public class SoccerInjuryEvent extends SoccerEvent {

    private static final long serialVersionUID = -7635955876752771334L;

    /**
     * Framework hook that turns a parcel back into an injury event through the parcel constructor.
     */
    public static final Parcelable.Creator<SoccerInjuryEvent> CREATOR = new Parcelable.Creator<SoccerInjuryEvent>() {

        @Override
        public SoccerInjuryEvent createFromParcel(Parcel source) {
            return new SoccerInjuryEvent(source);
        }

        @Override
        public SoccerInjuryEvent[] newArray(int size) {
            return new SoccerInjuryEvent[size];
        }
    };

    private SoccerPlayer player;

    public SoccerInjuryEvent() {
    }

    /**
     * Mirrors writeToParcel: superclass data first, then the single player, which may be null.
     */
    public SoccerInjuryEvent(Parcel parcel) {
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
