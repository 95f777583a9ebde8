/*
 * Pages through fixtures or results, starting from the matches passed in and appending ten dates'
 * worth of matches on each loadNext call. The scope depends on which constructor ran: a league, a
 * team, or neither, which requests the followed matches. The last held match sets where the next
 * page starts, so the order of the list given at construction matters; the details holder hands in
 * fixtures oldest first and results newest first. loadNext and the result handlers share the
 * in-flight command, the end-of-data flag and the error.
 */
package com.torberel.news360app.model.holder.soccer;

import com.torberel.news360app.model.command.json.soccer.SoccerMatchesCommand;
import com.torberel.news360app.model.entity.soccer.SoccerLeague;
import com.torberel.news360app.model.entity.soccer.SoccerMatch;
import com.torberel.news360app.model.entity.soccer.SoccerTeam;
import com.torberel.news360app.model.holder.Holder;
import com.torberel.news360app.network.loader.Loader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class SoccerMatchesHolder extends Holder {

    private SoccerLeague league;
    private SoccerTeam team;

    private List<SoccerMatch> matches;
    private boolean isFixtures;

    /**
     * One Calendar is reused for every date offset.
     */
    private Calendar calendar;

    private boolean isLoaded;
    private boolean hasNextResultAvailable;
    private Exception error;

    private SoccerMatchesCommand command;

    public SoccerMatchesHolder(List<SoccerMatch> matches, boolean fixtures) {
        super();

        calendar = Calendar.getInstance();
        // Starts true so that the first loadNext is attempted. An empty page or an error sets it
        // to false, and nothing sets it back.
        hasNextResultAvailable = true;

        reinitializeLoader();

        // Copied into a new list so later appends do not change the caller's list; matches must be
        // non-null.
        this.matches = new ArrayList<>(matches);
        this.isFixtures = fixtures;
    }

    public SoccerMatchesHolder(SoccerLeague league, List<SoccerMatch> matches, boolean fixtures) {
        this(matches, fixtures);

        this.league = league;
    }

    public SoccerMatchesHolder(SoccerTeam team, List<SoccerMatch> matches, boolean fixtures) {
        this(matches, fixtures);

        this.team = team;
    }

    public SoccerLeague getLeague() {
        return league;
    }

    public SoccerTeam getTeam() {
        return team;
    }

    public List<SoccerMatch> getMatches() {
        return matches;
    }

    public boolean isFixtures() {
        return isFixtures;
    }

    public boolean isLoading() {
        return (command != null);
    }

    /**
     * A callback counts as cancelled when the field no longer refers to the command it was started
     * for.
     */
    private boolean isCancelled(SoccerMatchesCommand command) {
        return (command != this.command);
    }

    public boolean hasNextResultAvailable() {
        return hasNextResultAvailable;
    }

    public Exception getError() {
        return error;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void loadNext(final Loader.LoaderCompletion completion) {
        if (!isLoading()) {
            // Each page asks for ten dates.
            command = createCommand(10);

            // Captured so the callback can compare it with the current field.
            final SoccerMatchesCommand commandBlock = command;
            getLoader().get(command, new Loader.LoaderCompletion() {
                @Override
                public void invoke(byte[] result, Exception error) {
                    if (!isCancelled(commandBlock)) {
                        onMatchesResult(command, error);

                        command = null;
                        // Set after the first answer, whether that answer succeeded or failed.
                        isLoaded = true;

                        if (completion != null) {
                            completion.invoke(result, error);
                        }
                    }
                }
            });
        }
    }

    private SoccerMatchesCommand createCommand(int dates) {
        // With a league set, follow is false and the league id goes alone into a one-element list.
        // With neither a league nor a team, both id lists stay null and follow is true.
        boolean follow = (league == null && team == null);
        List<String> leaguesIds = (league != null) ? Collections.singletonList(league.getId()) : null;
        List<String> teamIds = (team != null) ? Collections.singletonList(team.getId()) : null;

        Date date = getNextDate(isFixtures);
        Date since = isFixtures ? date : null;
        Date until = !isFixtures ? date : null;
        // Fixtures search forward from since in ascending order; results search backward up to
        // until in descending order.
        String order = isFixtures ? "asc" : "desc";

        return new SoccerMatchesCommand.Builder()
                .following(follow)
                .leagues(leaguesIds)
                .teams(teamIds)
                .dates(dates)
                .since(since)
                .until(until)
                .sort(order).
                        build();
    }

    /**
     * Uses the start of the last held match. Example: if the last fixture starts on the 10th, the
     * next page asks from the 11th; if the last result starts on the 1st, the next page asks up to
     * the 1st. An empty list falls back to now.
     */
    private Date getNextDate(boolean fixtures) {
        Date result;
        if (matches.size() > 0) {
            result = matches.get(matches.size() - 1).getStartDate();
            if (fixtures) {
                result = offsetDate(result, 1);
            }
        } else {
            result = new Date();
        }

        return result;
    }

    private Date offsetDate(Date date, int offset) {
        calendar.setTime(date);
        calendar.add(Calendar.DATE, offset);
        return calendar.getTime();
    }

    private void onMatchesResult(SoccerMatchesCommand command, Exception error) {
        if (error == null) {
            onMatchesLoadSuccess(command);
        } else {
            onMatchesLoadFailure(error);
        }
    }

    /**
     * A null or empty page ends paging; a non-empty page is appended as it arrives, without
     * removing duplicates.
     */
    private void onMatchesLoadSuccess(SoccerMatchesCommand command) {
        List<SoccerMatch> newSoccerMatches = command.getResult();
        boolean hasResult = (newSoccerMatches != null && newSoccerMatches.size() > 0);
        if (hasResult) {
            matches.addAll(newSoccerMatches);
        } else {
            hasNextResultAvailable = false;
        }
    }

    /**
     * A failure also stops paging, so hasNextResultAvailable stays false after an error.
     */
    private void onMatchesLoadFailure(Exception error) {
        this.error = error;
        hasNextResultAvailable = false;
    }
}
