/*
 * Pairs a cache lifetime in milliseconds with a key that Cache uses as the file name prefix. The
 * constants give common lifetimes in milliseconds.
 */
package com.torberel.news360app.model.deprecated.cache;

public class CacheRule {
    public static final long ONE_MINUTE = 1000 * 60;
    public static final long TEN_MINUTES = 1000 * 60 * 10L;
    public static final long ONE_HOUR = 1000 * 60 * 60L;
    public static final long ONE_DAY = 1000 * 60 * 60 * 24L;

    public long time;
    public String key;

    public CacheRule(long time, String key) {
        this.time = time;
        this.key = key;
    }
}
