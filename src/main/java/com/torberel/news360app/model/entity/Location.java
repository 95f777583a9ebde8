/*
 * Carries a picked place through a Parcel: the Entity part, then id, name, a coordinate flag and
 * both coordinates, read back in that same order.
 */
package com.torberel.news360app.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A place the user picked for local news. Kept as plain fields so it also travels through Java
 * serialization (the widget stores it that way); getLocation builds the platform Location on
 * demand and is null until coordinates are set.
 */
public class Location extends Entity {

    private static final long serialVersionUID = -6985430275946721534L;

    private long id;
    private String name;
    /**
     * False until setLocation runs; nothing sets it back, so once coordinates are given,
     * getLocation never returns null again.
     */
    private boolean hasCoordinates;
    private double latitude;
    private double longitude;

    public Location() {
    }

    protected Location(Parcel parcel) {
        super(parcel);
        id = parcel.readLong();
        name = parcel.readString();
        // The flag travels as 1 or 0; any value other than 1 reads as having no coordinates.
        hasCoordinates = parcel.readInt() == 1;
        // Both coordinates are always written and read, even without the flag, so the parcel
        // layout stays fixed; without the flag they are 0.0 and ignored.
        latitude = parcel.readDouble();
        longitude = parcel.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeInt(hasCoordinates ? 1 : 0);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    public static final Parcelable.Creator<Location> CREATOR = new Parcelable.Creator<Location>() {
        public Location createFromParcel(Parcel in) {
            return new Location(in);
        }

        public Location[] newArray(int size) {
            return new Location[size];
        }
    };

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public android.location.Location getLocation() {
        if (!hasCoordinates) {
            return null;
        }
        // A new platform object is built on each call, so changing the one returned leaves this
        // entity unchanged.
        android.location.Location location = new android.location.Location("");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    /**
     * The only way to set coordinates; both values and the flag change together.
     */
    public void setLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.hasCoordinates = true;
    }
}
