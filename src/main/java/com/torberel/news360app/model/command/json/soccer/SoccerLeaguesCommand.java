/*
 * Fetches the full list of soccer leagues from the items array and caches it for 30*60.
 */
package com.torberel.news360app.model.command.json.soccer;

import android.content.Context;

import com.torberel.news360app.model.command.json.JSONV5Command;
import com.torberel.news360app.model.entity.soccer.SoccerLeague;
import com.torberel.news360app.model.helper.V5ParseHelper;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class SoccerLeaguesCommand extends JSONV5Command {

    private List<SoccerLeague> result;

    public List<SoccerLeague> getResult() {
        return result;
    }
    
    public SoccerLeaguesCommand() {
        super();
    }

    @Override
    public String url(Context context) {
        
        // Takes no parameters, so every instance requests the same URL.
        return String.format(Locale.US, "%s/v5/soccer/leagues", getServer());
    }

    @Override
    public boolean processGetJSON(JSONObject json) {
    
        V5ParseHelper parseHelper = createParser();
        
        result = parseHelper.parseSoccerLeagues(json, "items", true);
        
        boolean hasError = parseHelper.hasError();

        // An empty list returns false even when parsing reported no error, so a caller sees
        // success only when at least one league came back.
        return result.size() == 0 ? false : !hasError;
    }

    protected V5ParseHelper createParser() {
        return new V5ParseHelper();
    }
    
    @Override
    public float getCacheInterval() {
        return 30*60;
    }

    public void setResult(List<SoccerLeague> result) {
        this.result = result;
    }
}
