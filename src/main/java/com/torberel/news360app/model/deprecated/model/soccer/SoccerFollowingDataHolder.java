/*
 * Headline holder for the followed soccer items. All loading and parceling come from
 * HeadlinesDataHolder, and this subclass only chooses the clusters list to use.
 */
package com.torberel.news360app.model.deprecated.model.soccer;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.deprecated.model.headline.HeadlinesDataHolder;
import com.torberel.news360app.model.deprecated.model.stories.ClustersList;
import com.torberel.news360app.model.deprecated.model.stories.SoccerFollowingClustersList;

public class SoccerFollowingDataHolder extends HeadlinesDataHolder {

    public static final Parcelable.Creator<SoccerFollowingDataHolder> CREATOR = new Parcelable.Creator<SoccerFollowingDataHolder>() {
        public SoccerFollowingDataHolder createFromParcel(Parcel in) {
            return new SoccerFollowingDataHolder(in);
        }

        public SoccerFollowingDataHolder[] newArray(int size) {
            return new SoccerFollowingDataHolder[size];
        }
    };

    private static final long serialVersionUID = 2621147755516336501L;

    /**
     * No extra state, so nothing besides the superclass's defaults needs setting up.
     */
    public SoccerFollowingDataHolder() {

    }

    /**
     * The parcel holds only superclass data, since this class adds no fields.
     */
    public SoccerFollowingDataHolder(Parcel in) {
        super(in);
    }

    @Override
    protected ClustersList createClustersList() {
        return new SoccerFollowingClustersList();
    }

}
