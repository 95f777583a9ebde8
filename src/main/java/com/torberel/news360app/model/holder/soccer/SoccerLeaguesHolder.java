/*
 * Fetches the list of leagues through the loader on each call and appends them to a list that
 * getResult hands out directly. No error is stored: a failure reaches only the caller's completion
 * and leaves the list as it was.
 */
package com.torberel.news360app.model.holder.soccer;

import com.torberel.news360app.model.command.json.soccer.SoccerLeaguesCommand;
import com.torberel.news360app.model.entity.soccer.SoccerLeague;
import com.torberel.news360app.model.holder.Holder;
import com.torberel.news360app.network.loader.Loader;

import java.util.ArrayList;
import java.util.List;

public class SoccerLeaguesHolder extends Holder {

    private List<SoccerLeague> result;

    private SoccerLeaguesCommand command;

    public SoccerLeaguesHolder() {
        result = new ArrayList<>();

        reinitializeLoader();
    }

    public List<SoccerLeague> getResult() {
        return result;
    }

    public boolean isLoading() {
        return (command != null);
    }

    /**
     * Ignored, completion included, while a request runs. Each successful call appends, so loading
     * twice holds each league twice.
     */
    public void loadLeagues(final Loader.LoaderCompletion completion) {
        if (!isLoading()) {
            command = new SoccerLeaguesCommand();

            getLoader().get(command, new Loader.LoaderCompletion() {
                @Override
                public void invoke(byte[] result, Exception error) {
                    onLeaguesResult(command, error);

                    command = null;

                    if (completion != null) {
                        completion.invoke(result, error);
                    }
                }
            });
        }
    }

    private void onLeaguesResult(SoccerLeaguesCommand command, Exception error) {
        if (error == null) {
            onLeaguesSuccess(command);
        }
    }

    /**
     * A null result adds nothing.
     */
    private void onLeaguesSuccess(SoccerLeaguesCommand command) {
        if (command.getResult() != null) {
            result.addAll(command.getResult());
        }
    }
}
