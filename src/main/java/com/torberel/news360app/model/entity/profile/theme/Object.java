/*
 * A Tag subclass with no fields of its own; it only supplies the CREATOR that rebuilds it from a
 * Parcel through Tag's parcel constructor.
 */
package com.torberel.news360app.model.entity.profile.theme;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Tag for a news object: a person, organisation, place or brand the news names.
 */
public class Object extends Tag {

    private static final long serialVersionUID = 4398177431950218843L;

    /**
     * In this file Object, as in newArray's Object[], means this class and not java.lang.Object,
     * because the class shares its name with it.
     */
    public static final Parcelable.Creator<Object> CREATOR = new Parcelable.Creator<Object>() {
        @Override
        public Object createFromParcel(Parcel parcel) {
            return new Object(parcel);
        }

        @Override
        public Object[] newArray(int size) {
            return new Object[size];
        }
    };

    public Object() {
        super();
    }

    public Object(long id) {
        super(id);
    }

    protected Object(Parcel parcel) {
        super(parcel);
    }
}
