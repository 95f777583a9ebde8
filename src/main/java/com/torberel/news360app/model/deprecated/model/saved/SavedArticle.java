/*
 * Plain holder for one article's sync record: its id, the time it was stored, which of the saved,
 * liked and shared states apply, and the tracking code and app name sent when it was shared.
 */
package com.torberel.news360app.model.deprecated.model.saved;

public class SavedArticle {

	private long id;

	private long sourceId;
	private String sourceName;
	/**
	 * Filled from the storage entity's timestamp when the group is built from storage. It stays 0
	 * when the group is loaded from server JSON.
	 */
	private long saveDate;
	private boolean isSaved;
	private boolean isLiked;
	private boolean isShared;
	/**
	 * Written to the request body as TrackingCode. The Application field from sharedAppName only
	 * goes out for shared articles that have a non-empty code.
	 */
	private String trackingCode;
	private String sharedAppName;

	public void setId(long id) {
		this.id = id;
	}

	public void setSourceId(long sourceId) {
		this.sourceId = sourceId;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	public void setSaveDate(long saveDate) {
		this.saveDate = saveDate;
	}

	public long getId() {
		return id;
	}

	public long getSourceId() {
		return sourceId;
	}

	public String getSourceName() {
		return sourceName;
	}

	public long getSaveDate() {
		return saveDate;
	}

	public boolean isSaved() {
		return isSaved;
	}

	public boolean isLiked() {
		return isLiked;
	}

	public boolean isShared() {
		return isShared;
	}

	public void setSaved(boolean saved) {
		isSaved = saved;
	}

	public void setLiked(boolean liked) {
		isLiked = liked;
	}

	public void setShared(boolean shared) {
		isShared = shared;
	}

	public String getTrackingCode() {
		return trackingCode;
	}

	public void setTrackingCode(String trackingCode) {
		this.trackingCode = trackingCode;
	}

	public String getSharedAppName() {
		return sharedAppName;
	}

	public void setSharedAppName(String sharedAppName) {
		this.sharedAppName = sharedAppName;
	}
}
