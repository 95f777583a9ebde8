/*
 * Strategy for a category grid. Built for the home category, it returns the home-specific empty
 * message and hides the back-to-home button. Otherwise it keeps the base empty message and shows
 * that button.
 */
package com.torberel.news360app.controller.headline.gridstrategy;

import android.content.Context;

import com.torberel.news360app.R;

public class CategoryGridStrategy extends HeadlinesGridStrategy {

    private boolean forHomeCategory;

    public CategoryGridStrategy(boolean forHomeCategory, Context context) {
        super(context);

        this.forHomeCategory = forHomeCategory;
    }

    @Override
    public CharSequence getEmptyResultErrorString(boolean isNightFv) {
        if (forHomeCategory) {
            return context.getString(R.string.home_empty_error);
        }
        return super.getEmptyResultErrorString(isNightFv);
    }

    @Override
    public boolean needShowBackToHomeButtonForEmptyResult() {
        return !forHomeCategory;
    }
}
