/*
 * Keeps one model per home-screen widget and refreshes them on a timer, when Wi-Fi turns on, and
 * when the host sends update, resize or delete events. Widgets live in allWidgets, keyed by app
 * widget id. Every refresh path ends in an AlarmManager alarm that fires ACTION_REFRESH at the
 * receiver class named by the subclass. That receiver is expected to call performReload, which
 * reloads each model and sets the next alarm. Images shown in widgets are written as PNG files on
 * an AsyncTask, and the hash of each saved image is recorded per widget in processedImages.
 * Deleting a widget or shutting down removes its files, its preferences and its model.
 */
package com.torberel.news360app.controller.appwidget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.util.Log;
import android.util.SparseArray;

import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.model.appwidget.WidgetModel;
import com.torberel.news360app.model.appwidget.WidgetPreferences;
import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.tools.DeveloperLog;
import com.torberel.news360app.tools.StringUtil;
import com.torberel.news360app.tools.thread.ThreadManager;

import java.io.File;
import java.io.FilenameFilter;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

public abstract class WidgetUpdateManagerBase implements WidgetModel.WidgetModelListener {

    protected static final String TAG = WidgetUpdateManagerBase.class.getSimpleName();

    /**
     * Action of the refresh alarm intent, sent to the class returned by getWidgetsReceiverClass.
     */
    public static final String ACTION_REFRESH = "ng.bounce.widget.refresh";

    public static final String ACTION_RESIZE_SAMSUNG = "com.sec.android.widgetapp.APPWIDGET_RESIZE";

    protected static final String WIDGET_IMAGES_DIR = "widget_images";

    protected BroadcastReceiver wifiStateReceiver;

    /**
     * Maps app widget id to its model. Code that adds, removes or reads entries locks on this
     * table itself.
     */
    protected Hashtable<Integer, WidgetModel> allWidgets = new Hashtable<Integer, WidgetModel>();

    /**
     * Wall-clock time of the last full reload. -1 means no reload has happened yet, so
     * restartAutoReloadTimer treats the elapsed time as zero.
     */
    protected long lastReloadTime = -1;

    /**
     * For each widget id, the hash codes of the images already saved to files. A list exists only
     * for widgets added through addOrUpdateWidgets.
     */
    protected final SparseArray<List<Integer>> processedImages = new SparseArray<>();

    // ================================================================================================
    // Constructor
    // ================================================================================================

    public WidgetUpdateManagerBase(Context context) {
        // The Wi-Fi receiver is registered on the given context as soon as the manager is built.
        registerReceiver(context);
    }

    private void registerReceiver(Context context) {
        // Only WIFI_STATE_CHANGED_ACTION is forwarded, so a receiver registered with a wider
        // filter would still ignore other actions.
        this.wifiStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                    onWifiStateChangedAction(c, intent);
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        context.registerReceiver(this.wifiStateReceiver, intentFilter);
    }

    // ================================================================================================
    // Publics
    // ================================================================================================

    protected PendingIntent getAlarmPendingIntent(Context context, String action) {
        Intent intent = new Intent(context, getWidgetsReceiverClass());
        intent.setAction(action);
        // Every caller gets an equal intent: the same receiver class, the same action and request
        // code 0. AlarmManager therefore treats them as one alarm, so a later set replaces a
        // pending refresh and cancel removes it.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public void stopAutoReloadTimer(Context context) {
        Log.v(TAG, "stopAutoReloadTimer() called");
        AlarmManager alarmManager = (AlarmManager) GApp.instance.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getAlarmPendingIntent(context, ACTION_REFRESH));
    }

    public void restartAutoReloadTimer(Context context, long delay) {
        // Subtracts the time already spent since the last reload. Example: delay is 30 min and the
        // last reload was 10 min ago, so the new delay is 20 min. The result is never below the
        // single-reload delay from preferences.
        long usedTime = this.lastReloadTime >= 0 ? (System.currentTimeMillis() - this.lastReloadTime) : 0;
        long finalDelay = Math.max(WidgetPreferences.getSingleRelaodDelay(), delay - usedTime);
        String msg = "restartAutoReloadTimer() called. Delay: " + finalDelay + " ms";
        Log.v(TAG, msg);

        AlarmManager alarmManager = (AlarmManager) GApp.instance.getSystemService(Context.ALARM_SERVICE);
        // RTC fires by wall-clock time and does not wake a sleeping device.
        alarmManager.set(AlarmManager.RTC,
                System.currentTimeMillis() + finalDelay,
                getAlarmPendingIntent(context, ACTION_REFRESH)
        );
    }

    /**
     * Reloads only widgets whose model reports no stories. Widgets that already show content are
     * left alone.
     */
    public void checkEmptyWidgets(Context context) {
        for (WidgetModel widget : this.allWidgets.values()) {
            if (widget.isNoStories()) {
                reloadWidget(context, widget.getWidgetID());
            }
        }
    }

    /**
     * Uses the same PendingIntent as the auto-reload timer, so this replaces any pending
     * auto-refresh rather than adding a second alarm.
     */
    public void scheduleSingleReload(Context context, long delay) {
        Log.v(TAG, "scheduleSingleReload() called. Delay: " + delay + " ms");
        AlarmManager alarmManager = (AlarmManager) GApp.instance.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC,
                System.currentTimeMillis() + delay,
                getAlarmPendingIntent(context, ACTION_REFRESH)
        );
    }

    public void performReload(Context context) {
        Log.v(TAG, "performReload() called");
        synchronized (this.allWidgets) {
            for (Integer widgetID : this.allWidgets.keySet()) {
                reloadWidget(context, widgetID);
            }
            // The time is stamped before the timer restarts, so the elapsed time is about zero and
            // the next auto-refresh comes a full interval later.
            this.lastReloadTime = System.currentTimeMillis();
            restartAutoReloadTimer(context, WidgetPreferences.getAutoRefreshMilliseconds());
        }
    }

    public void reloadWidget(Context context, int widgetID) {
        Log.v(TAG, "reloadWidget() called. widgetID: " + widgetID);
        WidgetModel widget = getWidgetModel(widgetID);
        if (widget != null) {
            widget.reload();
        }
    }

    public WidgetModel getWidgetModel(int appWidgetId) {
        synchronized (this.allWidgets) {
            return this.allWidgets.get(appWidgetId);
        }
    }

    /**
     * Matches by the image's hashCode, the same value SaveWidgetImageTask records. It returns
     * false for widgets that have no list.
     */
    public boolean isImageProcessed(int widgetId, NewsImage image) {
        List<Integer> widgetImages = this.processedImages.get(widgetId);
        if (widgetImages != null) {
            return widgetImages.contains(image.hashCode());
        }
        return false;
    }

    public abstract Class<? extends WidgetReceiverBase> getWidgetsReceiverClass();

    public abstract Class<? extends WidgetConfigActivityBase> getWidgetCategoryActivityClass();

    protected abstract void notifyWidgetChanged(int widgetID);

    protected abstract void onImageSaved(NewsImage image, boolean success);

    public abstract void updateWidget(Context context, WidgetModel widget);

    // ================================================================================================
    // Wifi receiver
    // ================================================================================================

    public void onWifiStateChangedAction(Context context, Intent intent) {
        // Both extras default to WIFI_STATE_UNKNOWN when absent.
        int wifi_state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
        int prev_wifi_state = intent.getIntExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
        // Reacts only to a real transition into ENABLED, not to repeated ENABLED broadcasts. The
        // reload is scheduled rather than run at once, giving the connection the single-reload
        // delay to settle.
        if (wifi_state != prev_wifi_state && wifi_state == WifiManager.WIFI_STATE_ENABLED) {
            // reload widgets if it have any
            if (getWidgetsCount() > 0) {
                scheduleSingleReload(context, WidgetPreferences.getSingleRelaodDelay());
            }
        }
    }

    // ================================================================================================
    // Note: Image file methods
    // ================================================================================================

    public String getWidgetImageFileName(int widgetID, int imageID) {
        // Produces "<class>_<widgetID>_image_<imageID>.png", using the concrete subclass's simple
        // name. Locale.US keeps the digits ASCII whatever the device locale.
        return String.format(Locale.US, "%s_%d_image_%d.png", StringUtil.getClassSimpleName(this), widgetID, imageID);
    }

    public void saveWidgetImageAsync(int widgetID, NewsImage image) {
        // The widget id is carried to the background task in the image's own id field, replacing
        // any id the image had.
        image.setId(widgetID);
        new WidgetUpdateManagerBase.SaveWidgetImageTask().execute(image);
    }

    public void cleanWidgetImages(int widgetID) {
        // The recorded hashes are cleared before the files are deleted, so isImageProcessed
        // reports false for this widget from then on.
        List<Integer> widgetImages = this.processedImages.get(widgetID);
        if (widgetImages != null) {
            widgetImages.clear();
        }
        File dir = GApp.instance.getFilesDir();

        // The filter matches any name containing "<class>_<id>_image_", so an ID such as 1 does not
        // match files of widget 12 or 100.
        for (File file : dir.listFiles(new WidgetUpdateManagerBase.WidgetImagesFilter(StringUtil.getClassSimpleName(this) + "_" + widgetID + "_image_"))) {
            DeveloperLog.d(TAG, "Deleting widget image: " + file.getPath());
            file.delete();
        }
    }

    // ================================================================================================
    // Note: public static class | WidgetImagesFilter
    // ================================================================================================

    public static class WidgetImagesFilter implements FilenameFilter {
        /**
         * Matched as a substring anywhere in the name, not as a prefix.
         */
        private String filterString;

        public WidgetImagesFilter(String string) {
            this.filterString = string;
        }

        @Override
        public boolean accept(File dir, String filename) {
            return filename.contains(this.filterString);
        }
    }

    public class SaveWidgetImageTask extends AsyncTask<NewsImage, Integer, NewsImage> {

        @Override
        protected NewsImage doInBackground(NewsImage... params) {
            try {
                NewsImage image = params[0];
                // Reads back the widget id stored by saveWidgetImageAsync.
                int widgetID = (int) image.getId();
                final int imageID = image.hashCode();
                final String fileName = getWidgetImageFileName(widgetID, imageID);
                DeveloperLog.d(TAG, "Saving image: " + fileName);
                long saveStartedAt = System.currentTimeMillis();
                OutputStream fout = GApp.instance.openFileOutput(fileName, Context.MODE_PRIVATE);
                // Android ignores the quality argument for PNG, because the format is lossless.
                image.getImage().compress(Bitmap.CompressFormat.PNG, 100, fout);
                fout.flush();
                fout.close();
                DeveloperLog.i(TAG, "Image " + fileName + " saved successfully, duration: " + (System.currentTimeMillis() - saveStartedAt) + "ms");
                // The hash is recorded only after the file is written, and only when the widget
                // still has a list. A widget removed during the save is skipped.
                List<Integer> widgetImages = WidgetUpdateManagerBase.this.processedImages.get(widgetID);
                if (widgetImages != null) {
                    widgetImages.add(imageID);
                }
                return image;
            } catch (Exception e) {
                // Any failure, including a missing bitmap or an I/O error, is logged, and null is
                // returned as the failure signal.
                Log.e(TAG, "Image saving error", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(final NewsImage result) {
            // onPostExecute already runs on the main thread. Posting defers onImageSaved to a
            // later message-loop turn and logs any exception it throws.
            ThreadManager.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The second argument is true when saving succeeded, because result is null
                        // only on an exception.
                        onImageSaved(result, result != null);
                    } catch (Exception e) {
                        Log.e(TAG, "Image saving postExecute error", e);
                    }
                }
            });
        }
    }

    public int getWidgetsCount() {
        synchronized (this.allWidgets) {
            return this.allWidgets.size();
        }
    }

    // ================================================================================================
    // Note: Updates
    // ================================================================================================

    public void onAppWidgetResize(Context context, int appWidgetId, int minWidth, int minHeight) {
        // The nested lock taken in getWidgetModel does not block, because Java monitors are
        // reentrant.
        synchronized (this.allWidgets) {
            WidgetModel widget = getWidgetModel(appWidgetId);
            if (widget != null) {
                widget.setMinSize(minWidth, minHeight);
                // Only known widgets are resized and redrawn. Unknown ids are ignored.
                notifyWidgetChanged(appWidgetId);
            }
        }
    }

    public void onUpdate(Context context, int[] appWidgetIds) {
        // A null or empty id array changes nothing and does not restart the timer.
        if (appWidgetIds != null && appWidgetIds.length > 0) {
            addOrUpdateWidgets(context, appWidgetIds);
            this.lastReloadTime = System.currentTimeMillis();
            restartAutoReloadTimer(context, WidgetPreferences.getAutoRefreshMilliseconds());
        }
    }

    private void addOrUpdateWidgets(Context context, int[] appWidgetIds) {
        synchronized (this.allWidgets) {
            Log.d(TAG, "Adding " + appWidgetIds.length + " widgets");
            for (Integer appWidgetId : appWidgetIds) {
                WidgetModel widget;
                // A new id gets a model that reports back to this manager, plus an empty list of
                // processed images. A repeated id takes the else branch.
                if (!this.allWidgets.containsKey(appWidgetId)) {
                    widget = new WidgetModel(context, appWidgetId);
                    widget.listener = this;
                    this.allWidgets.put(appWidgetId, widget);
                    processedImages.put(appWidgetId, new ArrayList<Integer>());
                } else widget = getWidgetModel(appWidgetId);
                if (widget != null) {
                    // Both new and existing widgets re-read their settings and drop old clusters
                    // before reloading. A changed configuration is thus applied in full before
                    // updateWidget draws them.
                    widget.readSettings();
                    if (widget.getClustersList() != null)
                        widget.getClustersList().clear();
                    widget.reload();
                    updateWidget(context, widget);
                }
            }
        }
    }

    public void onDeleted(Context context, int[] appWidgetIds) {
        if (appWidgetIds != null && appWidgetIds.length > 0) {
            synchronized (this.allWidgets) {
                for (Integer widgetID : appWidgetIds) {
                    // remove returns null for ids that are not tracked, and deleteWidget ignores
                    // null.
                    deleteWidget(context, this.allWidgets.remove(widgetID));
                }
            }
        }
    }

    private void deleteWidget(Context context, WidgetModel widget) {
        if (widget != null) {
            int widgetID = widget.getWidgetID();
            // Files are deleted while the processed-images list still exists, so cleanWidgetImages
            // can clear it. Only then is the list dropped, followed by the stored preferences and
            // the model.
            cleanWidgetImages(widgetID);
            processedImages.remove(widgetID);
            WidgetPreferences.delete(widgetID);
            widget.shutdown();
        }
    }

    public void shutdown(Context context) {
        Log.d(TAG, "destroy() called");
        // The alarm is cancelled first, so no refresh fires while the widgets are torn down.
        stopAutoReloadTimer(context);
        synchronized (this.allWidgets) {
            for (WidgetModel widget : this.allWidgets.values()) {
                // deleteWidget also deletes each widget's preferences. Since it does not remove
                // the entry from the table, the table is cleared afterwards.
                deleteWidget(context, widget);
            }
            this.allWidgets.clear();
        }
    }

}
