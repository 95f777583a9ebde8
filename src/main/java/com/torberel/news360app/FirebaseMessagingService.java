/*
 * Receives Firebase Cloud Messaging callbacks. Incoming messages are dropped while push is
 * disabled in SettingsManager and otherwise handed to a fresh MessagingHelper. Token refreshes are
 * forwarded to FCMManager.
 */
package com.torberel.news360app;

import com.google.firebase.messaging.RemoteMessage;
import com.torberel.news360app.controller.application.SettingsManager;
import com.torberel.news360app.managers.gcm.FCMManager;
import com.torberel.news360app.tools.thread.ThreadManager;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    /*
     * (non-Javadoc)
     *
     * @see
     * com.google.firebase.messaging.FirebaseMessagingService#onMessageReceived
     * (com.google.firebase.messaging.RemoteMessage)
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        if (!SettingsManager.getInstance(this).isPushEnabled()) {
            return;
        }

        new MessagingHelper().onMessage(this, message);
    }

    @Override
    public void onNewToken(final String s) {
        super.onNewToken(s);

        // Posting to the main handler makes the FCMManager call run on the main thread rather than
        // on the thread this callback arrives on. The new token string itself is not passed along.
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                FCMManager.getInstance(FirebaseMessagingService.this).onNewToken();
            }
        });
    }
}
