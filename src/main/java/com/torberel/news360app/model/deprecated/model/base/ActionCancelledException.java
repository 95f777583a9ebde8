/*
 * A checked exception with a fixed message, thrown when an action was cancelled.
 */
package com.torberel.news360app.model.deprecated.model.base;

public class ActionCancelledException extends Exception {

	private static final long serialVersionUID = -8864474254973554369L;

	public ActionCancelledException() {
		super("Action was cancelled");
	}
}
