/*
 * Fetches recommended soccer entities through the loader and appends them to a list held for the
 * holder's lifetime, keeping the error of the latest attempt. The command field marks the
 * in-flight request, and calls to loadRecommendations while it is set are ignored along with their
 * completion.
 */
package com.torberel.news360app.model.holder.soccer;

import com.torberel.news360app.model.command.json.soccer.SoccerRecommendationsCommand;
import com.torberel.news360app.model.entity.soccer.SoccerEntity;
import com.torberel.news360app.model.holder.Holder;
import com.torberel.news360app.network.loader.Loader;

import java.util.ArrayList;
import java.util.List;

public class SoccerRecommendationsHolder extends Holder {

    Exception error;
    private List<SoccerEntity> result;

    private SoccerRecommendationsCommand command;

    public SoccerRecommendationsHolder() {
        this.result = new ArrayList<>();

        reinitializeLoader();
    }

    public List<SoccerEntity> getResult() {
        return result;
    }

    public boolean isLoading() {
        return (command != null);
    }

    public Exception getError() {
        return error;
    }

    public void loadRecommendations(final Loader.LoaderCompletion completion) {
        if (!isLoading()) {
            // Cleared before sending, so a retry in progress reports no stale error.
            error = null;
            command = new SoccerRecommendationsCommand();

            getLoader().get(command, new Loader.LoaderCompletion() {
                @Override
                public void invoke(byte[] result, Exception error) {
                    onRecommendationsResult(command, error);

                    command = null;

                    if (completion != null) {
                        completion.invoke(result, error);
                    }
                }
            });
        }
    }

    private void onRecommendationsResult(SoccerRecommendationsCommand command, Exception error) {
        // Null after a success and the failure otherwise; earlier results stay in the list either
        // way.
        this.error = error;
        if (error == null) {
            onRecommendationsSuccess(command);
        }
    }

    private void onRecommendationsSuccess(SoccerRecommendationsCommand command) {
        // Appends without clearing, so repeated successful loads accumulate. A null result adds
        // nothing.
        if (command.getResult() != null) {
            result.addAll(command.getResult());
        }
    }
}
