/*
 * Queries matches with optional filters set through the nested Builder, since the constructor is
 * private. url turns every filter that is set into a query parameter via fillParams and
 * appendParam, and processGetJSON stores the matches array as result. Results are cached for
 * 10*60, a third of the interval the league and search commands use.
 */
package com.torberel.news360app.model.command.json.soccer;

import android.content.Context;

import com.google.common.base.Joiner;
import com.torberel.news360app.model.command.json.JSONV5Command;
import com.torberel.news360app.model.entity.soccer.SoccerMatch;
import com.torberel.news360app.model.helper.V5ParseHelper;
import com.torberel.news360app.tools.DateTools;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class SoccerMatchesCommand extends JSONV5Command {

    /**
     * Intended values for sort, though sort accepts any string and sends it unchanged.
     */
    public static final String SORT_ASC = "asc";
    public static final String SORT_DESC = "desc";
    
    private List<String> leagues;
    private List<String> teams;
    private Date since;
    private Date until;
    /**
     * Zero or less leaves the dates parameter out.
     */
    private int dates;
    private String sort;
    /**
     * When true, the user_id parameter is added with the value from getUser.
     */
    private boolean isFollowing;

    private List<SoccerMatch> result;

    public List<String> getLeagues() {
        return leagues;
    }

    public List<String> getTeams() {
        return teams;
    }

    public Date getSince() {
        return since;
    }

    public Date getUntil() {
        return until;
    }
    
    public int getDates() {
        
        return dates;
    }

    public boolean isFollowing() {
        return isFollowing;
    }

    public List<SoccerMatch> getResult() {
        return result;
    }

    public void setResult(List<SoccerMatch> result) {
        this.result = result;
    }
    
    
    private SoccerMatchesCommand() {
        super();
    }

    @Override
    public String url(Context context) {
        
        // If no filter is set, the buffer stays empty and the URL ends with a bare question mark.
        StringBuffer sb = new StringBuffer();
        
        fillParams(sb, context);
        
        return String.format(Locale.US, "%s/v5/soccer/matches?%s", getServer(), sb);
    }
    
    /**
     * Parameters are appended in a fixed order: leagues, teams, since, until, dates, sort,
     * user_id. Values are inserted without URL encoding.
     */
    private void fillParams(StringBuffer sb, Context context) {
    
        if (leagues != null) {
            // Lists are joined with commas; for example, leagues [a, b] with dates 3 gives
            // leagues=a,b&dates=3.
            appendParam(sb, "leagues", Joiner.on(",").join(leagues));
        }
        
        if (teams != null) {
            appendParam(sb, "teams", Joiner.on(",").join(teams));
        }
        
        if (since != null) {
            // DateTools formats both bounds in UTC ISO 8601 form.
            appendParam(sb, "since", DateTools.applyUtcISO8601DateFormat(since));
        }
        
        if (until != null) {
            appendParam(sb, "until", DateTools.applyUtcISO8601DateFormat(until));
        }
        
        if (dates > 0) {
            appendParam(sb, "dates", dates);
        }

        if (sort != null) {
            appendParam(sb, "sort", sort);
        }

        if (isFollowing) {
            appendParam(sb, "user_id", getUser(context));
        }
    }

    private void appendParam(StringBuffer sb, String name, Object val) {
        // The separator is written only once the buffer already holds a parameter, so the first
        // parameter has no leading ampersand.
        if (sb.length() > 0) {
            sb.append("&");
        }
        sb.append(name);
        sb.append("=");
        sb.append(val);
    }

    @Override
    public boolean processGetJSON(JSONObject json) {
        V5ParseHelper parseHelper = createParser();
        
        result = parseHelper.parseSoccerMatches(json, "matches", true);
        
        boolean hasError = parseHelper.hasError();

        // An empty match list still counts as success.
        return !hasError;
    }

    protected V5ParseHelper createParser() {
        return new V5ParseHelper();
    }
    
    @Override
    public float getCacheInterval() {
        return 10*60;
    }

    /**
     * Each Builder wraps one command instance, and build returns that same instance. Calling
     * setters after build changes the command already returned, and building twice gives the same
     * object.
     */
    public static class Builder {
        private SoccerMatchesCommand command;
        
        public Builder() {
            command = new SoccerMatchesCommand();
        }
        
        public Builder leagues(List<String> leagues) {
            command.leagues = leagues;
            return this;
        }
        
        public Builder teams(List<String> teams) {
            command.teams = teams;
            return this;
        }
        
        public Builder since(Date since) {
            command.since = since;
            return this;
        }
        
        public Builder until(Date until) {
            command.until = until;
            return this;
        }
        
        public Builder dates(int dates) {
            command.dates = dates;
            return this;
        }

        public Builder sort(String sort) {
            command.sort = sort;
            return this;
        }

        public Builder following(boolean val) {
            command.isFollowing = val;
            return this;
        }

        public SoccerMatchesCommand build() {
            return command;
        }
    }
}
