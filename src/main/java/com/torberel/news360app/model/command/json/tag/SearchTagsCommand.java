/*
 * Runs a paged tag search in which the query, offset and count given to the constructor form the
 * v4 search URL. processJSON reads "totalCount" and the "tags" array into Theme objects through a
 * V4ParseHelper. Parsed themes are appended to the result list, which starts empty with a total of
 * zero, so getResult and getTotalCount are meant to be read after processing.
 */
package com.torberel.news360app.model.command.json.tag;

import android.content.Context;

import com.torberel.news360app.model.command.json.JSONV4Command;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.helper.V4ParseHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class SearchTagsCommand extends JSONV4Command {

    private String query;
    private int offset;
    private int count;

    private List<Theme> result;
    private int totalCount;

    public SearchTagsCommand(String query, int offset, int count) {
        this.query = query;
        this.offset = offset;
        this.count = count;
        this.result = new ArrayList<>();
        this.totalCount = 0;
    }

    public String getQuery() {
        return query;
    }

    protected void setQuery(String query) {
        this.query = query;
    }

    public int getOffset() {
        return offset;
    }

    protected void setOffset(int offset) {
        this.offset = offset;
    }

    public int getCount() {
        return count;
    }

    protected void setCount(int count) {
        this.count = count;
    }

    public List<Theme> getResult() {
        return result;
    }

    protected void setResult(List<Theme> result) {
        this.result = result;
    }

    public int getTotalCount() {
        return totalCount;
    }

    protected void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    @Override
    public String url(Context context) {
        String encodedQuery;
        try {
            // URLEncoder does form encoding, turning spaces into "+"; replacing those with "%20"
            // gives the percent form, so "new york" becomes "new%20york".
            encodedQuery = URLEncoder.encode(getQuery(), "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            encodedQuery = null;
        }
        return String.format(Locale.US, "%s/v4/search/tags/?q=%s&offset=%d&count=%d", getServer(), encodedQuery, getOffset(), getCount());
    }

    @Override
    public boolean processJSON(JSONObject jsonObject) {
        V4ParseHelper helper = new V4ParseHelper();

        setTotalCount(helper.integer(jsonObject, "totalCount", false));

        List<Theme> responses = helper.themes(jsonObject, "tags", false);
        if (responses != null) {
            // Appends rather than replaces, so processing a second response adds to the themes
            // already held.
            getResult().addAll(responses);
        }

        // Success depends only on the helper's error flag, so an empty or absent tag list still
        // counts as success when parsing raised no error.
        return !helper.hasError();
    }

    @Override
    public float getCacheInterval() {
        // Returns 600 (60 * 10) as a float.
        return (60 * 10);
    }

    @Override
    public String getStatisticsAction() {
        return "search tags";
    }

}
