/*
 * Static helpers that write messages to the Android log, all under one fixed tag so they can be
 * filtered together.
 */
package em.app.log;

import android.util.Log;

public class EmLog {

	private static final String EMTRACKER_LOG_TAG = "EmTrackerActivity";

	public static void error(String msg) {
		Log.e(EMTRACKER_LOG_TAG, msg);
	}

	public static void info(String msg) {
		Log.i(EMTRACKER_LOG_TAG, msg);
	}

	public static void debug(String msg) {
		Log.d(EMTRACKER_LOG_TAG, msg);
	}

	public static void verbose(String msg) {
		Log.i(EMTRACKER_LOG_TAG, msg);
	}
}
