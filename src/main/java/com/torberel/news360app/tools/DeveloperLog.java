/*
 * Sends log calls to android.util.Log only while a process-wide debuggable flag is set. It also
 * adds helpers that ignore that flag: one appends a line to a file on external storage, one times
 * the span between two marks, and one dumps frames of a thread's stack. Overloads without a tag
 * use this class's simple name and delegate to the tagged form, so the flag test lives only in the
 * tagged overloads.
 */
package com.torberel.news360app.tools;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;

/**
 * Wrapping up of a possible actions for android.util.Log. 
 */
public class DeveloperLog {
	private static final String TAG = DeveloperLog.class.getSimpleName();
	
	/**
	 * Starts false, so the level methods log nothing until setAppDebuggable(true) is called; being
	 * static, one call affects every caller in the process.
	 */
	private static boolean isAppDebuggable = false;
	/**
	 * A single millisecond mark for the whole process, shared by startTimingMeasure and
	 * stopTimingMeasure, so overlapping measurements overwrite each other.
	 */
	private static long timestamp;
	
	public static void setAppDebuggable(boolean isAppDebuggable) {
		DeveloperLog.isAppDebuggable = isAppDebuggable;
	}
	
	private static boolean isAppDebuggable() {
		return isAppDebuggable;
	}

	public static void v(String msg) {
		v(TAG, msg);
	}

	public static void v(String tag, String msg) {
		if (isAppDebuggable()) {
			Log.v(tag, msg);
		}
	}
	
	public static void v(String msg, Throwable tr) {
		v(TAG, msg, tr);
	}

	public static void v(String tag, String msg, Throwable tr) {
		if (isAppDebuggable()) {
			Log.v(tag, msg, tr);
		}
	}
	
	public static void d(String msg) {
		d(TAG, msg);
	}
	
	public static void d(String tag, String msg) {
		if (isAppDebuggable()) {
			Log.d(tag, msg);
		}
	}

	public static void d(String msg, Throwable tr) {
		d(TAG, msg, tr);
	}

	public static void d(String tag, String msg, Throwable tr) {
		if (isAppDebuggable()) {
			Log.d(tag, msg, tr);
		}
	}

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		if (isAppDebuggable()) {
			Log.i(tag, msg);
		}
	}
	
	public static void i(String msg, Throwable tr) {
		i(TAG, msg, tr);
	}
	
	public static void i(String tag, String msg, Throwable tr) {
		if (isAppDebuggable()) {
			Log.i(tag, msg, tr);
		}
	}

	public static void w(String msg) {
		w(TAG, msg);
	}
	
	public static void w(String tag, String msg) {
		if (isAppDebuggable()) {
			Log.w(tag, msg);
		}
	}

	public static void w(String msg, Throwable tr) {
		w(TAG, msg, tr);
	}

	public static void w(String tag, String msg, Throwable tr) {
		if (isAppDebuggable()) {
			Log.w(tag, msg, tr);
		}
	}

	public static void e(String msg) {
		e(TAG, msg);
	}
	
	public static void e(String tag, String msg) {
		if (isAppDebuggable()) {
			Log.e(tag, msg);
		}
	}
	
	public static void e(String msg, Throwable tr) {
		e(TAG, msg, tr);
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (isAppDebuggable()) {
			Log.e(tag, msg, tr);
		}
	}

	public static void println(int priority, String msg) {
		println(priority, TAG, msg);
	}

	public static void println(int priority, String tag, String msg) {
		if (isAppDebuggable()) {
			Log.println(priority, tag, msg);
		}
	}

	/**
	 * Appends the string plus a newline to a file in the external storage root, creating the file
	 * on first use. It returns without writing when storage is not mounted or the file cannot be
	 * created, and only prints the stack trace of any other failure.
	 */
	public static void writeToLogFile(String logStr) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return;
		}
		
		File outFile = new File(Environment.getExternalStorageDirectory(), "News360_log.txt");
		try {
			if (!outFile.exists()) {
				if (!outFile.createNewFile()) {
					return;
				}
			}
	
			FileWriter out = new FileWriter(outFile, true);
			out.append(logStr + "\n");
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void startTimingMeasure(){
		timestamp = System.currentTimeMillis();
	}
	
	/**
	 * Logs the milliseconds since the last start or stop under the tag "Timing", then resets the
	 * mark, so successive calls time laps: a stop 120 ms after the start and another 30 ms later
	 * log 120ms and then 30ms.
	 */
	public static void stopTimingMeasure(String timingStr) {
		if (timingStr == null) {
			timingStr = "";
		}
		
		long timingTime = System.currentTimeMillis() - timestamp;
		
		Log.d("Timing", timingStr + " time: " + timingTime + "ms");
		
		timestamp = System.currentTimeMillis();
	}
	
	public static void printStackTrace(String tag, Thread thread) {
		// The Math.min in the loop still limits this count to the stack length.
		printStackTrace(tag, thread, 2147482981, 1);
	}
	
	public static void printStackTrace(String tag, Thread thread, int backtraceLevel) {
		printStackTrace(tag, thread, backtraceLevel, 1);
	}
	
	private static void printStackTrace(String tag, Thread thread, int backtraceLevel, int firstLevel) {
		// skip the frames of getStackTrace and of this logger itself
		firstLevel += 3;
		// With firstLevel 1 the loop starts at index 4, so a backtraceLevel of 5 prints indices 4
		// to 8, or fewer if the stack is shorter.
		for (int i = firstLevel; i < Math.min(thread.getStackTrace().length, firstLevel + backtraceLevel); i++) {
	        Log.d(tag, thread.getStackTrace()[i].toString());
	    }		
	}
}
