/*
 * Runs a three-legged OAuth 1 flow with the signpost library for a Service. authorize fetches a
 * request token on a background AsyncTask and gives the resulting authorization URL to the
 * listener, which then feeds loaded URLs back through onUrlReceived. A callback URL starts a
 * second task. That task reads oauth_verifier, exchanges it for an access token and stores the
 * token pair as credentials before invoking the completion. A cancel URL instead reports
 * ActionCancelledException. The consumer and provider carry the request token from the first task
 * to the second, so both steps must run in that order on the same instance.
 */
package com.torberel.news360app.model.deprecated.social;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.torberel.news360app.model.deprecated.model.base.ActionCancelledException;
import com.torberel.news360app.tools.thread.ThreadManager;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;

public abstract class OAuthSocialService extends Service {
	private static final long serialVersionUID = 8801338249824154997L;

	/**
	 * Holds the consumer key and secret and, after each exchange, the current token and token
	 * secret.
	 */
	private OAuthConsumer mHttpOauthConsumer;
	private OAuthProvider mHttpOauthProvider;

	private transient AuthorizationCompletion completion;
	/**
	 * Kept only so cancelAuthorization can cancel whichever task is running.
	 */
	private transient AsyncTask<?, ?, ?> currentAsyncTask;

	public OAuthSocialService(int marker) {
		super(marker);

		// These abstract getters run from the superclass constructor, before any subclass field
		// initializers, so only values that do not depend on subclass fields are available here.
		mHttpOauthConsumer = new CommonsHttpOAuthConsumer(getConsumerKey(), getConsumerSecret());
		mHttpOauthProvider = new CommonsHttpOAuthProvider(getRequestTokenEndpointUrl(), getAccessTokenEndpointUrl(),
				getAuthorizationWebsiteUrl());
	}

	@Override
	public String getOAuthVersion() {
		return "1";
	}

	@Override
	public void authorize(Activity activity, AuthorizationCompletion completion) {
		Log.d("OAuthSocialService", "authorize called");
		this.completion = completion;
		// The Object argument is ignored by doInBackground.
		currentAsyncTask = new RetrieveOAuthRequestTokenTask().execute(new Object());
	}

	class RetrieveOAuthRequestTokenTask extends AsyncTask<Object, Integer, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			Log.d("OAuthSocialService", "RetrieveOAuthRequestTokenTask doInBackground called");
			try {
				String url = retrieveRequestTokenUrl();

				return url;
			}
			catch (Exception e) {
				// Exceptions are returned rather than thrown, so onPostExecute can tell a failure
				// from a URL by its type.
				return e;
			}
		}

		@Override
		protected void onPostExecute(final Object result) {
			Log.d("OAuthSocialService", "RetrieveOAuthRequestTokenTask onPostExecute called, result: " + result);
			// onPostExecute already runs on the main thread; posting defers the handling to a
			// later pass of its message queue.
			ThreadManager.getMainHandler().post(new Runnable() {

				@Override
				public void run() {
					if (result instanceof Exception) {
						if (completion != null) {
							completion.invoke(OAuthSocialService.this, (Exception) result);
							// Only this error path clears the completion; on success it stays
							// stored for the access-token step.
							completion = null;
						}
					}
					else {
						if (listener != null) {
							listener.loadUrl(OAuthSocialService.this, (String) result);
						}
					}
				}
			});

		}
	}

	public void startRetreiveAccessTokenTask(String url) {
		currentAsyncTask = new RetrieveOAuthAccessTokenTask().execute(url);
	}

	class RetrieveOAuthAccessTokenTask extends AsyncTask<String, Integer, Object> {

		@Override
		protected Object doInBackground(String... params) {
			try {
				// params[0] is the full callback URL that carries oauth_verifier.
				Credentials credentials = retrieveAccessToken(params[0]);
				return credentials;
			}
			catch (Exception e) {
				return e;
			}
		}

		@Override
		protected void onPostExecute(final Object result) {
			ThreadManager.getMainHandler().post(new Runnable() {

				@Override
				public void run() {
					// Credentials are stored only while a completion is present, and the
					// completion stays in place after it runs.
					if (completion != null) {
						if (result instanceof Exception) {
							completion.invoke(OAuthSocialService.this, (Exception) result);
						}
						else {
							credentials = (Credentials) result;
							completion.invoke(OAuthSocialService.this, null);
						}
					}
				}
			});

		}
	}

	@Override
	public boolean onUrlReceived(Context context, String url) {
		Log.d("OAuthSocialService", "onUrlReceived");

		// Checked in order: the callback prefix first, then the cancel prefix, then any URL
		// containing the website URL, which is handed back to the listener to load.
		if (url.startsWith(getCallbackUrl())) {
			startRetreiveAccessTokenTask(url);

			return true;
		}
		else if (url.startsWith(getCancelUrl())) {
			if (completion != null) {
				completion.invoke(OAuthSocialService.this, new ActionCancelledException());
				completion = null;
			}
			return true;
		}
		else if (url.contains(getWebsiteUrl())) {
			if (listener != null) {
				listener.loadUrl(OAuthSocialService.this, url);
			}
			return true;
		}

		// URLs that fall outside these three cases return false and are left to the caller.
		return false;
	}

	@Override
	public void cancelAuthorization() {
		super.cancelAuthorization();

		// Service.cancelAuthorization does nothing, so only the task is cancelled here. A
		// cancelled AsyncTask skips onPostExecute, so the completion is then not invoked.
		if (currentAsyncTask != null) {
			currentAsyncTask.cancel(true);
		}
	}

	String retrieveRequestTokenUrl() throws OAuthCommunicationException, OAuthExpectationFailedException,
			OAuthMessageSignerException, OAuthNotAuthorizedException {
		// Sends the callback URL with the request-token call and returns the provider's
		// authorization URL with the request token attached.
		String url = mHttpOauthProvider.retrieveRequestToken(mHttpOauthConsumer, getCallbackUrl());

		return url;
	}

	Credentials retrieveAccessToken(String url) throws OAuthCommunicationException, OAuthExpectationFailedException,
			OAuthMessageSignerException, OAuthNotAuthorizedException {
		Uri uri = Uri.parse(url);
		// A missing parameter yields null, which is passed on to the provider as the verifier.
		String oauthVerifier = uri.getQueryParameter("oauth_verifier");

		mHttpOauthProvider.retrieveAccessToken(mHttpOauthConsumer, oauthVerifier);

		// After the exchange the consumer holds the access token and secret, which become the new
		// credentials; the refresh token and expiry are left unset.
		Credentials newCredentials = new Credentials(mHttpOauthConsumer.getToken(),
				mHttpOauthConsumer.getTokenSecret());

		return newCredentials;
	}

	protected abstract String getConsumerKey();

	protected abstract String getConsumerSecret();

	protected abstract String getRequestTokenEndpointUrl();

	protected abstract String getAccessTokenEndpointUrl();

	protected abstract String getAuthorizationWebsiteUrl();

	protected abstract String getCallbackUrl();

	protected abstract String getCancelUrl();

	protected abstract String getWebsiteUrl();

}
