/*
 * Base for the storage classes: keeps the application context and delegates database access and
 * database-thread dispatch to AppStorage.getInstance(context).
 */
package com.torberel.news360app.model.deprecated.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.Callable;

public class StorageManager {
    protected Context context;

    public StorageManager(Context context) {
        this.context = context.getApplicationContext();
    }

    protected SQLiteDatabase getDb() {
        return AppStorage.getInstance(context).getDb();
    }

    protected void executeOnDbThread(Runnable runnable) {
        AppStorage.getInstance(context).executeOnDbThread(runnable);
    }

    /**
     * Returns whatever AppStorage hands back; the subclasses shown treat null as false or zero.
     */
    protected <T> T executeOnDbThread(Callable<T> callable) {
        return AppStorage.getInstance(context).executeOnDbThread(callable);
    }
}
