/*
 * Base activity that signs the user in to a social service before an action such as sharing a
 * headline, showing web sign-in pages in a WebView that the subclass provides. The caller's
 * completion is stored in authCompletions under the int marker that SocialManager.authorize
 * returns. A wrapping callback later hides the sign-in view, removes that completion by the
 * service's marker and runs it. While a sign-in runs, this activity is SocialManager's
 * authorization listener, so loadUrl can push pages into the marker's WebView, and
 * WebAuthWebViewClient hands each navigated URL back to the manager. Subclasses supply the views
 * through the abstract methods, and activity results are forwarded to the manager.
 */
package com.torberel.news360app.controller;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torberel.news360app.model.deprecated.ValidationHandler;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.deprecated.social.Service;
import com.torberel.news360app.model.deprecated.social.SocialManager;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.statistics.N360Statistics;

@SuppressWarnings("deprecation")
public abstract class BaseSocialAuthActivity extends BaseActivity implements
		SocialManager.AuthorizationListener,
		SocialManager.InitializationListener {

	/**
	 * Pending caller completions keyed by authorization marker. Entries are added in authorize and
	 * removed when the wrapped callback fires or in cancelWebAuthorization.
	 */
	private SparseArray<Service.AuthorizationCompletion> authCompletions = new SparseArray<Service.AuthorizationCompletion>();

	private SocialManager getSocialManager() {
		// Looked up on each call instead of being held in a field.
		return SocialManager.getInstance(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		SocialManager socialManager = getSocialManager();
		// Unregisters only while this activity is still the current listener, so a listener set by
		// another object stays in place.
		if (equals(socialManager.getAuthorizationListener()))
			socialManager.setAuthorizationListener(null);
		
		// Pending completions are dropped without being invoked, so their callers get no result
		// after destroy.
		authCompletions.clear();
	}
	
	@Override
	public void onSocialManagerInitialized() {
	}
	
	/**
	 * Facebook never gets the in-app sign-in view, and Google gets it only when GlobalDefs.MARKET
	 * is the Amazon store. Every other type always gets it.
	 */
	private boolean shouldDisplaySocialAuthView(SocialManager.ServiceType serviceType) {
		boolean shouldDisplay = true;
		switch (serviceType) {
			case Facebook:
				shouldDisplay = false;
				break;
				
			case Google:
				if (GlobalDefs.MARKET != GlobalDefs.Market.AmazonAppStore)
					shouldDisplay = false;
				break;
				
			default:
				break;
		}
		return shouldDisplay;
	}
	
	/**
	 * If an authorized service of this type already exists, runs the completion at once with the
	 * first one and a null error; otherwise starts a sign-in. A null completion makes the call do
	 * nothing.
	 */
	protected void performAuthorizedSocialAction(final SocialManager.ServiceType serviceType, final boolean needAttachNetwork, final Service.AuthorizationCompletion completion) {
		if (completion != null) {
			final SocialManager socialManager = this.getSocialManager();
			if (socialManager.getAuthorizedServicesByType(serviceType).size() > 0) {
				completion.invoke(socialManager.getAuthorizedServicesByType(serviceType).get(0), null);
			} else {
				this.authorize(serviceType, needAttachNetwork, completion);
			}
		}
	}
	
	private void authorize(SocialManager.ServiceType serviceType, final boolean needAttachNetwork, final Service.AuthorizationCompletion completion) {
		final SocialManager socialManager = this.getSocialManager();
		socialManager.setAuthorizationListener(this);
		// Wraps the manager's callback so that the listener is cleared and the network optionally
		// attached before the caller's completion runs.
		final int marker = socialManager.authorize(serviceType, this, new Service.AuthorizationCompletion() {
			
			@Override
			public void invoke(Service authService, Exception error) {
				socialManager.setAuthorizationListener(null);
				
				// The network is attached even if the activity is finishing; only the view work
				// and the caller's callback below are skipped then.
				if ((error == null) && needAttachNetwork) {
					ValidationHandler.getInstance(BaseSocialAuthActivity.this).attachNetwork(authService);
				}
				if (isFinishing() == false) {
					hideSocialAuthView(authService.getMarker(), authService.getType());
					
					// Looked up at callback time rather than captured, so a completion already
					// removed by cancelWebAuthorization is not called.
					final Service.AuthorizationCompletion savedCompletion = authCompletions.get(authService.getMarker());
					if (savedCompletion != null) {
						authCompletions.remove(authService.getMarker());
						savedCompletion.invoke(authService, error);
					}
				}
			}
		});
		// Stored only after authorize returns, because the marker is not known before then.
		authCompletions.put(marker, completion);
		
		if (shouldDisplaySocialAuthView(serviceType)) {
			trackLoginScreen(serviceType);
			
			displaySocialAuthView(marker, serviceType);
			
			final WebView webView = this.getAuthWebView(marker);
			if (webView != null) {
				// The tag carries the marker, so cancelWebAuthorization can find the completion
				// from the WebView alone.
				webView.setTag(marker);
				
				// Clears any earlier page before the manager loads the sign-in page through
				// loadUrl.
				webView.clearView();
				webView.loadUrl("about:blank");
				
				webView.setWebViewClient(new WebAuthWebViewClient(marker));
				WebSettings webSettings = webView.getSettings();
				webSettings.setJavaScriptEnabled(true);
				webSettings.setUserAgentString(GlobalDefs.USER_AGENT);
				
				webView.setWebChromeClient(new WebChromeClient());
				
				// Gives the WebView focus when it is touched and lacks focus. Returning false
				// still lets the WebView handle the touch.
				webView.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View view, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
						case MotionEvent.ACTION_UP:
							if (view.hasFocus() == false)
								view.requestFocus();
							break;
						}
						return false;
					}
				});
			}
		}
	}
	
	private void trackLoginScreen(SocialManager.ServiceType serviceType) {
	 	// Types without a screen name give null and are not tracked.
	 	String screenName = getLoginScreenName(serviceType);
	 	if (screenName != null) {
	 		getStatisticsDispatcher().trackScreen(this, screenName);
	 	}
	}
	
	private String getLoginScreenName(SocialManager.ServiceType serviceType) {
	 	String screenName = null;
	 	switch (serviceType) {
	 		case Facebook:
	 			screenName = "Login-Facebook";
	 			break;
	 		case Google:
	 			screenName = "Login-Google+";
	 			break;
	 		case Evernote:
	 			screenName = "Login-Evernote";
	 			break;
	 		case Twitter:
	 			screenName = "Login-Twitter";
	 			break;
	 			
	 		case OneNote:
	 			screenName = "Login-OneNote";
	 			break;
	 		
	 		default:
	 			break;
	 	}
	 	
	 	return screenName;
	}
	
	protected void sendPersonalizationStatistics(SocialManager.ServiceType serviceType, N360Statistics.PersonalizationPlace place) {
		// OneNote and any other unmapped type give null, so nothing is sent for them.
		N360Statistics.PersonalizationService service = getPersonalizationServiceName(serviceType);
		if (service != null) {
			getStatisticsDispatcher().personalizeService(service, place);
		}
	}
	
	private N360Statistics.PersonalizationService getPersonalizationServiceName(SocialManager.ServiceType serviceType) {
		N360Statistics.PersonalizationService service = null;
	 	switch (serviceType) {
	 		case Facebook:
	 			service = N360Statistics.PersonalizationService.PersonalizationServiceFacebook;
	 			break;
	 			
	 		case Google:
	 			service = N360Statistics.PersonalizationService.PersonalizationServiceGooglePlus;
	 			break;
	 			
	 		case Evernote:
	 			service = N360Statistics.PersonalizationService.PersonalizationServiceEvernote;
	 			break;
	 			
	 		case Twitter:
	 			service = N360Statistics.PersonalizationService.PersonalizationServiceTwitter;
	 			break;
	 			
	 		default:
	 			break;
	 	}
	 	return service;
	}

	abstract protected void displaySocialAuthView(int marker, SocialManager.ServiceType serviceType);
	
	abstract protected void hideSocialAuthView(int marker, SocialManager.ServiceType serviceType);
	
	abstract protected WebView getAuthWebView(int serviceMarker);
	
	abstract protected View getAuthWebViewProgress(int serviceMarker);
	
	abstract protected void onWebAuthError(int serviceMarker, String error);
	
	protected void cancelWebAuthorization(final WebView webView) {
		// The WebView must have been prepared by authorize, which sets its tag to the boxed marker
		// that is unboxed here.
		int marker = (Integer) webView.getTag();
		final Service.AuthorizationCompletion completion = authCompletions.get(marker);
		// Removing the completion first means the wrapper in authorize finds nothing to call if it
		// fires later. The completion goes to the manager instead.
		authCompletions.remove(marker);
		this.getSocialManager().cancelAuthorization(marker, completion);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded to the manager after the base class has handled it.
		getSocialManager().onActivityResult(this, requestCode, resultCode, data);
	}
	
	/**
	 * Holds the marker of the sign-in it was created for, so page events reach that marker's
	 * subclass views.
	 */
	class WebAuthWebViewClient extends WebViewClient {
		private int serviceMarker;
		
		public WebAuthWebViewClient(int marker) {
			this.serviceMarker = marker;
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Auth URLs may carry tokens, so they are not logged
			Log.d("BaseSocialAuthActivity", "shouldOverrideUrlLoading");
			
	        // Whether the WebView skips loading the URL is decided by the manager's return value.
	        return BaseSocialAuthActivity.this.getSocialManager().onUrlReceived(BaseSocialAuthActivity.this, serviceMarker, url);
	    }
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			
			// Only the description text is passed to the subclass, tagged with this client's
			// marker.
			BaseSocialAuthActivity.this.onWebAuthError(serviceMarker, description);
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.d("BaseSocialAuthActivity", "onPageStarted");
			
			super.onPageStarted(view, url, favicon);
			
			View progressView = BaseSocialAuthActivity.this.getAuthWebViewProgress(serviceMarker);
			if (progressView != null)
				progressView.setVisibility(View.VISIBLE);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			Log.d("BaseSocialAuthActivity", "onPageFinished");
			
			super.onPageFinished(view, url);
			
			View progressView = BaseSocialAuthActivity.this.getAuthWebViewProgress(serviceMarker);
			// Hidden with INVISIBLE, so the progress view keeps its layout space.
			if (progressView != null)
				progressView.setVisibility(View.INVISIBLE);
		}
	}

	public void shareHeadline(final Headline headline, SocialManager.ServiceType serviceType, final Service.ShareCompletion shareCompletion) {
		// Passes true so that a fresh sign-in attaches the network before sharing.
		performAuthorizedSocialAction(serviceType, true, new Service.AuthorizationCompletion() {
			
			@Override
			public void invoke(Service authService, Exception error) {
				if (error == null) {
					shareHeadline(headline, authService, shareCompletion);
				} else {
					// On error, the share completion is skipped if the activity is finishing or
					// none was given.
					if ((isFinishing() == false) && (shareCompletion != null)) {
						shareCompletion.invoke(authService, headline, error);
					}
				}
			}
		});
	}
	
	private void shareHeadline(Headline headline, Service service, final Service.ShareCompletion shareCompletion) {
		final SocialManager socialManager = this.getSocialManager();
		socialManager.share(service, headline, shareCompletion);
	}
	
	public void deauthorizeAllServices(final Service.DeauthorizationCompletion completion) {
		SocialManager socialManager = this.getSocialManager();
		socialManager.deauthorizeAllServices(this, new Service.DeauthorizationCompletion() {
			
			@Override
			public void invoke(Service deauthService, Exception error) {
				// Only a service deauthorized without error is detached. The caller is still told
				// of every result, errors included, even while finishing.
				if (error == null) {
					ValidationHandler.getInstance(BaseSocialAuthActivity.this).detachNetwork(deauthService);
				}
				if (completion != null) {
					completion.invoke(deauthService, error);
				}
			}
		});
	}

	@Override
	public void loadUrl(Service service, String url) {
		Log.d("BaseSocialAuthActivity", "loadUrl");
		
		WebView webView = this.getAuthWebView(service.getMarker());
		if (webView != null)
			webView.loadUrl(url);
	}

}
