/*
 * Runs HTTP requests described by Command objects on a fixed thread pool, with an optional cache
 * consulted before and during loading. get and post first check the cache on the async handler
 * when the command has a positive cache interval. On a miss they fall through to execute, which
 * builds the request, checks the cache again on a worker, and otherwise calls the network. The
 * status and headers are then checked, the result is reported to statistics, and handleResponse
 * parses the data through the Command's callbacks, writes the cache and posts the completion back
 * to the caller's kind of thread. All instances share the static Context, which
 * initialize(Context) must set before use, and one cookie-bearing HttpContext; each instance owns
 * its queue and its request counter.
 */
package com.torberel.news360app.network.loader;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.Handler;

import com.google.firebase.perf.network.FirebasePerfHttpClient;
import com.torberel.news360app.network.cache.CacheManager;
import com.torberel.news360app.network.command.Command;
import com.torberel.news360app.network.exception.ConnectionError;
import com.torberel.news360app.network.exception.ServerError;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.statistics.N360StatisticsDispatcher;
import com.torberel.news360app.tools.DeveloperLog;
import com.torberel.news360app.tools.StringUtil;
import com.torberel.news360app.tools.connectivity.ConnectivityManager;
import com.torberel.news360app.tools.stream.StreamManager;
import com.torberel.news360app.tools.thread.ThreadManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class Loader {

	private static final String TAG = "Loader";

	/**
	 * Static, so shared by every Loader; until initialize(Context) runs, getContext returns null
	 * and that null is passed to every Command URL, header and cache call.
	 */
	private static Context context;
	/**
	 * Holds the one cookie store. Each request wraps it in a new BasicHttpContext with this as
	 * parent, so cookies from any response are seen by later requests of all Loader instances.
	 */
	private static HttpContext httpContext;

	private ExecutorService queue;
	/**
	 * Thread count of the pool; the no-arg constructor uses 5.
	 */
	private int limit;

	/**
	 * Raised in onWillRequest and lowered in completeRequest; not synchronized, so it changes on
	 * both the executing thread and the handler thread.
	 */
	private int requestCount;
	private LoaderRequestCountChangedListener requestCountChangedListener;

	public interface LoaderCompletion {
		/**
		 * data is the raw response or cache bytes and may be null; error is the network, status or
		 * parsing failure, or null on success.
		 */
		void invoke(final byte[] data, final Exception error);
	}

	public static interface LoaderRequestCountChangedListener {

		void onRequestCountChanged(int count);
	}

	public static void initialize(Context context) {
		// Keeps the application context, so the static field does not hold on to a shorter-lived
		// context passed in by the caller.
		Loader.context = context.getApplicationContext();
	}

	static {
		// Built once when the class loads, before any instance exists.
		final HttpContext httpContext = new BasicHttpContext();
		CookieStore cookieStore = new BasicCookieStore();
		httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);

		Loader.httpContext = httpContext;
	}

	public Loader() {
		this(5);
	}

	/**
	 * pLimit must be positive, since Executors.newFixedThreadPool throws IllegalArgumentException
	 * for zero or less.
	 */
	public Loader(int pLimit) {
		limit = pLimit;
		initialize();
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Creates a new pool, so calling it after destroy lets execute accept requests again.
	 */
	public void initialize() {
		initializeQueue();
	}

	void initializeQueue() {
		queue = Executors.newFixedThreadPool(limit);
	}

	/**
	 * With a positive cache interval, whether the caller is on the main thread is captured before
	 * hopping to the async handler, so a cache hit or a fallback request is delivered back on the
	 * same kind of thread.
	 */
	public void get(final Command commandRef, final LoaderCompletion completionRef) {
		if (commandRef.getCacheInterval() > 0) {
			final boolean isMainThread = ThreadManager.isMainThread();

			getHandler(false).post(new Runnable() {

				@Override
				public void run() {
					validateCache(commandRef, completionRef, isMainThread);
				}

			});
		} else {
			executeGet(commandRef, completionRef);
		}
	}

	void executeGet(Command commandRef, LoaderCompletion completionRef) {
		execute(commandRef, "GET", completionRef);
	}

	public void post(final Command commandRef, final LoaderCompletion completionRef) {
		float cacheInterval = commandRef.getCacheInterval();
		// POST only looks in the cache beforehand when the command opts in through isPostCache.
		if (commandRef.isPostCache() && cacheInterval > 0) {
			final boolean isMainThread = ThreadManager.isMainThread();

			getHandler(false).post(new Runnable() {

				@Override
				public void run() {
					validatePostCache(commandRef, completionRef, isMainThread);
				}

			});
		} else {
			executePost(commandRef, completionRef);
		}
	}

	void executePost(Command commandRef, LoaderCompletion completionRef) {
		execute(commandRef, "POST", completionRef);
	}

	/**
	 * Skips the pre-validation hop; execute still checks the cache on the worker if the interval
	 * is positive.
	 */
	public void delete(Command commandRef, LoaderCompletion completionRef) {
		execute(commandRef, "DELETE", completionRef);
	}

	void postRunnable(Runnable runnableRef, boolean isMainThread) {
		getHandler(isMainThread).post(runnableRef);
	}

	Handler getHandler(boolean isMainThread) {
		return isMainThread ? StreamManager.getInstance().getMainHandler() : StreamManager.getInstance().getAsyncHandler();
	}

	/**
	 * Uses the callback forms of contains and readCache. A hit with data and no error goes to
	 * handleResponse with fromCache true, so it is not written back. A miss or read failure posts
	 * executeGet to the handler matching isMainThread; there execute captures that thread again
	 * and the completion returns to it.
	 */
	void validateCache(final Command commandRef, final LoaderCompletion completionRef, final boolean isMainThread) {
		if (isDebug()) {
			DeveloperLog.d(TAG, String.format(Locale.US, "validate cache - %s", commandRef.getUrl(getContext())));
		}

		final Context context = getContext();
		final Runnable command = new Runnable() {

			@Override
			public void run() {
				executeGet(commandRef, completionRef);
			}

		};

		final String cacheId = commandRef.getCacheIdentifier(context);
		final float cacheInterval = commandRef.getCacheInterval();

		CacheManager.getInstance(context).contains(cacheId, cacheInterval, new CacheManager.CacheManagerVerifyCompletion() {

			@Override
			public void invoke(boolean result) {
				if (result) {
					CacheManager.getInstance(context).readCache(cacheId, cacheInterval, new CacheManager.CacheManagerReadCompletion() {

						@Override
						public void invoke(byte[] data, Exception error) {
							if (data != null && error == null) {
								if (isDebug()) {
									DeveloperLog.d(TAG, String.format(Locale.US, "loaded from cache - %s", commandRef.getUrl(getContext())));
								}

								handleResponse(commandRef, "GET", data, error, isMainThread, true, completionRef);
							} else {
								postRunnable(command, isMainThread);
							}
						}

					});
				} else {
					postRunnable(command, isMainThread);
				}
			}

		});
	}

	/**
	 * Same sequence as validateCache for POST; postUrl is only used for logging, and the cache key
	 * comes from the same getCacheIdentifier.
	 */
	void validatePostCache(final Command commandRef, final LoaderCompletion completionRef, final boolean isMainThread) {
		if (isDebug()) {
			DeveloperLog.d(TAG, String.format(Locale.US, "validate cache - %s", commandRef.postUrl(getContext())));
		}

		final Runnable command = new Runnable() {

			@Override
			public void run() {
				executePost(commandRef, completionRef);
			}

		};

		final String cacheId = commandRef.getCacheIdentifier(getContext());
		final float cacheInterval = commandRef.getCacheInterval();

		CacheManager.getInstance(getContext()).contains(cacheId, cacheInterval, new CacheManager.CacheManagerVerifyCompletion() {

			@Override
			public void invoke(boolean result) {
				if (result) {
					CacheManager.getInstance(getContext()).readCache(cacheId, cacheInterval, new CacheManager.CacheManagerReadCompletion() {

						@Override
						public void invoke(byte[] data, Exception error) {
							if (data != null && error == null) {
								if (isDebug()) {
									DeveloperLog.d(TAG, String.format(Locale.US, "loaded from cache - %s", commandRef.postUrl(getContext())));
								}

								handleResponse(commandRef, "POST", data, error, isMainThread, true, completionRef);
							} else {
								postRunnable(command, isMainThread);
							}
						}

					});
				} else {
					postRunnable(command, isMainThread);
				}
			}

		});
	}

	/**
	 * The command timeout is in seconds and becomes milliseconds for both connect and read. For
	 * example, 2.5 gives 2500 ms. A new client is made per request and closed in execute's finally
	 * block.
	 */
	AndroidHttpClient createHttpClient(Command commandRef) {
		AndroidHttpClient httpClient = AndroidHttpClient.newInstance(GlobalDefs.USER_AGENT);

		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), (int) (commandRef.getTimeout() * 1000));
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), (int) (commandRef.getTimeout() * 1000));
		HttpClientParams.setRedirecting(httpClient.getParams(), true);

		return httpClient;
	}

	/**
	 * Synchronized with destroy, so the shutdown check and queue.execute cannot interleave with
	 * shutdownNow. A shut-down queue returns without a completion and without touching the request
	 * count.
	 */
	synchronized void execute(final Command commandRef, final String method, final LoaderCompletion completionRef) {
		final String commandUrl = getCommandUrl(commandRef, method);
		if (queue.isShutdown()) {
			if (isDebug()) {
				DeveloperLog.d(TAG, String.format(Locale.US, "execute skipped (queue destroy) - %s", commandUrl));
			}
			return;
		}

		// Counts the request and marks it LOADING before the request is built, so the null-request
		// path is still balanced by completeRequest in handleResponse.
		onWillRequest(commandRef);

		final HttpRequestBase request = createRequest(commandRef, method);

		printRequest(request);

		// Taken on the calling thread, so totalTime below includes time waiting in the pool.
		final long callTime = System.currentTimeMillis();
		// Worker threads are not the main thread, so this value, captured here, decides where the
		// completion is posted.
		final boolean isMainThread = ThreadManager.isMainThread();

		if (request != null) {
			queue.execute(new Runnable() {

				@Override
				public void run() {
					byte[] data = null;
					final float cacheInterval = commandRef.getCacheInterval();
					// Checks the cache again on the worker for any method whenever the interval is
					// positive, using the blocking forms of contains and readCache.
					if (cacheInterval > 0) {
						final String cacheId = commandRef.getCacheIdentifier(getContext());
						final boolean hasCache = CacheManager.getInstance(getContext()).contains(cacheId, cacheInterval) ? true : false;
						if (hasCache) {
							data = CacheManager.getInstance(getContext()).readCache(cacheId, cacheInterval);
						}
					}

					if (data != null) {
						if (isDebug()) {
							DeveloperLog.d(TAG, String.format(Locale.US, "loaded from cache on execute - %s", commandUrl));
						}

						// A worker-side cache hit skips the network, statistics and onExecuted.
						handleResponse(commandRef, request.getMethod(), data, null, isMainThread, true, completionRef);
					} else {
						// Status stays 0 if the call throws; checkHttpResponse then looks only at
						// the exception.
						int status = 0;
						Header[] headers = null;
						Exception error = null;

						long executionTime = System.currentTimeMillis();

						AndroidHttpClient httpClient = createHttpClient(commandRef);
						try {
							// The per-request child context adds no attributes, so cookies still
							// go to the shared store in the parent.
							final HttpResponse response = FirebasePerfHttpClient.execute(httpClient, request, new BasicHttpContext(httpContext));

							status = response.getStatusLine().getStatusCode();
							headers = response.getAllHeaders();
							// A response without an entity yields null data, which parse then
							// receives.
							final InputStream inputStream = response.getEntity() != null ? getInputStream(response) : null;
							data = inputStream != null ? StreamManager.getInstance().readDataFromStream(inputStream) : null;
						} catch (Exception exError) {
							error = exError;
						} finally {
							// Closing in finally releases the client even when reading fails; the
							// body has already been read into data by then.
							if (httpClient != null) {
								httpClient.close();
							}
						}

						long totalTime = System.currentTimeMillis();

						// executionTime covers only the network call, totalTime the time since
						// execute was called. For example, called at 1000, started at 1200 and
						// finished at 1500 give 300 and 500.
						executionTime = totalTime - executionTime;
						totalTime -= callTime;

						error = checkHttpResponse(status, headers, commandRef, method, error);

						if (isDebug()) {
							DeveloperLog.d(TAG, String.format(Locale.US, "loaded - %s (%d); status - %d; execution - %d; totalTime - %d", commandUrl, data != null ? data.length : 0, status, executionTime, totalTime));
						}

						handleHttpResponse(commandRef, method, data, error, isMainThread, executionTime, completionRef);
					}
				}

			});

		} else {
			// Reached when the Command gives a null URL for the method or the method string is
			// unknown; the completion receives this exception and null data.
			handleResponse(commandRef, method, null, new Exception("Loading error: request is null"), isMainThread, false, completionRef);
		}
	}

	/**
	 * Only unknown hosts and refused connections count; timeouts are not wrapped, so
	 * trackHttpResponse can still recognise them.
	 */
	public boolean isConnectionError(Exception error) {
		if (error instanceof UnknownHostException) {
			return true;
		}

		if (error instanceof HttpHostConnectException) {
			return true;
		}

		return false;
	}

	private void printRequest(HttpRequestBase request) {
		if (isDebug() && request != null) {
			final StringBuilder builder = new StringBuilder(String.format(Locale.US, "execute - %s", request.getURI()));

			Header[] headers = request.getAllHeaders();
			for (Header header : headers) {
				builder.append(String.format(Locale.US, "\nheader - %s : %s", header.getName(), header.getValue()));
			}

			DeveloperLog.d(TAG, builder.toString());
		}
	}

	/**
	 * Only a gzip Content-Encoding, in any letter case, is unwrapped; other encodings are returned
	 * as raw bytes.
	 */
	private InputStream getInputStream(HttpResponse response) throws IOException {
		final InputStream inputStream = response.getEntity().getContent();

        final Header encoding = response.getFirstHeader("Content-Encoding");
        if (encoding != null && encoding.getValue().equalsIgnoreCase("gzip")) {
        	return new GZIPInputStream(inputStream);
        }

        return inputStream;
	}

	/**
	 * A response is an error when its status is outside 200–299 or its headers are rejected. For
	 * example, 304 becomes ServerError(304), and so does 200 if the header callbacks both return
	 * false. Connection failures become ConnectionError with only the message kept; other
	 * exceptions pass through unchanged.
	 */
	private Exception checkHttpResponse(int status, Header[] headers, Command commandRef, String method, Exception error) {
		if (error == null) {
			boolean validHttpResponse = true;
			if (commandRef.shouldProcessHeaders()) {
				validHttpResponse = processHeaders(headers, status, commandRef, method);
			}

			if (status < 200 || status >= 300 || !validHttpResponse) {
				error = new ServerError(status);
			}
		} else {
			if (isConnectionError(error)) {
				error = new ConnectionError(error.getMessage());
			}
		}

		return error;
	}

	/**
	 * The general processHeaders is called even when the method-specific one already accepted, so
	 * both side effects run; either one returning true accepts the response.
	 */
	private boolean processHeaders(Header[] headers, int status, Command commandRef, String method) {
		boolean processed = false;

		if ("GET".equals(method)) {
			processed = commandRef.processGetHeaders(headers, status);
		} else if ("POST".equals(method)) {
			processed = commandRef.processPostHeaders(headers, status);
		} else if ("PUT".equals(method)) {
			processed = commandRef.processPutHeaders(headers, status);
		} else if ("DELETE".equals(method)) {
			processed = commandRef.processDeleteHeaders(headers, status);
		}

		boolean processedByGeneralCase = commandRef.processHeaders(headers, status);

		return processed || processedByGeneralCase;
	}

	/**
	 * Used only for responses that came from the network, so cache hits skip statistics and
	 * onExecuted.
	 */
	void handleHttpResponse(Command commandRef, String method, byte[] data, Exception error, boolean isMainThread, long executionTime, LoaderCompletion completionRef) {
		trackHttpResponse(commandRef, method, data, error, executionTime);
		commandRef.onExecuted(executionTime);

		handleResponse(commandRef, method, data, error, isMainThread, false, completionRef);
	}

	/**
	 * Logs timeouts as "Timeout <url>" and ServerErrors above 300 as "<code> <url>". For example,
	 * a 404 is logged, while a 200 rejected by its headers is not. ConnectionError and other
	 * exceptions are not logged. A success records timing only when both the statistics group and
	 * the action are non-null.
	 */
	private void trackHttpResponse(Command commandRef, String method, byte[] data, Exception error, long executionTime) {
		final Context context = getContext();
		final String commandUrl = getCommandUrl(commandRef, method);

		final boolean timeoutError = error instanceof ConnectTimeoutException || error instanceof SocketTimeoutException;
		if (error != null) {
			String errorMessage = null;

			if (timeoutError) {
				errorMessage = "Timeout " + commandUrl;
			} else {
				if (error instanceof ServerError) {
					final int statusCode = ((ServerError) error).getCode();
                    if (shouldLogServerError(statusCode)) {
    					errorMessage = statusCode + " " + commandUrl;
                    }
				}
			}

			if (errorMessage != null) {
				N360StatisticsDispatcher.getProxy(context).logError(null, errorMessage, error, false);
			}
		} else {
			final String statisticsGroup = commandRef.getStatisticsGroup();
			final String statisticsAction = commandRef.getStatisticsAction();

			if (statisticsGroup != null && statisticsAction != null) {
				N360StatisticsDispatcher.getProxy(context).trackTiming(statisticsGroup, statisticsAction, executionTime);
			}
		}

		// Timeouts while the device is offline are not reported as exceeded.
		final boolean onlineMode = ConnectivityManager.getInstance().isDeviceOnline();
		if (timeoutError && onlineMode) {
			N360StatisticsDispatcher.getProxy(context).timeoutExceeded(StringUtil.getClassSimpleName(commandRef));
		}
	}

	/**
	 * Sets LOADED, then parse moves the state to PARSING and PARSED. Only a fresh, successfully
	 * parsed GET, or a POST that opts into caching, with a positive interval has its raw bytes
	 * cached. The completion is posted, so it runs after this returns; it is dropped once the
	 * queue is shut down, but completeRequest still runs.
	 */
	void handleResponse(final Command commandRef, String method, byte[] data, Exception error, boolean isMainThread, boolean fromCache, final LoaderCompletion completionRef) {
		commandRef.setState(Command.State.LOADED);

		final Exception parseError = parse(commandRef, method, data, error);

		final boolean isPostMethod = "POST".equals(method);
		final boolean postCache = isPostMethod && commandRef.isPostCache();
		if (!fromCache && parseError == null && ("GET".equals(method) || postCache) && commandRef.getCacheInterval() > 0) {
			cache(commandRef, data);
		}

		final byte[] rawData = data;

		postRunnable(new Runnable() {

			@Override
			public void run() {
				if (completionRef != null && !queue.isShutdown()) {
					completionRef.invoke(rawData, parseError);
				}

				completeRequest();
			}

		}, isMainThread);
	}

	void onWillParseCommand(Command commandRef) {
		commandRef.setState(Command.State.PARSING);
	}

	/**
	 * On success, data goes to the method-specific processor and to processData; both always run.
	 * For example, if processGetData returns false and processData returns true, the result is no
	 * error; if both return false, the result is "Parsing data". On failure, the method-specific
	 * error handler runs before processError and the error is returned unchanged. An unknown
	 * method reaches only the general handlers.
	 */
	Exception parse(final Command commandRef, String method, final byte[] data, Exception error) {
		onWillParseCommand(commandRef);

		if (error == null) {
			boolean validMethodData = false;

			if ("GET".equals(method)) {
				validMethodData = commandRef.processGetData(data);
			} else if ("POST".equals(method)) {
				validMethodData = commandRef.processPostData(data);
			} else if ("PUT".equals(method)) {
				validMethodData = commandRef.processPutData(data);
			} else if ("DELETE".equals(method)) {
				validMethodData = commandRef.processDeleteData(data);
			}

			boolean validGeneralData = commandRef.processData(data);
			if (!validMethodData && !validGeneralData) {
				error = new Exception("Parsing data");
			}
		} else {
			if ("GET".equals(method)) {
				commandRef.processGetError(error);
			} else if ("POST".equals(method)) {
				commandRef.processPostError(error);
			} else if ("PUT".equals(method)) {
				commandRef.processPutError(error);
			} else if ("DELETE".equals(method)) {
				commandRef.processDeleteError(error);
			}

			commandRef.processError(error);
		}

		onDidParseCommand(commandRef, error);

		return error;
	}

	void onDidParseCommand(Command commandRef, Exception result) {
		commandRef.setState(Command.State.PARSED);
	}

	void cache(Command commandRef, byte[] data) {
		final String id = commandRef.getCacheIdentifier(getContext());
		CacheManager.getInstance(getContext()).writeCache(data, id, commandRef.getCacheInterval());
	}

	/**
	 * Returns null for any method other than the four handled.
	 */
	private String getCommandUrl(Command commandRef, String method) {
		final Context context = getContext();

		String commandUrl = null;
		if ("GET".equals(method)) {
			commandUrl = commandRef.getUrl(context);
		} else if ("POST".equals(method)) {
			commandUrl = commandRef.postUrl(context);
		} else if ("PUT".equals(method)) {
			commandUrl = commandRef.putUrl(context);
		} else if ("DELETE".equals(method)) {
			commandUrl = commandRef.deleteUrl(context);
		}

		return commandUrl;
	}

	/**
	 * Returns null for an unknown method or when the Command supplies no URL, which execute turns
	 * into an immediate error.
	 */
	private HttpRequestBase createRequest(Command commandRef, String method) {
		HttpRequestBase request = null;

		if ("GET".equals(method)) {
			request = createGetRequest(commandRef);
		} else if ("POST".equals(method)) {
			request = createPostRequest(commandRef);
		} else if ("PUT".equals(method)) {
			request = createPutRequest(commandRef);
		} else if ("DELETE".equals(method)) {
			request = createDeleteRequest(commandRef);
		}

		return request;
	}

	HttpRequestBase createGetRequest(Command commandRef) {
		HttpGet request = null;

		String url = commandRef.getUrl(getContext());
		if (url != null) {
			request = new HttpGet(url);

			List<Header> headers = commandRef.getHeaders(getContext());
			addRequestHeaders(request, headers);
		}

		return request;
	}

	HttpRequestBase createPostRequest(Command commandRef) {
		HttpPost request = null;

		String url = commandRef.postUrl(getContext());
		if (url != null) {
			request = new HttpPost(url);

			List<Header> headers = commandRef.postHeaders(getContext());
			addRequestHeaders(request, headers);

			// If building the entity fails, the failure is only logged and the POST goes out with
			// no body.
			String data = commandRef.postData();
			if (data != null) {
				try {
					final StringEntity entity = new StringEntity(data, "UTF-8");
					request.setEntity(entity);
				} catch (Exception ex) {
					DeveloperLog.w(TAG, ex);
				}
			}
		}

		return request;
	}

	HttpRequestBase createPutRequest(Command commandRef) {
		HttpPut request = null;

		String url = commandRef.putUrl(getContext());
		if (url != null) {
			request = new HttpPut(url);

			List<Header> headers = commandRef.putHeaders(getContext());
			addRequestHeaders(request, headers);

			// Same as POST: a failed entity is logged and the PUT is sent without a body.
			String data = commandRef.putData();
			if (data != null) {
				try {
					final StringEntity entity = new StringEntity(data, "UTF-8");
					request.setEntity(entity);
				} catch (Exception ex) {
					DeveloperLog.w(TAG, ex);
				}
			}
		}

		return request;
	}

	HttpRequestBase createDeleteRequest(Command commandRef) {
		HttpDelete request = null;

		String url = commandRef.deleteUrl(getContext());
		if (url != null) {
			request = new HttpDelete(url);

			List<Header> headers = commandRef.deleteHeaders(getContext());
			addRequestHeaders(request, headers);
		}

		return request;
	}

	void addRequestHeaders(HttpRequestBase request, List<Header> headers) {
		if (request != null && headers != null) {
			for (Header header : headers) {
				request.addHeader(header);
			}
		}
	}

	void onWillRequest(Command commandRef) {
		appendRequest();
		commandRef.setState(Command.State.LOADING);
	}

	public int getRequestCount() {
		return requestCount;
	}

	void resetRequests() {
		requestCount = 0;
		onRequestCountUpdated();
	}

	void appendRequest() {
		updateRequestCount(1);
	}

	void completeRequest() {
		updateRequestCount(-1);
	}

	/**
	 * Not synchronized; the listener is called on whatever thread changes the count, which for
	 * increments is the execute caller and for decrements the completion handler.
	 */
	void updateRequestCount(int delta) {
		requestCount += delta;
		onRequestCountUpdated();
	}

	public void onRequestCountUpdated() {
		if (requestCountChangedListener != null) {
			requestCountChangedListener.onRequestCountChanged(requestCount);
		}
	}

	/**
	 * shutdownNow drops queued tasks and interrupts running ones; dropped tasks never reach
	 * handleResponse, and later completions are suppressed by the isShutdown check.
	 */
	public synchronized void destroy() {
		queue.shutdownNow();
	}

	private boolean isDebug() {
		return GlobalDefs.isDevVersion;
	}

	public void setRequestCountChangedListener(LoaderRequestCountChangedListener requestCountChangedListener) {
		this.requestCountChangedListener = requestCountChangedListener;
	}

	public LoaderRequestCountChangedListener getRequestCountChangedListener() {
		return requestCountChangedListener;
	}

	public void restoreGetCache(Command commandRef, List<String> cacheIds, LoaderCompletion completionRef) {
		restoreCache(commandRef, "GET", cacheIds, completionRef);
	}

	public void restorePostCache(Command commandRef, List<String> cacheIds, LoaderCompletion completionRef) {
		restoreCache(commandRef, "POST", cacheIds, completionRef);
	}

	/**
	 * The ids are copied, so changes to the caller's list after this call do not affect the loop.
	 * Each id is read and parsed into the command in order, stopping at the first failure; a
	 * missing entry becomes "Restoring error: cache is null". An empty list reports no error. The
	 * completion always runs on the main handler with null data, and completionRef is invoked
	 * without a null check. The request count and the cache are not changed.
	 */
	private void restoreCache(final Command commandRef, final String method, List<String> cacheIds, final LoaderCompletion completionRef) {
		final List<String> mCacheIds = new ArrayList<String>(cacheIds);

		final float cacheInterval = commandRef.getCacheInterval();

		getHandler(false).post(new Runnable() {

			@Override
			public void run() {
				Exception error = null;
				for (String cacheId : mCacheIds) {
					byte[] data = CacheManager.getInstance(getContext()).readCache(cacheId, cacheInterval);

					error = parse(commandRef, method, data);
					if (error != null) {
						break;
					}
				}

				final Exception errorRef = error;
				getHandler(true).post(new Runnable() {

					@Override
					public void run() {
						completionRef.invoke(null, errorRef);
					}

				});
			}

			private Exception parse(Command commandRef, String method, byte[] data) {
				Exception error = null;

				if (data != null) {
					error = Loader.this.parse(commandRef, method, data, null);
				} else {
					error = new Exception("Restoring error: cache is null");
				}

				return error;
			}

		});
	}

	/**
	 * Strictly above 300, so 300 itself and any 2xx status rejected by its headers are not logged,
	 * while 301 and above are.
	 */
	private boolean shouldLogServerError(int statusCode) {
	    return statusCode > 300;
    }

}
