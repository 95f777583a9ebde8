/*
 * Records disliked article ids with their insert time in the disliked SQLite table, running every
 * read and write through the inherited database-thread helpers. removeOld prunes entries older
 * than one day.
 */
package com.torberel.news360app.model.deprecated.storage;

import android.content.ContentValues;
import android.content.Context;

import com.torberel.news360app.tools.DatabaseUtil;

import java.util.concurrent.Callable;

public class ArticleDislikedStorage extends StorageManager {
    /**
     * One day in milliseconds: 1000 × 60 × 60 × 24 = 86,400,000.
     */
    private static final long STORE_TIME = 1000L * 60L * 60L * 24L * 1L;

    private static final String TABLE_NAME             = "disliked";

    public ArticleDislikedStorage(Context context) {
        super(context);
    }

    public static String[] getCreate() {
        return new String[] {
            DatabaseUtil.getCreateTableSql(TABLE_NAME, new String[] {
                    DatabaseUtil.getCOLUMN_ITEM_ID_Create(),
                    DatabaseUtil.getCOLUMN_GMT_Create()}),
            DatabaseUtil.getCreateIndex(TABLE_NAME, "gmt")
        };
    }

    /**
     * Ignores oldVersion and returns the create statements.
     */
    public static String[] getUpdate(int oldVersion) {
        return getCreate();
    }

    public boolean contains(final long articleId) {
        Boolean bool = executeOnDbThread(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return DatabaseUtil.containsRecord(getDb(), TABLE_NAME, articleId);
            }
        });

        // A null result from a failed query counts as not disliked.
        return bool != null && bool;
    }

    public void add(final long articleId) {
        // Queued without waiting for the write; any insert exception is dropped, so callers get no
        // failure signal.
        executeOnDbThread(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("item_id", articleId);
                values.put("gmt", System.currentTimeMillis());

                try {
                    DatabaseUtil.insert(getDb(), TABLE_NAME, values);
                } catch (Exception e) {
                }
            }
        });
    }

    public int removeOld() {
        Integer count = executeOnDbThread(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // Example: at a current time of 100,000,000 ms the cutoff is 13,600,000, and rows
                // with a smaller gmt are deleted.
                long gmt = System.currentTimeMillis() - STORE_TIME;
                return getDb().delete(TABLE_NAME, "gmt<" + gmt, null);
            }
        });

        // A failed delete also returns 0.
        return count != null ? count : 0;
    }

    public int remove(final long articleId) {
        Integer count = executeOnDbThread(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return getDb().delete(TABLE_NAME, "item_id=" + articleId, null);
            }
        });

        return count != null ? count : 0;
    }

}
