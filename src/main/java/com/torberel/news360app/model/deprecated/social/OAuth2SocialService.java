/*
 * Drives an OAuth 2 authorization for a Service. authorize stores the completion, makes a new
 * request id and asks the listener to load the authorization URL. When a URL starting with the
 * callback prefix comes back, its query parameters are collected into a map and passed to the
 * subclass. If the subclass reports no error, it goes on to fetch the access token and ends the
 * flow through onAuthorizationSuccess or onAuthorizationError. Both of these post to the main
 * handler, which invokes the stored completion once and then clears it.
 */
package com.torberel.news360app.model.deprecated.social;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.torberel.news360app.tools.StringUtil;
import com.torberel.news360app.tools.thread.ThreadManager;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public abstract class OAuth2SocialService extends Service {
	private static final long serialVersionUID = 6096398198851675304L;

	private String requestId;
	protected transient AuthorizationCompletion completion;

	public OAuth2SocialService(int marker) {
		super(marker);
	}

	@Override
	public void authorize(Activity activity, AuthorizationCompletion completion) {
		// Without a listener nothing happens: the completion is neither stored nor invoked.
		if (listener != null) {
			this.completion = completion;
			requestId = StringUtil.generateUniqueID();

			// The URL is built after requestId is set, so a subclass can embed getRequestId in it.
			listener.loadUrl(this, getAuthorizationUrl());
		}
	}

	@Override
	public String getOAuthVersion() {
		return "2";
	}

	@Override
	public boolean onUrlReceived(Context context, String url) {
		Log.d("OAuth2Service", "handleUrl");

		if (url.startsWith(getCallbackUrl())) {
			URI uri = URI.create(url);
			Map<String, String> map = new HashMap<String, String>();
			// Duplicate parameter names keep the last value, because each later put overwrites the
			// earlier entry.
			for (NameValuePair param : URLEncodedUtils.parse(uri, "UTF-8")) {
				map.put(param.getName(), param.getValue());
			}
			Exception exception = handleAuthorizationResponse(map);
			if (exception == null) {
				retrieveAccessToken(context);
			}
			else {
				onAuthorizationError(exception);
			}
			// A callback URL is consumed even when an error is reported; any other URL returns
			// false and is left to the caller.
			return true;
		}

		return false;
	}

	protected abstract Exception handleAuthorizationResponse(Map<String, String> parameters);

	protected abstract void retrieveAccessToken(Context context);

	protected abstract String getAuthorizationUrl();

	protected abstract String getCallbackUrl();

	protected void onAuthorizationSuccess(final Credentials newCredentials) {
		ThreadManager.getMainHandler().post(new Runnable() {

			@Override
			public void run() {
				// Credentials are assigned on the main thread before the completion runs, so the
				// callback can already read them through getCredentials.
				credentials = newCredentials;

				if (completion != null) {
					completion.invoke(OAuth2SocialService.this, null);
					completion = null;
				}
			}
		});
	}

	protected void onAuthorizationError(final Exception exception) {
		ThreadManager.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				if (completion != null) {
					completion.invoke(OAuth2SocialService.this, exception);
					completion = null;
				}
			}
		});
	}

	protected String getRequestId() {
		return requestId;
	}
}
