/*
 * Enum with UNDEFINED and LOVED that parcels itself as its ordinal. writeToParcel stores
 * ordinal(), and CREATOR reads that int back as an index into values(), so reordering the
 * constants changes how existing parcels decode.
 */
package com.torberel.news360app.model.entity.profile;

import android.os.Parcel;
import android.os.Parcelable;

public enum Attitude implements Parcelable {

    UNDEFINED,
    LOVED;

    public static final Parcelable.Creator<Attitude> CREATOR = new Parcelable.Creator<Attitude>() {

        @Override
        public Attitude createFromParcel(Parcel parcel) {
            // An int other than 0 or 1 throws ArrayIndexOutOfBoundsException.
            return Attitude.values()[parcel.readInt()];
        }

        @Override
        public Attitude[] newArray(int size) {
            return new Attitude[size];
        }

    };

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.ordinal());
    }

    public int describeContents() {
        return 0;
    }

}
