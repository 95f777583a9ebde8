// Stand-in for the device's Google Play services app, which Robolectric has not: only the members this app calls.
package com.torberel.news360app.playservices;

import android.content.Context;

import com.google.android.gms.auth.GoogleAuthUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashSet;
import java.util.Set;

/**
 * Gives each account a token made from its name and the scope, and forgets a token when it is
 * cleared.
 */
@Implements(GoogleAuthUtil.class)
public class ShadowGoogleAuthUtil {

    private static final Set<String> tokens = new HashSet<>();

    @Implementation
    protected static synchronized String getToken(Context context, String accountName, String scope) {
        String token = "google-token:" + accountName + ":" + scope;
        tokens.add(token);
        return token;
    }

    @Implementation
    protected static synchronized void clearToken(Context context, String token) {
        tokens.remove(token);
    }
}
