/*
 * Callback receiving a finished server command and the exception it ended with, if any.
 */
package com.torberel.news360app.model.deprecated.model.base;

public interface ModelLoaderListener {

	public void modelCommandCompleted(AsyncServerCommand command, Exception error);

}
