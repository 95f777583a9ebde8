/*
 * A soccer entity with no state of its own, where every instance counts as the same value.
 * Parceling writes only Entity's data. equals and hashCode treat all SoccerSport objects as one,
 * and the theme link always reads as null and ignores assignments.
 */
package com.torberel.news360app.model.entity.soccer;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.entity.profile.theme.Theme;

public class SoccerSport extends SoccerEntity {

    private static final long serialVersionUID = 3917050237183054455L;

    public static final Parcelable.Creator<SoccerSport> CREATOR = new Parcelable.Creator<SoccerSport>() {
        @Override
        public SoccerSport createFromParcel(Parcel parcel) {
            return new SoccerSport(parcel);
        }

        @Override
        public SoccerSport[] newArray(int size) {
            return new SoccerSport[size];
        }
    };

    public SoccerSport() {

    }

    public SoccerSport(Parcel source) {
        super(source);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    /**
     * Any SoccerSport equals any other. hashCode returns the class's hash so that equal objects
     * share one hash value.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        return o instanceof SoccerSport;
    }

    @Override
    public int hashCode() {
        return SoccerSport.class.hashCode();
    }

    /**
     * Always null, because setConnectedTheme stores nothing.
     */
    @Override
    public Theme getConnectedTheme() {
        return null;
    }

    @Override
    public void setConnectedTheme(Theme theme) {

    }
}
