/*
 * A topic-specific kind of entity headlines holder that adds no state or behaviour of its own.
 * Both constructors hand straight to the parent, and the Parcelable creator lets Android rebuild
 * instances of this exact type from a parcel.
 */
package com.torberel.news360app.model.deprecated.model.topics;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.deprecated.model.entity.EntityHeadlinesDataHolder;
import com.torberel.news360app.model.entity.profile.theme.Tag;

public class TopicDataHolder extends EntityHeadlinesDataHolder {
    private static final long serialVersionUID = -8776545091002876739L;

    /**
     * Without this creator, unparcelling could not produce a TopicDataHolder instead of the parent
     * type.
     */
    public static final Parcelable.Creator<TopicDataHolder> CREATOR = new Parcelable.Creator<TopicDataHolder>() {

        public TopicDataHolder createFromParcel(Parcel source) {
            return new TopicDataHolder(source);
        }

        public TopicDataHolder[] newArray(int size) {
            return new TopicDataHolder[size];
        }

    };

    public TopicDataHolder(Tag tag) {
        super(tag);
    }

    public TopicDataHolder(Parcel source) {
        super(source);
    }

}
