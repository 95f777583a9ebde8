/*
 * Common receiver for the app's widgets. It forwards every widget lifecycle event to the update
 * manager that GApp keeps for the concrete receiver class. Resizes, whether they come from the
 * platform's options callback or from a vendor broadcast, end in onAppWidgetResize, which converts
 * dp to pixels. onReceive sorts incoming intents and hands button presses and other widget-id
 * intents to the subclass hooks.
 */
package com.torberel.news360app.controller.appwidget;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.tools.UIUtils;

public abstract class WidgetReceiverBase extends AppWidgetProvider {

    public static final String PARAM_CUSTOM_ACTION_MARKER = "customActionMarker";
    /**
     * Built during class initialisation, so GApp.instance must already be set when this class is
     * first loaded.
     */
    protected static final String TAG = GApp.instance.getClass().getSimpleName() + "_" + WidgetReceiverBase.class.getSimpleName();

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Only the minimum width and height are passed on, as dp values.
        onAppWidgetResize(context, appWidgetId, newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH), newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT));
    }

    /**
     *
     * @param widgetId
     * @param newWidth - in dip
     * @param newHeight - in dip
     */
    protected void onAppWidgetResize(Context context, int widgetId, int newWidth, int newHeight){
        Log.d(TAG, "onAppWidgetResize id: " + widgetId + ", size: " + newWidth + "x" + newHeight + " dp");
        int width = (int)UIUtils.convertDipToPixels(newWidth);
        int height = (int)UIUtils.convertDipToPixels(newHeight);
        // getClass() is the concrete subclass, so each widget kind reaches its own update manager.
        GApp.instance.getWidgetsUpdateManager(getClass()).onAppWidgetResize(context, widgetId, width, height);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d(TAG, "onUpdate");
        GApp.instance.getWidgetsUpdateManager(getClass()).onUpdate(context, appWidgetIds);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        Log.d(TAG, "onDelete");
        GApp.instance.getWidgetsUpdateManager(getClass()).onDeleted(context, appWidgetIds);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onDisabled(Context context) {
        Log.d(TAG, "onDisabled");
        // Runs after the last widget of this provider is removed, so the whole manager is shut
        // down rather than told about single ids.
        GApp.instance.getWidgetsUpdateManager(getClass()).shutdown(context);
    }

    /**
     * Check system actions and handle got them.
     * @param widgetsManager
     * @param context
     * @param appWidgetId
     * @param intent
     * @return - true if action handled, otherwise false
     */
    protected abstract boolean handleOtherSystemAction(Context context, WidgetUpdateManagerBase widgetsManager, int appWidgetId, Intent intent);

    /**
     * Check PARAM_CUSTOM_ACTION_MARKER and handle got them
     * @param widgetsManager
     * @param context
     * @param appWidgetId
     * @param intent
     */
    protected abstract void handleCustomAction(Context context, WidgetUpdateManagerBase widgetsManager, int appWidgetId, Intent intent);


    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "Handling action " + intent.getAction());

        WidgetUpdateManagerBase widgetsUpdateManager = GApp.instance.getWidgetsUpdateManager(getClass());
        // Order matters. Vendor resize and refresh broadcasts are matched by action first, then
        // custom button intents by marker, then any intent carrying a widget id. Everything else
        // goes to the default dispatch.
        if ("com.sec.android.widgetapp.APPWIDGET_RESIZE".equals(intent.getAction())){
            Bundle data = intent.getExtras();

            // The vendor broadcast gives sizes in grid cells, and each cell is counted as 70 dp.
            // For example, a 4x2 widget becomes 280x140 dp before pixel conversion.
            onAppWidgetResize(context, data.getInt("widgetId"), data.getInt("widgetspanx") * 70, data.getInt("widgetspany") * 70);
        } else if ("ng.bounce.widget.refresh".equals(intent.getAction())){
            // A refresh with no widgets placed is ignored.
            if (widgetsUpdateManager.getWidgetsCount() > 0){
                widgetsUpdateManager.performReload(context);
            }
        } else if (intent.hasExtra(WidgetReceiverBase.PARAM_CUSTOM_ACTION_MARKER)){
            // A custom intent without a widget id extra gets 0 from getInt.
            handleCustomAction(context, widgetsUpdateManager, intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID), intent);
        } else if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)){
            // The default AppWidgetProvider dispatch runs only when the subclass declines the
            // intent.
            if (!handleOtherSystemAction(context, widgetsUpdateManager, intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID), intent))
                super.onReceive(context, intent);
        }else{
            super.onReceive(context, intent);
        }
    }
}
