/*
 * Lays out the app's folders and runs a per-profile, time-limited byte cache on them. Cache files
 * sit at <cache root>/CacheV4/<profileId>/<duration folder>/<name>, where the duration folder's
 * name is the lifetime in milliseconds and a file's age comes from its last-modified time.
 * cacheData writes through StreamManager, containsCache checks expiry and getCacheData reads.
 * clearCache deletes only expired files, while the removeCache overloads delete a profile's folder
 * or the whole cache root. One shared instance holds the application context used by every call.
 */
package com.torberel.news360app.network.filesystem;

import android.content.Context;

import com.torberel.news360app.tools.connectivity.ConnectivityManager;
import com.torberel.news360app.tools.stream.StreamManager;

import java.io.File;

public class FileManager {

    private static final String PROFILE_DIR_NAME = "Profile";
    private static final String DOCUMENTS_DIR_NAME = "Documents";
    private static final String SAVED_DIR_NAME = "saved";
    private static final String USER_CACHE_DIR_NAME = "CacheV4";

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile FileManager instance;
    private Context context;

    /**
     * Only the context from the first call is used; later arguments are ignored.
     */
    public static FileManager getInstance(Context context) {

        if (instance == null) {
            synchronized (FileManager.class) {
                if (instance == null) {
                    instance = new FileManager(context);
                }
            }
        }

        return instance;
    }

    private FileManager(Context context) {
        // Keeps the application context so a passed-in Activity is not held by the singleton.
        this.context = context.getApplicationContext();

    }

    public boolean createDirectory(File directory) {

        return directory.mkdirs();
    }

    public boolean isDirectoryExists(File directory) {
        return directory.exists() && directory.isDirectory();
    }

    public File getCacheDirectory() {

        File cacheDir;

        File externalCache = context.getExternalCacheDir();
        // Falls back to the internal cache when external storage is absent or not writable. The
        // root can therefore change between calls, and files cached under one root are not seen
        // under the other.
        if (externalCache != null && externalCache.exists() && externalCache.canWrite()) {
            cacheDir = externalCache;
        } else {
            cacheDir = context.getCacheDir();
        }

        return cacheDir;
    }

    public File getDocumentDirectory() {
        // getDir creates the private folder when needed, so callers get an existing folder.
        return context.getDir(DOCUMENTS_DIR_NAME, Context.MODE_PRIVATE);
    }

    public File getProfileDirectory() {

        File profileDir = new File(getDocumentDirectory(), PROFILE_DIR_NAME);
        if (!profileDir.exists()) {
            createDirectory(profileDir);
        }
        return profileDir;
    }

    public File getUserCacheDirectory(String userId) {

        File userCacheDir = null;

        // Both levels are created on demand, but a failed mkdirs is not reported here; callers
        // check exists() instead.
        File cacheDirV4 = new File(getCacheDirectory(), USER_CACHE_DIR_NAME);
        if(!cacheDirV4.exists()){
            createDirectory(cacheDirV4);
        }

        userCacheDir = new File(cacheDirV4, userId);
        if (!userCacheDir.exists()) {
            createDirectory(userCacheDir);
        }

        return userCacheDir;
    }

    public File getSavedFolder(){
        // Unlike the other getters, this does not create the folder.
        File saved = new File(context.getFilesDir().getAbsoluteFile(), SAVED_DIR_NAME);

        return saved;
    }

    public File getProfile(String profileName) {
        return new File(getProfileDirectory(), profileName);
    }

    public boolean removeProfile(String profileId) {
        return removeFile(getProfile(profileId));
    }

    public boolean removeFile(File file) {
        // File.delete returns false for a missing file or a non-empty directory.
        return file.delete();
    }

    private File getCacheFolder(String profileId, float cacheDuration) {

        File cacheDir = null;

        File userCacheDir = getUserCacheDirectory(profileId);
        // A null result tells callers the user folder could not be created.
        if(userCacheDir.exists()) {
            // Example: cacheDuration 2.5 gives folder "2500", which isCacheExpired later reads as
            // 2500 ms.
            cacheDir = new File(userCacheDir, String.valueOf(getCacheDuration(cacheDuration)));
            if(!cacheDir.exists()){
                createDirectory(cacheDir);
            }
        }

        return cacheDir;
    }

    private File getCacheFile(String profileId, float cacheDuration, String cacheName) {

        File cacheFile = null;

        File cacheFolder = getCacheFolder(profileId, cacheDuration);

        if(cacheFolder != null && cacheFolder.exists()){
            cacheFile = new File(cacheFolder, cacheName);
        }

        return cacheFile;
    }

    public boolean containsCache(String profileId, float cacheDuration, String cacheName) {

        boolean isContains = false;

        File cacheFile = getCacheFile(profileId, cacheDuration, cacheName);
        // A missing file also counts as expired, so this is true only for an existing, fresh file.
        if (cacheFile != null && !isCacheExpired(cacheFile)) {
            isContains = true;
        }

        return isContains;
    }

    public boolean cacheData(byte[] data, String profileId, String cacheName, float cacheDuration){

        boolean isSaved = false;

        File cacheFile = getCacheFile(profileId, cacheDuration, cacheName);
        if(cacheFile != null){

            StreamManager.getInstance().writeDataToFile(data, cacheFile);

            // Success is judged by the file existing after the write, not by any result from
            // StreamManager.
            if(cacheFile.exists()){
                isSaved = true;
            }
        }

        return isSaved;
    }

    public byte[] getCacheData(String profileId, float cacheDuration, String cacheName){

        byte[] data = null;

        File cacheFile = getCacheFile(profileId, cacheDuration, cacheName);
        // Expiry is not checked here, so stale data is still returned while the file exists.
        if(cacheFile != null && cacheFile.exists()){
            data = StreamManager.getInstance().readDataFromFile(cacheFile);
        }

        return data;
    }

    public void clearCache(String profileId){
        clearCache(getUserCacheDirectory(profileId));
    }

    private void clearCache(File file){

        // Walks the tree depth-first and deletes only expired files; directories are kept even
        // when emptied.
        if(file.isDirectory()){
            if(isDirectoryExists(file)){

                File[] files = file.listFiles();

                if(files != null){

                    for (File f : files) {
                        clearCache(f);
                    }
                }
            }
        } else {
            if(isCacheExpired(file)){
                file.delete();
            }
        }
    }

    /**
     * Deletes the user's cache folder together with every file and subfolder inside it.
     */
    public void removeCache(String profileId){

        // getUserCacheDirectory creates the folder if it is missing, so it may be made just to be
        // deleted.
        File userCacheDir = getUserCacheDirectory(profileId);
        if(isDirectoryExists(userCacheDir)){
            deleteRecursively(userCacheDir);
        }
    }

    private boolean deleteRecursively(File file) {
        // Children go first because File.delete cannot remove a non-empty directory.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }

    public void removeCache(){
        File cacheDir = getCacheDirectory();
        if(isDirectoryExists(cacheDir)){
            // Also tries to delete the cache root itself, along with every profile's CacheV4 tree.
            deleteRecursively(cacheDir);
        }
    }

    boolean isCacheExpired(File cacheFile) {

        boolean isCacheExpired = true;

        if (cacheFile.exists()) {

            isCacheExpired = false;

            // the parent folder name holds the cache duration in milliseconds
            long cacheDuration = Integer.parseInt(cacheFile.getParentFile().getName());
            // A positive value means time left: a file modified at t in folder "2500" is fresh
            // until t+2500 ms.
            long timeSpend = (cacheFile.lastModified() + cacheDuration) - System.currentTimeMillis();

            if (timeSpend < 0) {
                // Past-due files stay valid while the device is offline, so cached data remains
                // usable without a network.
                if(ConnectivityManager.getInstance().isDeviceOnline()) {
                    isCacheExpired = true;
                }
            }
        }

        return isCacheExpired;
    }

    private int getCacheDuration(float daysValue) {
        // Multiplies by 1000 and truncates, e.g. 0.0015 becomes 1 and 0.0004 becomes 0.
        return (int) (daysValue * 1000);
    }
}
