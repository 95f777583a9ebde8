/*
 * Fetches the matches and standings tied to what the current user follows, identifying the user by
 * the value getUser returns. processGetJSON fills both lists from one parse helper and takes
 * success only from that helper's error flag, so an empty but valid reply still succeeds. The
 * setters let callers replace either list afterward.
 */
package com.torberel.news360app.model.command.json.soccer;

import android.content.Context;

import com.torberel.news360app.model.command.json.JSONV5Command;
import com.torberel.news360app.model.entity.soccer.SoccerMatch;
import com.torberel.news360app.model.entity.soccer.SoccerStandings;
import com.torberel.news360app.model.helper.V5ParseHelper;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class SoccerFollowingDetailsCommand extends JSONV5Command {

    private List<SoccerMatch> matches;
    private List<SoccerStandings> standingsList;

    public List<SoccerMatch> getMatches() {
        
        return matches;
    }
    
    public List<SoccerStandings> getStandingsList() {
        
        return standingsList;
    }
    
    
    public SoccerFollowingDetailsCommand() {
        super();
    }

    @Override
    public String url(Context context) {
        
        // The user value is inserted as returned, without URL encoding.
        return String.format(Locale.US, "%s/v5/soccer/following/details?user_id=%s", getServer(), getUser(context));
    }

    @Override
    public boolean processGetJSON(JSONObject json) {
        V5ParseHelper parseHelper = createParser();
        
        // Both fields are parsed before the error check, so a failure in either one makes the
        // whole call fail.
        matches = parseHelper.parseSoccerMatches(json, "matches", true);
        standingsList = parseHelper.parseSoccerStandingsList(json, "standings", true);
        
        
        boolean hasError = parseHelper.hasError();

        return !hasError;
    }

    protected V5ParseHelper createParser() {
        return new V5ParseHelper();
    }

    public void setMatches(List<SoccerMatch> matches) {
        this.matches = matches;
    }

    public void setStandingsList(List<SoccerStandings> standingsList) {
        this.standingsList = standingsList;
    }
}
