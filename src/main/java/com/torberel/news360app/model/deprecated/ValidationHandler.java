/*
 * Coordinates user validation and social network attachment through one lazily created
 * UserDataHolder, blocking and releasing network request queues while a validation runs.
 * fireValidate marks validation as loading, blocks the queues and asks the holder to validate with
 * credentials for the stored sign-in type. The holder calls back userValidated, which clears the
 * flag, saves sign-in state, informs the result listener and releases the queues. Registered
 * ValidationHandlerListeners are told of each queue state change, and the listener list is guarded
 * by synchronizing on itself.
 */
package com.torberel.news360app.model.deprecated;

import android.content.Context;

import com.torberel.news360app.model.deprecated.model.base.NetOperationsQueue;
import com.torberel.news360app.model.deprecated.model.user.UserDataHolder;
import com.torberel.news360app.model.deprecated.model.user.UserValidate;
import com.torberel.news360app.model.deprecated.social.Credentials;
import com.torberel.news360app.model.deprecated.social.Service;
import com.torberel.news360app.model.deprecated.social.SocialManager;
import com.torberel.news360app.model.deprecated.social.google.GoogleService;
import com.torberel.news360app.settings.SettingsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ValidationHandler implements UserDataHolder.UserValidateListener {

    /**
     * Static and written by updateHandlersQueueState: true while a validation holds the queues.
     */
    public static boolean isQueueStopped;

	private Context context;
	private UserDataHolder holder;
	private ValidationResultListener resultListener;
	private boolean isUserValidateLoading;

	private volatile static ValidationHandler instance;

	private List<ValidationHandlerListener> listeners;
    /**
     * Classes in this list are ignored by fireValidate and addListener; it is created empty, so
     * every class passes.
     */
    private List<Class> exeptionalHandlers = Arrays.asList(new Class[0]);

	public interface ValidationResultListener {
		void onValidationCompletion(String validatedUid, Exception e);
	}

    public interface ValidationHandlerListener {
        void updateRequestQueueState();
        String getInfo();
    }

	public ValidationHandler(Context context) {
		// Keeps the application context, so the singleton holds no activity.
		this.context = context.getApplicationContext();
		listeners = new ArrayList<>();
	}

	public static ValidationHandler getInstance(Context context) {
		if (instance == null) {
			synchronized (ValidationHandler.class) {
				if (instance == null) {
					instance = new ValidationHandler(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Creates the holder once on first use and registers this object for its validation callbacks;
	 * every method here that uses the holder calls this first.
	 */
	public void ensureHandler() {
		if (holder == null) {
			holder = new UserDataHolder(null);
			holder.setUserValidateListener(this);
			holder.removeValidationHandlerListener();
		}
	}

	private boolean isBlocked() {
		return isUserValidateLoading;
	}

	public void sessionStart() {
		ensureHandler();
		holder.sessionStart();
	}

	private void processUserValidate(UserValidate validate, Exception e) {
		String validatedUid = null;

		if (e == null) {

			SettingsManager manager = SettingsManager.getInstance(context);
			manager.setUserSignIn(validate.getSignInType());
			// Signed in means any sign-in type other than NONE.
			manager.setUserSignedIn((validate.getSignInType() != SettingsManager.SignIn.NONE));

			String uid = (manager.getUID() != null) ? manager.getUID() : "";
			uid.equals(validate.getUid());
			validatedUid = validate.getUid();
		}

		// On failure validatedUid stays null, so the listener receives null together with the
		// exception.
		if (resultListener != null) {
			resultListener.onValidationCompletion(validatedUid, e);
		}

		// userValidated clears the loading flag before this runs, so the queues are released after
		// each validation result.
		if(!isBlocked()) {
            updateHandlersQueueState(false);
		}
	}

	public void fireValidate(Class clazz, String reason) {
		if (!exeptionalHandlers.contains(clazz)) {
			ensureHandler();
			// Set before the queues are blocked so isBlocked reports true until userValidated
			// clears it.
			isUserValidateLoading = true;
            updateHandlersQueueState(true);
			SettingsManager.SignIn signIn = SettingsManager.getInstance(context).getUserSignIn();
			// For Facebook, Twitter and Google, the first authorized service of that type supplies
			// the token and secret along with its network name; any other stored type validates
			// with no network or credentials.
			switch (signIn) {
			case FACEBOOK:
				// If the stored sign-in type has no authorized service, the user is validated with
				// no social network or credentials, as in the default case.
				if (SocialManager.getInstance(context).getAuthorizedServicesByType(SocialManager.ServiceType.Facebook).size() > 0) {
					Credentials cr = ((Service) SocialManager.getInstance(context)
							.getAuthorizedServicesByType(SocialManager.ServiceType.Facebook)
							.get(0)).getCredentials();
					holder.validateUser(
							reason,
							"facebook",
							cr.token,
							cr.secret);
				} else {
					holder.validateUser(reason, null, null, null);
				}
				break;
			case TWITTER:
				if (SocialManager.getInstance(context).getAuthorizedServicesByType(SocialManager.ServiceType.Twitter).size() > 0) {
					Credentials cr = ((Service) SocialManager.getInstance(context)
							.getAuthorizedServicesByType(SocialManager.ServiceType.Twitter)
							.get(0)).getCredentials();
					holder.validateUser(
							reason,
							"twitter",
							cr.token,
							cr.secret);
				} else {
					holder.validateUser(reason, null, null, null);
				}
				break;
            case GOOGLE_ID:
                if (SocialManager.getInstance(context).getAuthorizedServicesByType(SocialManager.ServiceType.Google).size() > 0) {
                    Credentials cr = ((Service) SocialManager.getInstance(context)
                            .getAuthorizedServicesByType(SocialManager.ServiceType.Google)
                            .get(0)).getCredentials();
                    holder.validateUser(
                            reason,
                            "google",
                            cr.token,
                            cr.secret);
                } else {
                    holder.validateUser(reason, null, null, null);
                }
                break;
			default:
				holder.validateUser(reason, null, null, null);
				break;
			}
		}
	}

    /**
     * Order matters: on release the queue is reinitialized before listeners are told, and on block
     * the listeners are told first and the queue is then reinitialized with 1.
     */
    private void updateHandlersQueueState(boolean blocked) {
        isQueueStopped = blocked;

        if(!isQueueStopped){
            NetOperationsQueue.getInstance().reinitializeQueue();
        }

        synchronized (listeners) {
            for(ValidationHandlerListener listener : listeners) {
                listener.updateRequestQueueState();
            }
        }

        if(isQueueStopped) {
            NetOperationsQueue.getInstance().reinitializeQueue(1);
        }
    }

	public void attachNetwork(Service service) {
		ensureHandler();
		// Each service type maps to its network name; Google also passes the code from its
		// GoogleService, the others pass null, and a type with no case sends nothing.
		switch (service.getType()) {
		case Evernote:
			holder.attachNetwork("evernote",
					service.getCredentials().token,
					service.getCredentials().secret, service.getCredentials().refreshToken, service.getOAuthVersion(), null);
			break;
		case Google:
			holder.attachNetwork("google",
					service.getCredentials().token,
					service.getCredentials().secret, service.getCredentials().refreshToken, service.getOAuthVersion(), ((GoogleService) service).getCode());
			break;
		case Facebook:
			holder.attachNetwork("facebook",
					service.getCredentials().token,
					service.getCredentials().secret, service.getCredentials().refreshToken, service.getOAuthVersion(), null);
			break;
		case Twitter:
			holder.attachNetwork("twitter",
					service.getCredentials().token,
					service.getCredentials().secret, service.getCredentials().refreshToken, service.getOAuthVersion(), null);
			break;
		}
	}

	public void detachNetwork(Service service) {
		ensureHandler();
		// Uses the same name mapping as attachNetwork; unmatched types are ignored.
		switch (service.getType()) {
		case Evernote:
			holder.detachNetwork("evernote");
			break;
		case Google:
			holder.detachNetwork("google");
			break;
		case Facebook:
			holder.detachNetwork("facebook");
			break;
		case Twitter:
			holder.detachNetwork("twitter");
			break;
		}
	}

	public void shutdown() {
		// Drops the result listener and all queue listeners; the holder and the singleton instance
		// remain.
		resultListener = null;
        synchronized (listeners) {
            listeners.clear();
        }
	}

    public void addListener(ValidationHandlerListener listener){
        synchronized (listeners) {
            // Listener classes in the exceptional list are not added, and a listener added twice
            // is stored twice because the list is not checked for it.
            if(!(exeptionalHandlers.contains(listener.getClass()))) {
                listeners.add(listener);
                reportState();
            }
        }
    }

    public void removeListener(ValidationHandlerListener listener){
        synchronized (listeners) {
            // remove deletes one occurrence, so a listener added twice needs two removals.
            if(listeners.remove(listener)) {
                reportState();
            }
        }
    }

	public void setResultListener(ValidationResultListener listener) {
		resultListener = listener;
		reportState();
	}

	@Override
	public void userValidated(UserDataHolder sender, UserValidate validate,
			Exception e) {
		// Cleared before processUserValidate so its isBlocked check sees the validation as
		// finished.
		isUserValidateLoading = false;
		processUserValidate(validate, e);
	}

	private void reportState() {
	}

}
