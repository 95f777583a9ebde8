/*
 * Headline holder built around a SoccerMatch object rather than an id. The match's event id
 * selects the clusters list, and once the first page loads, the match is replaced by the one that
 * list reports. The match is parceled after the superclass's data, and the holder never reports an
 * empty result.
 */
package com.torberel.news360app.model.deprecated.model.soccer;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.deprecated.model.headline.HeadlinesDataHolder;
import com.torberel.news360app.model.deprecated.model.stories.ClustersList;
import com.torberel.news360app.model.deprecated.model.stories.SoccerMatchClustersListDeprecated;
import com.torberel.news360app.model.entity.soccer.SoccerMatch;

public class SoccerMatchDataHolderDeprecated extends HeadlinesDataHolder {

    public static final Parcelable.Creator<SoccerMatchDataHolderDeprecated> CREATOR = new Parcelable.Creator<SoccerMatchDataHolderDeprecated>() {
        public SoccerMatchDataHolderDeprecated createFromParcel(Parcel in) {
            return new SoccerMatchDataHolderDeprecated(in);
        }

        public SoccerMatchDataHolderDeprecated[] newArray(int size) {
            return new SoccerMatchDataHolderDeprecated[size];
        }
    };

    private static final long serialVersionUID = 22541061244133420L;

    /**
     * Must be non-null whenever createClustersList runs, because its event id is read there.
     */
    private SoccerMatch match;

    public SoccerMatchDataHolderDeprecated(SoccerMatch match) {
        this.match = match;
    }

    public SoccerMatchDataHolderDeprecated(Parcel in) {
        super(in);
        // Read after the superclass's fields, in the same order writeToParcel writes them.
        match = in.readParcelable(SoccerMatch.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeParcelable(match, flags);
    }

    public void setMatch(SoccerMatch match) {
        this.match = match;
    }
    public SoccerMatch getMatch() {
        return match;
    }

    @Override
    protected ClustersList createClustersList() {
        // The holder's stored match provides the event id for the list.
        return new SoccerMatchClustersListDeprecated(match.getEventId());
    }

    @Override
    protected void onHeadlinesFirstPageLoaded(ClustersList clusterList) {
        super.onHeadlinesFirstPageLoaded(clusterList);
        // The cast holds when the current list is the one created above. The refreshed match then
        // replaces the one given at construction.
        setMatch(((SoccerMatchClustersListDeprecated)getClusterList()).getMatch());
    }

    @Override
    public boolean hasEmptyResult() {
        return false;
    }
}
