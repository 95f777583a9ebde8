// Stand-in for the Flurry Marketing SDK (not served with FlurryAgent.onPageView): only the members this app calls.
package com.flurry.android.marketing.messaging;

import com.flurry.android.marketing.messaging.notification.FlurryMessage;

/**
 * The app's say in Flurry messages: returning true from a callback means the app handled it.
 */
public interface FlurryMessagingListener {

    boolean onNotificationClicked(FlurryMessage message);

    boolean onNotificationReceived(FlurryMessage message);

    void onTokenRefresh(String token);

    void onNonFlurryNotificationReceived(Object message);

    void onNotificationCancelled(FlurryMessage message);
}
