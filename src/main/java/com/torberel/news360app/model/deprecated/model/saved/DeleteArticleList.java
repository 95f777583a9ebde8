/*
 * Sends the server a request to remove a batch of articles from the saved, shared or liked list.
 * The JSON body is built once in the constructor from the id list, and the sync type picks which
 * delete endpoint getUrl fills in.
 */
package com.torberel.news360app.model.deprecated.model.saved;

import android.content.Context;
import android.util.Log;

import com.torberel.news360app.model.deprecated.model.base.AsyncServerCommand;
import com.torberel.news360app.model.deprecated.storage.ArticleStorage;
import com.torberel.news360app.settings.GlobalDefs;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteArticleList extends AsyncServerCommand {
	private static final long serialVersionUID = -5309878370599493545L;

	/**
	 * Kept so callers can read back which ids this request covered. Changing it after construction
	 * does not alter the body that was already built.
	 */
	private final List<Long> list;
	private String url;
	private ArticleStorage.SyncType syncType;

	public DeleteArticleList(List<Long> article, ArticleStorage.SyncType syncType) {
		this.list = article;
		this.syncType = syncType;

		setRequestMethod(2);
		this.setContentType("application/json");
		this.setCharset("UTF-8");
		// Runs after list is assigned, since initHttpBody reads it.
		setHttpBody(initHttpBody());

		switch (syncType) {
			case Saved:
				url = "%s/%s/articles/save/delete";
				break;
			case Shared:
				url = "%s/%s/articles/share/delete";
				break;
			case Liked:
				url = "%s/%s/articles/like/delete";
				break;
		}
	}

	/**
	 * Wraps each id in its own object under "items": ids 5 and 7 give
	 * {"items":[{"ArticleId":5},{"ArticleId":7}]}. An empty list gives {"items":[]}, and a
	 * JSONException yields an empty body.
	 */
	private String initHttpBody() {
		try {
			JSONArray jArray = new JSONArray();

			for (int i = 0; i < list.size(); i++) {
				Long articlesId = list.get(i);
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("ArticleId", articlesId);
				jArray.put(jsonObject);
			}

			JSONObject objLevel1 = new JSONObject();
			objLevel1.put("items", jArray);

			Log.v("DeleteArticleList", "DeleteArticleList " + objLevel1.toString());
			return objLevel1.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return "";
	}

	@Override
	public String getUrl(Context context) {
		return String.format(Locale.US, url, GlobalDefs.getV3Server(), getUID(context));
	}

	public List<Long> getArticles() {
		return list;
	}

	public ArticleStorage.SyncType getSyncType() {
		return syncType;
	}
}
