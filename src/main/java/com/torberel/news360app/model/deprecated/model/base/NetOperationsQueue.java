/*
 * Process-wide holder of one AsyncOperationsQueue for server commands, created lazily with
 * double-checked locking. shutdown stops and drops the queue. After that, addOperation only logs a
 * warning and discards work until reinitializeQueue builds a new queue.
 */
package com.torberel.news360app.model.deprecated.model.base;

import android.util.Log;

import com.torberel.news360app.tools.thread.AsyncOperation;
import com.torberel.news360app.tools.thread.AsyncOperationsQueue;

public class NetOperationsQueue {

    /**
     * This value is read when a queue is built, so changing it affects only queues created
     * afterwards.
     */
    public static int THREADS_POOL_SIZE = 5;

    private static volatile NetOperationsQueue instance;

    private AsyncOperationsQueue<AsyncServerCommand> queue = AsyncOperationsQueue
            .newAsyncOperationsQueue(NetOperationsQueue.THREADS_POOL_SIZE);

    public static NetOperationsQueue getInstance() {
        if (instance == null) {
            synchronized (NetOperationsQueue.class) {
                if (instance == null) instance = new NetOperationsQueue();
            }
        }

        return instance;
    }

    private NetOperationsQueue() {}

    public void addOperation(AsyncOperation<AsyncServerCommand> operation) {
        if (queue == null) {
            Log.w("com.torberel.model",
                    "Unable to process operation. NetOperationsQueue is not initialized.");
        } else {
            queue.addOperation(operation);
        }
    }

    public void shutdown() {
        queue.shutdown();
        queue = null;
    }

    public void reinitializeQueue() {
        reinitializeQueue(THREADS_POOL_SIZE);
    }

    public void reinitializeQueue(int poolSize) {
        // The old queue is stopped before replacement rather than left running unreferenced.
        if (queue != null) queue.shutdown();

        queue = AsyncOperationsQueue
                .newAsyncOperationsQueue(poolSize);
    }

}
