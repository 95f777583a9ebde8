/*
 * Searches soccer entities by text with offset and limit paging, storing both the page of results
 * and the server's total count. A caller can page by calling setOffset, building the URL again and
 * comparing the offset with totalCount.
 */
package com.torberel.news360app.model.command.json.soccer;

import android.content.Context;

import com.torberel.news360app.model.command.json.JSONV5Command;
import com.torberel.news360app.model.entity.soccer.SoccerEntity;
import com.torberel.news360app.model.helper.V5ParseHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class SoccerSearchCommand extends JSONV5Command {
    
    private String query;
    private int limit;
    private int offset;
    /**
     * Filled from the reply's total field, independent of how many items the current page holds.
     */
    private int totalCount;
    
    private List<SoccerEntity> result;

    public void setResult(List<SoccerEntity> result) {
        this.result = result;
    }

    public List<SoccerEntity> getResult() {
        return result;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getTotalCount() {
        return totalCount;
    }
    
    public SoccerSearchCommand(String query, int offset, int limit) {
        super();
        
        this.query = query;
        this.offset = offset;
        this.limit = limit;
    }

    @Override
    public String url(Context context) {
        
        String q = null;
        
        try {
            // URLEncoder turns spaces into plus signs; for example, query real madrid with offset
            // 20 and limit 10 gives q=real+madrid&offset=20&limit=10. Every Java platform must
            // support UTF-8, so the catch is not expected to run.
            q = URLEncoder.encode(query, "utf-8");
        }catch (UnsupportedEncodingException ignore) {}
        
        return String.format(Locale.US, "%s/v5/soccer/search?q=%s&offset=%d&limit=%d", getServer(), q, offset, limit);
    }

    @Override
    public boolean processGetJSON(JSONObject json) {
    
        V5ParseHelper parseHelper = createParser();
        
        totalCount = parseHelper.integer(json, "total", true);
        result = parseHelper.parseSoccerEntities(json, "items", true);
        
        boolean hasError = parseHelper.hasError();

        return !hasError;
    }

    protected V5ParseHelper createParser() {
        return new V5ParseHelper();
    }
    
    @Override
    public float getCacheInterval() {
        return 30*60;
    }
}
