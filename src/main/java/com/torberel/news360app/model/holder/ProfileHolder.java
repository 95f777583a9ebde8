/*
 * Keeps the single process-wide user profile, restoring it first from a serialized cache file and
 * then from the server, merging each new copy into the held one and notifying state listeners.
 * Construction runs initialize, which reads the UID from settings, registers for connectivity
 * changes, starts a background lock thread for cache-file writes and deletes, resets the loader
 * and, when a UID exists, restores the cached profile off the caller's thread before requesting an
 * update. Local edits trigger a save and a delayed sync posted on a separate sync thread, where a
 * counter lets only the latest scheduled sync send. When connectivity returns, an update is
 * retried if the state is neither ACTUAL nor INITIALIZING and the loader is idle.
 */
package com.torberel.news360app.model.holder;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.torberel.news360app.model.command.json.profile.ProfileCommand;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.model.entity.profile.theme.Home;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.network.cache.CacheManager;
import com.torberel.news360app.network.filesystem.FileManager;
import com.torberel.news360app.network.loader.Loader;
import com.torberel.news360app.settings.SettingsManager;
import com.torberel.news360app.tools.connectivity.ConnectivityManager;
import com.torberel.news360app.tools.connectivity.ConnectivityStateChangedListener;
import com.torberel.news360app.tools.thread.ThreadManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class ProfileHolder extends Holder implements ConnectivityStateChangedListener {

    public static final String TAG = "ProfileHolder";

    /**
     * Name passed to FileManager for the cached profile file; the save, restore and delete paths
     * all use this same name.
     */
    private static final String PROFILE_FILE_CACHE = "current";

    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed holder
     * to other threads.
     */
    private static volatile ProfileHolder instance;

    private Context context;
    /**
     * Copy-on-write so listeners can add or remove themselves while updateState is iterating.
     */
    private Set<StateListener> stateListeners = new CopyOnWriteArraySet<>();

    /**
     * Replaced through merge in updatedProfile and serialized to the cache file by saveProfile.
     */
    protected Profile profile;
    /**
     * Single thread that runs cache saves and deletes one at a time, in the order they were
     * posted.
     */
    protected HandlerThread lockQueue;
    protected Handler lockHandler;
    /**
     * Created once by createSyncQueue on the first sync and reused afterwards.
     */
    protected HandlerThread syncQueue;
    protected Handler syncHandler;
    /**
     * Incremented for every scheduled sync; a delayed sync sends only if the counter still equals
     * the value it captured.
     */
    protected int syncProfileCount;

    protected State state;
    protected Profile current;
    /**
     * Outcome of the last server sync or load, null after a successful one.
     */
    protected Exception lastError;
    /**
     * While true, user edits do not trigger saves or syncs (see userUpdatedProfile), and the flag
     * is passed into every ProfileCommand.
     */
    protected boolean isIntro;
    protected boolean isExplorer;
    private String uid;


    /**
     * Keeps the application context rather than the passed one, because the singleton outlives any
     * activity.
     */
    private ProfileHolder(Context context) {
        this.context = context.getApplicationContext();

        initialize();
    }

    /**
     * The outer check avoids locking once the holder exists; the inner check stops two threads
     * from both constructing it. The context argument matters only on the first call.
     */
    public static ProfileHolder getInstance(Context context) {
        if(instance == null) {
            synchronized(ProfileHolder.class) {
                if(instance == null) {
                    instance = new ProfileHolder(context);
                }
            }
        }
        return instance;
    }

    private Context getContext() {
        return context;
    }

    public void addStateListener(StateListener listener) {
        stateListeners.add(listener);
    }

    public void removeStateListener(StateListener listener) {
        stateListeners.remove(listener);
    }

    public Set<StateListener> getStateListeners() {
        return stateListeners;
    }

    public int getSyncProfileCount() {
        return syncProfileCount;
    }

    public void setSyncProfileCount(int syncProfileCount) {
        this.syncProfileCount = syncProfileCount;
    }

    public Profile getProfile() {
        return profile;
    }

    protected void setProfile(Profile profile) {
        this.profile = profile;
    }

    protected HandlerThread getLockQueue() {
        return lockQueue;
    }

    protected void setLockQueue(HandlerThread lockQueue) {
        this.lockQueue = lockQueue;
    }

    protected Handler getLockHandler() {
        return lockHandler;
    }

    protected void setLockHandler(Handler lockHandler) {
        this.lockHandler = lockHandler;
    }

    protected HandlerThread getSyncQueue() {
        return syncQueue;
    }

    protected void setSyncQueue(HandlerThread syncQueue) {
        this.syncQueue = syncQueue;
    }

    protected Handler getSyncHandler() {
        return syncHandler;
    }

    protected void setSyncHandler(Handler syncHandler) {
        this.syncHandler = syncHandler;
    }

    public State getState() {
        return state;
    }

    protected void setState(State state) {
        this.state = state;
    }

    public Profile getCurrent() {
        return current;
    }

    protected void setCurrent(Profile current) {
        this.current = current;
    }

    public Exception getLastError() {
        return lastError;
    }

    protected void setLastError(Exception lastError) {
        this.lastError = lastError;
    }

    public boolean isIntro() {
        return isIntro;
    }

    public void setIntro(boolean isIntro) {
        this.isIntro = isIntro;
    }

    public boolean isExplorer() {
        return isExplorer;
    }

    public void setExplorer(boolean isExplorer) {
        this.isExplorer = isExplorer;
    }

    private String getUid() {
        return uid;
    }

    private void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Counts the home as one theme plus its child themes: a home with 3 themes gives 4, a home
     * with a null list gives 1, and no profile or home gives 0.
     */
    public int getAllThemesCount() {
        Profile profile = getProfile();
        if(profile != null) {
            Home home = profile.getHome();
            if(home != null) {
                List<Theme> themes = home.getThemes();
                return 1 + (themes != null ? themes.size() : 0);
            }
        }
        return 0;
    }

    /**
     * Index 0 maps to the home itself and index i > 0 to the home's theme i - 1, so index 2
     * returns themes.get(1). Negative or out-of-range indexes, or a missing profile or home,
     * return null.
     */
    public Theme getProfileTheme(int index) {
        Profile profile = getProfile();
        if(profile != null) {
            Home home = profile.getHome();
            if (home != null) {
                if (index == 0) {
                    return home;

                } else {
                    List<Theme> themes = home.getThemes();
                    if (themes != null) {
                        if (index > 0) {
                            index--;
                            if (index < themes.size()) {
                                return themes.get(index);
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Inverse of getProfileTheme: any Home instance maps to 0, a theme at list position p maps to
     * p + 1, and -1 means not found or no profile or home.
     */
    public int getProfileThemeIndex(Theme theme) {
        Profile profile = getProfile();
        if(profile != null) {
            Home home = profile.getHome();
            if (home != null) {
                if (theme instanceof Home) {
                    return 0;

                } else {
                    List<Theme> themes = home.getThemes();
                    int index = themes.indexOf(theme);
                    if (index >= 0) {
                        // Shifts by one to leave position 0 for the home; -1 stays -1.
                        index++;
                    }
                    return index;
                }
            }
        }
        return -1;
    }

    /**
     * Order matters: the UID must be read before initializeProfile checks it, and the lock queue
     * must exist before any cache save or delete is posted. This also runs again after a UID
     * change or a failed intro, calling addListener on ConnectivityManager again.
     */
    void initialize() {
        setState(State.INITIALIZING);
        initializeUid();
        initializeNotifications();
        initializeQueues();
        reinitializeLoader();

        initializeProfile();
    }

    private void initializeUid() {
        setUid(getSettingsManager().getUID());
    }

    void initializeNetworkNotification() {
        ConnectivityManager.getInstance().addListener(this);
    }

    void initializeNotifications() {
        initializeNetworkNotification();
    }

    void initializeLockQueue() {
        // Quits any previous thread first, so reinitializing does not leave the old looper
        // running.
        destroyLockQueue();
        setLockQueue(new HandlerThread("NWSProfileHolderLockQueue"));
        getLockQueue().start();
        // The handler is bound to the new thread's looper, so runnables posted to it run on that
        // thread in order.
        setLockHandler(new Handler(getLockQueue().getLooper()));
    }

    private void destroyLockQueue() {
        HandlerThread queue = getLockQueue();
        if(queue != null) {
            queue.quit();
            setLockQueue(null);
        }
    }

    void initializeQueues() {
        initializeLockQueue();
    }

    void initializeProfile() {
        // Without a UID nothing is loaded and the state stays INITIALIZING.
        if(getUid() != null) {
            initializeProfileAsync();
        }
    }

    /**
     * Starts the intro from an empty profile: themes are cleared in memory and deletion of the
     * cache file is queued. A profile must already be held here.
     */
    public void startIntro() {
        setIntro(true);
        getProfile().clearThemes();
        deleteProfile();
    }

    /**
     * Marks the profile refreshed and syncs it at once; the intro flag is cleared only if the sync
     * succeeds, so after an error the holder stays in intro mode.
     */
    public void finishIntro(final ProfileCallback callback) {
        getProfile().refreshed();
        syncProfile(new ProfileCallback() {
            @Override
            public void finished(Exception error) {
                if(error == null) {
                    setIntro(false);
                }
                if(callback != null) {
                    callback.finished(error);
                }
            }
        });
    }

    void saveProfile() {
        saveProfileSync();
    }

    void deleteProfile() {
        deleteProfileSync();
    }

    /**
     * Pushes pending local changes immediately if there are any; otherwise fetches the server
     * copy.
     */
    public void updateProfile() {
        if(getProfile() != null &&
                getProfile().hasUpdates()) {
            syncProfile(0);
        } else {
            loadProfile();
        }
    }

    public void changeUID() {
        String uid = getSettingsManager().getUID();
        if(!uid.equals(getUid())) {
            setUid(uid);
            onChangeUID();
        }
    }

    /**
     * Drops all cached responses of the previous user before loading the new user's profile.
     */
    private void onChangeUID() {
        CacheManager.getInstance(getContext()).remove();
        reinitializeProfile();
    }

    public void introFails() {
        reinitializeProfile();
    }

    /**
     * clearProfile deletes the cache file on this thread before initialize runs, so the async
     * restore that initialize starts finds no stale file.
     */
    private void reinitializeProfile() {
        clearProfile();
        initialize();
    }

    private void clearProfile() {
        setIntro(false);
        setProfile(null);
        // Deletes directly rather than through the lock queue, which initialize is about to
        // replace.
        deleteProfile(PROFILE_FILE_CACHE);
    }

    void createSyncQueue() {
        if(getSyncQueue() == null) {
            setSyncQueue(new HandlerThread("NWSProfileHolderSyncQueue"));
            getSyncQueue().start();
            setSyncHandler(new Handler(getSyncQueue().getLooper()));
        }
    }

    public void syncProfile(long delay) {
        syncProfile(delay, null);
    }

    /**
     * The delay is in seconds and is multiplied by 1000 for postDelayed. For example, two calls
     * with delay 10 made one second apart capture counts 1 and 2; when the first fires the counter
     * is 2, so it only reports finished(null) and the second one sends.
     */
    public void syncProfile(long delay, final ProfileCallback callback) {
        createSyncQueue();

        // Only the most recently scheduled sync actually runs
        setSyncProfileCount(getSyncProfileCount() + 1);
        final Integer blockSyncProfileCount = getSyncProfileCount();

        getSyncHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Also skipped when the profile has no pending updates; in every skipped case the
                // callback still receives a null error.
                if(getProfile() != null &&
                        getProfile().hasWaitUpdates() &&
                        getSyncProfileCount() == blockSyncProfileCount) {
                    syncProfile(callback);
                } else if(callback != null) {
                    callback.finished(null);
                }
            }
        }, delay * 1000);
    }

    /**
     * Posts the local profile to the server. On error, the sent profile goes to the one-argument
     * profileLoaded; on success, the received profile is applied only if the held profile is still
     * the one that was sent.
     */
    void syncProfile(final ProfileCallback callback) {
        reinitializeLoader();

        final ProfileCommand command = new ProfileCommand(getProfile(), isIntro());
        getLoader().post(command, new Loader.LoaderCompletion() {
            @Override
            public void invoke(byte[] result, Exception error) {
                updateError(error);
                if(error != null) {
                    profileLoaded(command.getCurrent());
                } else {
                    profileLoaded(command.getProfile(), command.getCurrent());
                }
                if(callback != null) {
                    callback.finished(error);
                }
            }
        });
    }

    /**
     * Same flow as the sync, but as a GET with no callback; lastError records the outcome.
     */
    public void loadProfile() {
        reinitializeLoader();

        final ProfileCommand command = new ProfileCommand(getProfile(), isIntro());
        getLoader().get(command, new Loader.LoaderCompletion() {
            @Override
            public void invoke(byte[] result, Exception error) {
                updateError(error);
                if(error != null) {
                    profileLoaded(command.getCurrent());
                } else {
                    profileLoaded(command.getProfile(), command.getCurrent());
                }
            }
        });
    }
    /**
     * Reads the named cache file with Java serialization. Returns null if the file is missing or
     * unreadable or holds something other than a Profile; errors are only logged.
     */
    Profile getProfileFromCache(String name) {
         Profile result = null;
        File file = FileManager.getInstance(getContext()).getProfile(name);
        if (file != null && file.exists()) {
            ObjectInputStream stream = null;
            try {
                FileInputStream fileStream = new FileInputStream(file);
                stream = new ObjectInputStream(fileStream);
                Object value = stream.readObject();
                if (value instanceof Profile) {
                    result = (Profile) value;
                }
            } catch (Exception e) {
                Log.e(TAG, "GetProfileFromCache error: ", e);
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        Log.e(TAG, "GetProfileFromCache error: ", e);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Overwrites the named file with the serialized held profile, which must not be null. The
     * write locks on the profile, so code that also synchronizes on it cannot change it mid-write.
     */
    void saveProfile(String name) {
        File file = FileManager.getInstance(getContext()).getProfile(name);
        ObjectOutputStream stream = null;
        try {
            FileOutputStream fileStream = new FileOutputStream(file);
            stream = new ObjectOutputStream(fileStream);

            Profile profile = getProfile();
            synchronized(profile) {
                stream.writeObject(profile);
            }

        } catch (IOException e) {
            Log.e(TAG, "SaveProfile error: ", e);
        } finally {

            if (stream != null) {
                try {
                    stream.flush();
                    stream.close();
                } catch (IOException e) {
                    Log.e(TAG, "SaveProfile error: ", e);
                }
            }
        }
    }


    void deleteProfile(String name) {
        Context context = getContext();
        File file = FileManager.getInstance(context).getProfile(name);
        FileManager.getInstance(context).removeFile(file);
    }

    /**
     * Runs on ThreadManager's async queue so the file read stays off the caller's thread. A cached
     * copy, if found, is applied with state CACHE, and then updateProfile asks the server either
     * way.
     */
    void initializeProfileAsync() {
        ThreadManager.getAsyncQueue().execute(new Runnable() {
            @Override
            public void run() {
                Profile profile = getProfileFromCache(PROFILE_FILE_CACHE);
                if(profile != null) {
                    updatedProfile(profile, State.CACHE);
                }
                updateProfile();
            }
        });
    }

    /**
     * Posted to the lock thread so saves and deletes of the cache file run one at a time, in
     * order.
     */
    void saveProfileSync() {
        getLockHandler().post(new Runnable() {
            @Override
            public void run() {
                saveProfile(PROFILE_FILE_CACHE);
            }
        });
    }

    void deleteProfileSync() {
        getLockHandler().post(new Runnable() {
            @Override
            public void run() {
                deleteProfile(PROFILE_FILE_CACHE);
            }
        });
    }

    /**
     * Applies a server result only if the held profile is still the exact instance that was sent;
     * if it was replaced in the meantime, the result is dropped.
     */
    void profileLoaded(final Profile received, final Profile sended) {
        if(getProfile() == sended) {
            updatedProfile(received, State.ACTUAL);
        }
    }

    /**
     * Called after a failed request with the profile that was sent. The state moves to ERROR only
     * when that profile and the held one are both null; otherwise the held profile and state are
     * left as they are.
     */
    void profileLoaded(final Profile received) {
        if(getProfile() == received) {
            if(getProfile() == null) {
                updatedProfile(null, State.ERROR);
            }
        }
    }

    /**
     * Attaches a listener so user edits to the new profile reach userUpdatedProfile, then merges
     * it into the held profile. If the merge result differs from the old profile, the old one's
     * listener is removed so its edits no longer sync.
     */
    void updatedProfile(final Profile newProfile, State state) {
        if(newProfile != null) {
            newProfile.setUserUpdateListener(new Profile.UserUpdateListener() {
                @Override
                public void onUserUpdated() {
                    userUpdatedProfile(newProfile);
                }
            });
        }
        if(getProfile() != null) {
            Profile oldProfile = getProfile();
            setProfile(oldProfile.merge(newProfile));
            if(!oldProfile.equals(getProfile())) {
                oldProfile.setUserUpdateListener(null);
            }

        } else {
            setProfile(newProfile);
        }

        // The edition id is stored in settings before the listeners are notified.
        saveEditionId();
        updateState(state);

        // Cache and error results are not written back: the cache state came from the file, and an
        // error brings in nothing new.
        if(state != State.CACHE &&
                state != State.ERROR) {
            saveProfile();
        }
    }

    private void saveEditionId() {
        if(getProfile() != null) {
            getSettingsManager().setEditionId(getProfile().getEdition().getId());
        }
    }

    private SettingsManager getSettingsManager() {
        return SettingsManager.getInstance(context);
    }

    /**
     * Ignores edits to a profile that is no longer the held one, and all edits during the intro.
     * Otherwise it saves at once and schedules a sync 10 seconds later; further edits within that
     * window replace the pending sync through the counter.
     */
    void userUpdatedProfile(final Profile newProfile) {
        if(getProfile() == newProfile && !isIntro()) {
            saveProfile();
            syncProfile(10);
        }
    }

    void updateState(State state) {
        setState(state);
        for(StateListener listener: getStateListeners()) {
            listener.onProfileHolderStateChanged();
        }
    }

    void updateError(Exception error) {
        setLastError(error);
    }

    @Override
    public void onConnectivityStateChanged(boolean isAvailable) {
        if(isAvailable) {
            // No retry when already ACTUAL, or while INITIALIZING, when the initial load still
            // runs its own update.
            boolean needUpdate = getState() != State.ACTUAL &&
                    getState() != State.INITIALIZING;

            // Requires a UID and an idle loader, so a request already in flight is not duplicated.
            boolean completed = getUid() != null &&
                    getLoader() != null &&
                    getLoader().getRequestCount() == 0;

            if(needUpdate && completed) {
                updateProfile();
            }
        }
    }

    /**
     * Sends a delete of the held profile to the server; the held profile and state are unchanged,
     * and only the callback sees the error.
     */
    void deleteProfile(final ProfileCallback callback) {
        ProfileCommand command = new ProfileCommand(getProfile(), isIntro());
        getLoader().delete(command, new Loader.LoaderCompletion() {
            @Override
            public void invoke(byte[] result, Exception error) {
                if(callback != null) {
                    callback.finished(error);
                }
            }
        });
    }

    /**
     * Falls back to defaultName when there is no profile or it has no location.
     */
    public String getLocalNewsName(String defaultName) {
        if(getProfile() != null) {
            if(getProfile().getLocation() != null) {
                return getProfile().getLocation().getName();
            }
        }
        return defaultName;
    }


    public interface StateListener {
        void onProfileHolderStateChanged();
    }

    public interface ProfileCallback {
        void finished(Exception error);
    }

    /**
     * INITIALIZING until a first result arrives, CACHE after restoring from the file, ACTUAL after
     * a server result, ERROR when a failed request leaves no profile.
     */
    public enum  State {
        INITIALIZING,
        ERROR,
        CACHE,
        ACTUAL
    }
}
