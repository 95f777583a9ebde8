/*
 * Runs the user account requests and reports their results to registered listeners or to per-call
 * callbacks. The requests are session start, settings load, initialisation, sign-in, sign-out,
 * password reset, validation and network attach/detach. Some calls post through a fresh loader
 * with an inline completion. Others use the shared loader, whose results come back through
 * modelCommandCompleted and are routed by command type. Successful sign-in and sign-out switch the
 * user ID through the UidChangeHandler and update the stored sign-in flags and statistics.
 * signOutCommand doubles as the in-progress flag read by isSigningOut.
 */
package com.torberel.news360app.model.deprecated.model.user;

import com.torberel.news360app.model.deprecated.model.base.AsyncServerCommand;
import com.torberel.news360app.model.deprecated.model.base.BaseDataHolder;
import com.torberel.news360app.model.deprecated.model.normreading.SessionCommand;
import com.torberel.news360app.model.deprecated.model.settings.SettingsCommand;
import com.torberel.news360app.model.deprecated.social.Service;
import com.torberel.news360app.model.deprecated.social.SocialManager;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.network.exception.ServerError;
import com.torberel.news360app.network.loader.Loader;
import com.torberel.news360app.settings.SettingsManager;
import com.torberel.news360app.statistics.N360StatisticsDispatcher;
import com.torberel.news360app.tools.thread.ThreadManager;

public class UserDataHolder extends BaseDataHolder {

    /**
     * These network identifiers are sent to the server and compared in UserSignIn.getSignInType.
     * The last constant has no mapping there and yields NONE.
     */
    public static final String TWITTER_NETWORK = "twitter";
    public static final String FACEBOOK_NETWORK = "facebook";
    public static final String MAIL_NETWORK = "news360";
    public static final String GOOGLE_ID_NETWORK = "google";
    public static final String EVERNOTE_NETWORK = "evernote";

    public interface SettingsLoadedListener {
        public void settingsLoaded(UserDataHolder holder, SettingsCommand command, Exception exception);
    }

    public interface UserInitializeListener {
        public void userInitialize(UserDataHolder holder, UserInitialize command, Exception exception);
    }

    public interface UserSignInListener {
        public void userSignIn(UserDataHolder holder, UserSignIn command, Exception exception);
    }

    public interface UserValidateListener {
        public void userValidated(UserDataHolder holder, UserValidate command, Exception exception);
    }

    /**
     * Receives the new UID after a successful sign-in or sign-out.
     */
    public interface UidChangeHandler {
        public void changeUID(String uid);
    }

    public static interface UserPasswordResetCallback {
        public void onComplete(UserResetPasswordCommand command, Exception exception);
    }

    public static interface UserSignOutCallback {
        public void onUserSignOutLoad(UserSignOut command, Exception exception);
    }

    private UidChangeHandler uidChangeHandler;

    private SettingsLoadedListener settingsLoadedListener;
    private UserInitializeListener userInitializeListener;
    private UserSignInListener userSignInListener;
    private UserValidateListener userValidateListener;

    /**
     * Non-null while a settings request is in flight. loadSettings ignores calls until the
     * completion clears it.
     */
    private SettingsCommand settingsCommand;
    /**
     * Set for the whole sign-out, from before the profile sync until the server reply is handled.
     */
    private UserSignOut signOutCommand;

    /**
     * The handler is called without a null check on the success paths, so it must be non-null.
     */
    public UserDataHolder(UidChangeHandler uidChangeHandler) {
        this.uidChangeHandler = uidChangeHandler;
    }

    public void sessionStart(){
        SessionCommand command = new SessionCommand(context);
        // Posted on a fresh loader with no completion, so the reply is not observed.
        getNewLoader().post(command, null);
    }

    public void loadSettings() {
        // Guards against duplicate requests. A second call while one is pending does nothing, and
        // the listener hears once for that single request.
        if (this.settingsCommand == null) {
            settingsCommand = new SettingsCommand();
            getNewLoader().get(this.settingsCommand, new Loader.LoaderCompletion() {
                @Override
                public void invoke(byte[] forData, Exception exception) {
                    if (settingsLoadedListener != null) {
                        settingsLoadedListener.settingsLoaded(UserDataHolder.this, settingsCommand, exception);
                    }
                    // Cleared after the listener runs, so the listener still sees the command and
                    // a later call can start a new load.
                    settingsCommand = null;
                }
            });
        }
    }

    public void userInitialize() {
        // Uses the shared loader, so the result arrives through modelCommandCompleted.
        getLoader().doLoad(new UserInitialize(context));
    }

    public void signIn(final Service service, String network, String userName, String token, String secret, String refreshToken, boolean createNewUser, String viewName) {
        // The service is made current before the request. processUserSignInLoaded resets it to
        // null if the request fails.
        SocialManager.getInstance(context).setCurrentService(service);

        final UserSignIn signIn = new UserSignIn(context, network, userName, token, secret, refreshToken, createNewUser, viewName);
        getNewLoader().post(signIn, new Loader.LoaderCompletion() {
            @Override
            public void invoke(byte[] forData, Exception exception) {
                processUserSignInLoaded(signIn, exception);
            }
        });
    }

    /**
     * Runs in order: sync the profile with ProfileHolder, then post UserSignOut from the main
     * handler, then apply the result. The sync's exception is not checked, so the sign-out request
     * is sent either way.
     */
    public void signOut(final UserSignOutCallback callback) {
        // Stored before the sync starts, so isSigningOut already reports true during the sync.
        signOutCommand = new UserSignOut(context);

        final ProfileHolder profileHolder = ProfileHolder.getInstance(context);
        profileHolder.syncProfile(0L, new ProfileHolder.ProfileCallback() {
            @Override
            public void finished(Exception exception) {
                // The sign-out request is started from the main thread's handler rather than from
                // the sync callback's own thread.
                ThreadManager.getMainHandler().post(new Runnable() {
                    public void run() {
                        getNewLoader().post(signOutCommand, new Loader.LoaderCompletion() {
                            @Override
                            public void invoke(byte[] forData, Exception exception) {
                                // The local copy shadows the field, which is cleared at once, so
                                // isSigningOut is already false when the callback runs.
                                final UserSignOut signOutCommand = UserDataHolder.this.signOutCommand;
                                UserDataHolder.this.signOutCommand = null;

                                // Only on success are the current service dropped, the UID
                                // switched to the one the server returned, the sign-in type set to
                                // NONE and signed-in set false, and the sign-out reported to
                                // statistics.
                                if (exception == null) {
                                    SocialManager.getInstance(context).setCurrentService(null);
                                    uidChangeHandler.changeUID(signOutCommand.getUid());

                                    SettingsManager.getInstance(context).setUserSignIn(SettingsManager.SignIn.NONE);
                                    SettingsManager.getInstance(context).setUserSignedIn(false);

                                    N360StatisticsDispatcher.getProxy(context).signOut(signOutCommand.getUid());
                                }

                                // The callback receives the command and any error on both success
                                // and failure.
                                if (callback != null) {
                                    callback.onUserSignOutLoad(signOutCommand, exception);
                                }
                            }
                        });
                    }
                });

            }
        });
    }

    public boolean isSigningOut() {
        return signOutCommand != null;
    }


    public void resetUserPassword(String email, final UserPasswordResetCallback callback){
        final UserResetPasswordCommand command = new UserResetPasswordCommand(email);
        getNewLoader().post(command, new Loader.LoaderCompletion() {
            @Override
            public void invoke(byte[] forData, Exception exception) {
                // The callback is used without a null check, so callers must pass one.
                callback.onComplete(command, exception);
            }
        });
    }

    public void validateUser(String userName, String newUserName, String network, String token) {
        UserValidate validate = new UserValidate(context, userName, newUserName, network, token);
        // The result reaches userValidateListener through modelCommandCompleted.
        getLoader().doLoad(validate);
    }

    public void attachNetwork(String network, String token, String secret, String refreshToken, String oAuthVersion, String authCode) {
        UserAttachNetworkAction action = new UserAttachNetworkAction(network, token, secret, refreshToken, oAuthVersion, authCode);
        // Attach and detach use the shared loader. modelCommandCompleted forwards neither to a
        // listener beyond the base class handling.
        getLoader().doLoad(action);
    }

    public void detachNetwork(String network) {
        getLoader().doLoad(new UserDetachNetworkAction(network));
    }

    @Override
    public void modelCommandCompleted(AsyncServerCommand modelCommand, Exception exception) {
        // Base handling runs first. The command type then picks the listener, and other command
        // types are not forwarded.
        super.modelCommandCompleted(modelCommand, exception);

        if (modelCommand instanceof UserInitialize) {
            if (userInitializeListener != null) {
                userInitializeListener.userInitialize(this, (UserInitialize) modelCommand, exception);
            }
        } else if (modelCommand instanceof UserValidate) {
            if (userValidateListener != null) {
                userValidateListener.userValidated(this, (UserValidate) modelCommand, exception);
            }
        }
    }

    /**
     * On error, the current service is cleared. A ServerError with code 403 also marks the command
     * as a mail account error before the listener sees it. Without an error, state changes only if
     * isSuccessful, meaning the server sent a result object. A reply without one reaches the
     * listener with a null exception and nothing changed.
     */
    void processUserSignInLoaded(UserSignIn userSignIn, Exception exception) {
        if (exception != null) {
            SocialManager.getInstance(context).setCurrentService(null);

            if (exception instanceof ServerError) {
                ServerError error = (ServerError) exception;
                userSignIn.setMailAccountError(error.getCode() == 403);
            }
        } else if (userSignIn.isSuccessful()) {
            // The UID switches first. Then the sign-in type derived from the requested network and
            // the signed-in flag are stored, and statistics record the UID and whether the user is
            // new.
            uidChangeHandler.changeUID(userSignIn.getUid());

            SettingsManager.getInstance(context).setUserSignIn(userSignIn.getSignInType());
            SettingsManager.getInstance(context).setUserSignedIn(true);
            N360StatisticsDispatcher.getProxy(context).signIn(userSignIn.getUid(), userSignIn.isNew());
        }

        // The listener is called in every outcome, including failures.
        if (userSignInListener != null) {
            userSignInListener.userSignIn(this, userSignIn, exception);
        }
    }

    public void setSettingsLoadedListener(SettingsLoadedListener settingsLoadedListener) {
        this.settingsLoadedListener = settingsLoadedListener;
    }

    public void setUserInitializeListener(UserInitializeListener userInitializeListener) {
        this.userInitializeListener = userInitializeListener;
    }

    public void setUserSignInListener(UserSignInListener userSignInListener) {
        this.userSignInListener = userSignInListener;
    }

    public void setUserValidateListener(UserValidateListener userValidateListener) {
        this.userValidateListener = userValidateListener;
    }
}
