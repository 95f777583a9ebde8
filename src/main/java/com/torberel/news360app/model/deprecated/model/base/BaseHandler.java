/*
 * Runs server commands as background operations and loads them from local storage, the cache or
 * the network. doLoad wraps a command in an AsyncOperationImpl, which is parked in the delayed
 * list while the validation queue is stopped, or else added to currentOperations and handed to
 * NetOperationsQueue. In runInBackground the operation tries storage, then the cache, then an HTTP
 * request; processServerResponse parses a successful body into the command through Loadable and
 * may write the same bytes to the cache. processCompleted then removes the operation and reports
 * to the listener and the completion block. A 409 on a non-image command parks the operation and
 * asks ValidationHandler to validate; its updateRequestQueueState callback re-parks running
 * operations when the queue stops and replays parked ones when it resumes.
 */
package com.torberel.news360app.model.deprecated.model.base;

import android.content.Context;

import com.torberel.news360app.model.deprecated.ValidationHandler;
import com.torberel.news360app.model.deprecated.cache.Cache;
import com.torberel.news360app.model.deprecated.cache.CacheRule;
import com.torberel.news360app.model.deprecated.cache.CacheSettings;
import com.torberel.news360app.model.deprecated.model.articles.ArticleStatistics;
import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.model.deprecated.model.images.SimpleImage;
import com.torberel.news360app.model.deprecated.model.user.UserInitialize;
import com.torberel.news360app.model.deprecated.net.HttpClient;
import com.torberel.news360app.model.deprecated.net.HttpClientResponse;
import com.torberel.news360app.model.deprecated.net.NetworkConditionTracker;
import com.torberel.news360app.model.exception.InvalidServerObjectError;
import com.torberel.news360app.network.exception.ConnectionError;
import com.torberel.news360app.network.exception.ServerError;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.settings.SettingsManager;
import com.torberel.news360app.statistics.N360StatisticsDispatcher;
import com.torberel.news360app.tools.DeveloperLog;
import com.torberel.news360app.tools.FileUtil;
import com.torberel.news360app.tools.StringUtil;
import com.torberel.news360app.tools.connectivity.ConnectivityManager;
import com.torberel.news360app.tools.thread.AsyncOperation;
import com.torberel.news360app.tools.thread.ThreadManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

/**
 * Registers itself with ValidationHandler when constructed, so each instance must be shut down to
 * be unregistered and to drop its listener.
 */
public abstract class BaseHandler implements ValidationHandler.ValidationHandlerListener {

    private static final String TAG = "com.torberel.model";

    /**
     * Copy of the static ValidationHandler flag taken at construction; it changes only in
     * updateRequestQueueState, and doLoad and processUserNotExistsError read this copy rather than
     * the static field.
     */
    private boolean isQueueStopped = ValidationHandler.isQueueStopped;
    private boolean isShutdown;

    private ModelLoaderListener listener;

    private String info = "no info";

    /**
     * Operations waiting for the queue to resume, replayed front first. Both lists are
     * synchronizedList wrappers: single calls are atomic, but iteration must hold the list's lock,
     * as shutdown and updateRequestQueueState do.
     */
    private List<AsyncOperationImpl> delayedOperations = Collections.synchronizedList(new ArrayList<AsyncOperationImpl>());
    /**
     * Operations handed to NetOperationsQueue and not yet finished; processCompleted, cancel,
     * shutdown and a queue stop remove them.
     */
    private List<AsyncOperationImpl> currentOperations = Collections.synchronizedList(new ArrayList<AsyncOperationImpl>());

    protected Context context;

    protected BaseHandler(Context context) {
        // Keeps only the application context, so a handler does not hold on to an Activity.
        this.context = context.getApplicationContext();

        ValidationHandler.getInstance(context).addListener(this);
    }

    /**
     * Handles 200 and 201 by parsing into a Loadable command. Every other code except 409 throws
     * ServerError with the body text as its message. A 409 throws for image commands and for any
     * other command parks the operation for user validation.
     */
    protected void processServerResponse(HttpClientResponse httpResponse, AsyncServerCommand serverCommand,
                                         AsyncOperationImpl operation) throws IllegalStateException, IOException {
        int code = httpResponse.getCode();
        InputStream in = httpResponse.getData();

        // Stored before branching, so the command carries the code even when a ServerError is
        // thrown below.
        serverCommand.setResponseCode(code);
        if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_CREATED) {
            if (serverCommand instanceof Loadable) {
                String cacheId = serverCommand.getCacheUniqueHash(context);
                CacheRule cacheRule = CacheSettings.getCacheRule(serverCommand);
                // Caching needs both a non-empty id and a rule; an id with no rule for this
                // command means no buffering and no cache write.
                boolean needCache = StringUtil.isNullOrEmpty(cacheId) == false && cacheRule != null;
                // The old entry is deleted before parsing, so it is gone even if parsing then
                // throws.
                if (serverCommand.isDisplacingCache()) {
                    //delete cached object
                    Cache.getInstance(context).delete(cacheId, cacheRule);
                }

                // Decompresses only when the handler allows compression, which subclasses can
                // switch off, and the response says the body needs it.
                if (getUseCompression() && httpResponse.getNeedUncompress()) {
                    in = new GZIPInputStream(in);
                }

                // Buffers the whole body in memory because a ByteArrayInputStream can be reset to
                // its start, letting the same bytes be read again for the cache after
                // loadFromStream has consumed them.
                if (needCache) {
                    //if need store object in cache, construct new byte array stream

                    ByteArrayOutputStream bufferStream = new ByteArrayOutputStream();
                    try {
                        byte[] buffer = new byte[4096];
                        int len;
                        // A 10000-byte body is copied in three reads of 4096, 4096 and 1808 bytes;
                        // the fourth read returns -1 and ends the loop.
                        while ((len = in.read(buffer)) != -1) {
                            bufferStream.write(buffer, 0, len);
                        }
                        in = new ByteArrayInputStream(bufferStream.toByteArray());
                    } finally {
                        FileUtil.closeStream(bufferStream);
                    }
                }

                try {
                    ((Loadable) serverCommand).loadFromStream(in);
                    // Only a model that reports itself valid is cached, and isValid is not even
                    // called when caching is not needed.
                    boolean modelValidated = needCache && serverCommand.isValid();
                    if (modelValidated) {
                        try {
                            // Rewinds the buffered stream to position 0, its default mark, so the
                            // cache receives the full body.
                            in.reset();
                            Cache.getInstance(context).addToCacheWithKey(cacheId, CacheSettings.getCacheRule(serverCommand), in);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } finally {
                    // Closes whatever in refers to at this point: the raw stream, the GZIP wrapper
                    // or the in-memory buffer.
                    FileUtil.closeStream(in);
                }
            }

        }else if(code == 500) {
            // Marks the error on the command before throwing; runInBackground maps ServerError to
            // the same type again.
            serverCommand.setErrorType(AsyncServerCommand.ErrorType.SERVER_ERROR);

            String errorMessage = null;
            if (in != null){
                errorMessage = StringUtil.stringFromStream(in);
            }

            throw new ServerError(code, errorMessage);
        } else if(code == 302) {

            String errorMessage = null;
            if (in != null){
                errorMessage = StringUtil.stringFromStream(in);
            }

            throw new ServerError(code, errorMessage);
        } else if(code != HttpURLConnection.HTTP_CONFLICT) {

            String errorMessage = null;
            if (in != null){
                errorMessage = StringUtil.stringFromStream(in);
            }

            throw new ServerError(code, errorMessage);
        } else {
            // The body is read here in both cases, but it is only used when an exception is
            // thrown.
            String errorMessage = null;
            if (in != null){
                errorMessage = StringUtil.stringFromStream(in);
            }

            // For non-image commands no exception is thrown: runInBackground goes on as if
            // successful, and the same operation object, now in the delayed list, is loaded again
            // when the queue resumes.
            if (serverCommand instanceof NewsImage || serverCommand instanceof SimpleImage ) {
                throw new ServerError(code, errorMessage);
            } else {
                processUserNotExistsError(operation);
            }
        }
    }

    /**
     * Looks ahead at the first two bytes and compares them with the standard gzip magic number
     * 0x1f 0x8b; an IOException yields false.
     */
    public boolean needDecompressStream(InputStream is) {
        PushbackInputStream pb = null;
        try {
            pb = new PushbackInputStream( is, 2 ); //we need a pushbackstream to look ahead
            byte [] signature = new byte[2];
            pb.read( signature ); //read the signature
            pb.unread( signature ); //push back the signature to the stream
            if( signature[ 0 ] == (byte) 0x1f && signature[ 1 ] == (byte) 0x8b ) //check if matches standard gzip magic number
                return true;
        } catch (IOException ex) {

        }

        return false;
    }

    public void doLoad(AsyncServerCommand serverCommand) {
        // Same as the three-argument form with no completion block and NORMAL priority.
        doLoad(serverCommand, (BaseDataHolder.CompletionBlock<AsyncServerCommand, Exception>) null);
    }

    public void doLoad(AsyncServerCommand serverCommand, BaseDataHolder.CompletionBlock<AsyncServerCommand, Exception> completion) {
        doLoad(serverCommand, AsyncOperation.OperationPriority.NORMAL, completion);
    }

    public void doLoad(AsyncServerCommand serverCommand, AsyncOperation.OperationPriority priority,
                       BaseDataHolder.CompletionBlock<AsyncServerCommand, Exception> completion) {
        AsyncOperationImpl operation = new AsyncOperationImpl(serverCommand, completion, priority);

        // Marked as loading before queueing, so callers see the flag even while the operation
        // waits in the delayed list.
        serverCommand.setLoading(true);

        // While the queue is stopped, the operation waits for updateRequestQueueState to resume it
        // instead of running.
        if (isQueueStopped) {
            addOperationToDelayedList(operation);
        } else {
            load(operation);
        }
    }

    /**
     * Adds to currentOperations before queueing, so cancel and shutdown can find the operation
     * while it is still waiting in NetOperationsQueue.
     */
    private void load(AsyncOperationImpl operation) {
        if (isDebug()) {
            DeveloperLog.d(TAG, "BaseHandler.doLoad" + operation.command.toString(context)
                    + ", priority: " + operation.priority);
        }

        currentOperations.add(operation);
        NetOperationsQueue.getInstance().addOperation(operation);
    }

    /**
     * Inserts at a given index, which lets updateRequestQueueState keep stopped operations in
     * their original order. Like the one-argument form, it does not park UserInitialize commands.
     */
    private void addOperationToDelayedList(int location, AsyncOperationImpl operation) {
        if(operation.command instanceof UserInitialize == false){
            if (isDebug()) {
                DeveloperLog.d(TAG, "BaseHandler.addCommandToDelayedList" + operation.command.toString(context));
            }

            delayedOperations.add(location, operation);
        }
    }

    private void addOperationToDelayedList(AsyncOperationImpl operation) {
        if(operation.command instanceof UserInitialize == false){
            if (isDebug()) {
                DeveloperLog.d(TAG, "BaseHandler.addCommandToDelayedList" + operation.command.toString(context));
            }

            delayedOperations.add(operation);
        }
    }

    public void setListener(ModelLoaderListener listener) {
        this.listener = listener;
    }

    /**
     * Works on a copy so removal does not disturb iteration, and stops at the first operation
     * whose command equals the given one. A cancelled operation's processCompleted skips the
     * listener and the completion block.
     */
    public void cancel(AsyncServerCommand serverCommand) {
        if (serverCommand != null) {
            List<AsyncOperationImpl> tempList = new ArrayList<AsyncOperationImpl>(currentOperations);
            for (AsyncOperationImpl operation : tempList) {
                if (serverCommand.equals(operation.command)) {
                    operation.cancel();
                    currentOperations.remove(operation);
                    break;
                }
            }
        }
    }

    public void shutdown() {
        // Holds the list's lock because iterating a synchronizedList needs it. Parked delayed
        // operations are not touched here.
        synchronized (currentOperations) {
            for (AsyncOperationImpl operation : currentOperations) {
                operation.cancel();
            }

            currentOperations.clear();
        }
        setListener(null);
        ValidationHandler.getInstance(context).removeListener(this);
    }

    public boolean isShutdown() {
        return isShutdown;
    }

    public void suspendAll() {

    }

    public void resumeAll() {

    }

    /**
     * Called from processCompleted only for operations that were not cancelled, and before the
     * operation's own completion block.
     */
    protected void processLoadCompleted(AsyncServerCommand serverCommand, Exception error) {
        if (listener != null) {
            listener.modelCommandCompleted(serverCommand, error);
        }
    }

    @Override
    public void updateRequestQueueState() {
        // On a stop, each running operation is cancelled and a fresh operation with the same
        // command, completion and priority is parked, so the old cancelled flag and HTTP client
        // are not carried over. On a resume, parked operations are drained front first.
        isQueueStopped = ValidationHandler.isQueueStopped;

        if (isQueueStopped) {
            synchronized (currentOperations) {
                // Walking from the last operation and inserting each at index 0 keeps order and
                // places them ahead of those already parked: running [A, B] with parked [C] gives
                // [A, B, C].
                for (int i = currentOperations.size() - 1; i >= 0; i--) {
                    AsyncOperationImpl operation = currentOperations.get(i);
                    operation.cancel();
                    addOperationToDelayedList(0, new AsyncOperationImpl(operation.command, operation.completion,
                            operation.priority));
                }
                currentOperations.clear();
            }
        } else {
            if (delayedOperations != null) {
                while (delayedOperations.size() > 0) {
                    AsyncOperationImpl operation = delayedOperations.remove(0);
                    load(operation);
                }
            }
        }
    }

    /**
     * Parks the operation and, while the queue is running, asks ValidationHandler to validate the
     * stored UID for this handler's class.
     */
    private void processUserNotExistsError(AsyncOperationImpl operation) {
        addOperationToDelayedList(operation);

        if (!isQueueStopped) {
            ValidationHandler.getInstance(context).fireValidate(getClass(), SettingsManager.getInstance(context).getUID());
        }
    }

    @Override
    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    private static boolean isDebug() {
        return GlobalDefs.isDevVersion;
    }

    /**
     * Reads from storage when the command forces it, else from the cache entry under the command's
     * own hash.
     */
    public void restoreCommand(final AsyncServerCommand command, final BaseDataHolder.CompletionBlock<AsyncServerCommand, Exception> completion) {
        if (command.isForceLoadFromStorage()) {
            restoreFromStorage(command, completion);
        } else {
            List<String> ids = new ArrayList<String>();
            ids.add(command.getCacheUniqueHash(context));

            restoreFromCache(command, ids, completion);
        }
    }

    /**
     * Loads each id in turn into the same command on the async queue and stops at the first error;
     * an empty list reports no error. The completion block runs on the main thread without a null
     * check, and the command is marked loaded even on error.
     */
    public void restoreFromCache(final AsyncServerCommand command, final List<String> ids, final BaseDataHolder.CompletionBlock<AsyncServerCommand, Exception> completion) {
        final List<String> cacheIds = new ArrayList<String>(ids);
        command.setLoading(true);

        ThreadManager.getAsyncQueue().execute(new Runnable() {
            @Override
            public void run() {
                Exception error = null;

                for (String id : cacheIds) {
                    error = loadFromCache(command, id);
                    if (error != null) {
                        break;
                    }
                }

                final Exception errorRef = error;
                ThreadManager.getMainHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        command.setLoading(false);
                        command.setLoaded(true);

                        completion.completed(command, errorRef);
                    }
                });
            }

            // Returns null on success or the exception otherwise. The Loadable cast sits inside
            // the try, so a command that is not Loadable returns a ClassCastException instead of
            // throwing.
            public Exception loadFromCache(AsyncServerCommand command, String cacheId) {
                Cache.CacheData cacheData = getCacheData(command, cacheId);
                if (cacheData != null) {
                    try {
                        ((Loadable) command).loadFromStream(cacheData.stream);
                        return null;
                    } catch (Exception e) {
                        return e;
                    } finally {
                        FileUtil.closeStream(cacheData.stream);
                    }
                } else {
                    // Also reached when the command has no cache rule, since getCacheData then
                    // returns null.
                    return new Exception("Command has no cache for id: " + cacheId);
                }
            }

            private Cache.CacheData getCacheData(AsyncServerCommand command, String cacheId) {
                CacheRule cacheRule = CacheSettings.getCacheRule(command);
                return cacheRule != null ? Cache.getInstance(context).load(cacheId, cacheRule, true) : null;
            }
        });
    }

    /**
     * Reports an error through the completion block when the command is not StorageLoadable or has
     * no stored data, whereas runInBackground throws in the first case.
     */
    public void restoreFromStorage(final AsyncServerCommand command, final BaseDataHolder.CompletionBlock<AsyncServerCommand, Exception> completion) {
        command.setLoading(true);

        ThreadManager.getAsyncQueue().execute(new Runnable() {
            @Override
            public void run() {
                Exception error = null;
                if (command instanceof StorageLoadable) {
                    if (!((StorageLoadable) command).loadFromStorage(context)) {
                        error = new Exception("Command has no storage data");
                    }
                } else {
                    error = new Exception("Command can not be loaded from storage");
                }

                final Exception errorRef = error;
                ThreadManager.getMainHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        command.setLoading(false);
                        command.setLoaded(true);

                        completion.completed(command, errorRef);
                    }
                });
            }
        });
    }

    /**
     * Hook run in runInBackground after the command's own afterLoad, with the error before it is
     * wrapped or typed.
     */
    protected void afterLoad(AsyncServerCommand command, Exception error) {

    }

    /**
     * Passed to the HTTP client and also required for GZIP decompression in processServerResponse.
     */
    protected boolean getUseCompression() {
        return true;
    }

    protected void prepareServerRequest(HttpRequestBase httpRequest, AsyncServerCommand command) {

    }

    /**
     * One run of one command. Cancellation is a sticky flag checked between the steps of
     * runInBackground and in processCompleted.
     */
    protected class AsyncOperationImpl implements AsyncOperation<AsyncServerCommand> {

        final AsyncServerCommand command;
        final BaseDataHolder.CompletionBlock<AsyncServerCommand, Exception> completion;
        final OperationPriority priority;
        /**
         * Assigned under the operation's lock in runInBackground, so cancel sees either no client
         * or the client making the request.
         */
        HttpClient client;
        /**
         * Timestamp of the cache entry used; 0 means the loaded time is set to now.
         */
        long lastModifiedTime;
        boolean isCancelled;

        public AsyncOperationImpl(AsyncServerCommand command, BaseDataHolder.CompletionBlock<AsyncServerCommand, Exception> completion, OperationPriority priority) {
            this.command = command;
            this.completion = completion;
            this.priority = priority;
        }

        @Override
        public OperationPriority getPriority() {
            return priority;
        }

        @Override
        public synchronized void cancel() {
            isCancelled = true;
            if(client != null) {
                // Runs cancelRequest on a new single-thread executor, so the thread calling cancel
                // does not wait for the HTTP client.
                Executors.newSingleThreadExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        client.cancelRequest();

                    }
                });
            }
        }

        synchronized boolean isCancelled() {
            // An interrupt of the calling thread also counts as cancellation and sets the flag for
            // good.
            if (Thread.currentThread().isInterrupted()) {
                isCancelled = true;
            }
            return isCancelled;
        }

        /**
         * Reads the cache unless the command forces a reload while the device is online; passing
         * true skips that check for the network-failure fallback. An entry that fails to parse is
         * deleted, and a forced online reload deletes it up front unless the command displaces its
         * cache.
         */
        private boolean loadFromCache(boolean skipForceReload) {
            CacheRule cacheRule = CacheSettings.getCacheRule(command);
            if (cacheRule == null) {
                return false;
            }

            String cacheUniqueHash = command.getCacheUniqueHash(context);
            if (StringUtil.isNullOrEmpty(cacheUniqueHash) == false) {
                // With isForceReload true, the device online and skipForceReload false, the cache
                // is not read at all.
                if (!command.isForceReload() || !ConnectivityManager.getInstance().isDeviceOnline()
                        || skipForceReload) {
                    Cache.CacheData cacheData = Cache.getInstance(context).load(cacheUniqueHash,
                            cacheRule, false);
                    if (cacheData != null) {
                        try {
                            ((Loadable) command).loadFromStream(cacheData.stream);
                            lastModifiedTime = cacheData.lastModified;
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            FileUtil.closeStream(cacheData.stream);
                        }

                        // cached data could not be parsed, drop it
                        Cache.getInstance(context).delete(cacheUniqueHash, cacheRule);
                    }
                } else if (!command.isDisplacingCache()) {
                    //delete cached object
                    Cache.getInstance(context).delete(cacheUniqueHash, cacheRule);
                }
            }
            return false;
        }

        @Override
        public AsyncServerCommand runInBackground() throws Exception {
            if (isDebug()) {
                DeveloperLog.d(TAG, "Loading " + command.toString(context));
            }

            long startTime = System.currentTimeMillis();

            lastModifiedTime = 0;

            if (isCancelled()) {
                return null;
            }

            Exception connectionError = null;
            boolean loadedFromStorage = false;
            boolean loadedFromCache = false;

            if (command.isForceLoadFromStorage()) {
                if (command instanceof StorageLoadable) {
                    loadedFromStorage = ((StorageLoadable) command).loadFromStorage(context);
                    if (loadedFromStorage) {
                        if (isDebug()) {
                            DeveloperLog.d(TAG, "Loaded from storage: " + command.toString(context));
                        }

                        command.setLoadedFromStorage(true);
                    } else {
                        if (isDebug()) {
                            DeveloperLog.w(TAG, "Failed to load from storage: " + command.toString(context));
                        }
                    }
                } else {
                    // Thrown before any cache or network access, so forced storage loads need
                    // StorageLoadable commands.
                    throw new RuntimeException("Instance " + command + " does not implement StorageLoadable interface");
                }
            }

            if (isCancelled()) {
                return null;
            }

            if (!loadedFromStorage) {
                loadedFromCache = loadFromCache(false);
                command.setLoadedFromCache(loadedFromCache);
            }

            if (isCancelled()) {
                return null;
            }

            if (!loadedFromCache && !loadedFromStorage) {
                // On a 3G connection without 3G permission, no request is made and an error is
                // recorded; the cache fallback below may still apply.
                if (!isConnectionRestricted()) {
                    synchronized (this) {
                        client = command.getHttpClient(context);
                    }


                        // Transport failures are read from response.getException() below rather
                        // than caught here.
                        HttpClientResponse response = client.processCommand(command, GlobalDefs.USER_AGENT, getUseCompression());

                        try {
                            if (isCancelled()) {
                                return null;
                            }

                            if (response.getException() != null) {
                                connectionError = response.getException();
                            } else {
                                processServerResponse(response, command, this);
                            }

                        } catch (Exception e) {
                            connectionError = e;
                        } finally {
                            // Runs even when the cancellation check returns null, so the response
                            // is always closed after processing starts.
                            if(response != null) {
                                response.close();
                            }
                        }
                } else {
                    connectionError = new Exception("Internet connection is restricted.");
                }

                if (isCancelled()) {
                    return null;
                }

                // Only commands that displace their cache keep the old entry on a forced reload,
                // so only they can fall back to it; a successful fallback clears the error.
                if (connectionError != null && command.isDisplacingCache()) {
                    //try load model from cache
                    command.setLoadedFromCache(loadedFromCache = loadFromCache(true));

                    if (loadedFromCache) {
                        connectionError = null;
                    }
                }
            }

            //send article reading statistics if any
            if (command.getGeneratedArticleReadingStatistics() != null) {
                // The statistics count as sent only for a fresh network result without error.
                ArticleStatistics.getInstance(context).handleReadingInfoSent(command.getGeneratedArticleReadingStatistics(),
                        !command.isLoadedFromCache() && !command.isLoadedFromStorage() && connectionError == null);

                command.cleanGeneratedArticleReadingStatistics();
            }

            // Both hooks see the raw error, before host errors are wrapped in ConnectionError.
            command.afterLoad(connectionError);
            afterLoad(command, connectionError);

            if (lastModifiedTime == 0) {
                command.setLoadedTime(new Date());
            } else {
                command.setLoadedTime(new Date(lastModifiedTime));
            }

            // Order matters: ServerError is checked first, and UnknownHostException or
            // HttpHostConnectException become a ConnectionError with the same message, typed
            // UNKNOWN_HOST_ERROR, which is what gets tracked and thrown.
            if (connectionError != null) {
                if (connectionError instanceof ServerError) {
                    command.setErrorType(AsyncServerCommand.ErrorType.SERVER_ERROR);
                } else if (connectionError instanceof ActionCancelledException) {
                    command.setErrorType(AsyncServerCommand.ErrorType.ACTION_CANCELLED_ERROR);
                } else if (connectionError instanceof InvalidServerObjectError) {
                    command.setErrorType(AsyncServerCommand.ErrorType.INVALID_SERVER_OBJECT_ERROR);
                } else if(connectionError instanceof SocketTimeoutException) {
                    command.setErrorType(AsyncServerCommand.ErrorType.SOCKET_TIMEOUT_ERROR);
                } else if (isConnectionError(connectionError)) {
                    connectionError = new ConnectionError(connectionError.getMessage());
                    command.setErrorType(AsyncServerCommand.ErrorType.UNKNOWN_HOST_ERROR);
                } else {
                    command.setErrorType(AsyncServerCommand.ErrorType.UNKNOWN_ERROR);
                }

                trackHttpError(connectionError);
                throw connectionError;
            } else {
                command.setErrorType(AsyncServerCommand.ErrorType.NO_ERROR);
            }

            // Measured only on the success path and tracked only for NewsImage commands loaded
            // over the network.
            long executionTime = System.currentTimeMillis() - startTime;

            if (isDebug()) {
                DeveloperLog.d(TAG, "Finish Loading " + command.toString(context) + "; executionTime - " + executionTime);
            }

            trackNetworkCondition(command, executionTime);

            return command;
        }

        /**
         * Logs timeouts and ServerErrors with codes of 300 or more (a 404 is titled "404 " plus
         * the URL). The timeout counter is raised only while the device reports being online.
         */
        private void trackHttpError(Exception e) {
            String url = command.getUrl(context);

            boolean isTimeoutError = e instanceof ConnectTimeoutException;
            isTimeoutError = isTimeoutError || e instanceof SocketTimeoutException;

            String logTitle = null;
            if (isTimeoutError) {
                logTitle = "Timeout " + url;
            } else if (e instanceof ServerError) {
                int code = ((ServerError) e).getCode();
                if (code >= HttpURLConnection.HTTP_MULT_CHOICE) {
                    logTitle = code + " " + url;
                }
            }

            if (logTitle != null) {
                N360StatisticsDispatcher.getProxy(context).logError(null, logTitle, e, false);
            }

            boolean isOnline = ConnectivityManager.getInstance().isDeviceOnline();

            if (isTimeoutError && isOnline) {
                N360StatisticsDispatcher.getProxy(context).timeoutExceeded(StringUtil.getClassSimpleName(command));
            }
        }

        public boolean isConnectionRestricted() {

            boolean is3Gconnection = ConnectivityManager.getInstance().is3gMode();

            // Restricted only when on 3G and the user setting forbids 3G use; every other
            // connection type is allowed.
            boolean result = is3Gconnection && !SettingsManager.getInstance(context).is3gUsageAllowed();

            return result;
        }

        public boolean isConnectionError(Exception e) {
            return e instanceof UnknownHostException || e instanceof HttpHostConnectException;
        }

        private void trackNetworkCondition(AsyncServerCommand command, long executionTime) {
            if (command instanceof NewsImage && !command.isLoadedFromStorage() && !command.isLoadedFromCache()) {
                NetworkConditionTracker.getInstance().trackExecution(executionTime);
            }
        }

        @Override
        public void processCompleted(AsyncServerCommand operation, Exception error) {
            currentOperations.remove(this);

            command.setLoading(false);
            command.setLoaded(true);

            if (!isCancelled()) {
                if (error == null) {
                    if (isDebug()) {
                        DeveloperLog.d(TAG, command.toString(context) + " execution completed successfully!");
                    }
                } else {
                    if (isDebug()) {
                        DeveloperLog.e(TAG, command.toString(context) + " execution completed with error: " + error, error);
                    }
                }

                processLoadCompleted(command, error);

                if (completion != null) {
                    completion.completed(command, error);
                }
            } else {
                if (isDebug()) {
                    DeveloperLog.d(TAG, command.toString(context) + " execution was cancelled!");
                }
            }
        }
    }
}
