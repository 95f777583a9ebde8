/*
 * Strategy for a tag grid that keeps the base messages but shows the back-to-home button when the
 * result is empty.
 */
package com.torberel.news360app.controller.headline.gridstrategy;

import android.content.Context;

public class TagGridStrategy extends HeadlinesGridStrategy {

    public TagGridStrategy(Context applicationContext) {
        super(applicationContext);
    }

    @Override
    public boolean needShowBackToHomeButtonForEmptyResult() {
        return true;
    }
}
