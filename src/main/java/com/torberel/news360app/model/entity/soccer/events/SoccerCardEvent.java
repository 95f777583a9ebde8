/*
 * Describes a booking in a match: the carded player and whether the card was yellow, second yellow
 * or red. These two fields extend the common SoccerEvent parcel data and are written after it.
 */
package com.torberel.news360app.model.entity.soccer.events;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.entity.soccer.SoccerPlayer;

public class SoccerCardEvent extends SoccerEvent {

    private static final long serialVersionUID = 4805536330189383971L;

    public enum Type {
        Yellow,
        SecondYellow,
        Red,
    }

    public static final Parcelable.Creator<SoccerCardEvent> CREATOR = new Parcelable.Creator<SoccerCardEvent>() {

        @Override
        public SoccerCardEvent createFromParcel(Parcel source) {
            return new SoccerCardEvent(source);
        }

        @Override
        public SoccerCardEvent[] newArray(int size) {
            return new SoccerCardEvent[size];
        }
    };

    private SoccerPlayer player;
    private Type type;

    public SoccerCardEvent() {

    }

    /**
     * Reads the SoccerEvent part first, then player and type, in the same order that writeToParcel
     * emits them.
     */
    public SoccerCardEvent(Parcel parcel) {
        super(parcel);
        this.player = parcel.readParcelable(SoccerPlayer.class.getClassLoader());
        // The type travels as its ordinal, so the Type constants must keep their order for
        // parceled events to decode to the same card.
        this.type = Type.values()[parcel.readInt()];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.player, flags);
        dest.writeInt(this.type.ordinal());
    }

    public SoccerPlayer getPlayer() {
        return player;
    }

    public void setPlayer(SoccerPlayer player) {
        this.player = player;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }
}
