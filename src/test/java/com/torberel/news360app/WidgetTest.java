/*
 * Plays the launcher's part for the home-screen widget using Robolectric's shadows. It binds
 * widget id WIDGET_ID, sends the update, runs the configuration activity and then builds the
 * widget's list itself from WidgetService's factory. launcherList and row do the launcher
 * adapter's work: they bind every row on a worker thread and lay the list out so that its rows
 * exist as children. The single test then clicks the first row and its buttons, checks the started
 * intents and the news server's marks, and fires the refresh alarm, all in sequence on the same
 * model.
 */
package com.torberel.news360app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.torberel.news360app.controller.appwidget.WidgetConfigActivity;
import com.torberel.news360app.controller.appwidget.WidgetReceiver;
import com.torberel.news360app.controller.appwidget.WidgetService;
import com.torberel.news360app.controller.appwidget.WidgetShareActivity;
import com.torberel.news360app.controller.launcher.IntentLauncher;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.main.MainActivity;
import com.torberel.news360app.controller.splash.SplashActivity;
import com.torberel.news360app.model.appwidget.WidgetModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import newsserver.NewsServer;

/**
 * The home-screen widget: bound by the launcher, configured with a theme, filled with that theme's
 * headlines and images through WidgetService as the launcher's list asks for them; its row opens,
 * saves and shares the article, and the refresh alarm reloads it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest extends AppTest {

    /**
     * The same id ties together the binding, the configure and service intents, the model lookup
     * and the shadow's widget view.
     */
    private static final int WIDGET_ID = 7;

    @Test
    public void configuredWidgetShowsOpensSharesAndRefreshes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A mail app to share with.
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "com.example.mail.Compose";
        mail.activityInfo.applicationInfo = new ApplicationInfo();
        mail.activityInfo.applicationInfo.packageName = "com.example.mail";
        mail.nonLocalizedLabel = "Mail";
        // Registered for ACTION_SEND with text/plain so the chooser has this app to list; the test
        // later picks position 0 and expects this package.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        startNext(splash, MainActivity.class);

        // The launcher binds the widget, which sends the receiver its update.
        shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(WIDGET_ID, new ComponentName(app, WidgetReceiver.class));
        // The receiver is called directly rather than through a broadcast, with the bound id as
        // the only entry in the ids array.
        new WidgetReceiver().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{WIDGET_ID}));

        // Then it opens the configuration, where the user picks Science.
        final Activity config = Robolectric.buildActivity(WidgetConfigActivity.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, WIDGET_ID))
                .setup().get();
        waitFor("the themes to pick from", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(config.getWindow().getDecorView()).contains("Science");
            }
        });
        // The theme's label may be a child of the clickable row, so clickable climbs to the view
        // with the listener.
        clickable(findText(config.getWindow().getDecorView(), "Science")).performClick();
        assertTrue(config.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());

        // The launcher's list asks WidgetService for the rows.
        final WidgetModel model = GApp.instance.getWidgetsUpdateManager(WidgetReceiver.class).getWidgetModel(WIDGET_ID);
        // The model object is held for the rest of the test; the factory is built only after its
        // list has filled, and the factory's count must then be above zero.
        waitFor("the widget's headlines", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return model.getClustersList() != null && !model.getClustersList().isEmpty();
            }
        });
        Intent serviceIntent = new Intent(app, WidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, WIDGET_ID);
        WidgetService service = Robolectric.buildService(WidgetService.class, serviceIntent).create().get();
        final RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(serviceIntent);
        // onCreate and then onDataSetChanged run in the order a launcher calls them, before any
        // count or row is asked for.
        factory.onCreate();
        factory.onDataSetChanged();
        assertTrue(factory.getCount() > 0);

        assertEquals("Science", model.getThemeName());
        ListView list = launcherList(factory);
        // Child 0 exists only because launcherList measured the list and laid it out.
        View cell = list.getChildAt(0);
        List<String> shown = texts(cell);
        System.out.println("The widget's first row shows: " + shown);
        assertTrue(shown.toString(), shown.contains("Rover finds layered rocks in Martian crater"));

        // The image reaches the launcher through the app's content provider.
        android.widget.ImageView image = cell.findViewById(R.id.image);
        // The image's parent must be visible and the image must hold a drawable, which shows that
        // the bitmap was set on it.
        assertEquals(View.VISIBLE, ((View) image.getParent()).getVisibility());
        assertNotNull(image.getDrawable());
        // The first cluster's id, which is matched below against the opened article's headline and
        // against the server's save and share marks.
        long headlineId = model.getCluster(0).getId();

        // A tap on the row opens the article.
        list.performItemClick(cell, 0, list.getItemIdAtPosition(0));
        // Idling the main looper lets the posted click handling run before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(IntentLauncher.class.getName(), open.getComponent().getClassName());
        assertEquals(headlineId, ((Headline) open.getParcelableExtra("PARAM_HEADLINE")).getId());

        // The save button saves it on the server.
        cell.findViewById(R.id.save_button).performClick();
        final long savedId = headlineId;
        waitFor("the server to keep the save", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return NewsServer.marked("save").contains(savedId);
            }
        });

        // The share button opens the share chooser; picking an app shares the headline there.
        cell.findViewById(R.id.share_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(WidgetShareActivity.class.getName(), share.getComponent().getClassName());
        // The recorded share intent is not run by itself, so the test builds WidgetShareActivity
        // from it, and that setup shows the chooser dialog read next.
        final WidgetShareActivity shareActivity = Robolectric.buildActivity(WidgetShareActivity.class, share).setup().get();
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertNotNull(chooser);
        ListView apps = chooser.findViewById(R.id.listview);
        // Position 0 is the mail app registered at the start of the test.
        shadowOf(apps).performItemClick(0);
        Intent sent = shadowOf(shareActivity).getNextStartedActivity();
        assertEquals("com.example.mail", sent.getComponent().getPackageName());
        // The title is searched for in the whole extras bundle's text, while the failure message
        // shows only EXTRA_TEXT.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT), String.valueOf(sent.getExtras()).contains("Rover finds layered rocks"));
        waitFor("the server to keep the share", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return NewsServer.marked("share").contains(savedId);
            }
        });
        assertTrue(shareActivity.isFinishing());

        // When the screen comes on the refresh alarm is set; when it fires the widget reloads.
        final List<?> before = model.getClustersList();
        // The wait below compares the clusters list by reference with the one held before this
        // broadcast, so any new list counts as a reload even if it holds the same headlines.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        // The screen-on handling has set an alarm, and its PendingIntent is sent directly, as the
        // alarm would send it when due.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        alarm.operation.send();
        waitFor("the widget to reload", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return model.getClustersList() != before && !model.getClustersList().isEmpty();
            }
        });
    }

    /** The launcher's list of the widget: the ListView it was given, with the rows WidgetService makes. */
    private static ListView launcherList(final RemoteViewsService.RemoteViewsFactory factory) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The view the shadow holds for this widget id, inside which the list is found.
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(WIDGET_ID);
        ListView list = widget.findViewById(R.id.list);
        final List<View> rows = new ArrayList<>();
        // Every row is bound up front, each on its own worker thread, so the adapter only hands
        // back finished views.
        for (int i = 0; i < factory.getCount(); i++) {
            rows.add(row(factory, i));
        }
        list.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return rows.size();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                // Ids come from the factory, so a row click carries the id the widget itself would
                // report.
                return factory.getItemId(position);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return rows.get(position);
            }
        });
        // Once measured exactly at 720 by 1280 and laid out, the ListView creates child views for
        // the rows that fit; without this step getChildAt would find no rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list;
    }

    /** Binds a row off the main thread, as the launcher's binder thread would. */
    private static View row(final RemoteViewsService.RemoteViewsFactory factory, final int position) throws Exception {
        // A new single thread for each row, shut down once the row is bound.
        ExecutorService binder = Executors.newSingleThreadExecutor();
        final Future<RemoteViews> views = binder.submit(new Callable<RemoteViews>() {
            @Override
            public RemoteViews call() {
                return factory.getViewAt(position);
            }
        });
        waitFor("row " + position, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return views.isDone();
            }
        });
        binder.shutdown();
        Application app = RuntimeEnvironment.getApplication();
        // get returns at once because the task is done, and an exception thrown by getViewAt comes
        // out here wrapped in an ExecutionException.
        RemoteViews rowViews = views.get();
        // The launcher's adapter marks each row as a collection item before it applies it.
        rowViews.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        // The row is inflated with the application context under a new FrameLayout parent.
        return rowViews.apply(app, new FrameLayout(app));
    }

    private static View findText(View root, String text) {
        // Unlike Touch.shownText, this search ignores visibility and returns the first TextView,
        // depth first, whose text equals the given text exactly.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View clickable(View view) {
        // The view or one of its ancestors must have a click listener, since the loop has no other
        // stop.
        while (!view.hasOnClickListeners()) {
            ViewParent parent = view.getParent();
            view = (View) parent;
        }
        return view;
    }
}
