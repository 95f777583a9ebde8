/*
 * A fixed Category whose id and name cannot change, carrying a map of per-Theme
 * ProfileThemeAttributes. The getters return constants and the setters ignore their arguments, so
 * every Home reports the same identity. Parceling writes Category's data first and then the
 * attributes map, and the parcel constructor reads them back in that order.
 */
package com.torberel.news360app.model.entity.profile.theme;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.entity.attributes.ProfileThemeAttributes;
import com.torberel.news360app.tools.ParcelUtils;

import java.util.HashMap;
import java.util.Map;

public class Home extends Category {

    public static final long ID = 1073741825L; // 2^30 + 1

    private static final long serialVersionUID = -8714598410375983040L;

    private Map<Theme, ProfileThemeAttributes> attributes = new HashMap<Theme, ProfileThemeAttributes>();

    public Home() {
        super();
    }

    @Override
    public long getId() {
        return ID;
    }

    /**
     * Intentionally a no-op, so code that assigns ids generically cannot give a Home any id other
     * than ID.
     */
    @Override
    public void setId(long id) {
        // ignored, id is always ID
    }

    @Override
    public String getName() {
        return "Home";
    }

    @Override
    public void setName(String name) {
        // ignored, name is always "Home"
    }

    /**
     * Returns the live map rather than a copy, so callers that change it change this Home's
     * attributes.
     */
    public Map<Theme, ProfileThemeAttributes> getAttributes() {
        return attributes;
    }

    public void setAttributes(Map<Theme, ProfileThemeAttributes> attributes) {
        this.attributes = attributes;
    }

    public static final Parcelable.Creator<Home> CREATOR = new Parcelable.Creator<Home>() {
        @Override
        public Home createFromParcel(Parcel parcel) {
            return new Home(parcel);
        }

        @Override
        public Home[] newArray(int size) {
            return new Home[size];
        }
    };

    protected Home(Parcel parcel) {
        super(parcel);
        // Must run after super(parcel), because the map follows Category's data in the stream that
        // writeToParcel produces.
        attributes = ParcelUtils.readParcelableMap(parcel, Theme.class, ProfileThemeAttributes.class);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        ParcelUtils.writeParcelableMap(dest, flags, attributes);
    }
}
