/*
 * Fetches one page of more-coverage articles for an article id from the v5 API and parses the
 * server total and the page items. ArticlesDataHolder reads getArticles and getTotalCount after
 * each page.
 */
package com.torberel.news360app.model.deprecated.model.articles;

import android.content.Context;

import com.torberel.news360app.model.command.json.JSONV5Command;
import com.torberel.news360app.model.helper.V5ParseHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoreCoverageCommand extends JSONV5Command {

    /**
     * The slots are filled in order with the server, article id, offset, page size and user id.
     */
    private static final String GET_UID_MORE_COVERAGE_LIST_V5_URL = "%s/v5/articles/%d/more?offset=%d&limit=%d&user_id=%s";

    protected final long id;
    protected int offset;
    /**
     * Sent as limit; ArticlesDataHolder sets offset to the number of articles it already holds.
     */
    protected int pageSize = 20;
    protected int totalCount;
    /**
     * Parsed items are appended, never replaced, so processing the same command twice adds the
     * items again.
     */
    protected final List<Article> articles = Collections.synchronizedList(new ArrayList<Article>());

    protected MoreCoverageCommand(long id, int offset) {
        this.id = id;
        this.offset = offset;
    }

    public long getId() {
        return id;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public List<Article> getArticles() {
        return articles;
    }

    @Override
    public boolean processJSON(JSONObject jsObject) {
        V5ParseHelper parseHelper = createParser();

        boolean result = false;
        try {
            totalCount = parseHelper.integer(jsObject, "total", true);

            JSONArray articlesJs = parseHelper.array(jsObject, "items", true);
            if(articlesJs != null) {
                List<Article> articles = parseArticles(articlesJs);
                this.articles.addAll(articles);
            }
            result = !parseHelper.hasError();
        } catch(Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds one Article for each array slot, in order, from the value optJSONObject returns for
     * that slot.
     */
    protected List<Article> parseArticles(JSONArray articlesJs) {
        List<Article> result = new ArrayList<>();
        for(int i = 0; i < articlesJs.length(); i++) {
            JSONObject articleJs = articlesJs.optJSONObject(i);
            Article article = new Article();
            article.loadFromJSON(articleJs);
            result.add(article);
        }
        return result;
    }

    protected V5ParseHelper createParser() {
        return new V5ParseHelper();
    }

    @Override
    public String url(Context ctx) {
        return String.format(Locale.US, GET_UID_MORE_COVERAGE_LIST_V5_URL,
                getServer(), id, offset, pageSize, getUser(ctx));
    }

    @Override
    public float getCacheInterval() {
        // 20 * 60 = 1200, in whatever unit getCacheInterval uses.
        return 20 * 60;
    }

    @Override
    public String getStatisticsAction() {
        return "article more";
    }

}
