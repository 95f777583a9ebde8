/*
 * Sets up the application process and holds app-wide services: on creation it registers the
 * notification channel and launcher shortcuts, attribution and deep-link listeners, the
 * remote-config experiment, widget refreshes and a self-rescheduling statistics runnable. A
 * remote-config fetch runs on the async queue and releases experimentSemaphore when it completes
 * or after 5 seconds, and onSettingsLoaded waits on that semaphore before passing completion to
 * the base class. Deep links from app-link data or attribution data wait in deferredUri until a
 * MainActivity is current. Saved-article sync goes through savedHandler: a loaded SavedList starts
 * a ProcessSavedListTask, and when that task finishes, unsynced and deleted articles are pushed to
 * the server on background threads.
 */
package com.torberel.news360app.controller.application;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.applinks.AppLinkData;
import com.flurry.android.FlurryAgent;
import com.flurry.android.marketing.FlurryMarketingModule;
import com.flurry.android.marketing.FlurryMarketingOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.torberel.news360app.MessagingHelper;
import com.torberel.news360app.R;
import com.torberel.news360app.controller.appwidget.WidgetReceiver;
import com.torberel.news360app.controller.appwidget.WidgetReceiverBase;
import com.torberel.news360app.controller.appwidget.WidgetUpdateManager;
import com.torberel.news360app.controller.appwidget.WidgetUpdateManagerBase;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.launcher.IntentLauncher;
import com.torberel.news360app.controller.main.MainActivity;
import com.torberel.news360app.managers.BusinessApp;
import com.torberel.news360app.managers.gcm.FCMManager;
import com.torberel.news360app.model.appwidget.WidgetModel;
import com.torberel.news360app.model.appwidget.WidgetPreferences;
import com.torberel.news360app.model.command.HeadersManager;
import com.torberel.news360app.model.deprecated.app.ProcessSavedListTask;
import com.torberel.news360app.model.deprecated.model.actionpromo.ActionPromoDataHolder;
import com.torberel.news360app.model.deprecated.model.actionpromo.ActionPromoImpressionsHolder;
import com.torberel.news360app.model.deprecated.model.articles.DislikedArticle;
import com.torberel.news360app.model.deprecated.model.articles.PushDislikeCommand;
import com.torberel.news360app.model.deprecated.model.base.AsyncServerCommand;
import com.torberel.news360app.model.deprecated.model.base.ModelLoaderListener;
import com.torberel.news360app.model.deprecated.model.categories.PersonalizeDataHolder;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.deprecated.model.reporterror.ReportErrorDataHolder;
import com.torberel.news360app.model.deprecated.model.saved.SavedArticleGroup;
import com.torberel.news360app.model.deprecated.model.saved.SavedHandler;
import com.torberel.news360app.model.deprecated.model.saved.SavedList;
import com.torberel.news360app.model.deprecated.social.google.GoogleService;
import com.torberel.news360app.model.deprecated.social.twitter.TwitterService;
import com.torberel.news360app.model.deprecated.storage.AppStorage;
import com.torberel.news360app.model.deprecated.storage.AppStorageDelegate;
import com.torberel.news360app.model.deprecated.storage.ArticleStorage;
import com.torberel.news360app.model.deprecated.storage.DailyEventsStorage;
import com.torberel.news360app.model.share.ShareHolder;
import com.torberel.news360app.network.exception.ConnectionError;
import com.torberel.news360app.settings.ColorScheme;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.statistics.N360StatisticsDispatcher;
import com.torberel.news360app.tools.Constants;
import com.torberel.news360app.tools.DeveloperLog;
import com.torberel.news360app.tools.DeviceManager;
import com.torberel.news360app.tools.connectivity.ConnectivityManager;
import com.torberel.news360app.tools.thread.ThreadManager;
import com.torberel.news360app.view.snackbar.SnackbarToast;

import em.app.network.NetworkChangeReceiver;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Implements the saved-list task listener, the promo-card listener, the model loader listener and
 * the storage delegate, so all of those components call back into this one object.
 */
public class GApp extends BusinessApp implements ProcessSavedListTask.ProcessSavedListTaskListener, ActionPromoDataHolder.Listener, ModelLoaderListener, AppStorageDelegate {

    private static final String TAG = GApp.class.getSimpleName();

    static {
        // A static initializer runs once when the class loads, before any instance exists, so the
        // market and dev flag are already set when onCreate and initializeGlobalDefs run.
        GlobalDefs.MARKET = GlobalDefs.Market.AndroidMarket;
        GlobalDefs.isDevVersion = false;

        // Developer logging follows isDevVersion, so with the value assigned just above it is
        // turned off.
        DeveloperLog.setAppDebuggable(GlobalDefs.isDevVersion);
    }

    /** keyboard workflow */
    public void hideKeyboard(IBinder token) {
        // Flags 0 ask for a plain hide with no conditions; the token is the window token of the
        // view that currently owns the input.
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        inputManager.hideSoftInputFromWindow(token, 0);
    }

    public void showKeyboard(View view) {
        // Flags 0 request an ordinary show of the soft keyboard for the given view.
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        inputManager.showSoftInput(view, 0);
    }

    /** App init and lifecycle */
    public static GApp instance;

    /**
     * Name of the analytics user property that initializeFirebaseUserProperty sets to the first
     * launch time in whole seconds.
     */
    private final String FIREBASE_REMOTE_CONFIG_CUSTOM_FIRST_OPEN_TIME_PROPERTY = "custom_first_open_time";
    /**
     * Remote-config keys. Each one gets a default of 0 in initializeFirebaseRemoteConfig, so it
     * reads as off, or as a rate of 0, until fetched values are activated.
     */
    private final String FIREBASE_REMOTE_CONFIG_COMPETITION_BANNER_OPTION = "competition_banner_enabled";
    private final String FIREBASE_REMOTE_CONFIG_ONE_LINK_OPTION = "one_link_enabled";
    private final String FIREBASE_REMOTE_CONFIG_WOOTRIC_ENROLLMENT_OPTION = "wootric_enrollment_rate";
    /**
     * Created with zero permits by runExperimentAsync and released once after the fetch attempt
     * ends. Null means no experiment wait is pending. The completion passed from onSettingsLoaded
     * sets it back to null after acquiring the permit.
     */
    private Semaphore experimentSemaphore;
    private FirebaseRemoteConfig firebaseRemoteConfig;
    /**
     * Deep link that is waiting to be opened. It is set by updateDeferredUri and cleared in
     * openDeferredUri, so each link launches once.
     */
    private Uri deferredUri;
    /**
     * Set from outside through setCurrentActivity. It decides whether a deferred link opens right
     * away and whether connectivity changes are shown to the user.
     */
    private Activity currentActivity;
    /**
     * Starts as true, so savedHandler has no UI listener attached until savedOnHiddenChanged
     * reports the saved screen as visible.
     */
    private boolean savedIsHidden = true;

    /**
     * Static and mutable. initializeGlobalDefs lowers it to 60000 ms on smartphones, and the
     * statistics runnable reads it each time it reschedules itself.
     */
    private static long SEND_STATISTIC_INTERVAL = 300000; //5 minutes

    /**
     * Maps a widget id to the article ids recorded for it, in the order they were added. Because
     * the lists are ArrayLists, a duplicate id is stored again.
     */
    private SparseArray<ArrayList<Long>> widgetArticlesSeen = new SparseArray<>();

    private SavedHandler savedHandler;
    private Runnable sendStatisticRunnable;
    private ProcessSavedListTask processSavedListTask;

    private ActionPromoDataHolder actionPromoDataHolder;
    private ActionPromoImpressionsHolder actionPromoImpressionsHolder;

    private ReportErrorDataHolder reportErrorDataHolder;

    /**
     * A single final instance, so that registerReceiver in onResume and unregisterReceiver in
     * onPause refer to the same object.
     */
    private final ScreenStatusReceiver screenStatusReceiver = new ScreenStatusReceiver();
    /**
     * Receives remote-config values through applyRemoteConfig and applies them to HeadersManager.
     * It runs once at startup and again after each successful fetch.
     */
    private BackendExperiment backendExperiment = new BackendExperiment();

    /**
     * The static instance is assigned during construction, so it already exists before onCreate
     * runs.
     */
    public GApp() {
        instance = this;
    }

    @Override
    public synchronized void onCreate() {
        // Base setup runs before any of the settings reads and initializers below.
        super.onCreate();

        initializeNotificationChannels();
        // While the intro is unfinished only the home shortcut is published. onIntroFinished calls
        // this again to publish the full set.
        createShortcutsIfNeeded();

        initializeSettings();
        initializeAppsFlyerListenerIfNeeded();
        initializeFBDeferredAppLink();
        registerEffectiveMeasureReceiverIfNeeded();
        handleVerticalGridIfNeeded();
        initViewConfiguration();
        // This assigns firebaseRemoteConfig. canStartWootricSurvey, isCompetitionBannerEnabled and
        // needShareOneLink dereference that field, so they depend on onCreate having reached this
        // point.
        runExperimentAsyncIfNeeded();

        ColorSchemeManager.getInstance(this).updateScheme(getSettings().getColorScheme());

        // Registers this object as the storage delegate, so storage can call back into the sync
        // overrides below. Old daily-event and report-error records are then pruned.
        AppStorage.getInstance(this).setDelegate(this);
        AppStorage.getInstance(this).getDailyEventsStorage().removeObsoleteRecords();
        AppStorage.getInstance(this).getReportErrorStorage().removeObsoleteRecords();

        reportErrorDataHolder = new ReportErrorDataHolder();
        // Loads the list of previously reported errors into the holder, which
        // getReportErrorDataHolder then exposes.
        reportErrorDataHolder.loadReportedErrorsList();

        // Refreshes every widget that already exists at startup, passing each manager all ids
        // registered for its receiver class.
        for (WidgetUpdateManagerBase wm : getWidgetsUpdateManagers()) {
            wm.onUpdate(this, AppWidgetManager.getInstance(this).getAppWidgetIds(new ComponentName(this, wm.getWidgetsReceiverClass())));
        }

        // The stored GPS preference survives only if the device has a location feature. A stored
        // true becomes false on a device without one.
        getSettings().setUseGpsLocation(getSettings().getUseGpsLocation() && isGPSOnBoard());

        savedHandler = new SavedHandler(this);
        savedHandler.setListener(this);

    	// The runnable posts itself again after SEND_STATISTIC_INTERVAL, which makes a repeating
    	// loop. In background mode it skips the dispatch but keeps rescheduling. initTimers starts
    	// the loop and stopTimers removes it.
    	sendStatisticRunnable = new Runnable() {
            @Override
            public void run() {
            	if (!isBackgroundMode())
            		N360StatisticsDispatcher.getProxy(GApp.this).dispatch();
            	ThreadManager.getMainHandler().postDelayed(this, SEND_STATISTIC_INTERVAL);
            }
        };

        Context context = getApplicationContext();

        // The promo holders receive the application context rather than this object as a plain
        // Context.
        actionPromoDataHolder = new ActionPromoDataHolder(context);
        actionPromoDataHolder.setListener(this);
        actionPromoImpressionsHolder = new ActionPromoImpressionsHolder(context);

        // Refreshes push registration on every process start; onUidUpdate does the same through
        // updateFCMRegistration.
        FCMManager.getInstance(this).updateRegistration();
    }

    @Override
    protected void initializeGlobalDefs(Context context) {
        GlobalDefs.APP_NAME = context.getString(R.string.app_name);
        GlobalDefs.APP_HOST = context.getString(R.string.app_host);
        GlobalDefs.APP_WEBSITE = context.getString(R.string.app_website);
        GlobalDefs.APP_SHARING_URL = context.getString(R.string.app_sharing_url);
        GlobalDefs.ABOUT_URL = context.getString(R.string.app_about);
        GlobalDefs.FEEDBACK_MAIL = context.getString(R.string.app_mailto);
        GlobalDefs.TERMS_OF_USE_URL = context.getString(R.string.app_terms_of_use);
        GlobalDefs.PRIVACY_POLICY_URL = context.getString(R.string.app_privacy_policy);
        GlobalDefs.FAQ_URL = context.getString(R.string.app_faq);
        GlobalDefs.USER_RULES_URL = context.getString(R.string.app_user_rules);
        GlobalDefs.IMAGE_CDNS = getResources().getStringArray(R.array.app_cdns);
        GlobalDefs.USER_AGENT = context.getString(R.string.app_user_agent);
        GlobalDefs.GCM_SENDER_ID = context.getString(R.string.gcm_sender_id);

        GoogleService.CONSUMER_KEY_WEBAUTH = context.getString(R.string.google_service_consumer_key);
        GoogleService.CLIENT_SECRET_WEBAUTH = context.getString(R.string.google_service_consumer_secret);

        TwitterService.CONSUMER_KEY = context.getString(R.string.twitter_service_consumer_key);
        TwitterService.CONSUMER_SECRET = context.getString(R.string.twitter_service_consumer_secret);
        TwitterService.CALLBACK_URL = context.getString(R.string.twitter_service_callback_url);

        String apiRoot = getString(R.string.app_api_server);
        // Smartphones use the "/smart" path and dispatch statistics every 60000 ms. Other devices
        // use "/droid" and keep the 300000 ms default.
        if (isSmartphone(this)) {
            GlobalDefs.setServer(apiRoot, "/smart");
            setSendStatisticsInterval(60 * 1000);
        } else {
            GlobalDefs.setServer(apiRoot, "/droid");
        }
    }

    @Override
    protected void initializeFlurryModules(Context context, FlurryAgent.Builder builder) {
        super.initializeFlurryModules(context, builder);

        String token = FirebaseInstanceId.getInstance().getToken();

        FlurryMarketingOptions options = new FlurryMarketingOptions.Builder()
                .setupMessagingWithManualIntegration(token)
                .withDefaultNotificationChannelId(getString(R.string.news_channel_id))
                .withDefaultNotificationIconResourceId(R.drawable.statusbar_notify_icon)
                .withDefaultNotificationIconAccentColor(ContextCompat.getColor(context, R.color.notification_accent_color))
                .withFlurryMessagingListener(new MessagingHelper().createFlurryListener(context))
                .build();

        builder.withModule(new FlurryMarketingModule(options));
    }

    private void initializeNotificationChannels() {
        // NotificationChannel exists only from API 26, so the channel is created only when that
        // level is supported.
        if (Constants.SUPPORT_OREO) {
            createNewsChannel();
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createNewsChannel() {
        NotificationManager notificationManager = getNotificationManager();
        String id = getString(R.string.news_channel_id);
        CharSequence name = getString(R.string.news_channel_name);
        String description = getString(R.string.news_channel_description);
        int importance = NotificationManager.IMPORTANCE_DEFAULT;

        NotificationChannel mChannel = new NotificationChannel(id, name, importance);

        mChannel.enableVibration(true);
        mChannel.setShowBadge(true);
        mChannel.setDescription(description);
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationManager.createNotificationChannel(mChannel);
    }

    private void createShortcutsIfNeeded() {
        // Dynamic shortcuts exist from API 25, so nothing is published on older versions.
        if (Constants.SUPPORT_NOUGAT_MR1) {
            boolean isIntroFinished = isIntroFinished();

            createShortcuts(!isIntroFinished);
        }
    }

    @TargetApi(Build.VERSION_CODES.N_MR1)
    private void createShortcuts(boolean onlyHomeShortcut) {
        // setDynamicShortcuts replaces the whole published set. A later call after the intro
        // therefore swaps the single home shortcut for all four.
        ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);

        List<ShortcutInfo> shortcuts = new ArrayList<>();
        shortcuts.add(createShortcut(R.string.shortcut_home_id, R.string.shortcut_home, R.drawable.shortcut_home));

        if (!onlyHomeShortcut) {
            shortcuts.addAll(Arrays.asList(
                    createShortcut(R.string.shortcut_topstories_id, R.string.shortcut_topstories, R.drawable.shortcut_topstories),
                    createShortcut(R.string.shortcut_localnews_id, R.string.shortcut_localnews, R.drawable.shortcut_localnews),
                    createShortcut(R.string.shortcut_saved_id, R.string.shortcut_saved, R.drawable.shortcut_saved)
            ));
        }

        shortcutManager.setDynamicShortcuts(shortcuts);
    }

    @TargetApi(Build.VERSION_CODES.N_MR1)
    private ShortcutInfo createShortcut(int shortcutIdRes, int stringRes, int drawableRes) {
        // The shortcut id string is also parsed as the intent's data Uri, so IntentLauncher
        // receives the id as the target of an ACTION_VIEW intent.
        String id = getString(shortcutIdRes);
        String label = getString(stringRes);
        Icon icon = Icon.createWithResource(this, drawableRes);

        ShortcutInfo.Builder builder = new ShortcutInfo.Builder(this, id)
                .setShortLabel(label)
                .setLongLabel(label)
                .setIcon(icon)
                .setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(id), this, IntentLauncher.class));

        return builder.build();
    }

    /**
     * Hook for subclasses; it is empty here and is called from onCreate.
     */
    protected void initializeSettings() {
    }

    protected void handleVerticalGridIfNeeded() {
        // handleVerticalGrid runs only while no vertical mode has been stored yet; once a mode is
        // stored it is skipped on later starts.
        if (!getSettings().isVerticalModeStored()) {
            handleVerticalGrid();
        }
    }

    protected void handleVerticalGrid() {
    }

    public static PersonalizeDataHolder getPersonalizeDataHolder(){
        return PersonalizeDataHolder.getInstance();
    }

    private void initViewConfiguration() {
        // Uses reflection to set the private sHasPermanentMenuKey field of this context's
        // ViewConfiguration to true. Any failure, such as the field not existing on the running
        // platform, is caught and printed, so startup continues.
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initializeAppsFlyerListenerIfNeeded() {
        // A boolean resource turns attribution listening on or off for this build.
        if (getResources().getBoolean(R.bool.should_support_apps_flyer_statistics)) {
            initializeAppsFlyerListener();
        }
    }

    private void initializeFBDeferredAppLink() {
        // The deferred app link is fetched asynchronously. The callback gets null when there is no
        // link, and a link without a target Uri is also ignored.
        AppLinkData.fetchDeferredAppLinkData(this, new AppLinkData.CompletionHandler() {
            @Override
            public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                if (appLinkData == null) {
                    return;
                }

                //process app link data
                Uri uri = appLinkData.getTargetUri();
                if (uri != null) {
                    updateDeferredUri(uri);
                }
            }
        });
    }

    private void registerEffectiveMeasureReceiverIfNeeded() {
        // A boolean resource controls this. The receiver listens for connectivity and wifi-state
        // broadcasts for as long as the process lives.
        if (getResources().getBoolean(R.bool.should_support_effective_measure_statistics)) {
            registerEffectiveMeasureReceiver();
        }
    }

    private void registerEffectiveMeasureReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        this.registerReceiver(new NetworkChangeReceiver(), filter);
    }

    private void initializeAppsFlyerListener() {
        // Conversion data is handed to the main thread, so deferredUri and currentActivity are
        // only touched from the main thread. The other attribution callbacks do nothing.
        AppsFlyerLib.getInstance().registerConversionListener(this, new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(final Map<String, String> map) {
                ThreadManager.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (map != null) {
                            handleAFConversionData(map);
                        }
                    }
                });
            }

            @Override
            public void onInstallConversionFailure(String s) {
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
            }

            public void onAttributionFailure(String s) {
            }
        });
    }

    private void handleAFConversionData(Map<String, String> conversionData) {
        // Only the "af_dp" deep-link entry is used. Nothing happens if that entry is absent or if
        // a conversion has already been tracked.
        String deepLink = conversionData.get("af_dp");
        boolean isAFConversionTracked = SettingsManager.getInstance(this).isAppsFlyerConversionTracked();

        if (deepLink == null || isAFConversionTracked) {
            return;
        }

        // The tracked flag is stored before decoding, so even a link that fails to decode counts
        // as handled and is never processed a second time.
        SettingsManager.getInstance(this).setAppsFlyerConversionTracked(true);

        try {
            deepLink = URLDecoder.decode(deepLink, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException ex) {
            //do nothing
        }

        Uri uri = Uri.parse(deepLink);
        if (uri != null) {
            updateDeferredUri(uri);
        }
    }

    private void updateDeferredUri(Uri uri) {
        // The link opens right away only when MainActivity is in front. Otherwise it stays stored
        // until openDeferredUriIfNeeded is called.
        deferredUri = uri;

        if (currentActivity instanceof MainActivity) {
            openDeferredUri();
        }
    }

    public void openDeferredUriIfNeeded() {
        if (deferredUri != null) {
            openDeferredUri();
        }
    }

    private void openDeferredUri() {
        startIntentLauncher(deferredUri);
        // Cleared after launching, so a repeated call to openDeferredUriIfNeeded does not open the
        // same link again.
        deferredUri = null;
    }

    private void startIntentLauncher(Uri uri) {
        Intent intent = new Intent(this, IntentLauncher.class);
        intent.setData(uri);
        // NEW_TASK is required because the activity is started from the Application context.
        // CLEAR_TOP removes any activities above an existing IntentLauncher.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void runExperimentAsyncIfNeeded() {
        // Order matters here: the user property and the defaults are set first, the backend
        // experiment is applied from the values already active, and then a fetch runs in the
        // background and re-applies it when it finishes.
        initializeFirebaseUserProperty();
        initializeFirebaseRemoteConfig();
        updateBackendExperiment();
        runExperimentAsync();
    }

    private void updateBackendExperiment() {
        backendExperiment.applyRemoteConfig(HeadersManager.getInstance(), firebaseRemoteConfig);
    }

    public boolean canStartWootricSurvey() {
        // The survey can start only when the resource flag allows it and the device is a
        // smartphone.
        boolean isWootricRateEnrolled = firebaseRemoteConfig.getKeysByPrefix(FIREBASE_REMOTE_CONFIG_WOOTRIC_ENROLLMENT_OPTION).size() >= 0;

        if (!canUseWootric() || !isWootricRateEnrolled) return false;

        // Compares the remote enrollment rate with this user's stored rate. With a rate of 0.3, a
        // user at 0.2 qualifies and a user at 0.5 does not. Under the default of 0, only a stored
        // rate of at most 0 qualifies.
        double enrollmentRate = firebaseRemoteConfig.getDouble(FIREBASE_REMOTE_CONFIG_WOOTRIC_ENROLLMENT_OPTION);
        float currentWootricRate = getSettings().getWootricRate();

        return GlobalDefs.isDevVersion || (enrollmentRate >= currentWootricRate);
    }

    private boolean canUseWootric() {
        return getResources().getBoolean(R.bool.wootric_enabled) && isSmartphone(this);
    }

    public boolean isCompetitionSupported() {
        return getResources().getBoolean(R.bool.competition_supported);
    }

    public static boolean isSoccerIntroCardSupported(Context context) {
        return isSoccerCardEnabled(context) && isSmartphone(context);
    }

    /**
     * Everything that depends on the device class goes through DeviceManager's isSmartphone.
     */
    private static boolean isSmartphone(Context context) {
        return DeviceManager.getInstance(context).isSmartphone();
    }

    public static boolean isSoccerCardEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.soccer_card_enabled);
    }

    public static boolean isSoccerHomeEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.soccer_home_enabled);
    }

    private void initializeFirebaseRemoteConfig() {
        // Defaults of 0 make the banner and one-link options read as false through getBoolean, and
        // the enrollment rate read as 0.0 through getDouble, until fetched values are activated.
        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        Map<String, Object> map = new HashMap<>();
        map.put(FIREBASE_REMOTE_CONFIG_COMPETITION_BANNER_OPTION, 0);
        map.put(FIREBASE_REMOTE_CONFIG_ONE_LINK_OPTION, 0);
        map.put(FIREBASE_REMOTE_CONFIG_WOOTRIC_ENROLLMENT_OPTION, 0);
        firebaseRemoteConfig.setDefaults(map);
    }

    private void initializeFirebaseUserProperty() {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // The first launch date is in milliseconds and is divided down to seconds; for example
        // 12345678 ms is stored as "12345".
        long currentTimestamp = getSettings().getFirstLaunchDate() / 1000;
        firebaseAnalytics.setUserProperty(FIREBASE_REMOTE_CONFIG_CUSTOM_FIRST_OPEN_TIME_PROPERTY, Long.toString(currentTimestamp));
    }

    private void runExperimentAsync() {
        // Zero permits, so waitExperiment blocks until runExperiment's callback releases one.
        experimentSemaphore = new Semaphore(0);

        ThreadManager.getAsyncQueue().execute(new Runnable() {
            @Override
            public void run() {
                runExperiment(new Runnable() {
                    @Override
                    public void run() {
                        experimentSemaphore.release();
                    }
                });
            }
        });
    }

    private void runExperiment(Runnable runnable) {
        // Blocks the calling async-queue thread for up to 5 seconds until the fetch task
        // completes, whether it succeeds or fails. The callback passed in always runs at the end,
        // so a waiter is never left blocked by a slow fetch.
        final Semaphore fetchSemaphore = new Semaphore(0);

        // Starts as true, so an interrupted wait is handled the same way as a timeout and nothing
        // is activated.
        boolean timeout = true;

        Task<Void> fetchTask = firebaseRemoteConfig.fetch();
        fetchTask.addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                fetchSemaphore.release();
            }
        });

        try {
            final int timeoutInMilliseconds = 5 * 1000;
            // tryAcquire returns false when the 5000 ms run out before the completion listener
            // releases, and that turns into timeout being true.
            timeout = !fetchSemaphore.tryAcquire(timeoutInMilliseconds, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (!timeout) {
            // Makes the last fetched values the active ones and re-applies the backend experiment.
            // On a timeout the values that were already active stay in place.
            firebaseRemoteConfig.activateFetched();
            onRemoteConfigActivated();
        }

        runnable.run();
    }

    private void onRemoteConfigActivated() {
        updateBackendExperiment();
    }

    public boolean isCompetitionBannerEnabled() {
        // Requires both the build resource and the remote flag; with the default of 0 the banner
        // stays off.
        return isCompetitionSupported() && firebaseRemoteConfig.getBoolean(FIREBASE_REMOTE_CONFIG_COMPETITION_BANNER_OPTION);
    }

    public boolean needShareOneLink() {
        return isOneLinkSharingEnabled() && firebaseRemoteConfig.getBoolean(FIREBASE_REMOTE_CONFIG_ONE_LINK_OPTION);
    }

    private boolean isOneLinkSharingEnabled() {
        return getResources().getBoolean(R.bool.onelink_sharing_enabled);
    }

    private void waitExperiment(final Runnable completion) {
        // The wait happens on the async queue rather than the main thread, and completion is then
        // posted back to the main thread.
        ThreadManager.getAsyncQueue().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (experimentSemaphore != null) {
                        experimentSemaphore.acquire();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                ThreadManager.getMainHandler().post(completion);
            }
        });
    }

    @Override
    protected void onSettingsLoaded(final Runnable completion) {
        // The first call while an experiment is pending waits for the fetch. The completion then
        // clears the semaphore, so later calls go straight to the base implementation.
        if (experimentSemaphore != null) {
            waitExperiment(new Runnable() {
                @Override
                public void run() {
                    experimentSemaphore = null;
                    GApp.super.onSettingsLoaded(completion);
                }
            });
        } else {
            super.onSettingsLoaded(completion);
        }
    }

    protected SettingsManager getSettings() {
        return SettingsManager.getInstance(this);
    }

    protected String getDeviceFamily() {
        // Returns "Smartphone" or "Tablet" depending on the DeviceManager flag.
        return getDevice().isSmartphone() ? "Smartphone" : "Tablet";
    }

    private String getDeviceVersionName() {
        return getDevice().appVersionName;
    }

    private DeviceManager getDevice() {
        return DeviceManager.getInstance(this);
    }

    public void registerScreenStatusReceiver() {
        // Screen on and off broadcasts are delivered only to receivers registered at runtime, so
        // registration is done here. It is called from onResume.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenStatusReceiver, filter);
    }

    @Override
    public void onTerminate() {
        // Destroys the promo holder and sets it to null, so code that checks the field afterwards
        // sees no holder.
        if (actionPromoDataHolder != null) {
            actionPromoDataHolder.destroy();
            actionPromoDataHolder = null;
        }

        Log.d(TAG, "Terminate");

        super.onTerminate();
    }

    /** Help methods */
    public boolean isGPSOnBoard() {
        // Used in onCreate to turn off the stored GPS preference on devices without a location
        // feature.
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION);
    }

    public NotificationManager getNotificationManager() {
        return (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public void onConnectivityStateChanged(boolean isOnline) {
        // Nothing is shown while in background mode or when no activity is set.
        if (isBackgroundMode() || currentActivity == null) return;

        if (!isOnline) {
            new SnackbarToast(this, R.string.internet_connection_is_lost, Toast.LENGTH_LONG).show();
        }

        //show 3g usage dialog
        if (ConnectivityManager.getInstance().is3gMode()
                && !getSettings().is3gUsageAllowed() && currentActivity != null) {
            show3gUsageDialog(currentActivity, null);
        }
    }

    /** Global rules */

    public boolean canUseInternet() {
        // For example, online over 3G with 3G not allowed gives restricted = true, so
        // canUseInternet is false.
        return ConnectivityManager.getInstance().isDeviceOnline() && !isConnectionRestricted();
    }

    public boolean isConnectionRestricted() {
        return ConnectivityManager.getInstance().is3gMode() && !getSettings().is3gUsageAllowed();
    }

    public boolean isConnectionError(Exception e) {
        // Any exception counts as a connection error when the internet cannot be used. Otherwise
        // only ConnectionError does.
        return !canUseInternet() || e instanceof ConnectionError;
    }

    /** Widgets workflow */
    public boolean isAnyWidgetsPresent() {
        // Stops at the first manager that reports at least one widget.
        boolean anyWidgetsPresent = false;

        for (WidgetUpdateManagerBase wm : getWidgetsUpdateManagers()) {
            if (wm.getWidgetsCount() > 0) {
                anyWidgetsPresent = true;
                break;
            }
        }

        return anyWidgetsPresent;
    }

    public void onScreenStatusChanged(boolean isOn) {
        // Managers with no widgets are skipped. Screen on re-checks empty widgets and restarts
        // auto-reload with the preferred interval; screen off stops the timer.
        for (WidgetUpdateManagerBase wm : getWidgetsUpdateManagers()) {
            if (wm.getWidgetsCount() > 0) {
                if (isOn) {
                    wm.checkEmptyWidgets(this);
                    wm.restartAutoReloadTimer(this, WidgetPreferences.getAutoRefreshMilliseconds());
                } else {
                    wm.stopAutoReloadTimer(this);
                }
            }
        }
    }

    /** Saved Handler implementation */
    @Override
    public void modelCommandCompleted(AsyncServerCommand command, Exception exception) {
        // Only results of SavedList commands are processed; all other commands are ignored here.
        if (command instanceof SavedList) {
            processSavedListLoaded((SavedList) command, exception);
        }
    }

    public synchronized void syncSavedList(boolean onlyWifi) {
        // Because && binds tighter than ||, the condition is (onlyWifi and on wifi) or not
        // onlyWifi. A wifi-only request on cellular is skipped, and a request while a processing
        // task exists or without a UID does nothing.
        if (processSavedListTask == null && getSettings().getUID() != null
                && (onlyWifi && ConnectivityManager.getInstance().isWifiMode() || !onlyWifi)) {
            // Any sync already in flight is cancelled before a fresh load starts.
            cancelSavedSync();
            loadSavedList(onlyWifi);
        }
    }

    private void showSavedSyncError() {
        new SnackbarToast(this, R.string.saved_sync_error, Toast.LENGTH_LONG).show();
    }

    private void loadSavedList(boolean onlyWifi) {
        // The null check covers calls that arrive before onCreate has created the handler.
        if (savedHandler != null) {
            savedHandler.loadSavedList(onlyWifi);
        }
    }

    void recreateSavedHandler() {
        // Shutting down the old handler drops its in-flight work. The replacement is wired back to
        // this object as its listener.
        if (savedHandler != null) {
            savedHandler.shutdown();
        }

        savedHandler = new SavedHandler(this);
        savedHandler.setListener(this);
    }

    private synchronized void processSavedListLoaded(final SavedList savedList, Exception exception) {
        // On success, processing continues in ProcessSavedListTask, which reports to
        // savedListProcessed. A failed wifi-only load is silent; any other failed load shows an
        // error.
        if (exception == null) {
            processSavedListTask = new ProcessSavedListTask();
            processSavedListTask.setListener(this);
            processSavedListTask.execute(savedList);
        } else if (!savedList.isOnlyWifi()) {
            showSavedSyncError();
        }
    }

    private ArticleStorage getArticleStorage() {
        return AppStorage.getInstance(this).getArticleStorage();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void syncDeletedArticles() {
        // Exits without doing anything when the internet cannot be used.
        if (!canUseInternet()) return;

        Runnable r = new Runnable() {

            @Override
            public void run() {
                // remove saved states
                ArticleStorage articleStorage = getArticleStorage();

                // Handles the Saved, Shared and Liked types in that order. For each, deletions are
                // sent to the server and each local record is then removed if nothing else still
                // needs it. This runs on a new raw thread, not on the async queue.
                List<ArticleStorage.SyncStorageEntity> entities = articleStorage.loadDeletedEntities(ArticleStorage.SyncType.Saved);
                if (entities.size() > 0) {
                    savedHandler.deleteFromServer(entities, ArticleStorage.SyncType.Saved);

                    for (int i = 0; i < entities.size(); i++) {
                        articleStorage.deleteArticleIfNotNeeded(entities.get(i).id, ArticleStorage.SyncType.Saved);
                    }
                }

                // remove share states
                entities = articleStorage.loadDeletedEntities(ArticleStorage.SyncType.Shared);
                if (entities.size() > 0) {
                    savedHandler.deleteFromServer(entities, ArticleStorage.SyncType.Shared);

                    for (int i = 0; i < entities.size(); i++) {
                        articleStorage.deleteArticleIfNotNeeded(entities.get(i).id, ArticleStorage.SyncType.Shared);
                    }
                }

                // remove liked states
                entities = articleStorage.loadDeletedEntities(ArticleStorage.SyncType.Liked);
                if (entities.size() > 0) {
                    savedHandler.deleteFromServer(entities, ArticleStorage.SyncType.Liked);

                    for (int i = 0; i < entities.size(); i++) {
                        articleStorage.deleteArticleIfNotNeeded(entities.get(i).id, ArticleStorage.SyncType.Liked);
                    }
                }

            }
        };
        new Thread(r).start();

    }

    @Override
    public void syncSavedArticles() {
        // Runs on a new thread and gathers every not-yet-synced Saved, Liked and Shared entity
        // into one upload list.
        Runnable r = new Runnable() {
        	@SuppressWarnings("unchecked")
            @Override
            public void run() {
                ArticleStorage articleStorage = getArticleStorage();
                List<SavedArticleGroup> articles = new ArrayList<SavedArticleGroup>();

                List<ArticleStorage.SyncStorageEntity> entities = new ArrayList<ArticleStorage.SyncStorageEntity>();
                entities.addAll(articleStorage.loadNotSyncedEntities(ArticleStorage.SyncType.Saved));
                entities.addAll(articleStorage.loadNotSyncedEntities(ArticleStorage.SyncType.Liked));
                entities.addAll(articleStorage.loadNotSyncedEntities(ArticleStorage.SyncType.Shared));

                for (int i = 0; i < entities.size(); i++) {
                    ArticleStorage.SyncStorageEntity entity = entities.get(i);

                    // A shared entity becomes one group per app it was shared to. An article
                    // shared to 2 apps produces 2 groups with different shared-app data.
                    if (entity.syncType == ArticleStorage.SyncType.Shared) {
                        for (AbstractMap.SimpleEntry<String, String> sharedPairs : entity.sharedAppData) {
                            SavedArticleGroup articleGroup = new SavedArticleGroup(entity);
                            articleGroup.setSharedAppData(sharedPairs.getKey(), sharedPairs.getValue());
                            articles.add(articleGroup);
                        }
                    } else {
                        articles.add(new SavedArticleGroup(entity));
                    }

                    // Each entity is marked as synced while the list is being collected, which is
                    // before addToServer is called.
                    articleStorage.setSyncedWithServer(entity.id, entities.get(i).syncType);
                }

                // All groups go in a single addToServer call, and only when there is at least one.
                if (articles.size() > 0) {
                	savedHandler.addToServer(articles);
                }
            }
        };
        new Thread(r).start();
    }

    @Override
    public void syncArticleDisliked(long articleId, boolean isDisliked, String reason){
        // The dislike state and reason are sent as a command through the saved handler.
        savedHandler.doLoad(new DislikedArticle(articleId, isDisliked, reason));
    }

    public void savedOnHiddenChanged(SavedHandler.SaveHandlerListener listener, boolean hidden)	{
        savedIsHidden = hidden;
        // The UI listener stays attached only while the saved screen is visible. Becoming visible
        // also starts a wifi-only sync.
        savedHandler.setSaveHandlerListener(savedIsHidden ? null : listener);

        if (!savedIsHidden)	{
            syncSavedList(true);
        }
    }

    public boolean getCurrentSaveHandlerLoading()	{
        return savedHandler.getLoadingState();
    }

    public void setSaveHandlerListener(SavedHandler.SaveHandlerListener listener)	{
        savedHandler.setSaveHandlerListener(listener);
    }

    public synchronized void cancelSavedSync() {
        // When a load is running, the handler is replaced but the UI listener is moved to the new
        // handler. The listener is then notified, so the UI sees the cancelled loading state.
        if (savedHandler != null && savedHandler.getLoadingState()) {
            SavedHandler.SaveHandlerListener listener = savedHandler.getSaveHandlerListener();
        	recreateSavedHandler();
            savedHandler.setSaveHandlerListener(listener);
            savedHandler.notifySaveHandlerListener();
        }

        // The task's listener is removed so a cancelled task cannot call savedListProcessed.
        // Clearing the field lets syncSavedList start again.
        if (processSavedListTask != null) {
            processSavedListTask.cancel();
            processSavedListTask.setListener(null);
            processSavedListTask = null;
        }

        AppStorage.getInstance(this).stopSaveArticle();
    }

    @Override
    protected void onUidUpdate(boolean isDeviceUpdate) {
        super.onUidUpdate(isDeviceUpdate);

        // When the device changes, pending sync is cancelled and local article storage is cleared.
        // A wifi-only reload runs only if the device is online on wifi, and push registration is
        // refreshed.
        if (isDeviceUpdate) {
            cancelSavedSync();
            getArticleStorage().clear();

            if (ConnectivityManager.getInstance().isDeviceOnline() && ConnectivityManager.getInstance().isWifiMode()) {
                loadSavedList(true);
            }

            updateFCMRegistration();
        }
    }

    protected void updateFCMRegistration() {
        FCMManager.getInstance(this).updateRegistration();
    }

    /** Background workflow */
    @Override
    public void startSession() {
        // Relies on onCreate having created actionPromoDataHolder; each session also tracks
        // competition enrollment when competition is supported.
        super.startSession();

        trackCompetitionSessionIfNeeded();
        actionPromoDataHolder.loadActionPromoCards();
    }

    public void trackCompetitionSessionIfNeeded() {
        if (!isCompetitionSupported()) return;

        // The competition session is tracked with the user's current enrollment flag.
        N360StatisticsDispatcher.getProxy(GApp.this)
                .trackCompetitionSession(SettingsManager.getInstance(GApp.this).isCompetitionEnrolled());
    }

    public void updateSaved() {
        syncSavedList(true);
    }

    /** Timers */
    @Override
    protected void initTimers() {
        super.initTimers();

        // Pending callbacks are removed first so that repeated initTimers calls do not start
        // parallel loops. The first dispatch comes after 15000 ms, and later ones follow the
        // interval.
        Handler handler = ThreadManager.getMainHandler();
        handler.removeCallbacks(sendStatisticRunnable);
        handler.postDelayed(sendStatisticRunnable, 15000);
    }

    @Override
    protected void stopTimers() {
        super.stopTimers();

        Handler handler = ThreadManager.getMainHandler();
        // Removing the pending callback stops the loop, because the runnable reschedules itself
        // only when it runs.
        handler.removeCallbacks(sendStatisticRunnable);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The receiver is registered on every resume; a saved sync runs only when a UID exists.
        registerScreenStatusReceiver();
        ShareHolder.getInstance().rebuildShareList();

        if (getSettings().getUID() != null) {
            updateSaved();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While any widget exists, the screen receiver stays registered so widget timers keep
        // following the screen. Otherwise it is unregistered, and the exception thrown when it was
        // not registered is swallowed.
        if (isAnyWidgetsPresent()) return;
        try {
        	unregisterReceiver(screenStatusReceiver);
        } catch (Exception e) {
        }
    }

    public WidgetUpdateManagerBase getWidgetsUpdateManager(Class<? extends WidgetReceiverBase> receiver){
        // Only WidgetReceiver has a manager; any other receiver class gets null.
        if(WidgetReceiver.class.equals(receiver)){
            return WidgetUpdateManager.getInstance(this);
        }
        return null;
    }

    public WidgetUpdateManagerBase[] getWidgetsUpdateManagers(){
        // Builds a new one-element array on each call.
        return new WidgetUpdateManagerBase[]{WidgetUpdateManager.getInstance(this)};
    }

    @Override
    public void savedListProcessed(ProcessSavedListTask task) {
        // Local unsynced articles are uploaded first and deletions second. The task field is then
        // cleared, which lets syncSavedList run again.
        syncSavedArticles();
        syncDeletedArticles();
        processSavedListTask = null;
    }

    public void sendPushDislike(long articleId) {
        savedHandler.doLoad(new PushDislikeCommand(articleId));
    }

    /** Adjusts the statistics dispatch interval */
    public static void setSendStatisticsInterval(long interval) {
        // Shared by the whole process, and takes effect when the statistics runnable next
        // reschedules.
        SEND_STATISTIC_INTERVAL = interval;
    }

    public void show3gUsageDialog(Context context, DialogInterface.OnDismissListener onDismissListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // OK stores permission to use 3G and Cancel only closes the dialog. The dismiss listener
        // may be null.
        builder.setMessage(getString(R.string.use_3g_dialog_text))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        getSettings().set3gUsageAllowed(true);
                    }
                }).setNegativeButton(R.string.cancel, null)
                .setTitle(R.string.use_3g_dialog_title)
                .setIcon(android.R.drawable.ic_dialog_alert);
        AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(onDismissListener);
        dialog.show();
    }

    public void setColorScheme(ColorScheme colorScheme){
        // The scheme is stored first and then applied to the running scheme manager.
        getSettings().setColorScheme(colorScheme);
        ColorSchemeManager.getInstance(this).updateScheme(colorScheme);
    }

    public ColorScheme getColorScheme(){
        return getSettings().getColorScheme();
    }

    public void increaseSharesCountForApp(String appId){
        // The count goes up before the list is re-sorted, so the new order already includes this
        // share.
        getSettings().increaseSharesCountForApp(appId);
        ShareHolder.getInstance().resortShareList();
    }

    public void addWidgetArticleSeen(int widgetID, long articleID){
        // The list for a widget is created on first use; the first call for widget 7 creates an
        // empty list and then adds the id.
        if(widgetArticlesSeen.indexOfKey(widgetID) < 0){
            widgetArticlesSeen.put(widgetID, new ArrayList<Long>());
        }
        widgetArticlesSeen.get(widgetID).add(articleID);
    }

    public ArrayList<Long> getWidgetArticlesSeen(int widgetID){
        // Returns the stored list itself, or null for a widget with nothing recorded.
        return widgetArticlesSeen.get(widgetID);
    }

    public void updateWidget(int widgetId){
        for (WidgetUpdateManagerBase wm : getWidgetsUpdateManagers()) {
            // Every manager is asked to update this one widget id.
            wm.onUpdate(this, new int[]{widgetId});
        }
    }

    public void updateWidgetOnCategoryRemoved(long categoryId) {
        for (WidgetUpdateManagerBase wm : getWidgetsUpdateManagers()) {
            // Widgets whose theme was the removed category switch to the profile's home theme. A
            // manager's widgets are refreshed only if at least one of them changed.
            boolean skipUpdate = true;
            for (int widgetId : AppWidgetManager.getInstance(this).getAppWidgetIds(new ComponentName(this, wm.getWidgetsReceiverClass()))) {
                WidgetModel wmodel = wm.getWidgetModel(widgetId);
                if(wmodel != null && wmodel.getThemeID() == categoryId){
                    WidgetPreferences.setTheme(widgetId, getProfile(this).getHome());
                    skipUpdate = false;
                }
            }
            if (!skipUpdate)
                wm.onUpdate(this, AppWidgetManager.getInstance(this).getAppWidgetIds(new ComponentName(this, wm.getWidgetsReceiverClass())));
        }
    }

    public void updateWidgetOnLocalCategoryChanged() {
        for (WidgetUpdateManagerBase wm : getWidgetsUpdateManagers()) {
            // One geo-category widget is enough to refresh all widgets of that manager.
            boolean hasGeo = false;
            for (int widgetId : AppWidgetManager.getInstance(this).getAppWidgetIds(new ComponentName(this, wm.getWidgetsReceiverClass()))) {
                WidgetModel wmodel = wm.getWidgetModel(widgetId);
                if(wmodel != null && wmodel.isGeoCategory()){
                    hasGeo = true;
                    break;
                }
            }

            if (hasGeo)
                wm.onUpdate(this, AppWidgetManager.getInstance(this).getAppWidgetIds(new ComponentName(this, wm.getWidgetsReceiverClass())));
        }
    }

    @Override
    protected void onVersionUpdated() {
        // After the base handling, JavaScript is restored at most once.
        super.onVersionUpdated();

        enableJSIfNeeded();
    }

    private void enableJSIfNeeded() {
        SettingsManager settings = getSettings();
        // One-time step: native-crash records are removed and JavaScript is turned on. The
        // restored flag stops this from running again on later updates.
        if(!settings.isJavaScriptRestored()){
            AppStorage.getInstance(this).getDailyEventsStorage().removeAllRecords(DailyEventsStorage.DailyEventType.NativeCrash, null);
            settings.setJavaScriptRestored(true);
            settings.setJavaScriptEnabled(true);
        }
    }

    @Override
    protected void resetVersionScopeSettings() {
        super.resetVersionScopeSettings();

        // Resets this help flag on each version-scope reset, so the rate-after-update dialog can
        // be shown again.
        getSettings().setShowedHelp("ShowedRateAfterUpdateDialog", false);
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void trackRevenueIfNeeded(final Headline headline) {
        // Only promoted headlines that are not test campaigns are tracked.
        if(headline == null || !headline.isPromoted() || headline.isTestCampaign()) return;

        final String articleIdLabel = String.valueOf(headline.getId());

        // Storage access runs on the async queue. Revenue is logged only when no actual
        // RevenueTracking event exists for this id, but an event is added every time. So the first
        // open logs and a repeat open only records.
        ThreadManager.getAsyncQueue().execute(new Runnable() {
            public void run() {
                AppStorage appStorage = AppStorage.getInstance(GApp.this);
                int actualEventsCount = appStorage.getDailyEventsStorage().getActualEventsCount(DailyEventsStorage.DailyEventType.RevenueTracking, articleIdLabel);
                if(actualEventsCount == 0){
                    long articleId = headline.getId();
                    N360StatisticsDispatcher.getProxy(GApp.this).logRevenue(articleId, headline.getCpc(), headline.getPromotedBy());
                }
                appStorage.getDailyEventsStorage().addEvent(DailyEventsStorage.DailyEventType.RevenueTracking, articleIdLabel);
            }
        });
    }

    @Override
    public void actionPromoCardsLoaded(ActionPromoDataHolder dataHolder, Exception ex) {
    }

    @Override
    public boolean needInitializeProfileAtStart() {
        return false;
    }

    @Override
    public void validatePromoCards(ActionPromoDataHolder actionPromoCardHolder, Runnable completion) {
        // Validation is delegated to the impressions holder, which receives the loaded cards and
        // the completion.
        actionPromoImpressionsHolder.validate(actionPromoCardHolder.getActionPromoCards(), completion);
    }

    public boolean needToInitializeProfile() {
        // initialize home profile on start if intro was not shown up
        return !isIntroFinished();
    }

    public void setIntroFinished() {
        // Any non-zero version code marks the intro as finished. Storing 120, for example, makes
        // isIntroFinished true, and the full shortcut set follows.
        int versionCode = DeviceManager.getInstance(this).appVersionCode;

        getSettings().setLastIntroShowVersion(versionCode);

        onIntroFinished();
    }

    protected void onIntroFinished() {
        createShortcutsIfNeeded();
    }

    public boolean isIntroFinished() {
        // A value of 0 means the intro has never been completed.
        return getSettings().getLastIntroShowVersion() != 0;
    }

    /**
     * Feature accesses
     */
    public final boolean isListMode() {
        // Both a smartphone and the resource flag are needed for list mode.
        return isSmartphone(this) && getResources().getBoolean(R.bool.list_mode_supported);
    }

    public ActionPromoDataHolder getActionPromoDataHolder() {
        return actionPromoDataHolder;
    }

    public ActionPromoImpressionsHolder getActionPromoImpressionsHolder() {
        return actionPromoImpressionsHolder;
    }

    public void setActionPromoImpressionsHolder(ActionPromoImpressionsHolder actionPromoImpressionsHolder) {
        // Replaces the holder that validatePromoCards uses from now on.
        this.actionPromoImpressionsHolder = actionPromoImpressionsHolder;
    }

    public ReportErrorDataHolder getReportErrorDataHolder() {
        return reportErrorDataHolder;
    }

    public Class<? extends MainActivity> getMainActivityClass() {
        // Returns MainActivity itself as the class of the main screen.
        return MainActivity.class;
    }

}
