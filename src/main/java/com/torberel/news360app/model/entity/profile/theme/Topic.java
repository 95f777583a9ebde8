/*
 * A Tag subclass with no fields of its own; its CREATOR rebuilds it from a Parcel through Tag's
 * parcel constructor, and the id constructor passes straight to Tag.
 */
package com.torberel.news360app.model.entity.profile.theme;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Tag for a subject the news is about.
 */
public class Topic extends Tag {

    private static final long serialVersionUID = -6012418946216389170L;

    /**
     * Lets a parcelled array, such as Category's subthemes, rebuild a Topic from its written class
     * name.
     */
    public static final Parcelable.Creator<Topic> CREATOR = new Parcelable.Creator<Topic>() {
        @Override
        public Topic createFromParcel(Parcel parcel) {
            return new Topic(parcel);
        }

        @Override
        public Topic[] newArray(int size) {
            return new Topic[size];
        }
    };

    public Topic() {
        super();
    }

    public Topic(long id) {
        super(id);
    }

    protected Topic(Parcel parcel) {
        super(parcel);
    }
}
