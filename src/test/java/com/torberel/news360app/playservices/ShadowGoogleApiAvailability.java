// Stand-in for the device's Google Play services app, which Robolectric has not: only the members this app calls.
package com.torberel.news360app.playservices;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Play services is available.
 */
@Implements(GoogleApiAvailability.class)
public class ShadowGoogleApiAvailability {

    /**
     * Replaces the real method while the shadow is active: the context is ignored and every call
     * reports SUCCESS, so availability checks always pass.
     */
    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
