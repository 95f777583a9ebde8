/*
 * SoccerMatchClustersListDeprecated requests the feed at soccer/feed/{eventId} and, besides the
 * clusters, parses the requested_match object into a SoccerMatch. The match is parsed only on a
 * first-page load. Later pages, flagged through setNextClustersList, keep the match from the first
 * page. Both the match and the event id follow the base fields in the parcel.
 */
package com.torberel.news360app.model.deprecated.model.stories;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.entity.soccer.SoccerMatch;
import com.torberel.news360app.model.helper.V5ParseHelper;

import org.json.JSONObject;

public class SoccerMatchClustersListDeprecated extends ClustersList {

	private static final long serialVersionUID = 4343724338090987685L;

	public static final Parcelable.Creator<SoccerMatchClustersListDeprecated> CREATOR = new Parcelable.Creator<SoccerMatchClustersListDeprecated>() {
		public SoccerMatchClustersListDeprecated createFromParcel(Parcel source) {
			return new SoccerMatchClustersListDeprecated(source);
		}

		public SoccerMatchClustersListDeprecated[] newArray(int size) {
			return new SoccerMatchClustersListDeprecated[size];
		}
	};

	private SoccerMatch match;
	private String eventId;

	public SoccerMatchClustersListDeprecated(String eventId) {
		super(0);

		this.eventId = eventId;
	}

	public SoccerMatchClustersListDeprecated(Parcel source) {
		super(source);

		// This order, match then eventId, must match the writes in writeToParcel.
		match = source.readParcelable(SoccerMatch.class.getClassLoader());
		eventId = source.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeParcelable(match, flags);
		dest.writeString(eventId);
	}

	@Override
	public void loadFromJSON(JSONObject obj) {
		// Clusters are parsed first. If that throws, the match is left unchanged.
		super.loadFromJSON(obj);

		// On a first-page load the match is replaced, and it becomes null when the response has no
		// requested_match.
		if (!isNextClustersList()) {
			match = parseMatch(obj);
		}
	}

	private SoccerMatch parseMatch(JSONObject jsonObject) {

		V5ParseHelper parseHelper = new V5ParseHelper();

		JSONObject matchData = parseHelper.dictionary(jsonObject, "requested_match", true);
		if (matchData != null) {
			// Returns null when the response has no usable requested_match object, which leaves
			// getMatch returning null.
			return parseHelper.parseSoccerMatch(matchData);
		}

		return null;
	}

	public SoccerMatch getMatch() {
		return match;
	}

	@Override
	protected String getFeedPath() {
		return "soccer/feed/" + eventId;
	}
}
