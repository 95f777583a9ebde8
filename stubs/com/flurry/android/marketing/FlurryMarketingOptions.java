// Stand-in for the Flurry Marketing SDK (not served with FlurryAgent.onPageView): only the members this app calls.
package com.flurry.android.marketing;

import com.flurry.android.marketing.messaging.FlurryMessagingListener;

/**
 * How Flurry messages are shown: channel, icon, accent colour, and the app's listener.
 */
public class FlurryMarketingOptions {
    public final String token;
    public final String notificationChannelId;
    public final int notificationIconResourceId;
    public final int notificationIconAccentColor;
    public final FlurryMessagingListener listener;

    private FlurryMarketingOptions(Builder builder) {
        token = builder.token;
        notificationChannelId = builder.notificationChannelId;
        notificationIconResourceId = builder.notificationIconResourceId;
        notificationIconAccentColor = builder.notificationIconAccentColor;
        listener = builder.listener;
    }

    public static class Builder {
        private String token;
        private String notificationChannelId;
        private int notificationIconResourceId;
        private int notificationIconAccentColor;
        private FlurryMessagingListener listener;

        /**
         * The app receives the pushes itself and hands Flurry's to FlurryMessaging; token is its
         * current push token.
         */
        public Builder setupMessagingWithManualIntegration(String token) {
            this.token = token;
            return this;
        }

        public Builder withDefaultNotificationChannelId(String channelId) {
            notificationChannelId = channelId;
            return this;
        }

        public Builder withDefaultNotificationIconResourceId(int resourceId) {
            notificationIconResourceId = resourceId;
            return this;
        }

        public Builder withDefaultNotificationIconAccentColor(int color) {
            notificationIconAccentColor = color;
            return this;
        }

        public Builder withFlurryMessagingListener(FlurryMessagingListener listener) {
            this.listener = listener;
            return this;
        }

        public FlurryMarketingOptions build() {
            return new FlurryMarketingOptions(this);
        }
    }
}
