// Stand-in for the Flurry Marketing SDK (not served with FlurryAgent.onPageView): only the members this app calls.
package com.flurry.android.marketing.messaging;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.flurry.android.marketing.FlurryMarketingOptions;
import com.flurry.android.marketing.messaging.notification.FlurryMessage;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * Flurry pushes that the app hands in. A Flurry push is one whose data hold "fl.title"; its
 * "fl.body" is the text, and the entries without the "fl." prefix are the app's data.
 */
public class FlurryMessaging {
    private static final String TAG = "FlurryMessaging";
    private static final String PREFIX = "fl.";
    private static final String KEY_TITLE = PREFIX + "title";
    private static final String KEY_BODY = PREFIX + "body";

    private static FlurryMarketingOptions options;
    private static String token;

    public static void setOptions(FlurryMarketingOptions marketingOptions) {
        options = marketingOptions;
        token = marketingOptions.token;
    }

    public static void setToken(String pushToken) {
        token = pushToken;
    }

    public static boolean isFlurryMessage(RemoteMessage message) {
        return message.getData().containsKey(KEY_TITLE);
    }

    public static FlurryMessage convertFcmMessageToFlurryMessage(RemoteMessage message) {
        Map<String, String> data = message.getData();
        Map<String, String> appData = new HashMap<>();
        for (Map.Entry<String, String> e : data.entrySet()) {
            if (!e.getKey().startsWith(PREFIX)) {
                appData.put(e.getKey(), e.getValue());
            }
        }
        return new FlurryMessage(data.get(KEY_TITLE), data.get(KEY_BODY), appData);
    }

    public static void logNotificationReceived(FlurryMessage message) {
        // Only logs here; the Flurry SDK reports the receipt to its servers.
        Log.v(TAG, "received: " + message.title);
    }

    /**
     * Shows the message unless the app's listener takes it; tapping it opens the app's launcher
     * activity with the message in the intent's extras.
     */
    public static void showNotification(Context context, FlurryMessage message) {
        if (options == null || (options.listener != null && options.listener.onNotificationReceived(message))) {
            return;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, options.notificationChannelId)
                .setSmallIcon(options.notificationIconResourceId)
                .setColor(options.notificationIconAccentColor)
                .setContentTitle(message.title)
                .setContentText(message.body)
                .setAutoCancel(true);
        // A tap goes straight to the launcher activity, so the listener's onNotificationClicked is
        // never called in this stub, unlike the Flurry SDK, which calls it when a notification is
        // tapped.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            addFlurryMessageToIntentExtras(intent, message);
            builder.setContentIntent(PendingIntent.getActivity(context, message.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        NotificationManagerCompat.from(context).notify(message.hashCode(), builder.build());
    }

    public static void addFlurryMessageToIntentExtras(Intent intent, FlurryMessage message) {
        intent.putExtra(KEY_TITLE, message.title);
        intent.putExtra(KEY_BODY, message.body);
        for (Map.Entry<String, String> e : message.getAppData().entrySet()) {
            intent.putExtra(e.getKey(), e.getValue());
        }
    }
}
