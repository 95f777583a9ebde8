/*
 * Gives typed, app-specific settings on top of the shared preferences of the base SettingsManager,
 * through one lazily created process-wide instance. Each setting pairs a key constant with a
 * getter that supplies a default and a setter that writes with apply(). Some getters store a value
 * the first time they are read, such as the long-tap hint session, the competition and soccer
 * session starts and the Wootric rate, so later reads return the same value. Content density mode
 * and vertical grid mode are also kept in static fields, so reads after the first skip the
 * preferences. Share counts live in a separate SHAREPREF preferences file, keyed by app name.
 */
package com.torberel.news360app.controller.application;

import android.content.Context;
import android.content.SharedPreferences;

import com.torberel.news360app.tools.StringUtil;

import java.util.Map;

public class SettingsManager extends com.torberel.news360app.settings.SettingsManager {
    /**
     * volatile together with the double-checked lock in getInstance ensures that a thread seeing a
     * non-null instance sees it fully constructed. Only the first context passed is used; later
     * ones are ignored.
     */
    private static volatile SettingsManager instance = null;

    public static SettingsManager getInstance(Context context) {
        if(instance == null) {
            synchronized (SettingsManager.class) {
                if (instance == null) {
                    instance = new SettingsManager(context);
                }
            }
        }
        return instance;
    }

    protected SettingsManager(Context context) {
        super(context);
    }

    private static final String USE_GPS_LOCATION_KEY_NAME	= "UseGpsLocation";
    private static final boolean USE_GPS_LOCATION_DEFAULT	= false;

    private static final String COMPETITION_CARD_SESSION_START = "competitionCardSessionStart";

    private static final String PASSWORD_FIELD_SECURED = "password_field_secured";

    public static final String JAVASCRIPT_ENABLED = "javaScriptEnabled";
    public static final String JAVASCRIPT_RESTORED = "javaScriptRestored";

    private static final String SOCCER_HINT_CARD_SESSION_START = "soccerHintCardSessionStart";
    private static final String SOCCER_HINT_CARD_CONFIRMED = "soccerHintCardConfirmed";

    // settings
    private static final String MENU_OPEN_COUNT = "menuOpenCount";
    public boolean getUseGpsLocation() {
        return getPreferences().getBoolean(USE_GPS_LOCATION_KEY_NAME, USE_GPS_LOCATION_DEFAULT);
    }
    public void setUseGpsLocation(boolean useGpsLocation) {
        // Writes only when the value differs from the stored one, which also turns the default
        // false into a stored key the first time true is set.
        if (useGpsLocation != getUseGpsLocation()) {
            getPreferences().edit().putBoolean(USE_GPS_LOCATION_KEY_NAME, useGpsLocation).apply();
        }
    }

    public void setPasswordFieldSecured(boolean secured) {
        getPreferences().edit().putBoolean(PASSWORD_FIELD_SECURED, secured).apply();
    }

    public boolean isPasswordFieldSecured() {
        // Defaults to true, so the field counts as secured until false is stored.
        return getPreferences().getBoolean(PASSWORD_FIELD_SECURED, true);
    }

    public boolean isJavaScriptEnabled() {
        return getPreferences().getBoolean(JAVASCRIPT_ENABLED, true);
    }

    public void setJavaScriptEnabled(boolean enabled) {
        getPreferences().edit().putBoolean(JAVASCRIPT_ENABLED, enabled).apply();
    }

    public boolean isJavaScriptRestored() {
        return getPreferences().getBoolean(JAVASCRIPT_RESTORED, false);
    }

    public void setJavaScriptRestored(boolean restored) {
        getPreferences().edit().putBoolean(JAVASCRIPT_RESTORED, restored).apply();
    }

    ///////////////
    //////  SHARES START
    private static final String SHARE_PREFERENCES		= "SHAREPREF";
    private static final String TOP_SHARE_NUM = "TOP_SHARE_NUM";

    public Map<String, Integer> getAllShares() {
        // The cast is unchecked; this class writes only int counts into SHAREPREF, through
        // increaseSharesCountForApp.
        return (Map<String, Integer>) getPreferences(SHARE_PREFERENCES).getAll();
    }

    public int getSharesCountForApp(String appname) {
        return getPreferences(SHARE_PREFERENCES).getInt(appname, 0);
    }
    public void increaseSharesCountForApp(String appname) {
        // An app never counted reads as 0, so its first share stores 1.
        getPreferences(SHARE_PREFERENCES).edit().putInt(appname, getSharesCountForApp(appname) + 1).apply();
    }

    public void setTopSharePackageName(int pos, String packageName) {

        if(!StringUtil.isNullOrEmpty(packageName)) {
            // The key is TOP_SHARE_NUM plus the position, so position 2 uses "TOP_SHARE_NUM2". A
            // null or empty name removes that slot instead of storing an empty string.
            getPreferences().edit().putString(TOP_SHARE_NUM + String.valueOf(pos), packageName).apply();
        } else {
            getPreferences().edit().remove(TOP_SHARE_NUM + String.valueOf(pos)).apply();
        }
    }

    public String getTopSharePackageName(int pos) {
        return getPreferences().getString(TOP_SHARE_NUM + String.valueOf(pos), null);
    }

    ////////////////////
    ////////    HINTS STARTS

    public enum HintType {
        SWIPE_DOWN,
        SWIPE_UP,
        USE_EXPLORER,
        ACTIONBAR_ADD,
        ACTIONBAR_LOVE,
        LONG_TAP,
        ARTICLE_LIKE,
        ARTICLE_SWIPE,
        WELCOME_CARD,
        TUTORIAL_CARD,
        MENU_EDIT,
        SAVED_CARD,
        SOCCER_INTO_CARD
    }

    private static final String NEXT_SWIPE_DOWN_HINT_SESSION_COUNT = "nextSwipeDownSessionCount";
    private static final String NEXT_LONG_TAP_HINT_SESSION_COUNT = "nextLongTapSessionCount";
    private static final String NEXT_ARTICLE_SWIPE_HINT_SESSION_COUNT = "nextArticleSwipeSessionCount";
    private static final String NEXT_SAVED_CARD_SESSION_COUNT = "nextSavedCardSessionCount";

    public int getHintDisplayCount(HintType type) {
        // Hint counts are keyed by the enum constant's name, so reordering HintType keeps the
        // stored counts but renaming a constant starts it again at 0.
        return getPreferences().getInt(type.name(), 0);
    }

    public void setHintDisplayCount(HintType type, int count) {
        getPreferences().edit().putInt(type.name(), count).apply();
    }

    public void incrementHintDisplayCount(HintType type) {
        int count = getHintDisplayCount(type);
        setHintDisplayCount(type, count + 1);
    }

    public void setNextSwipeDownHintSessionCount(int sessionCount) {
        getPreferences().edit().putInt(NEXT_SWIPE_DOWN_HINT_SESSION_COUNT, sessionCount).apply();
    }

    public int getNextSwipeDownHintSessionCount() {
        return getPreferences().getInt(NEXT_SWIPE_DOWN_HINT_SESSION_COUNT, 0);
    }


    public int getNextLongTapHintSessionCount() {

        // -1 means nothing is stored yet. The first call schedules the hint two launches ahead and
        // stores it: with a launches count of 5 it stores and returns 7, and later calls keep
        // returning 7.
        int sessionCount = getPreferences().getInt(NEXT_LONG_TAP_HINT_SESSION_COUNT, -1);

        if (sessionCount < 0) {
            sessionCount = getLaunchesCount() + 2;
            getPreferences().edit().putInt(NEXT_LONG_TAP_HINT_SESSION_COUNT, sessionCount).apply();
        }

        return sessionCount;
    }

    public void setNextArticleSwipeHintSessionCount(int sessionCount) {
        getPreferences().edit().putInt(NEXT_ARTICLE_SWIPE_HINT_SESSION_COUNT, sessionCount).apply();
    }

    public int getNextArticleSwipeHintSessionCount() {
        // The default Integer.MAX_VALUE means no int launch count is above it until a real value
        // is set.
        return getPreferences().getInt(NEXT_ARTICLE_SWIPE_HINT_SESSION_COUNT, Integer.MAX_VALUE);
    }

    public void setNextSavedCardSessionCount(int sessionCount) {
        getPreferences().edit().putInt(NEXT_SAVED_CARD_SESSION_COUNT, sessionCount).apply();
    }

    public int getNextSavedCardSessionCount() {
        return getPreferences().getInt(NEXT_SAVED_CARD_SESSION_COUNT, 0);
    }

    public int getCompetitionCardSessionStart() {
        // The first read stores the current launches count, so the start is fixed at the session
        // in which it was first asked for.
        if (!getPreferences().contains(COMPETITION_CARD_SESSION_START)) {
            getPreferences().edit().putInt(COMPETITION_CARD_SESSION_START, getLaunchesCount()).apply();
        }

        return getPreferences().getInt(COMPETITION_CARD_SESSION_START, 0);
    }

    public int getSoccerHintCardSessionStart() {
        // Same first-read rule as the competition card: the launches count at the first call
        // becomes the permanent start.
        if (!getPreferences().contains(SOCCER_HINT_CARD_SESSION_START)) {
            getPreferences().edit().putInt(SOCCER_HINT_CARD_SESSION_START, getLaunchesCount()).apply();
        }

        return getPreferences().getInt(SOCCER_HINT_CARD_SESSION_START, 0);
    }

    public boolean isSoccerHintCardConfirmed() {
        return getPreferences().getBoolean(SOCCER_HINT_CARD_CONFIRMED, false);
    }

    public void setSoccerHintCardConfirmed(boolean confirmed) {
        getPreferences().edit().putBoolean(SOCCER_HINT_CARD_CONFIRMED, confirmed).apply();
    }

    /////// HINTS END

    /////// settings various

    public int getMenuOpenCount() {
        return getPreferences().getInt(MENU_OPEN_COUNT, 0);
    }

    public void setMenuOpenCount(int count) {
        getPreferences().edit().putInt(MENU_OPEN_COUNT, count).apply();
    }

    public void incrementMenuOpenCount() {
        setMenuOpenCount(getMenuOpenCount() + 1);
    }

    ////// various end

    // new density starts [

    public enum ContentDensityMode {
        AUTO,
        HIGH,
        LOW
    }

    private static final String CONTENT_DENSITTY_SETTING = "CONTENT_DENSITTY_SETTING";

    private static final String CONTENT_DENSITTY_MODE_SETTING = "CONTENT_DENSITTY_MODE_SETTING";

    /**
     * Static, so all instances share the cache. It is filled by the first getContentDensityMode
     * call and replaced by setContentDensityMode.
     */
    private static ContentDensityMode contentDensityMode = null; // cache for values not to reread every time from prefs

    public void setContentDensityMode(ContentDensityMode contentDensityMode) {
        SettingsManager.contentDensityMode = contentDensityMode;
        // Stored by ordinal, so reordering AUTO, HIGH and LOW would change what stored values
        // mean.
        getPreferences().edit().putInt(CONTENT_DENSITTY_MODE_SETTING, contentDensityMode.ordinal()).apply();
    }

    // try to migrate to new values
    public ContentDensityMode getContentDensityMode() {
        // Examples: stored ordinal 1 gives HIGH, and an out-of-range 5 stays AUTO. Without the new
        // key, the old boolean false gives LOW, and true or absent gives AUTO. The migrated result
        // is only cached, not written back, so isContentDensityModeSet stays false until the
        // setter runs.
        if (contentDensityMode == null) {
            contentDensityMode = ContentDensityMode.AUTO;

            if(getPreferences().contains(CONTENT_DENSITTY_MODE_SETTING)) {
                int modeIndex = getPreferences().getInt(CONTENT_DENSITTY_MODE_SETTING, Integer.MAX_VALUE);
                if (modeIndex < ContentDensityMode.values().length) {
                    contentDensityMode = ContentDensityMode.values()[modeIndex];
                }
            } else {
                // try to migrate
                boolean sparseDisplay = getPreferences().getBoolean(CONTENT_DENSITTY_SETTING, true);
                if (!sparseDisplay) {
                    contentDensityMode = ContentDensityMode.LOW;
                }
            }
        }

        return contentDensityMode;
    }

    public boolean isContentDensityModeSet() {
        return getPreferences().contains(CONTENT_DENSITTY_MODE_SETTING);
    }

    // density ends ]

    //// Vertical Grid mode start [
    private static final String VERTICAL_GRID_MODE = "VERTICAL_GRID";

    /**
     * null means the preference has not been read yet in this process.
     */
    private static Boolean isVerticalGridMode;

    public void setVerticalGridMode(boolean isVerticalGrid) {
        getPreferences().edit().putBoolean(VERTICAL_GRID_MODE, isVerticalGrid).apply();
        this.isVerticalGridMode = isVerticalGrid;
    }

    public boolean isVerticalGridMode() {
        // First read loads the stored flag, default false, into the static cache. Later reads
        // return the cache.
        if (isVerticalGridMode == null) {
            boolean isVerticalGrid = getPreferences().getBoolean(VERTICAL_GRID_MODE, false);
            this.isVerticalGridMode = isVerticalGrid;
        }

        return this.isVerticalGridMode;
    }

    /**
     * Lets callers tell a stored false from the default false that isVerticalGridMode returns when
     * nothing is stored.
     */
    public boolean isVerticalModeStored() {
        return getPreferences().contains(VERTICAL_GRID_MODE);
    }
    //// Vertical Grid mode end ]


    // A/B testing start

    // Experiment group the user is assigned to, stored by ordinal

    public enum ExperimentGroup {
        UNKNOWN,
        ENROLLED_OLD,
        ENROLLED_NEW
    }

    private static final String EXPERIMENT_GROUP = "EXPERIMENT_GROUP";

    public ExperimentGroup getExperimentGroup() {
        // The stored ordinal indexes values(). A user never assigned gets UNKNOWN's ordinal as the
        // default, so the method returns UNKNOWN.
        int groupId = getPreferences().getInt(EXPERIMENT_GROUP, ExperimentGroup.UNKNOWN.ordinal());

        return ExperimentGroup.values()[groupId];
    }

    public void setExperimentGroup(ExperimentGroup experimentGroup) {
        getPreferences().edit().putInt(EXPERIMENT_GROUP, experimentGroup.ordinal()).apply();
    }

    public void setCompetitionEnrolled() {
        getPreferences().edit().putBoolean(IS_COMPETITION_ENROLLED, true).apply();
    }

    public boolean isCompetitionEnrolled() {
        return getPreferences().getBoolean(IS_COMPETITION_ENROLLED, false);
    }

    private static final String IS_COMPETITION_ENROLLED = "IS_COMPETITION_ENROLLED";

    // A/B testing end


    // Wootric preferences

    public float getWootricRate() {
        final String WOOTRIC_RATE = "WOOTRIC_RATE";

        SharedPreferences prefs = getPreferences();
        // On the first call a value is drawn with Math.random(), so it lies in [0, 1), and it is
        // stored. Every later call returns that same stored rate.
        return prefs.contains(WOOTRIC_RATE)
                ? prefs.getFloat(WOOTRIC_RATE, 1)
                : storeAndReturnWootricRate(prefs, WOOTRIC_RATE);
    }

    private float storeAndReturnWootricRate(SharedPreferences prefs, String key) {
        float rate = (float) Math.random();
        prefs.edit().putFloat(key, rate).apply();
        return rate;
    }
}
