/*
 * Loads the teams of one league, identified by the id given at construction, from the reply's
 * items array, and caches the result for 30*60.
 */
package com.torberel.news360app.model.command.json.soccer;

import android.content.Context;

import com.torberel.news360app.model.command.json.JSONV5Command;
import com.torberel.news360app.model.entity.soccer.SoccerTeam;
import com.torberel.news360app.model.helper.V5ParseHelper;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class SoccerLeagueCommand extends JSONV5Command {

    private String leagueId;
    private List<SoccerTeam> teams;
    
    public List<SoccerTeam> getTeams() {

        return teams;
    }
    
    public SoccerLeagueCommand(String leagueId) {
        super();
        
        this.leagueId = leagueId;
    }

    @Override
    public String url(Context context) {
        
        // The league id goes into the path as given, without encoding; a null id becomes the text
        // null.
        return String.format(Locale.US, "%s/v5/soccer/leagues/%s/teams", getServer(), leagueId);
    }

    @Override
    public boolean processGetJSON(JSONObject json) {
        V5ParseHelper parseHelper = createParser();
        
        teams = parseHelper.parseSoccerTeams(json, "items", true);
        
        boolean hasError = parseHelper.hasError();

        // Success depends only on the helper's error flag, so an empty team list still returns
        // true, unlike SoccerLeaguesCommand.
        return !hasError;
    }

    protected V5ParseHelper createParser() {
        return new V5ParseHelper();
    }
    
    @Override
    public float getCacheInterval() {
        return 30*60;
    }

    public void setTeams(List<SoccerTeam> teams) {
        this.teams = teams;
    }
}
