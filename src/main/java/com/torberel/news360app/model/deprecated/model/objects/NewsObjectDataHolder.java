/*
 * Wraps a news object Tag as an entity headlines data holder, with its own Parcelable creator and
 * no state of its own. Construction from a Tag and restoration from a Parcel both pass straight to
 * the base class. CREATOR routes unparceling to the Parcel constructor and sizes new arrays for
 * the framework.
 */
package com.torberel.news360app.model.deprecated.model.objects;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.deprecated.model.entity.EntityHeadlinesDataHolder;
import com.torberel.news360app.model.entity.profile.theme.Tag;

/**
 * News object data holder.
 */
public class NewsObjectDataHolder extends EntityHeadlinesDataHolder {
    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = 6446003731592937646L;

    /**
     * Creator.
     */
    public static final Parcelable.Creator<NewsObjectDataHolder> CREATOR = new Parcelable.Creator<NewsObjectDataHolder>() {

        // Depends on the base class reading back exactly what it wrote to the parcel.
        public NewsObjectDataHolder createFromParcel(Parcel newsObjectData) {

            return new NewsObjectDataHolder(newsObjectData);

        }

        public NewsObjectDataHolder[] newArray(int size) {

            return new NewsObjectDataHolder[size];

        }

    };

    /**
     * Constructor.
     */
    public NewsObjectDataHolder(Tag newsObject) {
        super(newsObject);
    }

    /**
     * Constructor.
     */
    public NewsObjectDataHolder(Parcel newsDataObject) {
        super(newsDataObject);
    }

}
