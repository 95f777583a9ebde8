// Stand-in for the Flurry Marketing SDK (not served with FlurryAgent.onPageView): only the members this app calls.
package com.flurry.android.marketing;

import android.content.Context;

import com.flurry.android.marketing.messaging.FlurryMessaging;

/**
 * The messaging part of the agent: once the agent is built, Flurry messages use its options.
 */
public class FlurryMarketingModule {
    private final FlurryMarketingOptions options;

    public FlurryMarketingModule(FlurryMarketingOptions options) {
        this.options = options;
    }

    public void initialize(Context context) {
        FlurryMessaging.setOptions(options);
    }
}
