/*
 * Loads the teams of one league with a single request through the loader and keeps them, along
 * with the error of the last attempt. The command field marks an in-flight request, and further
 * calls to load are ignored, completion included, until its callback clears it.
 */
package com.torberel.news360app.model.holder.soccer;

import com.torberel.news360app.model.command.json.soccer.SoccerLeagueCommand;
import com.torberel.news360app.model.entity.soccer.SoccerLeague;
import com.torberel.news360app.model.entity.soccer.SoccerTeam;
import com.torberel.news360app.model.holder.Holder;
import com.torberel.news360app.network.loader.Loader;

import java.util.ArrayList;
import java.util.List;

public class SoccerLeagueHolder extends Holder {

    private SoccerLeague league;
    private List<SoccerTeam> teams;
    /**
     * Package-visible; it is null after a successful load.
     */
    Exception error;

    private SoccerLeagueCommand command;

    public SoccerLeagueHolder(SoccerLeague league) {
        this.teams = new ArrayList<>();
        this.league = league;

        reinitializeLoader();
    }

    public SoccerLeague getLeague() {
        return league;
    }

    public List<SoccerTeam> getTeams() {
        return teams;
    }

    public Exception getError() {
        return error;
    }

    public boolean isLoading() {
        return (command != null);
    }

    public void load(final Loader.LoaderCompletion completion) {
        if (!isLoading()) {
            // Cleared at the start, so a retry does not go on reporting the old failure while it
            // runs.
            error = null;
            command = new SoccerLeagueCommand(league.getId());
            getLoader().get(command, new Loader.LoaderCompletion() {
                @Override
                public void invoke(byte[] result, Exception error) {
                    onResult(command, error);

                    command = null;

                    if (completion != null) {
                        completion.invoke(result, error);
                    }
                }
            });
        }
    }

    /**
     * On failure the teams from the previous success are kept.
     */
    private void onResult(SoccerLeagueCommand command, Exception error) {
        this.error = error;
        if (error == null) {
            onSuccess(command);
        }
    }

    /**
     * The list is cleared and refilled in place, so a reference obtained from getTeams stays
     * current. A null result leaves the list empty.
     */
    private void onSuccess(SoccerLeagueCommand command) {
        teams.clear();
        List<SoccerTeam> result = command.getTeams();
        if (result != null) {
            teams.addAll(result);
        }
    }
}
