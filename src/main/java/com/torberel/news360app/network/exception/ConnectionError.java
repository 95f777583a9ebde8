/*
 * Unchecked exception that holds only a detail message, so callers need not declare it.
 */
package com.torberel.news360app.network.exception;

public class ConnectionError extends RuntimeException {

    private static final long serialVersionUID = -8349875435330641530L;

    public ConnectionError(String detailMessage) {
        super(detailMessage);
    }
}
