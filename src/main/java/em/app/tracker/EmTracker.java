/*
 * A tracker's fields are fixed when it is built and are not shared. The visit id is shared through
 * EmApplication, so every tracker in the process reports the same visit. getTracker builds the URI
 * before it checks the network, so a queued request keeps the timestamp of when it was recorded.
 */
package em.app.tracker;

import android.content.Context;
import android.net.Uri;

import em.app.application.EmApplication;
import em.app.http.HttpInterfaceImpl;
import em.app.log.EmLog;
import em.app.network.NetworkUtil;

import java.io.IOException;
import java.util.UUID;

/**
 * Records one content view of the app: getTracker sends it as a GET request to the measurement
 * domain (https in secure mode). While the device is offline, or when sending fails, the request
 * waits in the shared queue that NetworkChangeReceiver sends once the network is back.
 */
public class EmTracker {

	private final Context context;
	private final String domain;
	private final String appName;
	private final String content;
	private final String key;
	private final boolean isSecureMode;

	private EmTracker(Context context, String domain, String appName, String content, String key, boolean isSecureMode) {
		// Only the application context is kept, so a tracker does not hold on to an activity.
		this.context = context.getApplicationContext();
		this.domain = domain;
		this.appName = appName;
		this.content = content;
		this.key = key;
		this.isSecureMode = isSecureMode;
	}

	/**
	 * Returns a new tracker on every call; nothing is cached.
	 */
	public static EmTracker getInstance(Context context, String domain, String appName, String content, String key, boolean isSecureMode) {
		return new EmTracker(context, domain, appName, content, key, isSecureMode);
	}

	/**
	 * Sends the view on a background thread.
	 */
	public void getTracker() {
		final String uri = buildUri();
		final EmApplication application = EmApplication.getInstance();

		if (NetworkUtil.getConnectivityStatusString(context) == NetworkUtil.TYPE_NOT_CONNECTED) {
			EmLog.debug("Network not connected, queued " + uri);
			application.addToURIQueue(uri);
			return;
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					EmLog.debug("Send impression to EM" + uri);
					// Only an IOException puts the request back in the queue; any other exception
					// ends the thread and the view is lost.
					new HttpInterfaceImpl().sendgetRequest(uri);
				} catch (IOException e) {
					EmLog.error("Impression not sent: " + e.getMessage());
					application.addToURIQueue(uri);
				}
			}
		}).start();
	}

	/**
	 * One visit id per process, so the views of a session belong together.
	 */
	private String buildUri() {
		EmApplication application = EmApplication.getInstance();
		// Trackers can run on different threads; locking the application object means they create
		// a single visit id between them.
		synchronized (application) {
			if (application.getVisitId() == null) {
				application.setVisitId(UUID.randomUUID().toString());
			}
		}

		// appendQueryParameter encodes each value, while the domain goes in as it is; ts makes
		// every request distinct.
		return new Uri.Builder()
				.scheme(isSecureMode ? "https" : "http")
				.encodedAuthority(domain)
				.path("/em_app")
				.appendQueryParameter("key", key)
				.appendQueryParameter("app", appName)
				.appendQueryParameter("content", content)
				.appendQueryParameter("visit", application.getVisitId())
				.appendQueryParameter("ts", String.valueOf(System.currentTimeMillis()))
				.build()
				.toString();
	}
}
