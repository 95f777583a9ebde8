/*
 * Keeps the device's FCM push token registered with the app's server, following the push setting
 * stored in SettingsManager. updateRegistration is the entry point. It does nothing on Amazon
 * builds or when there is no UID. It sends an empty token to unregister when push is disabled but
 * a token is stored. It asks Firebase for a token when Play Services is available and no token is
 * stored. The stored token acts as the "registered" flag, which is why onNewToken clears it to
 * force a fresh registration.
 */
package com.torberel.news360app.managers.gcm;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.marketing.messaging.FlurryMessaging;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.torberel.news360app.managers.R;
import com.torberel.news360app.model.deprecated.model.gcm.TokenRegistration;
import com.torberel.news360app.network.loader.Loader;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.settings.SettingsManager;
import com.torberel.news360app.statistics.N360StatisticsDispatcher;
import com.torberel.news360app.tools.DeveloperLog;
import com.torberel.news360app.tools.StringUtil;
import com.torberel.news360app.tools.thread.ThreadManager;

public class FCMManager {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile FCMManager instance;

    private Context context;
    private Loader loader;

    /**
     * The first caller's context creates the instance, and only its application context is kept.
     */
    public static FCMManager getInstance(Context context) {
        if (instance == null) {
            synchronized (FCMManager.class) {
                if (instance == null) {
                    instance = new FCMManager(context);
                }
            }
        }
        return instance;
    }

    private FCMManager(Context context) {
        this.context = context.getApplicationContext();
        loader = new Loader();
    }

    public void onNewToken() {
        // Emptying the stored token makes the following updateRegistration call fetch and register
        // a token again.
        getSettings().setPushToken("");
        updateRegistration();
    }

    public void updateRegistration() {
        SettingsManager settings = getSettings();

        if (GlobalDefs.MARKET == GlobalDefs.Market.AmazonAppStore) {
            return;
        }

        if (settings.getUID() == null) {
            return;
        }

        String pushToken = getSettings().getPushToken();

        if (!settings.isPushEnabled()) {
            DeveloperLog.d("FCM is disabled in app settings");

            // Unregisters only if a token is stored, so repeated calls with push disabled send
            // nothing.
            if (!StringUtil.isNullOrEmpty(pushToken)) {
                registerOnServer("");
            }
        } else if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
            // A token that is already stored is not refreshed here; only onNewToken clears it.
            if (StringUtil.isNullOrEmpty(pushToken)) {
                registerToken();
            }
        } else {
            DeveloperLog.d("FCM is not supported on device");
        }
    }

    private void registerToken() {
        // The token arrives asynchronously, and a failed task is logged and dropped without a
        // retry.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    DeveloperLog.w("FCM Registration Failed");
                    return;
                }

                final String token = task.getResult().getToken();

                // Posted to the main handler so the SDK calls and registerOnServer run on the main
                // thread.
                ThreadManager.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // AppsFlyer gets the token only when the
                        // should_support_apps_flyer_statistics resource is true.
                        if (context.getResources().getBoolean(R.bool.should_support_apps_flyer_statistics)) {
                            AppsFlyerLib.getInstance().updateServerUninstallToken(context, token);
                        }

                        AppEventsLogger.setPushNotificationsRegistrationId(token);

                        FlurryMessaging.setToken(token);

                        registerOnServer(token);
                    }
                });
            }
        });
    }

    private void registerOnServer(String token) {
        DeveloperLog.d("Registering FCM token on server: " + token);

        // hadToken must be read before setPushToken overwrites it. The statistics event fires only
        // on a change of state. For example, stored "" and new "abc" gives
        // pushNotificationsEnabled(true), stored "abc" and new "" gives false, and no change sends
        // nothing.
        boolean hadToken = !StringUtil.isNullOrEmpty(getSettings().getPushToken());
        boolean hasToken = !StringUtil.isNullOrEmpty(token);

        if (hadToken != hasToken) {
            N360StatisticsDispatcher.getProxy(context).pushNotificationsEnabled(hasToken);
        }

        // Stored before the post is issued, and updateRegistration treats any non-empty stored
        // value as already registered.
        getSettings().setPushToken(token);

        loader.post(new TokenRegistration(token), null);
    }

    private SettingsManager getSettings() {
        return SettingsManager.getInstance(context);
    }
}
