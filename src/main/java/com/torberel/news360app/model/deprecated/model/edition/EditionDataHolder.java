/*
 * Holder that loads the edition list through its loader and keeps the last successful result for
 * getEditions.
 */
package com.torberel.news360app.model.deprecated.model.edition;

import com.torberel.news360app.model.holder.Holder;
import com.torberel.news360app.network.loader.Loader;

import java.util.ArrayList;
import java.util.List;

public class EditionDataHolder extends Holder {

    private EditionsList editionsListCommand;

    private List<com.torberel.news360app.model.entity.Edition> editionList = new ArrayList<>();

    public EditionDataHolder() {
        super();
        reinitializeLoader();
    }

    public void loadEditionsList(final EditionCompletion completion) {
        // Each call replaces the tracked command. A response that arrives after a newer request
        // has started is ignored, and its completion is never called.
        editionsListCommand = new EditionsList();

        final EditionsList command = editionsListCommand;
        getLoader().get(command, new Loader.LoaderCompletion() {
            @Override
            public void invoke(byte[] data, Exception error) {
                if (command == editionsListCommand) onEditionsLoaded(command, error, completion);
            }
        });
    }

    private void onEditionsLoaded(EditionsList command, Exception error, EditionCompletion completion) {
        // Clearing the tracked command makes any later callback for it a no-op.
        editionsListCommand = null;

        if (error == null) {
            // On error the previous list is kept; the completion runs in both cases.
            this.editionList = command.getEditions();
        }

        completion.onLoaded(error);
    }

    public List<com.torberel.news360app.model.entity.Edition> getEditions() {
        return editionList;
    }

    public interface EditionCompletion {
        void onLoaded(Exception error);
    }
}
