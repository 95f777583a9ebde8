/*
 * A singleton file cache that stores streams under the app cache folder. Each entry's path is
 * cache folder, then the lifetime in seconds, then rule key plus "_" plus name, so expiry is
 * derived from the parent folder name and the file's last-modified time. addToCacheWithKey writes
 * an entry, getFile and load read one and drop it when it is invalid or expired, and delete
 * removes one. clearIfNeeded schedules a sweep on the async queue at most once per 30 minutes.
 * Expiry is enforced only while the device is online.
 */
package com.torberel.news360app.model.deprecated.cache;

import android.content.Context;
import android.util.Log;

import com.torberel.news360app.tools.FileUtil;
import com.torberel.news360app.tools.connectivity.ConnectivityManager;
import com.torberel.news360app.tools.thread.ThreadManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class Cache {

    public static final String CACHE_FOLDER = "news360_cache_files";

    private static final boolean APP_CACHE_TURNED_ON = true;
    private static final boolean PRINT_DETAILED_DEBUG_LOGS = true;
    private static final String DEBUG_TAG = "Cache";

    /**
     * 30 minutes, or 1,800,000 ms, between sweeps.
     */
    private static final long CLEAR_TIME_MILLISECONDS = 1000 * 60 * 30;

    private static volatile Cache instance;
    /**
     * Starts at 0, so the first clearIfNeeded call always schedules a sweep.
     */
    private static long lastTimeClear;

    /**
     * Double-checked locking on the volatile field. Only the context from the first call is used.
     */
    public static Cache getInstance(Context context) {
        if (instance == null) {
            synchronized (Cache.class) {
                if (instance == null) {
                    instance = new Cache(context);
                }
            }
        }
        return instance;
    }

    private final Context context;

    private Cache(Context context) {
        // Keeps the application context rather than the one passed in.
        this.context = context.getApplicationContext();
    }

    // files are grouped in subfolders named by the rule's lifetime in seconds
    private File getFileName(String name, CacheRule rule) {

        // Example: rule.time 1,200,000 ms gives folder "1200". The division truncates, so 1500 ms
        // maps to "1" and anything under 1000 ms maps to "0", which expires immediately.
        File expirationDir = new File(getCacheFolder(), String.valueOf(rule.time / 1000));
        return new File(expirationDir, rule.key + "_" + name);
    }

    private File getCacheFolder() {
        return FileUtil.getCacheDirFolder(context, CACHE_FOLDER);
    }

    public String addToCacheWithKey(String keyInCache, CacheRule rule, InputStream stream) {
        if (!APP_CACHE_TURNED_ON)
            return "";

        try {
            File localCacheFile = getFileName(keyInCache, rule);

            // The existing file is removed first so the new content replaces it.
            if (localCacheFile.exists())
                localCacheFile.delete();

            FileUtil.createDirectory(localCacheFile.getParent());
            FileUtil.streamToFile(stream, localCacheFile.getAbsolutePath());

            if (PRINT_DETAILED_DEBUG_LOGS) {
                printDebugFileAction("Added file ", localCacheFile);
            }
            // Returns the absolute path on success, and "" on failure or when the cache is
            // disabled.
            return localCacheFile.getAbsolutePath();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return "";
    }

    public void delete(String keyInCache, CacheRule rule) {
        if (!APP_CACHE_TURNED_ON)
            return;

        try {
            File localCacheFile = getFileName(keyInCache, rule);

            if (localCacheFile.exists()) {
                localCacheFile.delete();

                if (PRINT_DETAILED_DEBUG_LOGS)
                    printDebugFileAction("Deleted file ", localCacheFile);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public File getNotExpiredFile(String keyInCache, CacheRule rule) {
        return getFile(keyInCache, rule, false);
    }

    public File getFile(String keyInCache, CacheRule rule, boolean ignoreExpiration) {
        if (!APP_CACHE_TURNED_ON)
            return null;

        try {
            File localCacheFile = getFileName(keyInCache, rule);

            // expired files are kept while offline
            boolean expired = (! ignoreExpiration) && isExpired(localCacheFile) && ConnectivityManager.getInstance().isDeviceOnline();
            // Missing, non-file and zero-length entries are deleted and reported as null.
            if (!isValid(localCacheFile) || expired) {
                localCacheFile.delete();
                return null;
            }

            return localCacheFile;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    public CacheData load(String keyInCache, CacheRule rule, boolean ignoreExpiration) {
        try {
            File localCacheFile = getFile(keyInCache, rule, ignoreExpiration);

            if (localCacheFile == null)
                return null;

            if (PRINT_DETAILED_DEBUG_LOGS)
                printDebugFileAction("Loaded file ", localCacheFile);

            // Opens a new stream on every call; closing it is left to the caller.
            return new CacheData(localCacheFile.lastModified(),
                    new BufferedInputStream(new FileInputStream(localCacheFile)));
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    public void clearIfNeeded() {
        // Example: with lastTimeClear at 0, the first call sweeps. Later calls within 1,800,000 ms
        // do nothing.
        if (lastTimeClear + CLEAR_TIME_MILLISECONDS < System.currentTimeMillis()) {
            lastTimeClear = System.currentTimeMillis();

            Log.d(DEBUG_TAG, "Clearing old files");
            ThreadManager.getAsyncQueue().execute(new Runnable() {
                @Override
                public void run() {
                    clearInternal();
                }
            });
        }
    }

    private void clearInternal() {
        try {
            // Like getFile, the sweep keeps expired files while offline.
            if (!ConnectivityManager.getInstance().isDeviceOnline())
                return;

            File externalFolder = getCacheFolder();
            if (!externalFolder.exists())
                return;

            int filesTotal = 0;
            int deletedFiles = 0;
            for (String rootChild : externalFolder.list()) {
                File rootFile = new File(externalFolder, rootChild);

                // Only entries inside the lifetime subfolders are examined; subdirectories at that
                // level are skipped.
                for (String child : rootFile.list()) {
                    File file = new File(rootFile, child);

                    if (!file.isFile())
                        continue;

                    ++filesTotal;
                    if (!isValid(file) || isExpired(file)) {
                        if (file.delete()) {
                            ++deletedFiles;
                            if (PRINT_DETAILED_DEBUG_LOGS)
                                printDebugFileAction("Deleted file ", file);
                        }
                    }
                }
            }

            // Logs the deleted count and how many files remain.
            Log.d(DEBUG_TAG, "Deleted " + deletedFiles + " files. Total files: " + (filesTotal - deletedFiles));
        } catch (Throwable e) {
            Log.e(DEBUG_TAG, e.toString());
        }
    }

    private boolean isValid(File file) {
        return file.exists() && file.isFile() && file.length() > 0;
    }

    private boolean isExpired(File file) {
        try {
            // Example: folder "1200" gives 1,200,000 ms, so a file modified at T expires once the
            // current time passes T + 1,200,000.
            final long expirationTime = Long.parseLong(file.getParentFile().getName()) * 1000;
            final long lastModified = file.lastModified();

            return System.currentTimeMillis() > lastModified + expirationTime;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // A folder name that is not numeric, or any other failure, counts as expired.
        return true;
    }

    private static void printDebugFileAction(String action, File file) {
        String parent = file.getParentFile().getName();
        String name = parent + "/" + file.getName();

        Log.d(DEBUG_TAG, action + ": " + name);
    }

    /**
     * Pairs an open stream with the cached file's last-modified time.
     */
    public static class CacheData {
        public final long lastModified;
        public final InputStream stream;

        public CacheData(long lastModified, InputStream stream) {
            this.lastModified = lastModified;
            this.stream = stream;
        }
    }
}
