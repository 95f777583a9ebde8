/*
 * Loads one team's details in a single request: the team itself, its matches, the standings and
 * the squad. All four are parsed with one helper, and processGetJSON returns true only when none
 * of them set the helper's error flag, whatever the list sizes.
 */
package com.torberel.news360app.model.command.json.soccer;

import android.content.Context;

import com.torberel.news360app.model.command.json.JSONV5Command;
import com.torberel.news360app.model.entity.soccer.SoccerMatch;
import com.torberel.news360app.model.entity.soccer.SoccerPlayer;
import com.torberel.news360app.model.entity.soccer.SoccerStandings;
import com.torberel.news360app.model.entity.soccer.SoccerTeam;
import com.torberel.news360app.model.helper.V5ParseHelper;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class SoccerTeamDetailsCommand extends JSONV5Command {

    private String teamId;
    private List<SoccerMatch> matches;
    private List<SoccerStandings> standingsList;
    private List<SoccerPlayer> players;
    private SoccerTeam team;
    
    public SoccerTeamDetailsCommand(String teamId) {
        super();
        
        this.teamId = teamId;
    }

    public List<SoccerMatch> getMatches() {
        
        return matches;
    }
    
    public List<SoccerStandings> getStandingsList() {
        
        return standingsList;
    }

    public void setMatches(List<SoccerMatch> matches) {
        this.matches = matches;
    }

    public void setStandingsList(List<SoccerStandings> standingsList) {
        this.standingsList = standingsList;
    }

    public List<SoccerPlayer> getPlayers() {
        return players;
    }

    public void setPlayers(List<SoccerPlayer> players) {
        this.players = players;
    }

    public SoccerTeam getTeam() {
        return team;
    }

    public void setTeam(SoccerTeam team) {
        this.team = team;
    }

    @Override
    public String url(Context context) {
        
        // The team id from the constructor goes into the path unencoded. No cache interval is
        // overridden here, so the base class default applies.
        return String.format(Locale.US, "%s/v5/soccer/teams/%s/details", getServer(), teamId);
    }

    @Override
    public boolean processGetJSON(JSONObject json) {
        V5ParseHelper parseHelper = createParser();
        
        team = parseHelper.parseSoccerTeam(json, "team", true);
        
        matches = parseHelper.parseSoccerMatches(json, "matches", true);
        standingsList = parseHelper.parseSoccerStandingsList(json, "standings", true);
        // The reply names the player list squad; it is stored as players.
        players = parseHelper.parseSoccerPlayers(json, "squad", true);
        
        boolean hasError = parseHelper.hasError();

        return !hasError;
    }

    protected V5ParseHelper createParser() {
        return new V5ParseHelper();
    }
}
