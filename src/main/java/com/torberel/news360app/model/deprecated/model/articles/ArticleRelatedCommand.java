/*
 * Fetches articles related to one article id from the v5 related endpoint and turns the "items"
 * array into Article objects. The command's framework calls url to build the request and
 * processJSON to parse the reply. Parsed articles pile up in a synchronized list that getArticles
 * returns.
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

public class ArticleRelatedCommand extends JSONV5Command {

    private static final String GET_ARTICLE_RELATED_V5_URL = "%s/v5/articles/%d/related?user_id=%s";

    /**
     * Parsed articles are only ever appended, so processing a second reply adds to the first.
     */
    private List<Article> articles = Collections.synchronizedList(new ArrayList<Article>());
    private long id;

    public ArticleRelatedCommand(long id) {
        super();
        this.id = id;
    }

    @Override
    public boolean processJSON(JSONObject json) {
        boolean result = false;
        V5ParseHelper helper = createParser();
        // A reply without "items" skips parsing. The result still follows the helper's error
        // state.
        JSONArray articles = helper.array(json, "items", true);
        try {
            if (articles != null) {
                List<Article> temp = parseArticles(articles);

                this.articles.addAll(temp);
            }

            // True only when the helper saw no error. Any exception thrown while parsing is
            // printed, and the method returns false.
            result = !helper.hasError();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Builds each article with the no-argument constructor, so it starts with id -1, and lets
     * loadFromJSON fill it. The order of the array is kept.
     */
    protected List<Article> parseArticles(JSONArray articles) {
        List<Article> queue = new ArrayList<Article>();
        for (int i = 0; i < articles.length(); i++) {
            JSONObject articleJson = articles.optJSONObject(i);

            Article article = new Article();
            article.loadFromJSON(articleJson);

            queue.add(article);
        }

        return queue;
    }

    /**
     * A factory hook, so a subclass can supply its own V5ParseHelper.
     */
    protected V5ParseHelper createParser() {
        return new V5ParseHelper();
    }

    @Override
    public String url(Context context) {
        // Example: server S, id 7 and user u give "S/v5/articles/7/related?user_id=u".
        String url = String.format(Locale.US, GET_ARTICLE_RELATED_V5_URL, getServer(), id, getUser(context));
        return url;
    }

    public List<Article> getArticles() {
        return articles;
    }

    public long getId() {
        return id;
    }

    @Override
    public float getCacheInterval() {
        return 1800.0F;
    }

    @Override
    public String getStatisticsAction() {
        return "article related";
    }
}
