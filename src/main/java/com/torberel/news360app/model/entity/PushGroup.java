/*
 * Parcelable model of a named group with a State of NEVER, AUTO or ALWAYS. writeToParcel appends
 * the name and then the state's ordinal after the empty base data. The parcel constructor reads
 * them back in that same order and rebuilds the state by indexing State.values().
 */
package com.torberel.news360app.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class PushGroup extends Entity {

    private static final long serialVersionUID = -1515161095655114484L;

    public PushGroup() {
    }

    protected PushGroup(Parcel parcel) {
        super(parcel);

        this.name = parcel.readString();
        // An ordinal outside 0 to 2 throws ArrayIndexOutOfBoundsException here.
        this.state = State.values()[parcel.readInt()];
    }

    public static final Parcelable.Creator<PushGroup> CREATOR = new Parcelable.Creator<PushGroup>() {
        public PushGroup createFromParcel(Parcel in) {
            return new PushGroup(in);
        }

        public PushGroup[] newArray(int size) {
            return new PushGroup[size];
        }
    };

    private String name;
    private State state;
    public enum  State {
        NEVER,
        AUTO,
        ALWAYS;

        /**
         * Linear scan that returns null for an ordinal with no constant, such as 3 or -1.
         */
        public static State byOrdinal(int ordinal) {
            for (State state : State.values()) {
                if (state.ordinal() == ordinal) {
                    return state;
                }
            }
            return null;
        }
    }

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

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);

        parcel.writeString(this.name);
        // state must be set before parcelling, since ordinal() is called on it.
        parcel.writeInt(this.state.ordinal());
    }

}
