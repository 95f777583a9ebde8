/*
 * Base strategy that supplies resource strings and flags a headline grid uses to present
 * connection, server and empty-result errors. Subclasses override the empty-result text, the empty
 * error type and the two button flags. The defaults are the generic messages, EMPTY_CONTENT_ERROR,
 * no back-to-home button and no quick-saved control.
 */
package com.torberel.news360app.controller.headline.gridstrategy;

import android.content.Context;

import com.torberel.news360app.R;

/**
 * This class overrides some Strings and boolean flags needed to show error messages for different grids
 */
public class HeadlinesGridStrategy {

    protected Context context;

    public HeadlinesGridStrategy(Context applicationContext) {
        // Only the application context is kept, so a strategy built from an activity does not hold
        // that activity.
        context = applicationContext.getApplicationContext();
    }

    public CharSequence getConnectionErrorString() {
        return context.getString(R.string.base_connection_error);
    }

    public CharSequence getServerErrorString() {
        return context.getString(R.string.base_server_error);
    }

    /**
     * The flag is ignored here; the saved-grid subclasses use it to choose their text.
     */
    public CharSequence getEmptyResultErrorString(boolean isNightFv) {
        return context.getString(R.string.base_empty_error);
    }

    public ErrorType getEmptyErrorType() {
        return ErrorType.EMPTY_CONTENT_ERROR;
    }

    public boolean needShowBackToHomeButtonForEmptyResult() {
        return false;
    }

    public boolean needShowQuickSaved() {
        return false;
    }

    public enum ErrorType {
        CONNECTION_ERROR,
        EMPTY_CONTENT_ERROR,
        UNAUTHORIZED_SAVED_EMPTY_CONTENT_ERROR,
        SERVER_ERROR
    }

}
