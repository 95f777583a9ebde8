/*
 * Caches byte payloads for the app through one provider, running every read, write, lookup and
 * removal on a single background thread. The lazily built singleton creates that thread and a
 * file-system provider, then starts the provider's setup on a separate thread. The provider
 * reports its state back through onCacheProviderStateChanged. Each queued task first blocks in
 * waitInitializedState until the state leaves INITIAL and INITIALIZING. A task only touches the
 * provider if that state is INITIALIZED. Results come back either through completion callbacks run
 * on the queue thread or through blocking overloads that wait on a Future.
 */
package com.torberel.news360app.network.cache;

import android.content.Context;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.torberel.news360app.network.cache.provider.CacheProvider;
import com.torberel.news360app.network.cache.provider.FileSystemCacheProvider;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class CacheManager implements CacheProvider.CacheProviderStateChangedListener {
    /**
     * Volatile so the unsynchronised first check in getInstance sees a fully built object
     * published by another thread.
     */
    private static volatile CacheManager instance;

    /**
     * Only the first call's context is used, reduced to its application context; later calls
     * ignore their argument.
     */
    public static CacheManager getInstance(Context context){
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {
                    instance = new CacheManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Receives null when the write succeeded, otherwise the provider's exception or a generic one
     * when the cache never reached INITIALIZED; runs on the queue thread.
     */
    public static interface CacheManagerWriteCompletion {
        void invoke(Exception e);
    }

    /**
     * Gets either data with a null exception, or null data with the exception that stopped the
     * read.
     */
    public static interface CacheManagerReadCompletion {
        void invoke(byte[] data, Exception e);
    }

    public static interface CacheManagerVerifyCompletion {
        void invoke(boolean contains);
    }

    private Context context;
    /**
     * Mirrors the provider's state as relayed by changeState; starting at INITIAL makes the first
     * queued tasks wait.
     */
    private State state = State.INITIAL;
    /**
     * Milliseconds of the last clear request; it stays zero until clear has run, which keeps
     * clearIfNeeded idle.
     */
    private long clearTimestamp;
    /**
     * Monitor shared by waiting queue tasks and onInitialized; it is set to null once a task has
     * finished waiting, after which no task waits.
     */
    private Object lock;
    /**
     * One worker thread, so tasks run in submission order and never use the provider at the same
     * time.
     */
    private ExecutorService asyncQueue;
    private CacheProvider cacheProvider;

    private CacheManager(Context context){
        this.context = context.getApplicationContext();
        initialize();
    }

    public Context getContext() {
        return context;
    }

    public State getState() {
        return state;
    }

    protected void setState(State currentState) {
        this.state = currentState;
    }

    protected long getClearTimestamp() {
        return clearTimestamp;
    }

    protected void setClearTimestamp(long clearTimestamp) {
        this.clearTimestamp = clearTimestamp;
    }

    protected CacheProvider getCacheProvider() {
        return cacheProvider;
    }

    protected void setCacheProvider(CacheProvider cacheProvider) {
        this.cacheProvider = cacheProvider;
    }

    void initialize(){
        // The lock must exist before the provider starts, because the provider thread's state
        // reports notify through it.
        initializeLock();
        initializeProvider();
    }

    void initializeLock() {
        this.lock = new Object();
    }

    void initializeProvider() {
        initializeQueue();

        cacheProvider = new FileSystemCacheProvider(getContext());
        // The listener is attached before setup starts, so no state change from initialize is
        // missed.
        cacheProvider.setListener(this);

        // Setup runs on its own thread so construction returns at once; queued tasks cover the gap
        // by waiting for the reported state.
        new Thread(new Runnable() {
            @Override
            public void run() {
                cacheProvider.initialize();
            }
        }).start();
    }

    void initializeQueue() {
        asyncQueue = Executors.newFixedThreadPool(1, new ThreadFactoryBuilder()
                .setNameFormat("CacheManagerQueueThread-%d")
                .build());
    }

    /**
     * Blocks the queue thread until the state is INITIALIZED or ERROR, or until the thread is
     * interrupted.
     */
    void waitInitializedState(){
        Object currentLock = lock;
        if (currentLock != null) {
            synchronized (currentLock){
                State currentState = getState();
                // The state has already settled, so this returns without clearing lock.
                if (currentState != State.INITIAL && currentState != State.INITIALIZING) {
                    return;
                }
                // The state is read again after each wakeup, since wait may return before any
                // state change.
                while (currentState == State.INITIAL || currentState == State.INITIALIZING) {
                    try {
                        currentLock.wait();
                    } catch (InterruptedException e) {
                        // On interruption the task stops waiting and carries on with whatever
                        // state it finds; callers treat anything but INITIALIZED as failure.
                        break;
                    }
                    currentState = getState();
                }
            }
            // Once one wait ends, later tasks skip the monitor, and onInitialized finds no lock
            // and notifies nobody.
            lock = null;
        }
    }
    void onInitialized(){
        // notifyAll wakes whichever queue task is currently waiting; the remaining tasks see
        // the new state and do not wait.
        Object currentLock = lock;
        if (currentLock != null) {
            synchronized (currentLock){
                currentLock.notifyAll();
            }
        }
    }

    /**
     * Does nothing when completion is null, because the result would have nowhere to go.
     */
    public void contains(String identifier, float validInterval, CacheManagerVerifyCompletion completion) {
        if (completion != null) {
            asyncQueue.execute(new Runnable() {
                @Override
                public void run() {
                    waitInitializedState();
                    boolean contains = checkContains(identifier, validInterval);
                    completion.invoke(contains);
                }
            });

        }
    }

    public boolean contains(final String identifier, final float validInterval) {
        boolean result = false;
        try {
            Future<Boolean> future = asyncQueue.submit(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    waitInitializedState();
                    return checkContains(identifier, validInterval);
                }
            });
            // Blocks the caller until every task queued ahead of this one, and this lookup, have
            // run; any failure or interruption yields false.
            result = future.get();
        } catch (Exception e) {}
        return result;
    }

    /**
     * Returns false without asking the provider when setup ended in ERROR or the wait was
     * interrupted.
     */
    private boolean checkContains(String identifier, float validInterval){
        if (getState() == State.INITIALIZED){
            return getCacheProvider().contains(identifier, validInterval);
        }
        return false;
    }

    public void readCache(final String identifier, final float validInterval, final CacheManagerReadCompletion readCompletion) {
        if (readCompletion != null) {
            asyncQueue.execute(new Runnable() {
                @Override
                public void run() {
                    waitInitializedState();

                    byte[] data = null;
                    Exception exception = null;
                    if (getState() == State.INITIALIZED) {
                        try {
                            data = getCacheProvider().readData(identifier, validInterval);
                        }
                        catch (Exception e) {
                            exception = e;
                        }
                    } else {
                        // Reached when setup failed or the wait was interrupted; the completion
                        // still runs, with null data.
                        exception = new Exception("CacheManager read error");
                    }
                    readCompletion.invoke(data, exception);
                }
            });


        }
    }

    /**
     * Blocking form of the read: provider exceptions, an uninitialised cache and interruption all
     * collapse into a null return.
     */
    public byte[] readCache(final String identifier, final float validInterval){
        byte[] result = null;
        try {
            Future<byte[]> future = asyncQueue.submit(new Callable<byte[]>() {
                @Override
                public byte[] call() throws Exception {
                    waitInitializedState();
                    byte[] data = null;
                    if (getState() == State.INITIALIZED) {
                        try {
                            data = getCacheProvider().readData(identifier, validInterval);
                        }
                        catch (Exception e) {}
                    }
                    return data;
                }
            });
            result = future.get();
        }
        catch (Exception e){ }
        return result;
    }

    public void writeCache(byte[] data, final String identifier, float validInterval) {
        this.writeCache(data, identifier, validInterval, null);
    }

    public void writeCache(final byte[] data, final String identifier, final float validInterval, final CacheManagerWriteCompletion writeCompletion) {
        asyncQueue.execute(new Runnable() {
            @Override
            public void run() {
                waitInitializedState();

                Exception exception = null;
                if (getState() == State.INITIALIZED) {
                    try {
                        getCacheProvider().writeData(data, identifier, validInterval);
                    } catch (Exception e) {
                        exception = e;
                    }
                }
                else {
                    exception = new Exception("CacheManager write error");
                }

                // The write is queued even without a completion; its errors are then dropped.
                if (writeCompletion != null) {
                    writeCompletion.invoke(exception);
                }
            }
        });
    }

    @Override
    public void onCacheProviderStateChanged(CacheProvider.State currentState) {
        // Maps each provider state to the manager state of the same name; changeState decides
        // whether waiters are woken.
        switch (currentState) {
            case INITIAL:
                changeState(State.INITIAL);
                break;
            case INITIALIZING:
                changeState(State.INITIALIZING);
                break;
            case INITIALIZED:
                changeState(State.INITIALIZED);
                break;
            case ERROR:
                changeState(State.ERROR);
                break;
            default:
                break;
        }
    }

    public void remove() {
        asyncQueue.execute(new Runnable() {
            @Override
            public void run() {
                waitInitializedState();
                // Skipped without notice unless setup succeeded.
                if (getState() == State.INITIALIZED) {
                    getCacheProvider().remove();
                }
            }
        });
    }

    /**
     * Follows the same wait-then-check pattern as remove, but calls the provider's removeAll.
     */
    public void removeAll() {
        asyncQueue.execute(new Runnable() {
            @Override
            public void run() {
                waitInitializedState();
                if (getState() == State.INITIALIZED) {
                    getCacheProvider().removeAll();
                }
            }
        });
    }

    public void clearIfNeeded() {
        long currentTime = System.currentTimeMillis();
        long elapsedTime = currentTime - clearTimestamp;
        // Needs an earlier clear (timestamp above zero) and more than 300000 ms (five minutes)
        // since it. For example, after a clear at 1000000, a call at 1200000 does nothing and one
        // at 1300001 clears again.
        if (clearTimestamp > 0 && elapsedTime > 5 * 60 * 1000) {
            clear();
        }
    }

    void clear(){
        // The timestamp is set on the calling thread before queuing, so the five-minute window
        // counts from the request, not from when the clear runs.
        clearTimestamp = System.currentTimeMillis();
        asyncQueue.execute(new Runnable() {
            @Override
            public void run() {
                waitInitializedState();
                getCacheProvider().clear();
            }
        });
    }


    /**
     * Repeated reports of the same state are ignored, so waiters are notified only on the first
     * switch to INITIALIZED or ERROR.
     */
    void changeState(State currentState) {
        if (getState() != currentState) {
            setState(currentState);
            if (currentState == State.INITIALIZED || currentState == State.ERROR) {
                onInitialized();
            }
        }
    }

    public static enum State {
        INITIAL, INITIALIZING, INITIALIZED, ERROR
    }
}
