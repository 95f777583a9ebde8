/*
 * Specialises the cluster data holder for video stories. The only behaviour it changes is the
 * factory createClustersList, which yields a VideoClustersList for the holder's theme. The Parcel
 * constructor and CREATOR rebuild the holder from a parcel through the parent's parcel
 * constructor.
 */
package com.torberel.news360app.model.deprecated.model.videos;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.deprecated.model.stories.ClustersDataHolder;
import com.torberel.news360app.model.deprecated.model.stories.ClustersList;
import com.torberel.news360app.model.entity.profile.theme.Theme;

public class VideoClustersDataHolder extends ClustersDataHolder {
    private static final long serialVersionUID = -3762123574191945170L;

    public static final Parcelable.Creator<VideoClustersDataHolder> CREATOR = new Parcelable.Creator<VideoClustersDataHolder>() {

        @Override
        public VideoClustersDataHolder createFromParcel(Parcel in) {
            return new VideoClustersDataHolder(in);
        }

        @Override
        public VideoClustersDataHolder[] newArray(int size) {
            return new VideoClustersDataHolder[size];
        }

    };

    public VideoClustersDataHolder(Theme theme) {
        super(theme);
    }

    public VideoClustersDataHolder(Parcel in) {
        super(in);
    }

    @Override
    protected ClustersList createClustersList() {
        // A null theme falls back to theme id 0.
        return new VideoClustersList(theme != null ? theme.getId() : 0);
    }

}
