/*
 * Keeps a single registry of social and note service accounts, runs their authorization,
 * deauthorization and sharing, and saves the authorized accounts to a file in the app's files
 * folder. The constructor starts a background HandlerThread; every file read and write runs there.
 * List swaps, authorization results and the initialization callback are posted to the main
 * handler. If the saved file exists, a restore task runs first and sets isInitialized when it
 * ends; otherwise isInitialized is set at once. A new service holds a marker in
 * authorizingServices until its result arrives, then moves to authorizedServices, and each real
 * change queues a saved snapshot.
 */
package com.torberel.news360app.model.deprecated.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.torberel.news360app.model.deprecated.R;
import com.torberel.news360app.model.deprecated.model.base.ActionCancelledException;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.deprecated.social.evernote.EvernoteService;
import com.torberel.news360app.model.deprecated.social.facebook.FacebookService;
import com.torberel.news360app.model.deprecated.social.google.GoogleService;
import com.torberel.news360app.model.deprecated.social.onenote.OneNoteService;
import com.torberel.news360app.model.deprecated.social.twitter.TwitterService;
import com.torberel.news360app.tools.ObjectUtil;
import com.torberel.news360app.tools.thread.ThreadManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the Service.Listener for services while they authorize or share, so their URL requests
 * reach authorizationListener.
 */
public class SocialManager implements Service.Listener {

	public interface AuthorizationListener {
		void loadUrl(Service service, String url);
	}
	
	/**
	 * Called on the main thread only when a saved file was restored; when no file exists,
	 * isInitialized is already true and this is never called.
	 */
	public interface InitializationListener {
		void onSocialManagerInitialized();
	}
	
	public static enum ServiceType {
		Facebook,
		Twitter,
		Google,
		Evernote,
		OneNote
	}
	
	public static final String TAG = "Social";
	private static final String SOCIAL_FOLDER = "news360_social";
	
	private Context context;
	/**
	 * Services whose authorization is in progress. Their markers are reserved here, so a new
	 * service can't take one of them.
	 */
	final private List<Service> authorizingServices = Collections.synchronizedList(new ArrayList<Service>());
	private AuthorizationListener authorizationListener;
	private InitializationListener initializationListener;
	/**
	 * Replaced as a whole on the main thread by the restore task, so a list returned earlier by
	 * getAuthorizedServices can become stale.
	 */
	private ServicesList authorizedServices;
	private boolean isInitialized;

	/**
	 * Volatile so the double-checked locking in getInstance never sees a partly built instance.
	 */
	private static volatile SocialManager instance;
	
	private SocialManager(Context context) {
		// The application context is kept so the process-wide instance holds no Activity.
		this.context = context.getApplicationContext();
		
		// The folder must exist before the first save; mkdir does nothing if it is already there.
		getSocialFolder().mkdir();
		
		asyncQueue = new HandlerThread("Social manager queue");
		asyncQueue.start();
		asyncHandler = new Handler(asyncQueue.getLooper());
		
		// Must come after asyncHandler is created, because the restore task is posted to it.
		initializeServices();
	}
	
	/**
	 * Only the first caller's context is used; later contexts are ignored.
	 */
	public static SocialManager getInstance(Context context) {
		if (instance == null) {
			synchronized (SocialManager.class) {
				if (instance == null) {
					instance = new SocialManager(context);
				}
				return instance;
			}
		}
		else {
			return instance;
		}
	}
	
	private void initializeServices() {
		authorizedServices = new ServicesList();
		if (isSocialServicesExist()) {
			// Posted at the front so the restore runs before any saves already queued.
			performAction(new RestoreSocialRunnable(), true);
		}
		else {
			isInitialized = true;
		}
	}
	
	private boolean isSocialServicesExist() {
		File file = new File(getSocialFolder(), "SocialServices.bin");
		return file.exists();
	}
	
	/**
	 * Returns an empty string when context is null.
	 */
	public static String getServiceLocalizedName(Context context, ServiceType serviceType) {
		String result = "";
		if (context != null) {
			switch (serviceType) {
				case Facebook:
					result = context.getResources().getString(R.string.facebook_localized);
					break;
				case Twitter:
					result = context.getResources().getString(R.string.twitter_localized);
					break;
				case Google:
					result = context.getResources().getString(R.string.google_localized);
					break;
				case Evernote:
					result = context.getResources().getString(R.string.evernote_localized);
					break;
				case OneNote:
					result = context.getResources().getString(R.string.onenote_localized);
					break;
				default:
					break;
			}
		}
		return result;
	}
	
	private void saveCurrentServices() {
		// The snapshot is copied now, on the calling thread, so later list changes don't alter
		// what gets written.
		performAction(new SaveSocialRunnable(authorizedServices), false);
	}
	
	Handler asyncHandler;
	HandlerThread asyncQueue;
	
	void performAction(Runnable action, boolean front) {
		if (front) {
			asyncHandler.postAtFrontOfQueue(action);
		}
		else {
			asyncHandler.post(action);
		}
	}
	
	File getSocialFolder() {
		return new File(context.getFilesDir(), SOCIAL_FOLDER);
	}
	
	public boolean isInitialized() {
		return isInitialized;
	}
	
	/**
	 * The marker is reserved, and the service added to authorizingServices, before this returns.
	 * So the caller can pass the marker to cancelAuthorization or onUrlReceived while the flow
	 * runs. The authorize call and its result are both posted to the main thread. On success the
	 * service moves to the authorized list; on error it is only dropped.
	 */
	public int authorize(ServiceType serviceType, final Activity caller, final Service.AuthorizationCompletion completion) {
		final Service newService = createNewService(serviceType);
		newService.setListener(this);
		authorizingServices.add(newService);

		ThreadManager.getMainHandler().post(new Runnable() {

			@Override
			public void run() {
				newService.authorize(caller, new Service.AuthorizationCompletion() {
					@Override
					public void invoke(final Service service, final Exception error) {
						
						ThreadManager.getMainHandler().post(new Runnable() {

							@Override
							public void run() {
								authorizingServices.remove(service);
								if (error == null) {
									addAuthorizedService(service);
								}
								if (completion != null) {
									completion.invoke(service, error);
								}
								
							}
						});
					}
				});
			}
		});
		
		
		return newService.getMarker();
	}
	
	public void deauthorize(Service service, Activity caller, final Service.DeauthorizationCompletion completion) {
		service.setListener(this);
		// The service is removed from the authorized list only when error is null; the completion
		// is called either way.
		service.deauthorize(caller, new Service.DeauthorizationCompletion() {
			
			@Override
			public void invoke(Service service, Exception error) {
				if (error == null) {
					removeAuthorizedService(service);
				}
				if (completion != null) {
					completion.invoke(service, error);
				}
			}
		});
	}
	
	public void deauthorizeAllServices(Activity caller, Service.DeauthorizationCompletion completion) {
		// The list is copied and the current service dropped from it, so the active account stays
		// authorized.
		List<Service> servicesList = new ArrayList<Service>(authorizedServices);
		servicesList.remove(authorizedServices.getCurrentService());
		deauthorizeAllServices(caller, servicesList, completion);
	}
	
	public void deauthorizeAllServices(Activity caller, List<Service> services, Service.DeauthorizationCompletion completion) {
		for (Service service : services) {
			deauthorize(service, caller, completion);
		}
		// Cookies are cleared right after each deauthorize has started, not after they complete.
		// CookieSyncManager is created first, as older Android versions need it before
		// CookieManager can be used.
		CookieSyncManager.createInstance(caller);
		CookieManager.getInstance().removeAllCookie();
	}
	
	/**
	 * Does nothing for an unknown marker. Otherwise the completion gets an
	 * ActionCancelledException.
	 */
	public void cancelAuthorization(int marker, Service.AuthorizationCompletion completion) {
		Service service = getAuthorizingService(marker);
		if (service != null) {
			service.cancelAuthorization();
			authorizingServices.remove(service);
			if (completion != null) {
				completion.invoke(service, new ActionCancelledException());
			}
		}
	}
	
	/**
	 * Linear scan by marker; returns null when no match is found.
	 */
	public Service getAuthorizedService(int marker) {
		for (Service service : authorizedServices) {
			if (service.getMarker() == marker) {
				return service;
			}
		}
		return null;
	}
	
	public Service getAuthorizingService(int marker) {
		for (Service service : authorizingServices) {
			if (service.getMarker() == marker) {
				return service;
			}
		}
		return null;
	}
	
	/**
	 * Returns the live list, not a copy.
	 */
	public List<Service> getAuthorizedServices() {
		return authorizedServices;
	}
	
	public List<Service> getAuthorizingServices() {
		return authorizingServices;
	}
	
	public Service getCurrentService() {
		return authorizedServices.getCurrentService();
	}

	public void setCurrentService(Service service) {
		authorizedServices.setCurrentService(service);
		saveCurrentServices();
	}

	public List<Service> getAuthorizedServicesByType(ServiceType type) {
		List<Service> services = new ArrayList<>();
		for (Service service : authorizedServices) {
			if (service.getType() == type) {
				services.add(service);
			}
		}
		return services;
	}

	public List<Service> getAuthorizingServicesByType(ServiceType type) {
		List<Service> services = new ArrayList<>();
		for (Service service : authorizingServices) {
			if (service.getType() == type) {
				services.add(service);
			}
		}
		return services;
	}
	
	/**
	 * Passing a null serviceType throws a NullPointerException at the switch; the default branch
	 * can't be reached by any enum value.
	 */
	private Service createNewService(ServiceType serviceType) {
		int marker = getFirstVocantMarker();
		switch (serviceType) {
			case Facebook:
				return new FacebookService(marker);
			case Twitter:
				return new TwitterService(marker);
			case Google:
				return new GoogleService(marker);
			case Evernote:
				return new EvernoteService(marker);
			case OneNote:
				return new OneNoteService(marker);
			default:
				throw new RuntimeException("Service name can't be null");
		}
	}

	/**
	 * Returns the smallest index from 0 to 255 that neither list uses. For example, with
	 * authorized markers {0, 2} and authorizing {1}, it returns 3. It throws once all 256 are
	 * taken.
	 */
	private int getFirstVocantMarker() {
		for (int index = 0; index < 256; index++) {
			if (getAuthorizedService(index) == null && getAuthorizingService(index) == null) {
				return index;
			}
		}
		throw new RuntimeException("Service markers pool exceeded");
	}
	
	public void onActivityResult(Activity caller, int requestCode, int resultCode, Intent data) {
		// Only the first service that claims the request code gets the result.
		for (Service service : authorizingServices) {
			if (service.isMatchesToRequestCode(requestCode)) {
				service.onActivityResult(caller, requestCode, resultCode, data);
				return;
			}
		}
	}
	
	/**
	 * Returns false when no authorizing service has this marker.
	 */
	public boolean onUrlReceived(Context context, int marker, String url) {
		for (Service service : authorizingServices) {
			if (service.getMarker() == marker) {
				return service.onUrlReceived(context, url);
			}
		}
		return false;
	}
	
	@Override
	public void loadUrl(Service service, String url) {
		if (authorizationListener != null) {
			authorizationListener.loadUrl(service, url);
		}
	}
	
	private void addAuthorizedService(Service service) {
		service.setListener(null);
		// Saves only when add reports that the list changed.
		if (authorizedServices.add(service)) {
			saveCurrentServices();
		}
	}
	
	private void removeAuthorizedService(Service service) {
		service.setListener(null);
		if (authorizedServices.remove(service)) {
			saveCurrentServices();
		}
	}
	
	public void share(Service service, Headline article, final Service.ShareCompletion completion) {
		if (article != null) {
			// Recorded before the request so isSharingArticle is already true while it runs.
			addSharing(article.getId(), service.getType());
		}
		service.setListener(this);
		service.shareHeadline(context, article, new Service.ShareCompletion() {
			
			@Override
			public void invoke(Service service, Headline article, Exception error) {
				onShareCompleted(service, article, error, completion);
			}
		});
	}
	
	private void onShareCompleted(Service service, Headline article, Exception error, Service.ShareCompletion completion) {
		
		if (article != null) {
			removeSharing(article.getId(), service.getType());
		}
		
		// Entries are kept per service type, not per service. The listener is cleared only when no
		// article of this type is still being shared.
		List<Long> ids = sharingMap.get(service.getType());
		if (ids == null || ids.size() == 0) {
			service.setListener(null);
		}
		
		if (completion != null) {
			completion.invoke(service, article, error);
		}
	}

	public boolean isSharingArticle(long articleId, ServiceType serviceType) {
		List<Long> list = sharingMap.get(serviceType);
		// Boxing with Long.valueOf makes contains compare values.
		return list != null ? list.contains(Long.valueOf(articleId)) : false;
	}
	
	void addSharing(long articleId, ServiceType serviceType) {
		List<Long> list = sharingMap.get(serviceType);
		if (list == null) {
			list = new ArrayList<>();
			sharingMap.put(serviceType, list);
		}
		// Duplicates are allowed, so an article shared twice needs two removes.
		list.add(Long.valueOf(articleId));
	}
	
	void removeSharing(long articleId, ServiceType serviceType) {
		List<Long> list = sharingMap.get(serviceType);
		if (list != null) {
			// Passing a Long selects remove(Object), which removes one matching value. A primitive
			// would select remove(int) and remove by position instead.
			list.remove(Long.valueOf(articleId));
		}
	}
	
	/**
	 * One list of article ids per service type, created the first time that type shares.
	 */
	private final Map<ServiceType, List<Long>> sharingMap = new HashMap<ServiceType, List<Long>>();

	public AuthorizationListener getAuthorizationListener() {
		return authorizationListener;
	}
	
	public void setAuthorizationListener(AuthorizationListener authorizationListener) {
		this.authorizationListener = authorizationListener;
	}

	public InitializationListener getInitializationListener() {
		return initializationListener;
	}

	public void setInitializationListener(InitializationListener initializationListener) {
		this.initializationListener = initializationListener;
	}

	public void allowPersonalizationForService(Service service) {
		service.setPersonalizationAllowed(true);
		saveCurrentServices();
	}
	
	private class SaveSocialRunnable implements Runnable {
		
		/**
		 * Private copy of the list and its current service, fixed when the task is built.
		 */
		private ServicesList services;
		
		public SaveSocialRunnable(ServicesList services) {
			this.services = new ServicesList();
			this.services.addAll(services);
			this.services.setCurrentService(services.getCurrentService());
		}
		
		@Override
		public void run() {
			// Overwrites the whole file with the serialized list; errors are only logged.
			File file = new File(getSocialFolder(), "SocialServices.bin");
			byte[] data = ObjectUtil.objectToBytes(services);

			Log.d(TAG, "Async queue: SaveSocialRunnable.run(), size: " + data.length + " bytes");
			
			BufferedOutputStream out = null;
			try {
				out = new BufferedOutputStream(new FileOutputStream(file));
				out.write(data);
				out.flush();
				out.close();
			}
			catch (Exception e) {
				Log.e(TAG, "SaveSocialRunnable error: ", e);
			}
			finally {
				if (out != null) {
					try {
						out.close();
					}
					catch (IOException e) {
						Log.e(TAG, "SaveSocialRunnable error: ", e);
					}
				}
			}
			
			Log.d(TAG, "Async queue: SaveSocialRunnable completed,");
		}
	}
	
	private class RestoreSocialRunnable implements Runnable {
		@Override
		public void run() {
			File file = new File(getSocialFolder(), "SocialServices.bin");
			Log.d(TAG, "Async queue: RestoreSocialRunnable.run(),  social record exists: " + file.exists());
			
			BufferedInputStream in = null;
			if (file.exists()) {
				// The buffer is sized to the file's length.
				byte[] data = new byte[(int) file.length()];
				try {
					in = new BufferedInputStream(new FileInputStream(file));
					in.read(data);
					in.close();
					
					// If reading or casting fails, the exception is caught and the in-memory list
					// is left as it was.
					final ServicesList loadedAuthorizedServices = (ServicesList)ObjectUtil.bytesToObject(data);
					// Drop stored Facebook services that have no credentials
					for (Service service : new ArrayList<Service>(loadedAuthorizedServices)) {
						// Stored Facebook services without credentials are dropped before the list
						// is applied.
						if (service.getType() == ServiceType.Facebook && service.getCredentials() == null) {
							loadedAuthorizedServices.remove(service);
						}
					}
					
					ThreadManager.getMainHandler().post(new Runnable() {
						
						@Override
						public void run() {
							// The list is swapped on the main thread, where the rest of the code
							// reads it.
							authorizedServices = loadedAuthorizedServices;
						}
					});
				}
				catch (Exception e) {
					Log.e(TAG, "RestoreSocialRunnable error: ", e);
				}
				finally {
					if (in != null) {
						try {
							in.close();
						}
						catch (IOException e) {
							Log.e(TAG, "RestoreSocialRunnable error: ", e);
						}
					}
				}
			}
			
			
			// Posted even after an error, so initialization always completes. It is posted after
			// the swap task on the same handler, so it runs after it.
			ThreadManager.getMainHandler().post(new Runnable() {
				
				@Override
				public void run() {
					
					if (authorizedServices == null) {
						authorizedServices = new ServicesList();
					}
					isInitialized = true;
					if (initializationListener != null) {
						initializationListener.onSocialManagerInitialized();
					}
				}
			});
			
			Log.d(TAG, "Async queue: RestoreSocialRunnable completed");
		}
	}
	
}
