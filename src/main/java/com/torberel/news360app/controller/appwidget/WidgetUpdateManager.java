/*
 * Drives refreshes of this app's collection widgets through a lazily built singleton that
 * registers with AppStorage on creation and unregisters on shutdown. updateWidget binds the
 * widget's list to WidgetService with a per-widget intent and sets a broadcast template so row
 * clicks reach the receiver. It then pushes the layout and asks the host to reload list data,
 * which runs the factory's onDataSetChanged. The same reload follows a finished cluster-list load
 * and any saved-article change for an article a widget holds.
 */
package com.torberel.news360app.controller.appwidget;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.model.appwidget.WidgetModel;
import com.torberel.news360app.model.deprecated.model.articles.Article;
import com.torberel.news360app.model.deprecated.model.base.AsyncServerCommand;
import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.model.deprecated.model.stories.ThemeClusterList;
import com.torberel.news360app.model.deprecated.storage.AppStorage;
import com.torberel.news360app.model.deprecated.storage.SaveListener;
import com.torberel.news360app.tools.thread.ThreadManager;

import java.util.Map;

public class WidgetUpdateManager extends WidgetUpdateManagerBase implements SaveListener {

    protected static WidgetUpdateManager instance;

    /**
     * Double-checked creation under the class lock. The context of the first caller builds the
     * instance, and later contexts are ignored.
     */
    public static WidgetUpdateManagerBase getInstance(final Context context) {
        if (instance == null) {
            synchronized (WidgetUpdateManager.class) {
                if (instance == null) {
                    instance = new WidgetUpdateManager(context);
                }
            }
        }
        return instance;
    }

    protected WidgetUpdateManager(final Context context) {
        super(context);
        // This registration is undone only in shutdown, so the manager keeps receiving onChange
        // until then.
        AppStorage.getInstance(context).addListener(this);
    }

    @Override
    public void shutdown(final Context context) {
        super.shutdown(context);
        AppStorage.getInstance(context).removeListener(this);
    }

    @Override
    public void onCommandLoaded(WidgetModel widgetModel, AsyncServerCommand command, Exception exception) {
        // Only cluster-list loads trigger a reload; other commands and the exception argument are
        // ignored.
        if (command instanceof ThemeClusterList) {
            notifyWidgetChanged(widgetModel.getWidgetID());
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void updateWidget(final Context context, final WidgetModel widgetModel) {
        final Intent widgetIntent = new Intent(GApp.instance, WidgetService.class);
        widgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetModel.getWidgetID());
        // Intent equality ignores extras. Storing the intent's own URI as its data makes intents
        // for different widget ids distinct, so each widget gets its own factory.
        widgetIntent.setData(Uri.parse(widgetIntent.toUri(Intent.URI_INTENT_SCHEME)));
        final RemoteViews widget = new RemoteViews(GApp.instance.getPackageName(), R.layout.appwidget);
        widget.setRemoteAdapter(R.id.list, widgetIntent);
        // The loader layout stands in while the list has no rows.
        widget.setEmptyView(R.id.list, R.id.loader_layout);

        final Intent templateIntent = new Intent(context, getWidgetsReceiverClass());

        // Using the widget id as the request code keeps one PendingIntent per widget, and
        // FLAG_UPDATE_CURRENT refreshes it in place.
        final PendingIntent templatePendingIntent = PendingIntent.getBroadcast(context, widgetModel.getWidgetID(),
                templateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        widget.setPendingIntentTemplate(R.id.list, templatePendingIntent);

        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(GApp.instance);
        final int appWidgetId = widgetModel.getWidgetID();
        final Bundle bundle = appWidgetManager.getAppWidgetOptions(appWidgetId);
        appWidgetManager.updateAppWidgetOptions(appWidgetId, bundle);
        appWidgetManager.updateAppWidget(appWidgetId, widget);

        // Forces onDataSetChanged, so rows are rebuilt even when the host keeps its existing
        // adapter for an unchanged intent.
        notifyWidgetChanged(appWidgetId);
    }

    @Override
    public Class<? extends WidgetReceiverBase> getWidgetsReceiverClass() {
        return WidgetReceiver.class;
    }

    @Override
    public Class<? extends WidgetConfigActivityBase> getWidgetCategoryActivityClass() {
        return WidgetConfigActivity.class;
    }

    @Override
    protected void onImageSaved(final NewsImage image, boolean success) {
        if(success) {
            // Once saved, the file holds the image, so the in-memory bitmap is dropped.
            image.clearImageIfMixedSoftReferenceImage();
        }
    }

    @Override
    protected void notifyWidgetChanged(final int appWidgetId) {
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(GApp.instance);
        // Targets only the list view that updateWidget bound to WidgetService.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.list);
    }

    @Override
    public void onChange(final SaveListenerParams params) {
        if(params.commandClass == Article.class) {
            // The scan over allWidgets runs on the main thread through the main handler, whatever
            // thread delivered the change.
            ThreadManager.getMainHandler().post(new Runnable() {

                @Override
                public void run() {
                    for (Map.Entry<Integer, WidgetModel> entry : allWidgets.entrySet()) {
                        // Only widgets holding the changed article id are refreshed, so their like
                        // and save icons are drawn again from storage.
                        if(entry.getValue().hasArticleId(params.id)) {
                            notifyWidgetChanged(entry.getKey());
                        }
                    }
                }
            });
        }
    }
}
