/*
 * Fetches popular soccer entities from the items array and caches them for 30*60.
 */
package com.torberel.news360app.model.command.json.soccer;

import android.content.Context;

import com.torberel.news360app.model.command.json.JSONV5Command;
import com.torberel.news360app.model.entity.soccer.SoccerEntity;
import com.torberel.news360app.model.helper.V5ParseHelper;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class SoccerRecommendationsCommand extends JSONV5Command {

    private List<SoccerEntity> result;
    
    public List<SoccerEntity> getResult() {
        return result;
    }
    
    public void setResult(List<SoccerEntity> result) {
        this.result = result;
    }
    
    public SoccerRecommendationsCommand() {
        super();
    }

    @Override
    public String url(Context context) {
        
        // No parameters or user id are sent, so every user requests the same URL.
        return String.format(Locale.US, "%s/v5/soccer/popular", getServer());
    }

    @Override
    public boolean processGetJSON(JSONObject json) {
    
        V5ParseHelper parseHelper = createParser();
        
        result = parseHelper.parseSoccerEntities(json, "items", true);
        
        boolean hasError = parseHelper.hasError();

        // An empty list returns false even without a parse error, so success means at least one
        // entity arrived.
        return result.size() == 0 ? false : !hasError;
    }

    protected V5ParseHelper createParser() {
        return new V5ParseHelper();
    }
    
    @Override
    public float getCacheInterval() {
        return 30*60;
    }
}
