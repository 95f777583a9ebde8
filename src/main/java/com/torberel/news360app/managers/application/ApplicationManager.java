/*
 * Handles PIN authorization and sign-out on behalf of the application. The AuthorizationHolder is
 * created once in the constructor and used for the whole lifetime of the manager. A fresh
 * UserDataHolder is created for each sign-out, and it is dropped on cancel or on the next
 * sign-out. When a PIN authorization succeeds, the user is marked signed in and the new uid is
 * handed to the application object before the caller's callback runs.
 */
package com.torberel.news360app.managers.application;

import android.content.Context;

import com.torberel.news360app.managers.BusinessApp;
import com.torberel.news360app.model.deprecated.model.user.UserDataHolder;
import com.torberel.news360app.model.holder.AuthorizationHolder;
import com.torberel.news360app.settings.SettingsManager;

public class ApplicationManager {

    private AuthorizationHolder authorizationHolder;
    private UserDataHolder userDataHolder;

    protected ApplicationManager() {
        authorizationHolder = new AuthorizationHolder();
    }

    public void loadPin(AuthorizationHolder.OnPinLoadCallback callback) {
        authorizationHolder.loadPin(callback);
    }

    public void authorizePin(Context context, String pin, final AuthorizationHolder.OnPinAuthorizeCallback callback) {
        // The application context is captured because the callback fires later, and changeUID
        // casts this context to BusinessApp.
        final Context applicationContext = context.getApplicationContext();

        authorizationHolder.authorizePin(pin, new AuthorizationHolder.OnPinAuthorizeCallback() {
            @Override
            public void onPinAuthorized(String uid, Exception exception) {
                // The settings and uid are updated before the caller's callback runs, so the
                // caller already sees the signed-in state.
                if (exception == null) {
                    changeUID(applicationContext, uid);
                }

                if (callback != null) {
                    callback.onPinAuthorized(uid, exception);
                }
            }
        });
    }

    public void cancelAuthorization() {
        authorizationHolder.cancel();
    }

    public void signOut(Context context, UserDataHolder.UserSignOutCallback callback) {
        // Any sign-out still in progress is shut down first, so at most one UserDataHolder exists
        // at a time.
        shutdownUserDataHolder();

        BusinessApp applicationContext = (BusinessApp) context.getApplicationContext();
        userDataHolder = new UserDataHolder(applicationContext);

        userDataHolder.signOut(callback);
    }

    public void cancelSignOut() {
        shutdownUserDataHolder();
    }

    public boolean isSigningOut() {
        // Returns false when no sign-out has been started or after cancelSignOut has cleared the
        // holder.
        return userDataHolder != null && userDataHolder.isSigningOut();
    }

    private void shutdownUserDataHolder() {
        if (userDataHolder != null) {
            userDataHolder.shutdown();
            userDataHolder = null;
        }
    }

    private void changeUID(Context context, String uid) {
        SettingsManager.getInstance(context).setUserSignedIn(true);
        ((BusinessApp) context).changeUID(uid);
    }
}
