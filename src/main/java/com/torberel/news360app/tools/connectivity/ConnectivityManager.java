/*
 * Keeps one process-wide copy of the network state, refreshed whenever a caller such as
 * ConnectivityReceiver passes a context to updateConnectivityState. Each update reads the
 * platform's active network and recomputes all three flags. Listeners hear only when the online
 * flag flips, not when the connection switches between wifi and mobile.
 */
package com.torberel.news360app.tools.connectivity;

import android.content.Context;
import android.net.NetworkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the last known network state (online, wifi, mobile) and tells the listeners when going
 * online or offline.
 */
public class ConnectivityManager {

    private static final ConnectivityManager instance = new ConnectivityManager();

    /**
     * Copy-on-write lets a listener be added while an update is looping over the list, without a
     * ConcurrentModificationException.
     */
    private final List<ConnectivityStateChangedListener> listeners = new CopyOnWriteArrayList<ConnectivityStateChangedListener>();

    /**
     * Volatile, so a read on any thread sees the value from the latest update.
     */
    private volatile boolean isOnline;
    private volatile boolean isWifi;
    private volatile boolean isMobile;

    public static ConnectivityManager getInstance() {
        return instance;
    }

    @SuppressWarnings("deprecation")
    public void updateConnectivityState(Context context) {
        android.net.ConnectivityManager manager = (android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;

        // The old value is saved first so the comparison below can tell whether this update
        // crossed between online and offline.
        boolean wasOnline = isOnline;
        isOnline = info != null && info.isConnected();
        // info is non-null here because isOnline can only be true when it is. Ethernet counts as
        // wifi.
        isWifi = isOnline && (info.getType() == android.net.ConnectivityManager.TYPE_WIFI
                || info.getType() == android.net.ConnectivityManager.TYPE_ETHERNET);
        isMobile = isOnline && info.getType() == android.net.ConnectivityManager.TYPE_MOBILE;

        // Example: going from wifi to mobile keeps isOnline true, so no listener is called.
        if (wasOnline != isOnline) {
            for (ConnectivityStateChangedListener listener : listeners) {
                listener.onConnectivityStateChanged(isOnline);
            }
        }
    }

    public void addListener(ConnectivityStateChangedListener listener) {
        // Adding the same listener again has no effect, so each listener is called once per
        // change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public boolean isDeviceOnline() {
        return isOnline;
    }

    public boolean isWifiMode() {
        return isWifi;
    }

    /**
     * True when the active connection is mobile data.
     */
    public boolean is3gMode() {
        return isMobile;
    }
}
