/*
 * Sends the server a batch of articles to add to the saved, shared or liked list. Each group
 * supplies its own JSON object for a body that is built once in the constructor. The sync type
 * selects the add endpoint, which getUrl fills with the server root and getUID's value.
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
import org.json.JSONObject;

public class SaveArticleList extends AsyncServerCommand {

	private static final long serialVersionUID = 8177378897997975190L;

	private final List<SavedArticleGroup> articles;
	private ArticleStorage.SyncType syncType;
	private String url;

	public SaveArticleList(List<SavedArticleGroup> articles, ArticleStorage.SyncType syncType){
		this.articles = articles;
		this.syncType = syncType;

		setRequestMethod(2);
		this.setContentType("application/json");
		this.setCharset("UTF-8");
		// Must follow the assignment of articles, which initHttpBody reads.
		setHttpBody(initHttpBody());

		switch (syncType) {
			case Saved:
				url = "%s/%s/articles/save/add";
				break;
			case Shared:
				url = "%s/%s/articles/share/add";
				break;
			case Liked:
				url = "%s/%s/articles/like/add";
				break;
		}
	}

	/**
	 * Produces {"items":[...]} with one entry per group, in list order. Any exception, including
	 * one from getJsonObject, is swallowed and leaves the body empty.
	 */
	private String initHttpBody() {
		try {
			JSONArray jArray = new JSONArray();

			for (int i = 0; i < articles.size(); ++i) {
				jArray.put(articles.get(i).getJsonObject());
			}

			JSONObject objLevel1 = new JSONObject();
			objLevel1.put("items", jArray);

			Log.v("SaveArticleList", "SaveArticleList " + objLevel1.toString());

			return objLevel1.toString();
		} catch (Exception e) {
		}

		return "";
	}

	public List<SavedArticleGroup> getArticles() {
		return articles;
	}

	public ArticleStorage.SyncType getSyncType() {
		return syncType;
	}

	@Override
	public String getUrl(Context context) {
		return String.format(Locale.US, url, GlobalDefs.getV3Server(), getUID(context));
	}
}
