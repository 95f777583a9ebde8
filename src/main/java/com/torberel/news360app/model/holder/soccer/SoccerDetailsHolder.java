/*
 * Loads one details response through the shared loader and keeps what it yields: a standings list,
 * plus fixtures and results split into two matches holders, or the error. Subclasses choose which
 * command to send, how to read it back in onDataLoaded, and which matches holder to build, and
 * loadDetails calls these in that order. The command field doubles as the in-flight flag, so only
 * one request runs at a time.
 */
package com.torberel.news360app.model.holder.soccer;

import android.os.Parcelable;

import com.torberel.news360app.model.entity.soccer.SoccerMatch;
import com.torberel.news360app.model.entity.soccer.SoccerStandings;
import com.torberel.news360app.model.holder.Holder;
import com.torberel.news360app.network.command.Command;
import com.torberel.news360app.network.loader.Loader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public abstract class SoccerDetailsHolder extends Holder implements Parcelable {

    protected List<SoccerStandings> standingsList;
    protected SoccerMatchesHolder fixturesHolder;
    protected SoccerMatchesHolder resultsHolder;
    protected Exception error;

    /**
     * Request in flight; it is non-null from loadDetails until its callback runs, and isLoading
     * reports exactly that.
     */
    private Command command;

    public SoccerDetailsHolder() {
        super();

        reinitializeLoader();
    }

    @Override
    public void destroy() {
        super.destroy();

        // The nested matches holders exist only after matches have been loaded, hence the null
        // checks.
        if (fixturesHolder != null) {
            fixturesHolder.destroy();
        }
        if (resultsHolder != null) {
            resultsHolder.destroy();
        }
    }

    public List<SoccerStandings> getStandingsList() {
        return standingsList;
    }

    public SoccerMatchesHolder getFixturesHolder() {
        return fixturesHolder;
    }

    public SoccerMatchesHolder getResultsHolder() {
        return resultsHolder;
    }

    public Exception getError() {
        return error;
    }

    public boolean isLoading() {
        return (command != null);
    }

    /**
     * Calls made while a request is pending are dropped, and their completion is never invoked.
     * The callback reads the field rather than a captured copy, applies the result first, clears
     * the field and only then runs the caller's completion, so the completion sees isLoading false
     * and the new data.
     */
    public void loadDetails(final Loader.LoaderCompletion completion) {
        if (!isLoading()) {
            command = createCommand();

            getLoader().get(command, new Loader.LoaderCompletion() {
                @Override
                public void invoke(byte[] result, Exception error) {
                    onCommandResult(command, error);
                    command = null;

                    if (completion != null) {
                        completion.invoke(result, error);
                    }
                }
            });
        }
    }

    private void onCommandResult(Command command, Exception error) {
        if (error != null) {
            onError(error);
        } else {
            onDataLoaded(command);
        }
    }

    /**
     * Loaded means a successful load stored standings; an error on its own leaves this false.
     */
    public boolean isLoaded() {
        return standingsList != null;
    }

    protected void onStandingsListLoaded(List<SoccerStandings> standingsList) {
        this.standingsList = standingsList;
    }

    /**
     * Matches without an end date count as fixtures and the rest as results. Each list gets its
     * own holder, so each can page further on its own. A null list throws in the for-each.
     */
    protected void onMatchesLoaded(List<SoccerMatch> matches) {
        List<SoccerMatch> fixtures = new ArrayList<>();
        List<SoccerMatch> results = new ArrayList<>();

        for (SoccerMatch soccerMatch: matches) {
            if (soccerMatch.getEndDate() == null) {
                fixtures.add(soccerMatch);
            } else {
                results.add(soccerMatch);
            }
        }

        sortMatches(fixtures, results);

        fixturesHolder = createMatchHolder(fixtures, true);
        resultsHolder = createMatchHolder(results, false);
    }

    /**
     * Fixtures go soonest first and results most recent first. For example, fixtures starting on
     * the 5th and the 2nd become 2nd, 5th, while results from the 1st and the 4th become 4th, 1st.
     */
    private void sortMatches(List<SoccerMatch> fixtures, List<SoccerMatch> results) {
        Collections.sort(fixtures, new Comparator<SoccerMatch>() {
            @Override
            public int compare(SoccerMatch obj1, SoccerMatch obj2) {
                return obj1.getStartDate().compareTo(obj2.getStartDate());
            }
        });

        Collections.sort(results, new Comparator<SoccerMatch>() {
            @Override
            public int compare(SoccerMatch obj1, SoccerMatch obj2) {
                return obj2.getStartDate().compareTo(obj1.getStartDate());
            }
        });
    }

    protected Date getCurrentDate() {
        return new Date();
    }

    protected void onError(Exception error) {
        this.error = error;
    }

    protected abstract Command createCommand();

    protected abstract void onDataLoaded(Command command);

    protected abstract SoccerMatchesHolder createMatchHolder(List<SoccerMatch> matches, boolean fixtures);

    /**
     * No file descriptors are written, so the Parcelable contents flag is zero.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
