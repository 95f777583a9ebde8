/*
 * Keeps one lazily created set of threads that callers reach only through static getters: the
 * main-thread Handler, a background-priority Handler thread, a default-priority Handler thread
 * named for decoding, and a single-thread executor. Each getter goes through the private
 * getInstance, so the first call from any thread creates the instance and starts all three worker
 * threads.
 */
package com.torberel.news360app.tools.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadManager {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile ThreadManager instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Handler asyncHandler;
    private final Handler decodeHandler;
    private final ExecutorService asyncQueue;

    private static ThreadManager getInstance() {
        if (instance == null) {
            synchronized (ThreadManager.class) {
                if (instance == null) {
                    instance = new ThreadManager();
                }
            }
        }

        return instance;
    }

    protected ThreadManager() {
        final HandlerThread asyncHandlerThread = new HandlerThread("AsyncHandler"
                , Process.THREAD_PRIORITY_BACKGROUND);
        asyncHandlerThread.start();
        asyncHandler = new Handler(asyncHandlerThread.getLooper());

        HandlerThread decodeHandlerThread = new HandlerThread("DecodeHandler"
                , Process.THREAD_PRIORITY_DEFAULT);
        decodeHandlerThread.start();
        decodeHandler = new Handler(decodeHandlerThread.getLooper());

        asyncQueue = Executors.newFixedThreadPool(1
                , new ThreadFactoryBuilder().setNameFormat("AsyncQueueThread-%d").build());
    }

    public static Handler getMainHandler() {
        return getInstance().mainHandler;
    }

    public static Handler getAsyncHandler() {
        return getInstance().asyncHandler;
    }

    public static Handler getDecodeHandler() {
        return getInstance().decodeHandler;
    }

    public static ExecutorService getAsyncQueue() {
        return getInstance().asyncQueue;
    }

    public static boolean isMainThread() {
        // A thread without a looper gets null from myLooper, so this returns true only on the main
        // thread.
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
