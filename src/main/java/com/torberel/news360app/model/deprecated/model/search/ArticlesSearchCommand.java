/*
 * Sends a text search for articles as a paged POST request and parses the JSON reply into a list
 * of Article objects. The page number and page size go into the URL, and the query text goes into
 * the JSON body. processJSON fills the article list, total count and next-page flag, which the
 * getters then expose. The cache key is derived from the same URL and body, so each query and page
 * pair is cached on its own.
 */
package com.torberel.news360app.model.deprecated.model.search;

import android.content.Context;
import android.util.Log;

import com.torberel.news360app.model.command.json.JSONV3Command;
import com.torberel.news360app.model.deprecated.model.articles.Article;
import com.torberel.news360app.model.helper.V3ParseHelper;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.tools.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticlesSearchCommand extends JSONV3Command {

    private static final String GET_SEARCH_ARTICLES_URL = "%s/search/articles/%s/%s";

    /**
     * Filled only by processJSON. Articles parsed before a failure stay in the list.
     */
    private List<Article> articleList = new ArrayList<>();

    private String text;
    private int totalCount;
    private int pageSize;
    private int page;
    private boolean isNextResultAvailable;

    public ArticlesSearchCommand(String text, int page, int pageSize) {
        this.text = text;
        this.page = page;
        this.pageSize = pageSize;
    }

    @Override
    public String postUrl(Context context) {
        // For example, page 2 and size 20 give "<server>/<user>/search/articles/2/20", where the
        // user part comes from getUser(context).
        return String.format(Locale.US, "%s/%s/search/articles/%s/%s", GlobalDefs.getV3Server(), getUser(context), page, pageSize);
    }

    @Override
    public String postData() {
        // The body carries only the query text, for example {"text":"football"}.
        JSONObject requestJson = new JSONObject();

        try {
            requestJson.put("text", text);
        } catch (Exception e) {
        }

        return requestJson.toString();
    }

    @Override
    public boolean processJSON(JSONObject rootJson) {
        // If the result object is absent, there is nothing to parse and the reply counts as a
        // failure.
        JSONObject dataJson = rootJson.optJSONObject("SearchArticlesResult");
        if (dataJson == null) {
            return false;
        }
        // Starts as true and is cleared by any failure below. Parsing still continues to the count
        // fields.
        boolean isSuccess = true;

        try {
            JSONArray articlesJson = dataJson.optJSONArray("Articles");
            if (articlesJson != null) {
                int count = articlesJson.length();
                for (int index = 0; index < count; index++) {
                    Article article = Article.fromV3Json(articlesJson.getJSONObject(index));
                    // A reply entry that Article.fromV3Json cannot turn into an article stops the
                    // loop and marks the whole reply as failed.
                    if (article != null) {
                        articleList.add(article);
                    } else {
                        isSuccess = false;
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            // A malformed entry lands here. Articles already parsed are kept, but the result
            // becomes false.
            Log.e("com.torberel.model", e.getMessage());
            isSuccess = false;
        }

        V3ParseHelper helper = new V3ParseHelper();

        // These two fields are read even when article parsing failed. The helper's error state
        // decides whether their absence or bad type also fails the reply.
        totalCount = helper.integer(dataJson, "TotalCount", false);
        isNextResultAvailable = helper.bool(dataJson, "IsNextResultAvailable", false);

        if (helper.hasError()) {
            isSuccess = false;
        }

        return isSuccess;
    }

    public int getPage() {
        return page;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public List<Article> getArticles() {
        return articleList;
    }

    public boolean isNextResultAvailable() {
        return isNextResultAvailable;
    }

    @Override
    public String getCacheIdentifier(Context context) {
        // URL plus body, so the same user, page, size and text always produce the same MD5 key.
        String data = postUrl(context) + postData();

        return StringUtil.md5(data);
    }

    @Override
    public float getCacheInterval() {
        // 20 * 60 = 1200, returned as a float.
        return 20 * 60;
    }

    @Override
    public boolean isPostCache() {
        return true;
    }

    @Override
    public String getStatisticsAction() {
        return "search articles";
    }

}
