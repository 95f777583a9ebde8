/*
 * Model for the user's saved-items list. getUrl builds the request address from the V3 server base
 * and the user id, and loadFromJSON turns the response's Items array into SavedArticleGroup
 * objects.
 */
package com.torberel.news360app.model.deprecated.model.saved;

import android.content.Context;
import android.util.Log;

import com.torberel.news360app.model.deprecated.model.base.LoadableModelObjectBase;
import com.torberel.news360app.settings.GlobalDefs;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SavedList extends LoadableModelObjectBase {
    private static final String SAVED_LIST_URL = "%s/%s/saved";

	private static final long serialVersionUID = -9162867845988752275L;
    
    /**
     * Set by the constructor and only read back through isOnlyWifi.
     */
    private boolean onlyWifi;

    private List<SavedArticleGroup> articles = new ArrayList<SavedArticleGroup>();

    public SavedList(boolean onlyWifi) {
        this.onlyWifi = onlyWifi;
    }

    @Override
	public void loadFromJSON(JSONObject source) {

        try {
            JSONObject result;

            // Each load replaces the previous groups; on a JSONException, the groups parsed before
            // the failure are kept.
            articles = new ArrayList<SavedArticleGroup>();
            Log.v("saved list", "saved list " + source.toString());
            JSONObject savedListObj = source.getJSONObject("GetSavedItemsResult");
            JSONArray array = savedListObj.getJSONArray("Items");

            if (array != null) {
                int len = array.length();

                for (int i = 0; i < len; i++) {
                    result = array.getJSONObject(i);
                    SavedArticleGroup articleGroup = new SavedArticleGroup();
                    articleGroup.loadFromJSON(result);
                    articles.add(articleGroup);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getUrl(Context context) {
        // Locale.US keeps the formatting independent of the device locale.
        return String.format(Locale.US, SAVED_LIST_URL, GlobalDefs.getV3Server(), getUID(context));
    }

    public boolean isOnlyWifi() {
        return onlyWifi;
    }

    public List<SavedArticleGroup> getArticles() {
        return articles;
    }
}
