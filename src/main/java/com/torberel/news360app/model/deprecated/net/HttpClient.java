package com.torberel.news360app.model.deprecated.net;

import com.torberel.news360app.model.deprecated.model.base.AsyncServerCommand;

/**
 * Runs the request of one server command.
 */
public interface HttpClient {

    /**
     * Never throws: a failed request gives a response that holds the exception.
     */
    HttpClientResponse processCommand(AsyncServerCommand command, String userAgent, boolean useCompression);

    /**
     * Aborts the request in flight, if any; may be called from another thread.
     */
    void cancelRequest();
}
