/*
 * Holds one shared map of extra header names and values that V5Command copies into each request it
 * builds. A ConcurrentHashMap lets threads update and read the map at the same time.
 */
package com.torberel.news360app.model.command;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stores headers which are sent to V5 server.
 */
public class HeadersManager {
    private static volatile HeadersManager instance;

    protected HeadersManager() {
    }

    public static HeadersManager getInstance() {
        if (instance == null) {
            synchronized (HeadersManager.class) {
                if (instance == null) {
                    instance = new HeadersManager();
                }

                return instance;
            }
        }
        return instance;
    }

    private Map<String, String> v5Headers = new ConcurrentHashMap<String, String>();

    public Map<String, String> getV5Headers() {
        return v5Headers;
    }

    /**
     * A null value deletes the key instead, since ConcurrentHashMap refuses null values.
     */
    public void putV5Header(String key, String value) {
        if (value != null) {
            v5Headers.put(key, value);
        } else {
            v5Headers.remove(key);
        }
    }
}
