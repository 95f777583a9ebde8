/*
 * Strategy for search results that only swaps the empty-result text for the search-specific
 * message; everything else keeps the base defaults.
 */
package com.torberel.news360app.controller.headline.gridstrategy;

import android.content.Context;

import com.torberel.news360app.R;

public class SearchStrategy extends HeadlinesGridStrategy {

    public SearchStrategy(Context context) {
        super(context);
    }

    @Override
    public CharSequence getEmptyResultErrorString(boolean isNightFv) {
        return context.getString(R.string.search_empty_error);
    }

}
