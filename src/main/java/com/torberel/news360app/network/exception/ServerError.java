/*
 * Unchecked exception for an HTTP error status. Every constructor that takes a status code passes
 * through the (code, reason) one, which builds the message and records the code for getCode.
 */
package com.torberel.news360app.network.exception;

import java.util.Locale;

import org.apache.http.StatusLine;

public class ServerError extends RuntimeException {

    private static final long serialVersionUID = -8349875435920641130L;

    /**
     * Stays -100 only when the message-only constructor is used.
     */
    private int code = -100;

    public ServerError(int code, String reason) {
        super(generateErrorMessage(code, reason));
        this.code = code;
    }

    public ServerError(String detailMessage) {
        super(detailMessage);
    }

    public ServerError(StatusLine statusLine) {
        this(statusLine.getStatusCode(), statusLine.getReasonPhrase());
    }

    public ServerError(int statusCode) {
        this(statusCode, null);
    }

    static String generateErrorMessage(int code, String reason) {

        if (reason != null) {
            // Locale.US keeps the digits ASCII; e.g. (404, "Not Found") gives "Server error.
            // Status code=404, reason=Not Found".
            return String.format(Locale.US, "Server error. Status code=%d, reason=%s", code, reason);
        } else {
            return String.format(Locale.US, "Server error. Status code=%d", code);
        }
    }

    public int getCode() {
        return code;
    }
}
