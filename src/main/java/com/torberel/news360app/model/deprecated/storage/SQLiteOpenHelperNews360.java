/*
 * Opens news360.db at schema version 213 and builds the tables of four storage classes by running
 * their statement lists in a fixed order. A new database runs each getCreate list; a version
 * increase runs each getUpdate list with the old version. Overriding onDowngrade with a log line
 * replaces SQLiteOpenHelper's default, which throws, so an older schema still opens.
 */
package com.torberel.news360app.model.deprecated.storage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SQLiteOpenHelperNews360 extends SQLiteOpenHelper {

    /**
     * Raising this value makes the next open run onUpgrade.
     */
    private static int DATABASE_VERSION = 213;
    private static final String TAG = "News360Database";

    public SQLiteOpenHelperNews360(Context context) {
        super(context, "news360.db", null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i(TAG, "onCreate");
        for (String command : ArticleStorage.getCreate()) {
            db.execSQL(command);
        }
        for (String command : ArticleDislikedStorage.getCreate()) {
            db.execSQL(command);
        }
        for (String command : ReportErrorStorage.getCreate()) {
            db.execSQL(command);
        }
        for (String command : DailyEventsStorage.getCreate()) {
            db.execSQL(command);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, "onUpgrade from version " + oldVersion + " to " + newVersion);
        // Each class decides from oldVersion what to run; ReportErrorStorage and
        // DailyEventsStorage return their create statements regardless.
        for (String command : ArticleStorage.getUpdate(oldVersion)) {
            db.execSQL(command);
        }
        for (String command : ArticleDislikedStorage.getUpdate(oldVersion)) {
            db.execSQL(command);
        }
        for (String command : ReportErrorStorage.getUpdate(oldVersion)) {
            db.execSQL(command);
        }
        for (String command : DailyEventsStorage.getUpdate(oldVersion)) {
            db.execSQL(command);
        }
    }

    @Override
    @SuppressLint("Override")
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, "onDowngrade");
    }
}
