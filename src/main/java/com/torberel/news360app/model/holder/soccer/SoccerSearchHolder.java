/*
 * Runs a paged soccer search and keeps the accumulated results, total count, last error and loaded
 * flags for callers to read. search stores the query and requests the first page of ten, and
 * loadNext requests the next ten starting at the current result count. A non-null command marks a
 * request in flight. Each response is accepted only while its command is still the current one, so
 * calling search, clearHolder or reinitializeLoader makes an earlier in-flight response be
 * dropped.
 */
package com.torberel.news360app.model.holder.soccer;

import com.torberel.news360app.model.command.json.soccer.SoccerSearchCommand;
import com.torberel.news360app.model.entity.soccer.SoccerEntity;
import com.torberel.news360app.model.holder.Holder;
import com.torberel.news360app.network.loader.Loader;

import java.util.ArrayList;
import java.util.List;

public class SoccerSearchHolder extends Holder {

    /**
     * Set from the last successful response; after a failed one it becomes the current result
     * count, so no further page is offered.
     */
    private int totalCount;

    private List<SoccerEntity> result = new ArrayList<>();

    private boolean isLoaded;
    private Exception error;
    private boolean isFirstPage;

    private String query;

    /**
     * The request in flight, or null when idle; callbacks compare against it by identity to detect
     * that their request was superseded.
     */
    private SoccerSearchCommand command;

    public SoccerSearchHolder() {
        reinitializeLoader();
    }

    public int getTotalCount() {
        return totalCount;
    }

    public List<SoccerEntity> getResult() {
        return result;
    }

    @Override
    public void reinitializeLoader() {
        super.reinitializeLoader();
        clearCommand();
    }

    private void clearCommand() {
        command = null;
    }

    public void clearHolder() {
        query = null;
        clearResult();
        clearCommand();
    }

    public boolean isLoading() {
        return command != null;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public Exception getError() {
        return error;
    }

    public String getQuery() {
        return query;
    }

    public boolean isFirstPage() {
        return isFirstPage;
    }

    /**
     * Example: totalCount 25 with 10 results gives true, so loadNext asks for offset 10.
     */
    public boolean hasNextResultAvailable() {
        return totalCount > result.size();
    }

    public void search(String query, Loader.LoaderCompletion completion) {
        // Clearing the command first lets the new request start and makes an earlier,
        // still-running request count as cancelled.
        reinitializeLoader();
        this.query = query;
        loadNext(0, completion);
    }

    public void loadNext(Loader.LoaderCompletion completion) {
        loadNext(result.size(), completion);
    }

    private void loadNext(int offset, final Loader.LoaderCompletion completion) {
        // While a request is running, further calls are ignored and their completion is never
        // invoked.
        if (!isLoading()) {
            command = new SoccerSearchCommand(query, offset, 10);

            // Captured so the callback can check whether this request is still current when its
            // response arrives.
            final SoccerSearchCommand commandBlock = command;
            getLoader().get(command, new Loader.LoaderCompletion() {
                @Override
                public void invoke(byte[] data, Exception error) {
                    if (!isCancelled(commandBlock)) {
                        onSearchResult(command, error);
                        command = null;

                        if (completion != null) {
                            completion.invoke(data, error);
                        }
                    }
                }
            });
        }
    }

    private boolean isCancelled(SoccerSearchCommand command) {
        return command != this.command;
    }

    private void onSearchResult(SoccerSearchCommand command, Exception error) {
        // A first-page response replaces the earlier results, while later pages are appended to
        // them.
        clearOldResultsIfNeeded(command);

        isLoaded = true;
        this.error = error;
        isFirstPage = command.getOffset() == 0;

        if (error == null) {
            onSearchSuccess(command);
        } else {
            // On failure the total falls to what is already loaded, so hasNextResultAvailable
            // turns false.
            totalCount = result.size();
        }
    }

    private void onSearchSuccess(SoccerSearchCommand command) {
        if (command.getResult() != null) {
            result.addAll(command.getResult());
        }

        totalCount = command.getTotalCount();
    }

    private void clearOldResultsIfNeeded(SoccerSearchCommand command) {
        if (command.getOffset() == 0) {
            clearResult();
        }
    }

    private void clearResult() {
        result = new ArrayList<>();
        totalCount = 0;
        error = null;
        isLoaded = false;
        isFirstPage = false;
    }
}
