/*
 * Uncaught-exception handler that hands on to whichever default handler was installed when it was
 * built. On a crash it first records a crashed flag in the settings and logs the error, then
 * passes the throwable on in every case.
 */
package com.torberel.news360app.managers;

import android.content.Context;

import com.torberel.news360app.settings.SettingsManager;
import com.torberel.news360app.statistics.N360StatisticsDispatcher;

/**
 * Marks the crash in the settings, so the next launch does not count it as a native crash, and
 * reports it to the statistics before the previous handler ends the process.
 */
public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Context context;
    private final Thread.UncaughtExceptionHandler defaultHandler;

    public CustomExceptionHandler(Context context) {
        this.context = context.getApplicationContext();
        // Read at construction, before this instance is installed, so it is the handler in place
        // beforehand; it is null when there was none.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            SettingsManager.getInstance(context).setAppCrashed(true);
            // Throwables that are not Exceptions, such as Errors, are wrapped, because logError
            // takes an Exception.
            Exception exception = throwable instanceof Exception ? (Exception) throwable : new Exception(throwable);
            N360StatisticsDispatcher.getProxy(context).logError("Crash", thread.getName(), exception, true);
        } finally {
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, throwable);
            }
        }
    }
}
