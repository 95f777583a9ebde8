/*
 * Loads one match together with its standings and comments, using the match id passed to the
 * constructor. processGetJSON parses the match, the standings and the comments in that order with
 * one helper, and returns true only when none of the three set the helper's error flag.
 */
package com.torberel.news360app.model.command.json.soccer;

import android.content.Context;

import com.torberel.news360app.model.command.json.JSONV5Command;
import com.torberel.news360app.model.entity.soccer.SoccerMatch;
import com.torberel.news360app.model.entity.soccer.SoccerStandings;
import com.torberel.news360app.model.entity.soccer.comments.SoccerComment;
import com.torberel.news360app.model.helper.V5ParseHelper;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class SoccerMatchDetailsCommand extends JSONV5Command {

    /**
     * Inserted into the path unencoded; a null id yields the text null in the URL.
     */
    private String matchId;
    private SoccerMatch match;
    private List<SoccerStandings> standingsList;
    private List<SoccerComment> comments;
    
    public SoccerMatchDetailsCommand(String matchId) {
        super();
        
        this.matchId = matchId;
    }

    public SoccerMatch getMatch() {
    
        return match;
    }
    
    public void setMatch(SoccerMatch match) {
        this.match = match;
    }
    
    public List<SoccerStandings> getStandingsList() {
        
        return standingsList;
    }
    
    public void setStandingsList(List<SoccerStandings> standingsList) {
        this.standingsList = standingsList;
    }

    public List<SoccerComment> getComments() {
        return comments;
    }

    public void setComments(List<SoccerComment> comments) {
        this.comments = comments;
    }

    @Override
    public String url(Context context) {
        
        return String.format(Locale.US, "%s/v5/soccer/matches/%s/details", getServer(), matchId);
    }

    @Override
    public boolean processGetJSON(JSONObject json) {
        V5ParseHelper parseHelper = createParser();
        
        match = parseHelper.parseSoccerMatch(json, "match", true);
        
        standingsList = parseHelper.parseSoccerStandingsList(json, "standings", true);
        
        comments = parseHelper.parseSoccerComments(json, "comments", true);
        
        boolean hasError = parseHelper.hasError();

        // Empty standings or comment lists are not treated as failure. No cache interval is
        // overridden here, so the base class default governs caching.
        return !hasError;
    }

    protected V5ParseHelper createParser() {
        return new V5ParseHelper();
    }
}
