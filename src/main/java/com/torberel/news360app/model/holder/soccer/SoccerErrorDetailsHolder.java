/*
 * A following-style details holder that is created already holding an error, without sending a
 * request first.
 */
package com.torberel.news360app.model.holder.soccer;

import android.os.Parcel;
import android.os.Parcelable;

public class SoccerErrorDetailsHolder extends SoccerFollowingDetailsHolder {

    /**
     * The error is set directly, and isLoaded stays false because there are no standings. The
     * parcel path does not write the error, so an instance recreated from a parcel has a null
     * error.
     */
    public SoccerErrorDetailsHolder(Exception error) {
        this.error = error;
    }

    public SoccerErrorDetailsHolder(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<SoccerErrorDetailsHolder> CREATOR = new Parcelable.Creator<SoccerErrorDetailsHolder>() {
        @Override
        public SoccerErrorDetailsHolder createFromParcel(Parcel source) {
            return new SoccerErrorDetailsHolder(source);
        }

        @Override
        public SoccerErrorDetailsHolder[] newArray(int size) {
            return new SoccerErrorDetailsHolder[size];
        }
    };
}
