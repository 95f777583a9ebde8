/*
 * Preloads server commands into the cache in the background. A lazily created singleton owns one
 * HandlerThread, and preloadCommand posts each command as a PreloadRunnable that runs in post
 * order. A runnable skips commands that are loading or loaded, have no cache rule, have an empty
 * cache hash or already have an unexpired cache file. Otherwise it loads a parcel copy at low
 * priority and blocks the thread until that load completes.
 */
package com.torberel.news360app.model.deprecated;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.torberel.news360app.model.deprecated.cache.Cache;
import com.torberel.news360app.model.deprecated.cache.CacheRule;
import com.torberel.news360app.model.deprecated.cache.CacheSettings;
import com.torberel.news360app.model.deprecated.model.base.AsyncServerCommand;
import com.torberel.news360app.model.deprecated.model.base.BaseDataHolder;
import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.model.deprecated.model.videos.VideoPoster;
import com.torberel.news360app.tools.ParcelUtils;
import com.torberel.news360app.tools.StringUtil;
import com.torberel.news360app.tools.thread.AsyncOperation;

import java.io.File;

public class PreloadDataHolder extends BaseDataHolder {

	private static final String TAG = "PreloadDataHolder";

    private static final boolean DEBUG = true;

	private final Object monitor = new Object();

	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully built instance to
	 * other threads.
	 */
	private volatile static PreloadDataHolder instance;

	private HandlerThread thread;
	private Handler handler;

	private PreloadDataHolder() {
		thread = new HandlerThread("PreloadDataHolderQueue");
		// The thread must be running before getLooper is asked for its looper.
		thread.start();
		handler = new Handler(thread.getLooper());
	}

	public static PreloadDataHolder getInstance() {
		if (instance == null) {
			synchronized (PreloadDataHolder.class) {
				if (instance == null) {
					instance = new PreloadDataHolder();
				}
			}
		}
		return instance;
	}

	public void preloadCommand(AsyncServerCommand cmd) {
		if (cmd != null) {
			handler.post(new PreloadRunnable(cmd));
		}
	}

	public void clearPreloadQueue() {
		// Removes only pending runnables; one already running still finishes its load.
		handler.removeCallbacksAndMessages(null);
	}

	private class PreloadRunnable implements Runnable {

		private AsyncServerCommand cmd;

		public PreloadRunnable(AsyncServerCommand cmd) {
			this.cmd = cmd;
		}

		@Override
		public void run() {
			String name = StringUtil.getClassSimpleName(this) + "@"
					+ cmd.hashCode();
			if (!cmd.isLoading() && !cmd.isLoaded()) {
				CacheRule rule = CacheSettings.getCacheRule(cmd);

				if (rule != null) {
					// The hash names the command's cache entry; finding an unexpired file under
					// the command's rule means its data is cached and no request is made.
					String hash = cmd.getCacheUniqueHash(context);
					if (!StringUtil.isNullOrEmpty(hash)) {
						File cacheFile = Cache.getInstance(context)
								.getNotExpiredFile(hash, rule);
						if (cacheFile == null) {
							if (DEBUG) {
								log("Command " + name + " - preloading");
							}
							preload();
						} else {
							if (DEBUG) {
								log("Command " + name + " is already cached");
							}
						}
					} else {
						if (DEBUG) {
							log("Command " + name + " has invalid unique hash");
						}
					}
				} else {
					if (DEBUG) {
						log("Command " + name + " is not cachable");
					}
				}
			} else {
				if (DEBUG) {
					log("Command " + name + " is already loaded");
				}
			}
			// Drops the reference once the check is done, so the runnable does not keep the
			// command alive.
			cmd = null;
		}

		private void preload() {
			// The load runs on a copy made through ParcelUtils rather than on cmd itself.
			final AsyncServerCommand copy = (AsyncServerCommand) ParcelUtils
					.copy(cmd);
			// A one-element array lets the anonymous callback set a flag that the waiting code
			// reads under the monitor.
			final boolean[] done = new boolean[1];
			getLoader().doLoad(copy, AsyncOperation.OperationPriority.LOW,
					new CompletionBlock<AsyncServerCommand, Exception>() {
						@Override
						public void completed(AsyncServerCommand result,
								Exception e) {
							// The copy is discarded after this callback, so its image or poster
							// bitmap is recycled at once.
							Bitmap bitmap = null;
							if (copy instanceof NewsImage) {
								bitmap = ((NewsImage) copy).getImage();
							} else if (copy instanceof VideoPoster) {
								bitmap = ((VideoPoster) copy).getImage();
							}

							if (bitmap != null) {
								bitmap.recycle();
							}

							synchronized (monitor) {
								done[0] = true;
								monitor.notifyAll();
							}
						}
					});
			// Block the queue thread until the load completes
			synchronized (monitor) {
				try {
					// Runs on the queue thread, so the next preload waits until this one
					// completes. The done flag covers a completion that fires before this wait
					// begins.
					while (!done[0]) {
						monitor.wait();
					}
				} catch (InterruptedException e) {
				}
			}
		}

		private void log(String message) {
			if (DEBUG) {
				Log.d(TAG, message);
			}
		}
	}

}
