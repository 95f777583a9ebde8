/*
 * Immutable result of one request, built only within its package: either a live connection with
 * its status and stream, or an exception with code 0 and no data.
 */
package com.torberel.news360app.model.deprecated.net;

import com.torberel.news360app.tools.FileUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * The outcome of one request: the status code and body, or the exception that stopped it.
 */
public class HttpClientResponse {

    private final int code;
    private final InputStream data;
    private final boolean needUncompress;
    private final Exception exception;
    private final HttpURLConnection connection;

    /**
     * needUncompress is true when the server declared gzip content encoding.
     */
    HttpClientResponse(HttpURLConnection connection, int code, InputStream data, boolean needUncompress) {
        this.connection = connection;
        this.code = code;
        this.data = data;
        this.needUncompress = needUncompress;
        this.exception = null;
    }

    HttpClientResponse(Exception exception) {
        this.connection = null;
        // Code 0 marks a request that failed before any status arrived, since no HTTP status is 0.
        this.code = 0;
        this.data = null;
        this.needUncompress = false;
        this.exception = exception;
    }

    public int getCode() {
        return code;
    }

    /**
     * The body as sent, still gzip-compressed when getNeedUncompress is true; null when there is
     * none.
     */
    public InputStream getData() {
        return data;
    }

    public boolean getNeedUncompress() {
        return needUncompress;
    }

    public Exception getException() {
        return exception;
    }

    /**
     * Releases both the stream and the connection. For the exception form, closeStream is given a
     * null stream and no disconnect happens.
     */
    public void close() {
        FileUtil.closeStream(data);
        if (connection != null) {
            connection.disconnect();
        }
    }
}
