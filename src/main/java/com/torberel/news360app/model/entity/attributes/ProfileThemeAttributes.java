/*
 * Theme attributes extended with an Attitude, which defaults to UNDEFINED. The parcel constructor
 * and writeToParcel first delegate to ThemeAttributes and then read or write the attitude as a
 * nested Parcelable, so both sides must keep that order.
 */
package com.torberel.news360app.model.entity.attributes;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.entity.profile.Attitude;

public class ProfileThemeAttributes extends ThemeAttributes {

    private static final long serialVersionUID = 3873251415078739713L;

    public ProfileThemeAttributes() {
    }

    public ProfileThemeAttributes(Parcel in) {
        super(in);

        // Attitude's class loader lets readParcelable locate the Attitude CREATOR.
        this.attitude = in.readParcelable(Attitude.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);

        parcel.writeParcelable(this.attitude, i);
    }

    public static final Parcelable.Creator<ProfileThemeAttributes> CREATOR = new Parcelable.Creator<ProfileThemeAttributes>() {
        public ProfileThemeAttributes createFromParcel(Parcel in) {
            return new ProfileThemeAttributes(in);
        }

        public ProfileThemeAttributes[] newArray(int size) {
            return new ProfileThemeAttributes[size];
        }
    };

    /**
     * The default applies to new instances; the parcel constructor then replaces it with the
     * stored value, which is null if null was written.
     */
    private Attitude attitude = Attitude.UNDEFINED;

    public Attitude getAttitude() {
        return attitude;
    }

    public void setAttitude(Attitude attitude) {
        this.attitude = attitude;
    }

}
