/*
 * Base application that counts activities to detect when the app enters or leaves the foreground,
 * and runs matching resume and pause work: the impression timer, the connectivity receiver, launch
 * counters, session UUID rotation and session start. It also drives startup. If no UID is stored,
 * it creates a user or falls back to device validation. It then loads user settings, waits for the
 * social manager, and may wait for the profile before it notifies the AppInitializationListener.
 * The flags isSettingsLoaded and isAppInitialized are shared by the callbacks that can arrive in
 * any order; checkInitializationCompleted finishes startup only once every condition holds.
 */
package com.torberel.news360app.managers;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.torberel.news360app.model.deprecated.ValidationHandler;
import com.torberel.news360app.model.deprecated.cache.Cache;
import com.torberel.news360app.model.deprecated.model.base.BaseDataHolder;
import com.torberel.news360app.model.deprecated.model.impressions.ImpressionsDataHolder;
import com.torberel.news360app.model.deprecated.model.settings.SettingsCommand;
import com.torberel.news360app.model.deprecated.model.user.UserDataHolder;
import com.torberel.news360app.model.deprecated.model.user.UserInitialize;
import com.torberel.news360app.model.deprecated.social.SocialManager;
import com.torberel.news360app.model.deprecated.storage.AppStorage;
import com.torberel.news360app.model.deprecated.storage.DailyEventsStorage;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.network.cache.CacheManager;
import com.torberel.news360app.network.loader.Loader;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.settings.SettingsManager;
import com.torberel.news360app.statistics.N360StatisticsDispatcher;
import com.torberel.news360app.tools.DateTools;
import com.torberel.news360app.tools.DeveloperLog;
import com.torberel.news360app.tools.DeviceManager;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.tools.connectivity.ConnectivityManager;
import com.torberel.news360app.tools.connectivity.ConnectivityReceiver;
import com.torberel.news360app.tools.connectivity.ConnectivityStateChangedListener;
import com.torberel.news360app.tools.thread.ThreadManager;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Abstract base: subclasses must supply initializeGlobalDefs and needInitializeProfileAtStart, and
 * can override the Flurry, settings-loaded, version-update and UID-update hooks.
 */
public abstract class BusinessApp extends MultiDexApplication implements
        Application.ActivityLifecycleCallbacks,
        ValidationHandler.ValidationResultListener,
        UserDataHolder.SettingsLoadedListener,
        UserDataHolder.UidChangeHandler,
        UserDataHolder.UserInitializeListener,
        SocialManager.InitializationListener,
        ProfileHolder.StateListener,
        ConnectivityStateChangedListener {
	private static final String TAG = "BusinessApp";

    //flurry
	protected abstract void initializeGlobalDefs(Context context);
    /**
     * Hook that runs on the builder before build is called; the default adds nothing.
     */
    protected void initializeFlurryModules(Context context, FlurryAgent.Builder builder) {}

    /**
     * Counts of activities currently created, started and resumed. The lifecycle callbacks raise
     * and lower them, and the started and resumed counts reaching zero trigger the background
     * check.
     */
    private AtomicInteger createdActivity = new AtomicInteger();
    private AtomicInteger startedActivity = new AtomicInteger();
    private AtomicInteger resumedActivity = new AtomicInteger();

    /**
     * 30000 ms, so impressions are sent every 30 seconds while the app is in the foreground.
     */
    private static long SEND_IMPRESSIONS_INTERVAL = 30000L;
    /**
     * 3600000 ms is one hour; a resume after more than this since the last UUID gets a new session
     * UUID.
     */
    private static long SAVE_SESSIONUUID_INTERVAL = 3600000L;

    /**
     * Starts true, so the first resumed activity runs onResume as a foreground entry.
     */
    private boolean backgroundMode = true;
    /**
     * Set when an activity is created and cleared when the resumed count drops to zero; the
     * delayed background test requires it to be false.
     */
    private boolean activityCreated;
    private boolean isAppInitialized;
    private boolean isSettingsLoaded;
    private UserDataHolder userDataHolder;
    /**
     * Set when the app enters and leaves the foreground; onResume reads it before it is reset, so
     * it measures time spent in background. It stays 0 until then, so the first foreground entry
     * always counts as long enough.
     */
    private long backgroundTimestamp = 0;
    private AppInitializationListener appInitializationListener;
    private final ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();
    private long lastSessionUUIDTimestamp;
    private Runnable sendImpressionsRunnable;

    @SuppressWarnings("deprecation")
	@Override
    public void onCreate() {
        super.onCreate();

        android.util.Log.d(TAG, "onCreate() called");

        DeveloperLog.d("AndroidId: " + DeviceManager.getAndroidId(this) +
                "; Max heap size: " + Runtime.getRuntime().maxMemory() + " bytes, memory class: ~" + getActivityManager().getMemoryClass() + " MB");
        DeveloperLog.d(UIUtils.getDisplayInfo());

        // Recorded before anything else reads settings, so that first launch is stored on the very
        // first start.
        initializeFirstLaunchDate();

        //initialize flurry
        initializeGlobalDefs(this);
        // Runs after initializeGlobalDefs, so subclass definitions exist before the Flurry setup
        // and statistics proxy.
        initializeFlurry(this);

        //Initialize statistic api
        N360StatisticsDispatcher.getProxy(this);

        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(this));

        Loader.initialize(this);
        BaseDataHolder.initialize(this);

        DateTools.initialize(this);

        ValidationHandler.getInstance(this).setResultListener(this);

        ConnectivityManager.getInstance().updateConnectivityState(this);
        ConnectivityManager.getInstance().addListener(this);

        userDataHolder = new UserDataHolder(this);

        // A fresh session UUID for each process; onResume replaces it after an hour.
        GlobalDefs.sessionUUID = UUID.randomUUID().toString();
        lastSessionUUIDTimestamp = System.currentTimeMillis();

        SocialManager.getInstance(this).setInitializationListener(this);

        registerActivityLifecycleCallbacks(this);

		// The runnable reposts itself every 30 seconds; initTimers and stopTimers start and stop
		// the loop.
		sendImpressionsRunnable = new Runnable() {
			@Override
			public void run() {
				ImpressionsDataHolder.getInstance().sendImpressions();
				ThreadManager.getMainHandler().postDelayed(this, SEND_IMPRESSIONS_INTERVAL);
			}
		};

        // Runs before any activity resumes, so it still reads the stop and crash flags left by the
        // previous process.
        checkNativeCrash();
        checkVersionUpdated();
    }

    private void initializeFirstLaunchDate() {
        // A stored 0 means no date was ever recorded; later launches keep the first value.
        if (getSettings().getFirstLaunchDate() == 0) {
            getSettings().setFirstLaunchDate(System.currentTimeMillis());
        }
    }

    private void initializeFlurry(Context context) {
        String applicationId = context.getString(com.torberel.news360app.statistics.R.string.flurry_applicationId);

        // Background sessions are left out of metrics and SDK logging is off.
        FlurryAgent.Builder builder = new FlurryAgent.Builder()
                .withIncludeBackgroundSessionsInMetrics(false)
                .withLogEnabled(false)
                .withLogLevel(Log.VERBOSE);

        // Add Flurry modules here
        initializeFlurryModules(context, builder);

        builder.build(context, applicationId);
    }

    private void checkNativeCrash() {
        SettingsManager settings = getSettings();
        boolean isAppStoppedCorrectly = settings.isAppStoppedCorrectly();
        boolean appCrashed = settings.isAppCrashed();
        // The previous run was resumed but never paused, and was not flagged as crashed, so it is
        // recorded as a native crash. The crash flag is then cleared for the new run.
        if (!isAppStoppedCorrectly && !appCrashed) {
            AppStorage.getInstance(this).getDailyEventsStorage().addEvent(DailyEventsStorage.DailyEventType.NativeCrash, null);
        }
        settings.setAppCrashed(false);
    }

    public static ProfileHolder getProfileHolder(Context context) {
        return ProfileHolder.getInstance(context);
    }

    public static Profile getProfile(Context context) {
        return getProfileHolder(context).getProfile();
    }

    protected ActivityManager getActivityManager() {
        return (ActivityManager)getSystemService(ACTIVITY_SERVICE);
    }
    /**
     * Registered on each foreground entry and removed in onPause.
     */
    public void registerConnectivityReceiver() {
        registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    private SettingsManager getSettings() {
        return SettingsManager.getInstance(this);
    }

    /**
     * Called once per foreground entry from onActivityResumed, never directly by activities.
     */
    protected void onResume() {

        android.util.Log.d(TAG, "Resume");

        // Stays false until onPause sets it true; if the process dies in between, checkNativeCrash
        // sees false on the next start.
        getSettings().setAppStoppedCorrectly(false);

        this.initTimers();

        this.registerConnectivityReceiver();

        // These counters count foreground entries, not process starts.
        getSettings().setLaunchesCount(getSettings().getLaunchesCount() + 1);
        getSettings().setLaunchesAfterLastUpdateCount(getSettings().getLaunchesAfterLastUpdateCount() + 1);

        getSettings().setSessionSaveCount(0);

        long timestamp = System.currentTimeMillis();
        // For example, a resume 61 minutes after the last UUID gives 3660000 > 3600000, so a new
        // UUID is made.
        if ((lastSessionUUIDTimestamp != 0) && (timestamp - lastSessionUUIDTimestamp > SAVE_SESSIONUUID_INTERVAL)) {
            GlobalDefs.sessionUUID = UUID.randomUUID().toString();
            lastSessionUUIDTimestamp = timestamp;
        }

        if (getSettings().getUID() != null) {
            // 600000 ms is 10 minutes; a shorter background stay continues the current session.
            if (System.currentTimeMillis() - backgroundTimestamp > 600000L)
                this.startSession();

            userDataHolder.loadSettings();
        }
    }

    protected void onPause() {
        android.util.Log.d(TAG, "Pause");

        getSettings().setAppStoppedCorrectly(true);

        this.stopTimers();

        // The exception is ignored because unregisterReceiver throws if the receiver is not
        // registered.
        try {
            unregisterReceiver(connectivityReceiver);
        } catch (Exception e) {
        }
    }

    public boolean isBackgroundMode() {
        return backgroundMode;
    }

    public void startSession() {
        ValidationHandler.getInstance(this).sessionStart();

        DeviceManager deviceManager = DeviceManager.getInstance(this);
        N360StatisticsDispatcher.getProxy(this).startSession(deviceManager.appVersionName);
    }

    protected void initTimers() {
        Handler handler = ThreadManager.getMainHandler();
        // The pending post is removed first, so repeated resumes never schedule the loop twice;
        // the first send comes 30 seconds after resume.
        handler.removeCallbacks(sendImpressionsRunnable);
        handler.postDelayed(sendImpressionsRunnable, SEND_IMPRESSIONS_INTERVAL);

    }

    protected void stopTimers() {
        final Handler handler = ThreadManager.getMainHandler();
        handler.removeCallbacks(sendImpressionsRunnable);
    }

    private void clearCacheIfNeeded(boolean firstActivity, Bundle savedInstanceState) {
        // Caches are cleared only when the process's first activity starts fresh, not when it is
        // restored from saved state.
        if (firstActivity) {
            if (savedInstanceState == null) {
                Cache.getInstance(this).clearIfNeeded();
                CacheManager.getInstance(this).clearIfNeeded();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // The count is read before the increment, so 0 means this activity is the first.
        clearCacheIfNeeded(createdActivity.get() == 0, savedInstanceState);
        activityCreated = true;
        this.createdActivity.incrementAndGet();
        this.showActivityLog();
    }

    @Override
    public void onActivityStarted(Activity activity) {
        this.startedActivity.incrementAndGet();
        this.showActivityLog();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (this.resumedActivity.incrementAndGet() > 0) {
            // The flag makes onResume run once per foreground entry, not once per activity resume.
            if (this.backgroundMode) {
                this.onResume();
                this.backgroundMode = false;
                backgroundTimestamp = System.currentTimeMillis();
            }
        }
        this.showActivityLog();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // When activity A pauses, B has not resumed yet, so the count briefly reaches 0; the
        // delayed check in detectBackgroundMode allows for this.
        if (this.resumedActivity.decrementAndGet() == 0) {
            activityCreated = false;
            this.detectBackgroundMode();
        }
        this.showActivityLog();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (this.startedActivity.decrementAndGet() == 0) {
            this.detectBackgroundMode();
        }
        this.showActivityLog();
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        this.createdActivity.decrementAndGet();
        this.showActivityLog();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    public void showActivityLog() {
    }

    /**
     * It waits 500 ms on a Timer thread. It enters background and calls onPause only if started
     * and resumed counts are still 0 and no activity was created meanwhile. Otherwise, as when
     * switching activities, nothing changes. Each timer is cancelled after its single run.
     */
    public void detectBackgroundMode() {
        if (this.backgroundMode) {
            return;
        }
        final Timer timer = new Timer();
        final TimerTask timerTask = new TimerTask() {
            public void run() {
                if (backgroundMode) {
                    timer.cancel();
                    return;
                }
                if ((startedActivity.get() == 0) && (resumedActivity.get() == 0) && (!activityCreated)) {
                    backgroundMode = true;
                    backgroundTimestamp = System.currentTimeMillis();
                    onPause();
                }
                timer.cancel();
            }
        };
        timer.schedule(timerTask, 500);
    }

    @Override
    public void userInitialize(UserDataHolder dataHolder, UserInitialize userInitialize, Exception exception) {
        //try to validate device
        if (exception != null) {
            //в любом случае мы не получили uid и дальше приложение запускаться
            //не может
            String validationId = UUID.randomUUID().toString();
            ValidationHandler.getInstance(this).fireValidate(this.getClass(), validationId);
        } else {
            String uid = userInitialize.getUid();
            initializeWithUserUID(uid);
        }
    }

    @Override
    public void onValidationCompletion(String uid, Exception exception) {
        // With no stored UID, an error goes to the listener and success finishes initialization.
        // With a stored UID, only a successful, different uid replaces it.
        if (getSettings().getUID() == null) {
            if (exception != null) {
                handleInitializationError(exception);
                return;
            }
            initializeWithUserUID(uid);
        } else if (exception == null && !(getSettings().getUID() != null ? getSettings().getUID() : "").equals(uid)) {
            changeUID(uid);
        }
    }

    @Override
    public final void changeUID(String uid) {
        // isRegistered marks the first UID ever received. For example, stored "a" and new "a" give
        // uidChanged false, while stored "a" and new "b" give true.
        boolean isRegistered = getSettings().getUID() == null && uid != null;
        boolean uidChanged = false;
        if (isRegistered || !getSettings().getUID().equals(uid))
            uidChanged = true;
        getSettings().setUID(uid);
        if (isRegistered) {
            N360StatisticsDispatcher.getProxy(this).firstGuidReceived(uid);
        }
        onUidUpdate(uidChanged);
    }

    protected void onUidUpdate(boolean uidChanged) {
        // A changed UID starts a new session and switches the profile; an unchanged one only
        // refreshes the profile outside the intro.
        if (uidChanged) {
            this.startSession();
            getProfileHolder(this).changeUID();
        } else if (getSettings().getUID() != null && !getProfileHolder(this).isIntro()) {
            getProfileHolder(this).updateProfile();
        }
    }

    public void handleInitializationError(Exception exception) {
        // The retry runnable restarts the whole initialization through initializeGApp.
        appInitializationListener.onInitializationError(exception, new Runnable() {

            @Override
            public void run() {
                initializeGApp();
            }
        });
    }

    private void initializeWithUserUID(String uid) {
        // The UID is stored before loading settings; the completion check here returns early
        // unless settings were already loaded.
        this.changeUID(uid);
        this.loadGlobalData();
        checkInitializationCompleted();
    }

    void prepareProfileBeforeIntro(){
        // The listener is added before any reload, so no state change is missed; only ERROR
        // triggers a reload, and other states wait for notifications.
        getProfileHolder(this).addStateListener(this);
        if (getProfileHolder(this).getState() == ProfileHolder.State.ERROR){
            getProfileHolder(this).loadProfile();
        }
    }

    @Override
    public void onProfileHolderStateChanged() {
        // Posted so the state check always runs on the main thread.
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                profileBeforeIntroLoaded();
            }
        });
    }

    void profileBeforeIntroLoaded(){
        // ACTUAL or CACHE completes startup and ERROR reports it; any other state keeps the
        // listener until the next change.
        if (getProfileHolder(this).getState() == ProfileHolder.State.ACTUAL || getProfileHolder(this).getState() == ProfileHolder.State.CACHE){
            getProfileHolder(this).removeStateListener(this);
            onInitialized();
        }
        else if (getProfileHolder(this).getState() == ProfileHolder.State.ERROR){
            getProfileHolder(this).removeStateListener(this);
            handleInitializationError(getProfileHolder(this).getLastError());
        }
    }

    private void onInitialized() {
        // The flag is set before posting, so later calls to checkInitializationCompleted return at
        // once.
        this.isAppInitialized = true;

        //notify the listener ahead of other queued main thread messages
        ThreadManager.getMainHandler().postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                if (appInitializationListener != null)
                    appInitializationListener.onInitialized();
            }
        });
    }

    void initializeGApp() {
        // Cleared so completion waits for freshly loaded settings; without a UID, the user is
        // initialized first.
        this.isSettingsLoaded = false;
        if (getSettings().getUID() == null) {
            this.initUser();
        } else {
            this.loadGlobalData();
        }
    }

    private void checkVersionUpdated() {
        DeviceManager deviceManager = DeviceManager.getInstance(this);
        // Only a higher version code than the last start counts as an update; the stored code is
        // then updated.
        if (deviceManager.appVersionCode > getSettings().getLastStartVersionCode()) {
            onVersionUpdated();
        }
    }

    protected void onVersionUpdated() {
        resetVersionScopeSettings();

        getSettings().setLastStartVersionCode(DeviceManager.getInstance(this).appVersionCode);
    }

    protected void resetVersionScopeSettings() {
        SettingsManager settings = getSettings();

        settings.setLaunchesAfterLastUpdateCount(0);
        settings.setPushToken("");
    }

    /**
     * Reached from the UID, settings and social manager callbacks, so whichever of them finishes
     * last completes initialization.
     */
    private void checkInitializationCompleted() {
        if (isAppInitialized) {
            return;
        }
        if (!isSettingsLoaded) {
            return;
        }
        if (!SocialManager.getInstance(this).isInitialized()) {
            return;
        }

        boolean hasActualProfile = getProfileHolder(this).getState() == ProfileHolder.State.ACTUAL || getProfileHolder(this).getState() == ProfileHolder.State.CACHE;
        // The profile is waited for only if the subclass asks for it and none is actual or cached.
        if (!hasActualProfile && needInitializeProfileAtStart()) {
            prepareProfileBeforeIntro();
        } else {
            onInitialized();
        }
    }

    public abstract boolean needInitializeProfileAtStart();

    //user settings
    private void loadGlobalData() {
        userDataHolder.setSettingsLoadedListener(this);
        userDataHolder.loadSettings();
    }

    private void initUser() {
        userDataHolder.setUserInitializeListener(this);
        userDataHolder.userInitialize();
    }

    @Override
    public void settingsLoaded(UserDataHolder dataHolder, SettingsCommand settingsCommand, Exception exception) {

        // On error, the previously stored advertisement settings stay, yet settings still count as
        // loaded.
        if (exception == null) {
            getSettings().setServiceSettingsSupportAdvertisement(settingsCommand.isAdvertisementEnabled());
            getSettings().setServiceSettingsAdvertisementStart(settingsCommand.getAdvertisementStart());
            getSettings().setServiceSettingsAdvertisementRepeat(settingsCommand.getAdvertisementRepeat());
            getSettings().setServiceSettingsAdvertisementZone(settingsCommand.getAdvertisementZone());
        }

        onSettingsLoaded(new Runnable() {
            @Override
            public void run() {
                isSettingsLoaded = true;
                checkInitializationCompleted();
            }
        });
    }

    /**
     * Subclasses may defer the runnable, but must run it eventually, or initialization never
     * completes.
     */
    protected void onSettingsLoaded(Runnable onSettingsLoaded) {
        onSettingsLoaded.run();
    }

    @Override
    public void onSocialManagerInitialized() {
        checkInitializationCompleted();
    }

    /**
     * Reports a finished initialization to the current listener, or starts it.
     */
    public void checkAppInitialized() {
        if (isAppInitialized) {
            // Posting again lets a newly set listener learn of an earlier completion.
            onInitialized();
        } else {
            initializeGApp();
        }
    }

    public boolean isGAppInitialized() {
        return isAppInitialized;
    }

    public void setAppInitializationListener(
            AppInitializationListener appInitializationListener) {
        this.appInitializationListener = appInitializationListener;
    }

    /**
     * On error, the caller gets a retry runnable that restarts initialization.
     */
    public interface AppInitializationListener {
        void onInitialized();
        void onInitializationError(Exception e, Runnable retry);
    }

}
