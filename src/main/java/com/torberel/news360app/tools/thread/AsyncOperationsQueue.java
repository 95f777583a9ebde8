/*
 * Runs AsyncOperation instances on a fixed-size pool whose waiting tasks are ordered by priority,
 * and delivers each result or exception on the main thread. addOperation records the operation in
 * a list and submits a RunnableOperation. The worker calls runInBackground, then processComplete
 * posts to the main looper, which removes the operation from the list before calling
 * processCompleted. shutdown clears the list, attempts to interrupt running workers and returns
 * the tasks that never started.
 */
package com.torberel.news360app.tools.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class AsyncOperationsQueue<T> {

    private final List<AsyncOperation<T>> operations = new ArrayList<AsyncOperation<T>>();
    private final ExecutorService executor;

    @SuppressWarnings({"rawtypes", "unchecked"})
    private AsyncOperationsQueue(int poolSize) {
        // Raw queue: it holds Runnables but is ordered by the comparator of RunnableOperation
        final PriorityBlockingQueue queue = new PriorityBlockingQueue(poolSize
                , new PriorityComparator<AsyncOperationsQueue<T>.RunnableOperation>());
        // Core and maximum sizes are both poolSize, so the first poolSize tasks start at once
        // whatever their priority, and later ones wait in the priority queue.
        executor = new ThreadPoolExecutor(poolSize, poolSize, 0, TimeUnit.MILLISECONDS, queue);
    }

    public static <T> AsyncOperationsQueue<T> newAsyncOperationsQueue(int poolSize) {
        return new AsyncOperationsQueue<T>(poolSize);
    }

    public void addOperation(AsyncOperation<T> operation) {
        operations.add(operation);
        executor.execute(new RunnableOperation(operation));
    }

    public List<AsyncOperation<T>> getOperations() {
        return operations;
    }

    public List<Runnable> shutdown() {
        operations.clear();
        return executor.shutdownNow();
    }

    private void processComplete(final AsyncOperation<T> operation
            , final T data
            , final Exception exception) {
        // Posting to the main looper makes the list removal and the processCompleted callback run
        // on the main thread, whichever worker finished the operation.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                operations.remove(operation);
                operation.processCompleted(data, exception);
            }
        });
    }

    private class PriorityComparator<T extends RunnableOperation> implements Comparator<T> {
        @Override
        public int compare(T arg0, T arg1) {
            // This compares enum ordinals, which run HIGH, NORMAL, LOW. HIGH against LOW gives a
            // negative result, so a waiting HIGH operation is taken from the queue before a
            // waiting LOW one.
            return arg0.getOperation().getPriority().compareTo(arg1.getOperation().getPriority());
        }
    }

    public class RunnableOperation implements Runnable {
        final AsyncOperation<T> operation;

        public RunnableOperation(AsyncOperation<T> operation) {
            this.operation = operation;
        }

        @Override
        public void run() {
            try {
                T data = operation.runInBackground();
                processComplete(operation, data, null);
            } catch (Exception e) {
                // Any Exception thrown by runInBackground is delivered with null data. An Error is
                // not caught here.
                processComplete(operation, null, e);
            }
        }

        public AsyncOperation<T> getOperation() {
            return operation;
        }
    }
}
