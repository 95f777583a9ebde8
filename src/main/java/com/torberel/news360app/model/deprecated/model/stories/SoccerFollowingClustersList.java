/*
 * SoccerFollowingClustersList requests the fixed followed-soccer feed, using category id 0 and
 * adding no fields or parcel data of its own.
 */
package com.torberel.news360app.model.deprecated.model.stories;

import android.os.Parcel;
import android.os.Parcelable;

public class SoccerFollowingClustersList extends ClustersList {

	private static final long serialVersionUID = 4343724338540458745L;

	public static final Parcelable.Creator<SoccerFollowingClustersList> CREATOR = new Parcelable.Creator<SoccerFollowingClustersList>() {
		public SoccerFollowingClustersList createFromParcel(Parcel source) {
			return new SoccerFollowingClustersList(source);
		}

		public SoccerFollowingClustersList[] newArray(int size) {
			return new SoccerFollowingClustersList[size];
		}
	};

	public SoccerFollowingClustersList() {
		super(0);
	}

	public SoccerFollowingClustersList(Parcel source) {
		super(source);
	}

	@Override
	protected String getFeedPath() {
		// The path never depends on categoryId, so the 0 passed to the base constructor does not
		// reach the URL.
		return "soccer/following/feed";
	}
}
