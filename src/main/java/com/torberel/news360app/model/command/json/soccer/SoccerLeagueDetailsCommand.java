/*
 * Loads one league's details, its matches and its standings in a single request, using the league
 * id given at construction in the path. processGetJSON parses the league, the matches and the
 * standings with one helper, so a problem in any part sets the shared error state and the call
 * returns false, though all three fields are still assigned.
 */
package com.torberel.news360app.model.command.json.soccer;

import android.content.Context;

import com.torberel.news360app.model.command.json.JSONV5Command;
import com.torberel.news360app.model.entity.soccer.SoccerLeague;
import com.torberel.news360app.model.entity.soccer.SoccerMatch;
import com.torberel.news360app.model.entity.soccer.SoccerStandings;
import com.torberel.news360app.model.helper.V5ParseHelper;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class SoccerLeagueDetailsCommand extends JSONV5Command {

    private String leagueId;
    private SoccerLeague league;
    private List<SoccerMatch> matches;
    private List<SoccerStandings> standingsList;
    
    public SoccerLeague getLeague() {
        return league;
    }

    public List<SoccerMatch> getMatches() {
        return matches;
    }
    
    public List<SoccerStandings> getStandingsList() {
        
        return standingsList;
    }
    
    public SoccerLeagueDetailsCommand(String leagueId) {
        super();
        
        this.leagueId = leagueId;
    }

    @Override
    public String url(Context context) {
        
        // No cache interval is overridden here, so the base class default applies, unlike the
        // league list and league teams commands.
        return String.format(Locale.US, "%s/v5/soccer/leagues/%s/details", getServer(), leagueId);
    }

    @Override
    public boolean processGetJSON(JSONObject json) {
        V5ParseHelper parseHelper = createParser();
        
        league = parseHelper.parseSoccerLeague(json, "league", true);
        
        matches = parseHelper.parseSoccerMatches(json, "matches", true);
        standingsList = parseHelper.parseSoccerStandingsList(json, "standings", true);
        
        
        boolean hasError = parseHelper.hasError();

        // An empty match or standings list does not count as failure.
        return !hasError;
    }

    protected V5ParseHelper createParser() {
        return new V5ParseHelper();
    }

    public void setLeague(SoccerLeague league) {
        this.league = league;
    }

    public void setMatches(List<SoccerMatch> matches) {
        this.matches = matches;
    }

    public void setStandingsList(List<SoccerStandings> standingsList) {
        this.standingsList = standingsList;
    }
}
