/*
 * Connects system broadcasts to the shared ConnectivityManager. The intent's contents are ignored,
 * and the state is read afresh from the context, which then drives the listener calls.
 */
package com.torberel.news360app.tools.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Re-reads the network state on every connectivity broadcast.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager.getInstance().updateConnectivityState(context);
    }
}
