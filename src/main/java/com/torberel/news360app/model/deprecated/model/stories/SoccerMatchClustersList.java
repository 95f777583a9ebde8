/*
 * SoccerMatchClustersList requests one match's feed. The match id goes into the feed path and is
 * written to the parcel after the base fields.
 */
package com.torberel.news360app.model.deprecated.model.stories;

import android.os.Parcel;
import android.os.Parcelable;

public class SoccerMatchClustersList extends ClustersList {

	private static final long serialVersionUID = 4343724338090457685L;

	public static final Parcelable.Creator<SoccerMatchClustersList> CREATOR = new Parcelable.Creator<SoccerMatchClustersList>() {
		public SoccerMatchClustersList createFromParcel(Parcel source) {
			return new SoccerMatchClustersList(source);
		}

		public SoccerMatchClustersList[] newArray(int size) {
			return new SoccerMatchClustersList[size];
		}
	};

	private String matchId;

	public SoccerMatchClustersList(String matchId) {
		super(0);

		this.matchId = matchId;
	}

	public SoccerMatchClustersList(Parcel source) {
		super(source);

		// Read after all base fields, in the same position writeToParcel writes it.
		matchId = source.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(matchId);
	}

	@Override
	protected String getFeedPath() {
		// A matchId of "m1" gives "soccer/matches/m1/feed". A null id becomes the literal text
		// "null" in the path.
		return "soccer/matches/" + matchId + "/feed";
	}
}
