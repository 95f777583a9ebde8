// Stand-in for the device's Google Play services app, which Robolectric has not: only the members this app calls.
package com.torberel.news360app.playservices;

import android.content.Context;

import com.google.android.gms.auth.GoogleAuthUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Gives each account a token made from its name and the scope. Tokens are not kept, so a cleared
 * one has nothing to forget.
 */
@Implements(GoogleAuthUtil.class)
public class ShadowGoogleAuthUtil {

    @Implementation
    protected static String getToken(Context context, String accountName, String scope) {
        // Built from the name and the scope alone, so the same account and scope always get an
        // equal token, and tests can predict it.
        return "google-token:" + accountName + ":" + scope;
    }

    /**
     * An empty body, so clearing a token has no effect and a later getToken returns the same
     * value.
     */
    @Implementation
    protected static void clearToken(Context context, String token) {
    }
}
