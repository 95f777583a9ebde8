/*
 * Strategy for the saved-articles grid. Its empty text depends on isNightFv: true gives
 * saving_empty_error, false gives saved_empty_error. It turns on both the back-to-home and the
 * quick-saved flags.
 */
package com.torberel.news360app.controller.headline.gridstrategy;

import android.content.Context;

import com.torberel.news360app.R;

public class SavedGridStrategy extends HeadlinesGridStrategy {

    public SavedGridStrategy(Context applicationContext) {
        super(applicationContext);
    }

    @Override
    public CharSequence getEmptyResultErrorString(boolean isNightFv) {
        return isNightFv ?
                context.getString(R.string.saving_empty_error) :
                context.getString(R.string.saved_empty_error);
    }

    @Override
    public boolean needShowBackToHomeButtonForEmptyResult() {
        return true;
    }

    @Override
    public boolean needShowQuickSaved() {
        return true;
    }



}
