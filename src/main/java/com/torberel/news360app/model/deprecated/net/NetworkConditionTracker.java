/*
 * One shared instance keeps recent load times in milliseconds and classifies them; both methods
 * synchronize on it, so any thread may record or read.
 */
package com.torberel.news360app.model.deprecated.net;

/**
 * Rates the connection from the times of the last image downloads: the mean of the last
 * SAMPLES_COUNT loads above LOW_QUALITY_TIME ms is LOW, above NORMAL_QUALITY_TIME ms NORMAL,
 * otherwise HIGH. Before any load it is NORMAL.
 */
public class NetworkConditionTracker {

    public enum NetworkQuality {
        LOW,
        NORMAL,
        HIGH
    }

    private static final int SAMPLES_COUNT = 10;
    private static final long LOW_QUALITY_TIME = 3000;
    private static final long NORMAL_QUALITY_TIME = 1000;

    private static final NetworkConditionTracker instance = new NetworkConditionTracker();

    /**
     * Ring buffer: nextSample is the slot to overwrite next, and samplesCount stops growing at
     * SAMPLES_COUNT. After ten loads, each new time replaces the oldest.
     */
    private final long[] samples = new long[SAMPLES_COUNT];
    private int samplesCount;
    private int nextSample;

    public static NetworkConditionTracker getInstance() {
        return instance;
    }

    public synchronized void trackExecution(long executionTime) {
        samples[nextSample] = executionTime;
        nextSample = (nextSample + 1) % SAMPLES_COUNT;
        if (samplesCount < SAMPLES_COUNT) {
            samplesCount++;
        }
    }

    public synchronized NetworkQuality getNetworkQuality() {
        if (samplesCount == 0) {
            return NetworkQuality.NORMAL;
        }

        long sum = 0;
        // Summing the first samplesCount slots is right in both phases: before the buffer fills,
        // those slots hold every sample, and afterwards they are the whole array.
        for (int i = 0; i < samplesCount; i++) {
            sum += samples[i];
        }
        // This is an integer mean. For example, 1200, 800 and 1600 give 1200, which is above 1000
        // but not above 3000, so the result is NORMAL. A mean of exactly 1000 counts as HIGH.
        long average = sum / samplesCount;

        if (average > LOW_QUALITY_TIME) {
            return NetworkQuality.LOW;
        }
        return average > NORMAL_QUALITY_TIME ? NetworkQuality.NORMAL : NetworkQuality.HIGH;
    }
}
