/*
 * Reuses the parent's request and parcel handling and changes only the request URL; CREATOR and
 * the Parcel constructor rebuild it through the parent's parcel constructor.
 */
package com.torberel.news360app.model.deprecated.model.videos;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.deprecated.model.stories.ClustersList;

/**
 * Clusters list that requests only video stories.
 */
public class VideoClustersList extends ClustersList {

    private static final long serialVersionUID = 1258802357394256793L;

    public static final Parcelable.Creator<VideoClustersList> CREATOR = new Parcelable.Creator<VideoClustersList>() {

        @Override
        public VideoClustersList createFromParcel(Parcel in) {
            return new VideoClustersList(in);
        }

        @Override
        public VideoClustersList[] newArray(int size) {
            return new VideoClustersList[size];
        }

    };

    public VideoClustersList(long themeId) {
        super(themeId);
    }

    public VideoClustersList(Parcel in) {
        super(in);
    }

    @Override
    public String getUrl(Context context) {
        // The flag is joined with an ampersand, so it forms a separate parameter only when the
        // parent URL already has a query part.
        return super.getUrl(context) + "&video_only=true";
    }

}
