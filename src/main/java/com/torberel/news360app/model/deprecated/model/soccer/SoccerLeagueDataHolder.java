/*
 * Headline holder for one soccer league. It stores the league id, writes it after the superclass's
 * parcel data, and passes it to the league clusters list that the superclass loads from.
 */
package com.torberel.news360app.model.deprecated.model.soccer;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.deprecated.model.headline.HeadlinesDataHolder;
import com.torberel.news360app.model.deprecated.model.stories.ClustersList;
import com.torberel.news360app.model.deprecated.model.stories.SoccerLeagueClustersList;

public class SoccerLeagueDataHolder extends HeadlinesDataHolder {

    public static final Parcelable.Creator<SoccerLeagueDataHolder> CREATOR = new Parcelable.Creator<SoccerLeagueDataHolder>() {
        public SoccerLeagueDataHolder createFromParcel(Parcel in) {
            return new SoccerLeagueDataHolder(in);
        }

        public SoccerLeagueDataHolder[] newArray(int size) {
            return new SoccerLeagueDataHolder[size];
        }
    };

    private static final long serialVersionUID = 6659581784824412135L;

    /**
     * Passed to the clusters list and carried through parceling.
     */
    private String leagueId;

    public SoccerLeagueDataHolder(String leagueId) {
        this.leagueId = leagueId;
    }

    public SoccerLeagueDataHolder(Parcel in) {
        super(in);
        // Read after super(in) because writeToParcel writes the id after the superclass's data;
        // changing either order would misread the parcel.
        leagueId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(leagueId);
    }

    public String getLeagueId() {
        return leagueId;
    }

    @Override
    protected ClustersList createClustersList() {
        // Each created clusters list is bound to this holder's league id.
        return new SoccerLeagueClustersList(leagueId);
    }

}
