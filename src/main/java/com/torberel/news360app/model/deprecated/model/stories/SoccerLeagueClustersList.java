/*
 * SoccerLeagueClustersList requests one league's feed. The league id is chosen at construction,
 * goes into the feed path, and is written to the parcel after the base fields.
 */
package com.torberel.news360app.model.deprecated.model.stories;

import android.os.Parcel;
import android.os.Parcelable;

public class SoccerLeagueClustersList extends ClustersList {

	private static final long serialVersionUID = 4343724338540458785L;

	public static final Parcelable.Creator<SoccerLeagueClustersList> CREATOR = new Parcelable.Creator<SoccerLeagueClustersList>() {
		public SoccerLeagueClustersList createFromParcel(Parcel source) {
			return new SoccerLeagueClustersList(source);
		}

		public SoccerLeagueClustersList[] newArray(int size) {
			return new SoccerLeagueClustersList[size];
		}
	};

	private String leagueId;

	public SoccerLeagueClustersList(String leagueId) {
		super(0);

		this.leagueId = leagueId;
	}

	public SoccerLeagueClustersList(Parcel source) {
		super(source);

		// Read last, to match writeToParcel, which writes it after super.writeToParcel.
		leagueId = source.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(leagueId);
	}

	@Override
	protected String getFeedPath() {
		// A leagueId of "7" gives "soccer/leagues/7/feed". A null id produces the literal text
		// "null" in the path.
		return "soccer/leagues/" + leagueId + "/feed";
	}
}
