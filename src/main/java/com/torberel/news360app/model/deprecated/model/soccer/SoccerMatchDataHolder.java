/*
 * Headline holder for one soccer match identified by an id string. The id is appended to the
 * superclass's parcel data and handed to the match clusters list that drives loading.
 */
package com.torberel.news360app.model.deprecated.model.soccer;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.deprecated.model.headline.HeadlinesDataHolder;
import com.torberel.news360app.model.deprecated.model.stories.ClustersList;
import com.torberel.news360app.model.deprecated.model.stories.SoccerMatchClustersList;

public class SoccerMatchDataHolder extends HeadlinesDataHolder {

    public static final Parcelable.Creator<SoccerMatchDataHolder> CREATOR = new Parcelable.Creator<SoccerMatchDataHolder>() {
        public SoccerMatchDataHolder createFromParcel(Parcel in) {
            return new SoccerMatchDataHolder(in);
        }

        public SoccerMatchDataHolder[] newArray(int size) {
            return new SoccerMatchDataHolder[size];
        }
    };

    private static final long serialVersionUID = 7641721656126555894L;

    /**
     * Stored by the constructor or read from the parcel, then handed to each new clusters list.
     */
    private String matchId;

    public SoccerMatchDataHolder(String matchId) {
        this.matchId = matchId;
    }

    public SoccerMatchDataHolder(Parcel in) {
        super(in);
        // The id is read after the superclass's fields, matching the write order in writeToParcel.
        matchId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(matchId);
    }

    public String getMatchId() {
        return matchId;
    }

    @Override
    protected ClustersList createClustersList() {
        // The list is always built for this holder's match id.
        return new SoccerMatchClustersList(matchId);
    }

}
