/*
 * Keeps article ids in the report_error table together with the time they were added, so callers
 * can list them, test for one, remove one, and drop rows older than a day. Every query runs
 * through the database thread provided by StorageManager.
 */
package com.torberel.news360app.model.deprecated.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.torberel.news360app.tools.CursorLoader;
import com.torberel.news360app.tools.DatabaseUtil;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

public class ReportErrorStorage extends StorageManager {

    private static final String TABLE_NAME = "report_error";
    /**
     * 24 × 3600 × 1000 = 86,400,000 ms.
     */
    private static final long OBSOLESCENCE_INTERVAL = 24 * 3600 * 1000; //1 day

    /**
     * The table holds DatabaseUtil's item id and gmt columns, plus an index on gmt, the column
     * removeObsoleteRecords filters on.
     */
    public static String[] getCreate() {
        return new String[]{
                DatabaseUtil.getCreateTableSql(TABLE_NAME, new String[]{DatabaseUtil.getCOLUMN_ITEM_ID_Create(), DatabaseUtil.getCOLUMN_GMT_Create()}),
                DatabaseUtil.getCreateIndex(TABLE_NAME, "gmt")
        };
    }

    /**
     * Ignores oldVersion and returns the create statements.
     */
    public static String[] getUpdate(int oldVersion) {
        return ReportErrorStorage.getCreate();
    }

    public ReportErrorStorage(Context context) {
        super(context);
    }

    /**
     * Returns every stored id; the query has no ORDER BY, so SQLite sets the order.
     */
    public List<Long> load() {
        return executeOnDbThread(new Callable<List<Long>>() {
            @Override
            public List<Long> call() throws Exception {
                return createLoader().load();
            }
        });
    }

    /**
     * Only item_id is selected, so readCursor reads column 0; no setup is needed before reading
     * rows.
     */
    private CursorLoader<Long> createLoader() {
        Cursor cursor = getDb().query(TABLE_NAME, new String[]{ "item_id" }, null, null, null, null, null);
        return new CursorLoader<Long>(cursor) {
            @Override
            protected Long readCursor(Cursor cursor) {
                return cursor.getLong(0);
            }

            @Override
            protected void beforeStartRead(Cursor cursor) {

            }
        };
    }

    /**
     * A null result from the database thread counts as not contained.
     */
    public boolean contains(final long articleId) {
        Boolean isContains = executeOnDbThread(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return DatabaseUtil.containsRecord(getDb(), TABLE_NAME, articleId);
            }
        });
        return isContains != null && isContains;
    }

    /**
     * Stamps gmt with the current time; insert failures are ignored.
     */
    public void add(final long articleId) {
        executeOnDbThread(new Runnable() {
            @Override
            public void run() {
                ContentValues contentValues = new ContentValues();
                contentValues.put("item_id", articleId);
                contentValues.put("gmt", System.currentTimeMillis());
                try {
                    DatabaseUtil.insert(getDb(), TABLE_NAME, contentValues);
                } catch (Exception e) {}
            }
        });
    }

    public void removeObsoleteRecords() {
        executeOnDbThread(new Runnable() {
            @Override
            public void run() {
                // Deletes rows whose gmt is more than one day old, with the cutoff written as a
                // Locale.US literal.
                getDb().delete(TABLE_NAME, String.format(Locale.US, "%s<%d", "gmt",
                        System.currentTimeMillis() - OBSOLESCENCE_INTERVAL), null);
            }
        });
    }

    public void remove(final long articleId) {
        executeOnDbThread(new Runnable() {
            @Override
            public void run() {
                // The long id is written into the clause as a literal, so no bind arguments are
                // needed.
                getDb().delete(TABLE_NAME, String.format(Locale.US, "%s=%d", "item_id", articleId), null);
            }
        });
    }
}
