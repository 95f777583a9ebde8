/*
 * Callback from ConnectivityManager, called with the new online flag only when that flag flips.
 */
package com.torberel.news360app.tools.connectivity;

public interface ConnectivityStateChangedListener {

    void onConnectivityStateChanged(boolean isOnline);
}
