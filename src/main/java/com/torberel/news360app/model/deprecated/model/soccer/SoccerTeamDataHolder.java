/*
 * Headline holder for one soccer team. It keeps the team id, writes it after the superclass's
 * parcel data, and gives it to the team clusters list that the superclass uses for loading.
 */
package com.torberel.news360app.model.deprecated.model.soccer;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.deprecated.model.headline.HeadlinesDataHolder;
import com.torberel.news360app.model.deprecated.model.stories.ClustersList;
import com.torberel.news360app.model.deprecated.model.stories.SoccerTeamClustersList;

public class SoccerTeamDataHolder extends HeadlinesDataHolder {

    public static final Parcelable.Creator<SoccerTeamDataHolder> CREATOR = new Parcelable.Creator<SoccerTeamDataHolder>() {
        public SoccerTeamDataHolder createFromParcel(Parcel in) {
            return new SoccerTeamDataHolder(in);
        }

        public SoccerTeamDataHolder[] newArray(int size) {
            return new SoccerTeamDataHolder[size];
        }
    };

    private static final long serialVersionUID = -7997062097158486204L;

    /**
     * Set once by either constructor and read when the clusters list is created.
     */
    private String teamId;

    public SoccerTeamDataHolder(String teamId) {
        this.teamId = teamId;
    }

    public SoccerTeamDataHolder(Parcel in) {
        super(in);
        // Reading the id after super(in) matches writeToParcel, which writes it last.
        teamId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(teamId);
    }

    public String getTeamId() {
        return teamId;
    }

    @Override
    protected ClustersList createClustersList() {
        // The list is created for this holder's team id.
        return new SoccerTeamClustersList(teamId);
    }

}
