/*
 * Stores timestamped, typed, labelled event records in the daily_events table and counts them
 * inside a time window. Every public method sends its SQL to the database thread provided by
 * StorageManager; getEventsCount waits for the result and reports 0 when it is null. Each event
 * type carries its own retention window, used both for pruning and as the default counting window.
 */
package com.torberel.news360app.model.deprecated.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.torberel.news360app.tools.DatabaseUtil;

import java.util.Locale;
import java.util.concurrent.Callable;

public class DailyEventsStorage extends StorageManager {

    private static final String TABLE_NAME = "daily_events";
    private static final String COLUMN_TIMESTAMP = "timestamp";
    private static final String COLUMN_TYPE = "type";
    private static final String COLUMN_LABEL = "label";

    /**
     * One statement creating the table with timestamp, type and label columns.
     */
    public static String[] getCreate() {
        return new String[] {
                DatabaseUtil.getCreateTableSql(TABLE_NAME, new String[] {
                        COLUMN_TIMESTAMP + " INTEGER",
                        COLUMN_TYPE + " INTEGER",
                        COLUMN_LABEL + " TEXT"})
        };
    }

    /**
     * Ignores oldVersion and returns the create statements.
     */
    public static String[] getUpdate(int oldVersion) {
        return DailyEventsStorage.getCreate();
    }

    /**
     * The id is the value stored in the type column; intervals are in milliseconds: 7 days is
     * 604,800,000 and one hour is 3,600,000, both within int range.
     */
    public enum DailyEventType {
        NativeCrash(0, 7 * 24 * 3600 * 1000),
        Sharing(1, 7 * 24 * 3600 * 1000),
        RevenueTracking(2, 3600 * 1000);

        private final int id;
        private final long obsolenceInterval;

        DailyEventType(int id, long obsolenceInterval) {
            this.id = id;
            this.obsolenceInterval = obsolenceInterval;
        }

        public long getObsolenceInterval() {
            return obsolenceInterval;
        }

        public int getId() {
            return id;
        }
    }

    public DailyEventsStorage(Context context) {
        super(context);
    }

    /**
     * Runs one delete per type, each with its own cutoff and limited to records of that type.
     */
    public void removeObsoleteRecords() {
        executeOnDbThread(new Runnable() {
            @Override
            public void run() {
                for (DailyEventType eventType : DailyEventType.values()) {
                    // The cutoff is written as a literal with Locale.US so its digits stay ASCII,
                    // while the type id is bound. Example: for Sharing at now = 1,000,000,000,000
                    // this deletes type 1 rows older than 999,395,200,000.
                    getDb().delete(TABLE_NAME, String.format(Locale.US, "%s=? AND %s<%d", COLUMN_TYPE,
                            COLUMN_TIMESTAMP, System.currentTimeMillis() - eventType.getObsolenceInterval()),
                            new String[]{String.valueOf(eventType.getId())});
                }
            }
        });
    }

    /**
     * Deletes every row of the type regardless of age; a null label matches all labels.
     */
    public void removeAllRecords(final DailyEventType eventType, final String label) {
        executeOnDbThread(new Runnable() {
            @Override
            public void run() {
                String whereClause = COLUMN_TYPE + "=" + eventType.getId();
                String[] whereArgs = null;
                if (label != null) {
                    whereClause += " AND " + COLUMN_LABEL + "=?";
                    whereArgs = new String[]{label};
                }
                getDb().delete(TABLE_NAME, whereClause, whereArgs);
            }
        });
    }

    /**
     * Counts only events within the type's own retention window.
     */
    public int getActualEventsCount(DailyEventType eventType, String label) {
        return getEventsCount(eventType, label, eventType.getObsolenceInterval());
    }

    /**
     * Blocks until the database thread returns; a null result becomes 0.
     */
    public int getEventsCount(final DailyEventType eventType, final String label, final long timeInterval) {
        Integer count = executeOnDbThread(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return getEventsCountSync(eventType, label, timeInterval);
            }
        });
        return count != null ? count : 0;
    }

    /**
     * The label is bound through ?; a timeInterval of zero or less drops the time filter and
     * counts every row of the type. The strict > excludes a row stamped exactly at the cutoff.
     */
    private int getEventsCountSync(DailyEventType eventType, String label, long timeInterval) {
        String whereClause = COLUMN_TYPE + "=" + eventType.getId();
        String[] selectionArgs = new String[]{};
        if (label != null) {
            whereClause += " AND " + COLUMN_LABEL + "=?";
            selectionArgs = new String[]{label};
        }

        if (timeInterval > 0) {
            whereClause += " AND " + COLUMN_TIMESTAMP + ">" + (System.currentTimeMillis() - timeInterval);
        }

        String sql = "SELECT count(*) FROM " + TABLE_NAME + " WHERE " + whereClause;
        Cursor cursor = getDb().rawQuery(sql, selectionArgs);
        try {
            // count(*) always yields one row, so the moveToFirst result is not checked.
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            cursor.close();
        }
    }

    /**
     * Stamps the current time; insert exceptions are swallowed, so a failed insert just records
     * nothing.
     */
    public void addEvent(final DailyEventType eventType, final String label) {
        this.executeOnDbThread(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put(COLUMN_TIMESTAMP, System.currentTimeMillis());
                values.put(COLUMN_TYPE, eventType.getId());
                values.put(COLUMN_LABEL, label);

                try {
                    DatabaseUtil.insert(getDb(), TABLE_NAME, values);
                } catch (Exception e) {
                }
            }
        });
    }
}
