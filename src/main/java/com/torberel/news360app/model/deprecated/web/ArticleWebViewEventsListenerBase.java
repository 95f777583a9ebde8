/*
 * Abstract callbacks that web view clients invoke for special links; subclasses can use the
 * Activity supplied at construction.
 */
package com.torberel.news360app.model.deprecated.web;

import android.app.Activity;

public abstract class ArticleWebViewEventsListenerBase {
	protected final Activity activity;
	
	public ArticleWebViewEventsListenerBase(Activity activity) {
		this.activity = activity;
	}

	public abstract void startProfileActivity(long id, String name);
	public abstract void startBrowserActivity(String url);
	public abstract void readMoreAction();
}
