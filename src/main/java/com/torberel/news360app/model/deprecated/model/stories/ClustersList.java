/*
 * ClustersList is a pageable v5 feed request: getUrl builds the address and loadFromJSON parses
 * the response into Cluster objects plus at most one soccer card. Paging uses two cursors.
 * loadFromJSON stores the server's cursor in nextCursor, and setNextClustersList moves it into
 * cursor so that the next getUrl asks for the following page. Subclasses change the feed path, the
 * requested include types, the Cluster factory and the soccer card factories. The parcel order is:
 * base fields, categoryId, clusters, both cursors, both flags, then the card.
 */
package com.torberel.news360app.model.deprecated.model.stories;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.torberel.news360app.model.deprecated.model.actionpromo.BaseSoccerWidgetCard;
import com.torberel.news360app.model.deprecated.model.actionpromo.SoccerScheduleCard;
import com.torberel.news360app.model.deprecated.model.actionpromo.SoccerWidgetCard;
import com.torberel.news360app.model.deprecated.model.base.LoadableModelObjectBase;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.exception.InvalidServerObjectError;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.tools.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClustersList extends LoadableModelObjectBase {

	private static final long serialVersionUID = 1258801907394257923L;

	private static final String GET_CLUSTERS_LIST_V5_URL = "%s/v5/%s?user_id=%s";

	public static final Parcelable.Creator<ClustersList> CREATOR = new Parcelable.Creator<ClustersList>() {
		public ClustersList createFromParcel(Parcel source) {
			return new ClustersList(source);
		}

		public ClustersList[] newArray(int size) {
			return new ClustersList[size];
		}
	};

	/**
	 * This is a synchronized wrapper, so single calls are thread safe, but iterating over
	 * getClusters still needs the caller to synchronize on the list.
	 */
	protected final List<Cluster> clusters = Collections.synchronizedList(new ArrayList<Cluster>());

	protected int itemsPerPage = 20;
	protected long categoryId;

	/**
	 * cursor is sent with the next request; nextCursor holds what the last response returned until
	 * setNextClustersList copies it.
	 */
	private String cursor;
	private String nextCursor;

	protected boolean isNextResultAvailable;
	private boolean isNextClustersList;

	private BaseSoccerWidgetCard soccerWidgetCard;

	public ClustersList(long categoryId) {
		super();

		this.categoryId = categoryId;

		setContentType("application/json");
		setCharset("UTF-8");
	}

	/**
	 * The reads mirror the order used in writeToParcel. Subclasses read their own fields after
	 * this constructor returns.
	 */
	public ClustersList(Parcel source) {
		super(source);

		categoryId = source.readLong();

		source.readTypedList(clusters, Cluster.CREATOR);

		cursor = source.readString();
		nextCursor = source.readString();

		isNextResultAvailable = source.readByte() != 0;
		isNextClustersList = source.readByte() != 0;

		soccerWidgetCard = source.readParcelable(SoccerWidgetCard.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeLong(getCategoryId());
		dest.writeTypedList(getClusters());

		dest.writeString(cursor);
		dest.writeString(nextCursor);

		dest.writeByte((byte) (isNextResultAvailable() ? 1 : 0));
		dest.writeByte((byte) (isNextClustersList() ? 1 : 0));

		dest.writeParcelable(getSoccerWidgetCard(), flags);
	}

	public List<? extends Headline> getClusters() {
		return clusters;
	}

	/**
	 * Every element must be a Cluster; otherwise the cast throws partway through the loop and
	 * leaves the list partly filled.
	 */
	public void setHeadlines(List<Headline> headlines) {
		clusters.clear();
		for (Headline headline: headlines) {
			clusters.add((Cluster) headline);
		}
	}

	public BaseSoccerWidgetCard getSoccerWidgetCard() {
		return soccerWidgetCard;
	}

	public int getItemsPerPage() {
		return itemsPerPage;
	}

	@Override
	public String getUrl(Context context) {

		// For example, server S, categoryId 42 and user U give
		// "S/v5/feed/42?user_id=U&count=20&include_types=article,promo_article", with
		// "&cursor=..." appended on later pages.
		String url = String.format(Locale.US, GET_CLUSTERS_LIST_V5_URL, GlobalDefs.getV5Server(), getFeedPath(), getUID(context));

		int avalaibleItemsPerPage = getItemsPerPage();

		String urlPropertyStr = "&count=" + avalaibleItemsPerPage;
		urlPropertyStr += addAdditionIncludeTypes(context, "&include_types=article,promo_article");

		if (!StringUtil.isNullOrEmpty(cursor)) {
			urlPropertyStr += "&cursor=" + cursor;
		}

		url = url + urlPropertyStr;

		return url;
	}

	protected String getFeedPath() {
		return "feed/" + categoryId;
	}

	public boolean isNextResultAvailable() {
		return isNextResultAvailable;
	}

	@Override
	public void loadFromJSON(JSONObject jsonObject) {
		try {
			// optString yields an empty string when the cursor key is absent.
			isNextResultAvailable = jsonObject.optBoolean("has_next_page");
			nextCursor = jsonObject.optString("cursor");

			// getJSONArray and getString throw when items or item_type is missing. That is
			// rethrown as InvalidServerObjectError, and clusters added before the failure stay in
			// the list.
			JSONArray elements = jsonObject.getJSONArray("items");
			int length = elements.length();
			for (int i = 0; i < length; i++) {
				JSONObject item = elements.getJSONObject(i);
				String itemType = item.getString("item_type");

				// Clusters are appended, not replaced, so loading into the same object twice
				// accumulates them. Item types not listed here are ignored.
				if (itemType.equals("promo_article") || itemType.equals("article")) {
					Cluster cluster = createCluster();
					cluster.loadFromJSON(item);
					clusters.add(cluster);
				} else if (itemType.equals("soccer_schedule_card")) {
					// Both card types go into the same field, so when a page has several cards
					// only the last one is kept.
					tryParseSoccerScheduleCard(item);
				} else if (itemType.equals("soccer_card")) {
					tryParseSoccerWidgetCard(item);
				}
			}

			// An empty page ends paging even if has_next_page was true.
			if (length == 0) {
				isNextResultAvailable = false;
			}

		} catch (JSONException e) {
			Log.e("com.torberel.model", e.getMessage());
			throw new InvalidServerObjectError(e);
		}
	}

	protected Cluster createCluster() {
		return new Cluster();
	}

	protected void tryParseSoccerWidgetCard(JSONObject item) {
		if (item != null) {
			soccerWidgetCard = createSoccerWidgetCard();
			soccerWidgetCard.bindFromJson(item);
		}
	}

	protected SoccerWidgetCard createSoccerWidgetCard() {
		return new SoccerWidgetCard();
	}

	protected void tryParseSoccerScheduleCard(JSONObject item) {
		if (item != null) {
			soccerWidgetCard = createSoccerScheduleCard();
			soccerWidgetCard.bindFromJson(item);
		}
	}

	protected SoccerScheduleCard createSoccerScheduleCard() {
		return new SoccerScheduleCard();
	}

	@Override
	public String getCacheUniqueHash(Context context) {
		// The URL includes the cursor, so each page gets its own cache id; the HTTP body is mixed
		// in as well.
		return generateCacheId(context, getHttpBody());
	}

	private String generateCacheId(Context context, String data) {
		return StringUtil.md5(getUrl(context) + data);
	}

	@Override
	public boolean isValid() {
		// A page that carries only a soccer card and no articles counts as invalid.
		return clusters != null && !clusters.isEmpty();
	}

	/**
	 * Besides setting the flag, this always moves the cursor forward to the one from the last
	 * loadFromJSON, even when the flag passed is false. Call it after a load, or the cursor
	 * becomes the stale or null nextCursor.
	 */
	public void setNextClustersList(boolean isNextClustersList) {
		this.isNextClustersList = isNextClustersList;

		cursor = nextCursor;
	}

	public boolean isNextClustersList() {
		return isNextClustersList;
	}

	public long getCategoryId() {
		return categoryId;
	}

	/**
	 * Hook for subclasses to extend the include_types value; the base version returns it
	 * unchanged.
	 */
	protected String addAdditionIncludeTypes(Context context, String urlPropertyStr) {
		return urlPropertyStr;
	}

	@Override
	public boolean isV3Command() {
		return false;
	}
}
