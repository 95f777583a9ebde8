/*
 * Holds a network name and its state and carries them through a Parcel: the Entity part first,
 * then the name, then the state as its ordinal.
 */
package com.torberel.news360app.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A social network account as the profile reports it, with its connection state.
 */
public class Network extends Entity {

    private static final long serialVersionUID = -2319528730683935120L;

    /**
     * Parcels hold the ordinal, so reordering or inserting constants changes what an already
     * written value reads back as.
     */
    public enum State {
        CONNECTED,
        DISCONNECTED,
        INVALID
    }

    private String name;
    /**
     * Null until setState runs or a parcel is read.
     */
    private State state;

    public Network() {
    }

    protected Network(Parcel parcel) {
        super(parcel);
        name = parcel.readString();
        // Stored by ordinal, as PushGroup does.
        state = State.values()[parcel.readInt()];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeInt(state.ordinal());
    }

    public static final Parcelable.Creator<Network> CREATOR = new Parcelable.Creator<Network>() {
        public Network createFromParcel(Parcel in) {
            return new Network(in);
        }

        public Network[] newArray(int size) {
            return new Network[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }
}
