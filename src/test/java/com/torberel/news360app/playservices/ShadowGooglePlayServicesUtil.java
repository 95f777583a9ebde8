// Stand-in for the device's Google Play services app, which Robolectric has not: only the members this app calls.
package com.torberel.news360app.playservices;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Play services is available.
 */
@Implements(GooglePlayServicesUtil.class)
public class ShadowGooglePlayServicesUtil {

    /**
     * The static check ignores the context and always returns SUCCESS, so code that uses this
     * older helper also finds services present.
     */
    @Implementation
    protected static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
