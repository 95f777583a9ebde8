/*
 * Background work contract: runInBackground produces the result, processCompleted receives it or
 * the exception, and the priority orders queueing.
 */
package com.torberel.news360app.tools.thread;

public interface AsyncOperation<T> {
    public enum OperationPriority {
        HIGH, NORMAL, LOW
    }

    public T runInBackground() throws Exception;

    public void processCompleted(T data, Exception exception);

    public OperationPriority getPriority();

    public void cancel();
}
