/*
 * Sends screen on as true and screen off as false to GApp.onScreenStatusChanged. The application
 * context is cast to GApp, so the application must be that class, and every other action is
 * ignored.
 */
package com.torberel.news360app.controller.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Passes screen on and off broadcasts to the application.
 */
public class ScreenStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            ((GApp) context.getApplicationContext()).onScreenStatusChanged(true);
        } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            ((GApp) context.getApplicationContext()).onScreenStatusChanged(false);
        }
    }
}
