/*
 * Wraps one SavedArticle and converts it between local storage entries, server JSON and request
 * bodies. When built from a storage entity it carries exactly one of the saved, liked or shared
 * flags; when loaded from JSON it may carry several. SaveArticleList serialises groups through
 * getJsonObject, and SavedHandler sorts them by the flag accessors.
 */
package com.torberel.news360app.model.deprecated.model.saved;

import com.torberel.news360app.model.deprecated.storage.ArticleStorage;
import com.torberel.news360app.tools.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SavedArticleGroup {

	private SavedArticle mainArticle;

	/**
	 * Sets only the flag matching the entity's sync type, so a Liked entity yields isLiked true
	 * and the other two false.
	 */
	public SavedArticleGroup(ArticleStorage.SyncStorageEntity entity) {
		mainArticle = new SavedArticle();
		mainArticle.setId(entity.id);
		mainArticle.setSaveDate(entity.timestamp);
		mainArticle.setSaved(entity.syncType == ArticleStorage.SyncType.Saved);
		mainArticle.setLiked(entity.syncType == ArticleStorage.SyncType.Liked);
		mainArticle.setShared(entity.syncType == ArticleStorage.SyncType.Shared);
		mainArticle.setTrackingCode(entity.trackingCode);
	}

	/**
	 * Leaves mainArticle null, so loadFromJSON must run before any getter.
	 */
	public SavedArticleGroup(){}

	public void loadFromJSON(JSONObject jsonObject) throws JSONException {
		mainArticle = new SavedArticle();
		// Id is required, and getLong throws JSONException when it is missing. The flags default
		// to false, and the save date stays 0.
		mainArticle.setId(jsonObject.getLong("Id"));
		mainArticle.setSaved(jsonObject.optBoolean("Saved"));
		mainArticle.setLiked(jsonObject.optBoolean("Liked"));
		mainArticle.setShared(jsonObject.optBoolean("Shared"));
	}

	public long getMainId() {
		return mainArticle.getId();
	}

	public long getTime() {
		return mainArticle.getSaveDate();
	}

	public JSONObject getJsonObject() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("ArticleId", mainArticle.getId());

		// A shared article with a tracking code also sends the app name when one is set. Otherwise
		// TrackingCode is written as is, and org.json drops the key when the code is null.
		if (mainArticle.isShared() && !StringUtil.isNullOrEmpty(mainArticle.getTrackingCode())) {
			jsonObject.put("TrackingCode", mainArticle.getTrackingCode());

			if (!StringUtil.isNullOrEmpty(mainArticle.getSharedAppName())) {
				jsonObject.put("Application", mainArticle.getSharedAppName());
			}
		} else {
			jsonObject.put("TrackingCode", mainArticle.getTrackingCode());
		}

		return jsonObject;
	}

	public List<Long> getTopArticleList() {
		return new ArrayList<>();
	}

	public boolean isSaved() {
		return mainArticle.isSaved();
	}

	public boolean isLiked() {
		return mainArticle.isLiked();
	}

	public boolean isShared() {
		return mainArticle.isShared();
	}

	public boolean syncedForType(ArticleStorage.SyncType syncType) {
		switch (syncType) {
			case Saved:
				return isSaved();
			case Liked:
				return isLiked();
			case Shared:
				return isShared();
		}

		return false;
	}

	public void setSharedAppData(String trackingCode, String appName) {
		mainArticle.setTrackingCode(trackingCode);
		mainArticle.setSharedAppName(appName);
	}

	public String getTrackingCode() {
		return mainArticle.getTrackingCode();
	}
}
