/*
 * Unchecked error for server JSON that could not be parsed; its message is the parse message after
 * a fixed prefix.
 */
package com.torberel.news360app.model.exception;

import java.util.Locale;

import org.json.JSONException;

public class InvalidServerObjectError extends RuntimeException {

    private static final long serialVersionUID = -658551304865798614L;

    public InvalidServerObjectError(JSONException e) {
        super(String.format(Locale.US, "Bad json, %s", e.getMessage()));
    }
}
