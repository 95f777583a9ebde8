/*
 * SoccerTeamClustersList requests one team's feed. The team id goes into the feed path and is
 * written to the parcel after the base fields.
 */
package com.torberel.news360app.model.deprecated.model.stories;

import android.os.Parcel;
import android.os.Parcelable;

public class SoccerTeamClustersList extends ClustersList {

	private static final long serialVersionUID = 4343724338090458785L;

	public static final Parcelable.Creator<SoccerTeamClustersList> CREATOR = new Parcelable.Creator<SoccerTeamClustersList>() {
		public SoccerTeamClustersList createFromParcel(Parcel source) {
			return new SoccerTeamClustersList(source);
		}

		public SoccerTeamClustersList[] newArray(int size) {
			return new SoccerTeamClustersList[size];
		}
	};

	private String teamId;

	public SoccerTeamClustersList(String teamId) {
		super(0);

		this.teamId = teamId;
	}

	public SoccerTeamClustersList(Parcel source) {
		super(source);

		// Read after all base fields, in the same order writeToParcel writes it.
		teamId = source.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(teamId);
	}

	@Override
	protected String getFeedPath() {
		// A teamId of "12" gives "soccer/teams/12/feed". A null id produces the literal text
		// "null" in the path.
		return "soccer/teams/" + teamId + "/feed";
	}
}
