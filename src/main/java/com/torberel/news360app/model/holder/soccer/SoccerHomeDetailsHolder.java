/*
 * Behaves the same as the following-details holder but is a separate type with its own CREATOR, so
 * a parcel recreates this class rather than its parent.
 */
package com.torberel.news360app.model.holder.soccer;

import android.os.Parcel;
import android.os.Parcelable;

public class SoccerHomeDetailsHolder extends SoccerFollowingDetailsHolder {

    public SoccerHomeDetailsHolder() {
        super();
    }

    public SoccerHomeDetailsHolder(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent writes nothing, so nothing is written here either.
        super.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<SoccerHomeDetailsHolder> CREATOR = new Parcelable.Creator<SoccerHomeDetailsHolder>() {
        @Override
        public SoccerHomeDetailsHolder createFromParcel(Parcel source) {
            return new SoccerHomeDetailsHolder(source);
        }

        @Override
        public SoccerHomeDetailsHolder[] newArray(int size) {
            return new SoccerHomeDetailsHolder[size];
        }
    };
}
