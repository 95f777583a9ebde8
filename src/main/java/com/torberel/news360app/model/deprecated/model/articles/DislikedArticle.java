/*
 * Server command that adds or removes a dislike for one article, posting a JSON body with the
 * article id and, only when adding, a tracking code.
 */
package com.torberel.news360app.model.deprecated.model.articles;

import android.content.Context;
import android.util.Log;

import com.torberel.news360app.model.deprecated.model.base.AsyncServerCommand;
import com.torberel.news360app.settings.GlobalDefs;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class DislikedArticle extends AsyncServerCommand {
	private static final long serialVersionUID = -8985734289912770965L;
	
	private long articleId;
    private boolean disliked;
    private String trackingCode;

    protected String url;

    public DislikedArticle(long articleId, boolean disliked, String trackingCode) {
        this.trackingCode = trackingCode;
        this.disliked = disliked;
        this.articleId = articleId;
        // getUrl fills the two %s slots with the server and the user id; the last segment picks
        // add or delete.
        this.url = "%s/%s/articles/dislike/" + (disliked ? "add" : "delete");
        setRequestMethod(2);
        setContentType("application/json");
        setCharset("UTF-8");
        // The body is built once here from the fields just set, so they must be assigned before
        // this call.
        setHttpBody(initHttpBody());
    }

    @Override
	public String getUrl(Context ctx) {
		return String.format(Locale.US, url, GlobalDefs.getV3Server(), getUID(ctx));
	}

    private String initHttpBody() {
        try {
            JSONArray itemsJsArray = new JSONArray();

            // For a dislike the body looks like {"items":[{"ArticleId":42,"TrackingCode":"t"}]};
            // for a removal TrackingCode is left out.
            JSONObject itemJsObject = new JSONObject();
            itemJsObject.put("ArticleId", articleId);
            if(disliked) {
                itemJsObject.put("TrackingCode", trackingCode);
            }
            itemsJsArray.put(itemJsObject);

            JSONObject postBodyJS = new JSONObject();
            postBodyJS.put("items", itemsJsArray);

            Log.v("DislikedArticle", "DislikedArticle " + postBodyJS.toString());

            return postBodyJS.toString();
        } catch(Exception e) {

        }
        return "";
    }
	
}
