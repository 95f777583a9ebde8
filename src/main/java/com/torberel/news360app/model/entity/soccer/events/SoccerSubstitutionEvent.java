/*
 * Represents a substitution as a SoccerEvent carrying two player references, one entering and one
 * leaving. Both are written after the base event data when parceled.
 */
package com.torberel.news360app.model.entity.soccer.events;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.entity.soccer.SoccerPlayer;

public class SoccerSubstitutionEvent extends SoccerEvent {

    private static final long serialVersionUID = -3909330292240544858L;

    public static final Parcelable.Creator<SoccerSubstitutionEvent> CREATOR = new Parcelable.Creator<SoccerSubstitutionEvent>() {

        @Override
        public SoccerSubstitutionEvent createFromParcel(Parcel source) {
            return new SoccerSubstitutionEvent(source);
        }

        @Override
        public SoccerSubstitutionEvent[] newArray(int size) {
            return new SoccerSubstitutionEvent[size];
        }
    };

    private SoccerPlayer inPlayer;
    private SoccerPlayer outPlayer;

    public SoccerSubstitutionEvent() {

    }

    /**
     * The constructor is protected, but the nested CREATOR can still call it because it sits
     * inside this class. inPlayer must be read before outPlayer to match the write order.
     */
    protected SoccerSubstitutionEvent(Parcel parcel) {
        super(parcel);

        this.inPlayer = parcel.readParcelable(SoccerPlayer.class.getClassLoader());
        this.outPlayer = parcel.readParcelable(SoccerPlayer.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        // The order here defines the parcel layout; swapping these two lines without changing the
        // constructor would exchange the players on every round trip.
        dest.writeParcelable(this.inPlayer, flags);
        dest.writeParcelable(this.outPlayer, flags);
    }

    public SoccerPlayer getInPlayer() {
        return inPlayer;
    }

    public void setInPlayer(SoccerPlayer inPlayer) {
        this.inPlayer = inPlayer;
    }

    public SoccerPlayer getOutPlayer() {
        return outPlayer;
    }

    public void setOutPlayer(SoccerPlayer outPlayer) {
        this.outPlayer = outPlayer;
    }
}
