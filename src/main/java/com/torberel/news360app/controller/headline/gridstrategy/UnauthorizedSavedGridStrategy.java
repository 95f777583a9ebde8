/*
 * Saved-grid strategy for a user who is not signed in. It reports its own empty error type and,
 * when isNightFv is false, an unauthorized empty message.
 */
package com.torberel.news360app.controller.headline.gridstrategy;

import android.content.Context;

import com.torberel.news360app.R;

public class UnauthorizedSavedGridStrategy extends SavedGridStrategy {

    public UnauthorizedSavedGridStrategy(Context applicationContext) {
        super(applicationContext);
    }

    @Override
    public CharSequence getEmptyResultErrorString(boolean isNightFv) {
        // With true it delegates to SavedGridStrategy, which yields saving_empty_error, so only
        // the false case differs from the parent.
        return isNightFv ?
                super.getEmptyResultErrorString(true) :
                context.getString(R.string.saved_unauthorized_empty_error);
    }

    @Override
    public ErrorType getEmptyErrorType() {
        return ErrorType.UNAUTHORIZED_SAVED_EMPTY_CONTENT_ERROR;
    }

}
