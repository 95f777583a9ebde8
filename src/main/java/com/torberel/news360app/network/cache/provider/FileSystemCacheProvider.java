/*
 * Stores cached bytes through FileManager in a per-user area, looking up the current user id on
 * every operation so each call works on that user's cache. Setup reports INITIALIZING and then
 * INITIALIZED, with no path to ERROR. Reads and writes signal failure by throwing, which
 * CacheManager passes to its callbacks.
 */
package com.torberel.news360app.network.cache.provider;

import android.content.Context;

import com.torberel.news360app.network.filesystem.FileManager;

import java.io.File;

public class FileSystemCacheProvider extends CacheProvider {

    public FileSystemCacheProvider(Context context) {
        super(context);
    }

    FileManager getFileManager() {
        return FileManager.getInstance(getContext());
    }

    @Override
    public void initialize() {
        changeState(State.INITIALIZING);
        // The returned directory is not kept; a null user id skips the lookup, but setup still
        // reports INITIALIZED.
        getUserCacheDirectory();
        changeState(State.INITIALIZED);
    }

    File getUserCacheDirectory() {
        String userId = getUserId();
        return userId != null ? getFileManager().getUserCacheDirectory(userId) : null;
    }

    @Override
    public void remove() {
        String userId = getUserId();
        if (userId != null) {
            getFileManager().removeCache(userId);
        }
    }

    @Override
    public void removeAll() {
        // Unlike remove, this calls FileManager without a user id, whoever the current user is.
        getFileManager().removeCache();
    }

    @Override
    public void clear() {
        String userId = getUserId();
        if (userId != null) {
            getFileManager().clearCache(userId);
        }
    }

    @Override
    public boolean contains(String identifier, float validInterval) {
        String userId = getUserId();
        // A null user id gives false instead of an exception.
        return userId != null ? getFileManager().containsCache(userId, validInterval, identifier) : false;
    }

    @Override
    public byte[] readData(String identifier, float validInterval) throws Exception {
        String userId = getUserId();
        if (userId == null) {
            throw new Exception("Cache provider readData error: userId is null");
        }

        // The argument order here (user, interval, identifier) differs from that of cacheData in
        // writeData.
        byte[] data = getFileManager().getCacheData(userId, validInterval, identifier);
        // A null result is turned into an exception, so a successful read never returns null.
        if (data == null) {
            throw new Exception("Cache provider readData error: data is null");
        }

        return data;
    }

    @Override
    public void writeData(byte[] data, String identifier, float validInterval)
            throws Exception {
        String userId = getUserId();
        if (userId == null) {
            throw new Exception("Cache provider writeData error: userId is null");
        }

        boolean result = getFileManager().cacheData(data, userId, identifier, validInterval);
        // A false result from FileManager becomes an exception, which CacheManager's write
        // completion receives.
        if (!result) {
            throw new Exception("Cache provider writeData failed");
        }
    }

}
