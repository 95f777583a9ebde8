// Stand-in for the Facebook in-app notifications SDK (not served by any registry): only the members this app calls.
package com.facebook.notifications;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Facebook card pushes: a push whose data hold "fb_push_card" (the card's text). Its notification
 * shows the push's "title" and "body"; opening it starts the given intent with the push in its
 * extras, and the activity it reaches shows the card.
 */
public class NotificationsManager {
    private static final String CARD_KEY = "fb_push_card";

    public interface NotificationExtender {
        Notification.Builder extendNotification(Notification.Builder builder);
    }

    public static boolean canPresentCard(Bundle bundle) {
        return bundle != null && bundle.containsKey(CARD_KEY);
    }

    public static void presentNotification(Context context, Bundle bundle, Intent contentIntent, NotificationExtender extender) {
        Intent intent = new Intent(contentIntent).putExtras(bundle);
        int notificationId = bundle.getString(CARD_KEY).hashCode();
        Notification.Builder builder = new Notification.Builder(context)
                .setContentTitle(bundle.getString("title"))
                .setContentText(bundle.getString("body"))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(notificationId, extender.extendNotification(builder).build());
    }

    /**
     * Shows the card the intent carries, if any; returns whether it carried one.
     */
    public static boolean presentCardFromNotification(Activity activity, Intent intent) {
        String card = intent != null ? intent.getStringExtra(CARD_KEY) : null;
        if (card == null) {
            return false;
        }
        // The stub shows the card's raw text in a plain dialog, while the Facebook SDK lays the
        // card out from its content.
        new AlertDialog.Builder(activity)
                .setMessage(card)
                .setPositiveButton(android.R.string.ok, null)
                .show();
        return true;
    }
}
