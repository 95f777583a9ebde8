/*
 * Wraps one private SharedPreferences file in a lazily created singleton, with a typed getter and
 * setter for each stored setting. Each setter opens an editor, writes one key and calls apply,
 * which updates the in-memory preferences at once and writes to disk later. Enum settings are
 * stored either by ordinal or by name, so the enum declarations fix the meaning of saved data. The
 * UID, sign-in type, signed-in flag and image quality are also cached in static fields that their
 * setters update, so reads after the first skip the preferences.
 */
package com.torberel.news360app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.UUID;

public class SettingsManager {

	private static final String EDITION_ID = "EditionId";

	public static enum ImageQuality{
		AUTO, HIGH, LOW, TEXT_ONLY
	}
	
	public static enum SignIn{
		NONE,
		FACEBOOK,
		TWITTER,
		GOOGLE_ID,
		MAIL
	}
	
	/**
	 * Used only when no image quality has been stored.
	 */
	private static ImageQuality defaultImageQuality = ImageQuality.AUTO;
	
	protected Context context;

	/**
	 * Keeps the application context rather than the one passed in, so the long-lived singleton
	 * does not hold a shorter-lived context such as an activity.
	 */
	protected SettingsManager(Context context) {
		this.context = context.getApplicationContext();
	}
	
	/**
	 * Double-checked locking: volatile makes the constructed instance visible to other threads.
	 * The context argument matters only on the first call and is ignored afterwards.
	 */
	private static volatile SettingsManager instance;
	public static SettingsManager getInstance(Context context) {
		if(instance == null){
			synchronized (SettingsManager.class) {
				if(instance == null){
					instance = new SettingsManager(context);
				}
			}
		}
		return instance;
	}
	
	private static final String PREFERENCES = "NEWS360";
	
	public SharedPreferences getPreferences(){
		return getPreferences(PREFERENCES);
	}
	
	/**
	 * The no-argument overload passes PREFERENCES, the file that backs every setting in this
	 * class.
	 */
	public SharedPreferences getPreferences(String pref){
		return context.getSharedPreferences(pref, Context.MODE_PRIVATE);
	}
	
	/**
	 * Removes every key from the main preferences file; the static fields uid, userSignIn,
	 * isUserSignedIn and imageQuality are not touched here.
	 */
	public void clear(){
		SharedPreferences sharedPref = getPreferences();
		Editor edit = sharedPref.edit();
		edit.clear();
		edit.apply();
	}
	
	private static final String UID = "UID";
	/**
	 * Static cache shared by all callers, filled on first read and replaced by setUID.
	 */
	private static String uid;
	/**
	 * While no UID is stored this returns null and reads preferences again on each call.
	 */
	public String getUID() {
		if(uid == null)
			uid = getPreferences().getString(UID, null);
		return uid;
	}
	public void setUID(String uid) {
		SettingsManager.uid = uid;
		Editor edit = getPreferences().edit();
		edit.putString(UID, uid);
		edit.apply();
	}
	
	private static final String INSTALLATION_ID = "installationId";
	/**
	 * Creates and saves a random UUID on the first call; later calls get the saved one, because
	 * apply makes it readable at once.
	 */
	public String getInstallationId(){
		SharedPreferences sharedPref = getPreferences();
		String installationId = sharedPref.getString(INSTALLATION_ID, null);
		if(installationId == null){
			installationId = UUID.randomUUID().toString();
			setInstallationId(installationId);
		}
		return installationId;
	}
	public void setInstallationId(String installationId) {
		Editor edit = getPreferences().edit();
		edit.putString(INSTALLATION_ID, installationId);
		edit.apply();
	}
	
	private static final String FONT_SIZE = "FontSize";
	
	public FontSize getFontSize() {
		// Reordering the FontSize constants changes which size a saved value means. A value at or
		// past the constant count, such as 9 with seven constants, falls back to Normal.
		int fontSizeType = getPreferences().getInt(FONT_SIZE, FontSize.Normal.ordinal());
		fontSizeType = fontSizeType >= FontSize.values().length ? FontSize.Normal.ordinal() : fontSizeType;
		return FontSize.values()[fontSizeType];
	}

	public void setFontSize(FontSize fontSize) {
		Editor edit = getPreferences().edit();
		edit.putInt(FONT_SIZE, fontSize.ordinal());
		edit.apply();
	}
	
	private static final String COLOR_SCHEME = "ColorScheme";
	
	public ColorScheme getColorScheme() {
		// Same ordinal scheme as getFontSize: with three constants, a stored 3 or higher reads as
		// Light.
		int val = getPreferences().getInt(COLOR_SCHEME, ColorScheme.Light.ordinal());
		val = val >= ColorScheme.values().length ? ColorScheme.Light.ordinal() : val;
		return ColorScheme.values()[val];
	}

	public void setColorScheme(ColorScheme scheme) {
		Editor edit = getPreferences().edit();
		edit.putInt(COLOR_SCHEME, scheme.ordinal());
		edit.apply();
	}
	
	/**
	 * The activity name itself is the key in the shared file; it defaults to false when absent.
	 */
	public boolean isShowedHelp(String activityName){
		return getPreferences().getBoolean(activityName, false);
	}
	
	public void setShowedHelp(String activityName, boolean value){
		Editor edit = getPreferences().edit();
		edit.putBoolean(activityName, value);
		edit.apply();
	}
	
	private static final String LAUNCHES_COUNT = "launchesCount";
	public int getLaunchesCount() {
		return getPreferences().getInt(LAUNCHES_COUNT, 0);
	}
	public void setLaunchesCount(int launchesCount) {
		Editor edit = getPreferences().edit();
		edit.putInt(LAUNCHES_COUNT, launchesCount);
		edit.apply();
	}
	
	private static final String LAUNCHES_AFTER_LAST_UPDATE_COUNT = "launchesAfterLastUpdateCount";
	public int getLaunchesAfterLastUpdateCount() {
		return getPreferences().getInt(LAUNCHES_AFTER_LAST_UPDATE_COUNT, 0);
	}
	public void setLaunchesAfterLastUpdateCount(int launchesAfterUpdateCount) {
		Editor edit = getPreferences().edit();
		edit.putInt(LAUNCHES_AFTER_LAST_UPDATE_COUNT, launchesAfterUpdateCount);
		edit.apply();
	}
	
	private static final String FIRST_LAUNCH_DATE = "firstLaunchDate";
	public long getFirstLaunchDate() {
		// 0 means no first launch date has been stored.
		return getPreferences().getLong(FIRST_LAUNCH_DATE, 0);
	}
	public void setFirstLaunchDate(long time) {
		Editor edit = getPreferences().edit();
		edit.putLong(FIRST_LAUNCH_DATE, time);
		edit.apply();
	}
	
	private static final String LAST_START_VERSION_CODE = "lastStartVersionCode";
	public int getLastStartVersionCode() {
		return getPreferences().getInt(LAST_START_VERSION_CODE, 0);
	}
	public void setLastStartVersionCode(int lastVersionCode) {
		Editor edit = getPreferences().edit();
		edit.putInt(LAST_START_VERSION_CODE, lastVersionCode);
		edit.apply();
	}
	
	private static final String SESSION_SAVE_COUNT = "sessionSaveCount";
	public int getSessionSaveCount() {
		return getPreferences().getInt(SESSION_SAVE_COUNT, 0);
	}
	public void setSessionSaveCount(int sessionSaveCount) {
		Editor edit = getPreferences().edit();
		edit.putInt(SESSION_SAVE_COUNT, sessionSaveCount);
		edit.apply();
	}
	
	private static final String SIGN_IN = "SIGN_IN";
	/**
	 * Cached after the first read. A missing key maps to NONE, and a stored name that matches no
	 * SignIn constant makes valueOf throw IllegalArgumentException.
	 */
	private static SignIn userSignIn;
	public SignIn getUserSignIn() {
		if(userSignIn == null){
			String signIn = getPreferences().getString(SIGN_IN, null);
			userSignIn = signIn == null ? SignIn.NONE : SignIn.valueOf(signIn);
		}
		return userSignIn;
	}
	@Deprecated
	public void setUserSignIn(SignIn userSignIn) {
		Editor edit = getPreferences().edit();
		// Stored by name, not ordinal, so constants can be reordered but not renamed.
		edit.putString(SIGN_IN, userSignIn.name());
		edit.apply();
		SettingsManager.userSignIn = userSignIn;
	}
	
	private static final String IS_SIGNED_IN = "IS_SIGNED_IN";
	/**
	 * A Boolean object, so null can mean not yet read; setUserSignedIn updates it together with
	 * the stored flag.
	 */
	private static Boolean isUserSignedIn;
	public boolean isUserSignedIn() {
		if(isUserSignedIn == null){
			isUserSignedIn = getPreferences().getBoolean(IS_SIGNED_IN, false);
		}
		return isUserSignedIn;
	}
	public void setUserSignedIn(boolean isSignedIn) {
		Editor edit = getPreferences().edit();
		edit.putBoolean(IS_SIGNED_IN, isSignedIn);
		edit.apply();
		isUserSignedIn = isSignedIn;
	}
	
	private static final String is3gUsageAllowed = "is3gUsageAllowed";
	public boolean is3gUsageAllowed(){
		// Outside SamsungApps this returns true and ignores the stored flag; for SamsungApps it
		// reads the flag, which defaults to false.
		return GlobalDefs.MARKET != GlobalDefs.Market.SamsungApps || getPreferences().getBoolean(is3gUsageAllowed, false);
	}
	public void set3gUsageAllowed(boolean allowed){
		Editor edit = getPreferences().edit();
		edit.putBoolean(is3gUsageAllowed, allowed);
		edit.apply();
	}
	
	private final static String PUSH = "push";
	public boolean isPushEnabled() {
		return getPreferences().getBoolean(PUSH, true);
	}
	public void setPushEnabled(boolean enabled) {
		Editor edit = getPreferences().edit();
		edit.putBoolean(PUSH, enabled);
		edit.apply();
	}
	
	private final static String PUSH_TOKEN = "push_token";
	public void setPushToken(String token) {
		Editor edit = getPreferences().edit();
		edit.putString(PUSH_TOKEN, token);
		edit.apply();
	}
	public String getPushToken() {
		// Returns an empty string, not null, when no token has been saved.
		return getPreferences().getString(PUSH_TOKEN, "");
	}

	private final static String LAST_PUSH_ARTICLE_ID = "last_push_article_id";
	public void setLastPushArticleId(long articleId) {
		Editor edit = getPreferences().edit();
		edit.putLong(LAST_PUSH_ARTICLE_ID, articleId);
		edit.apply();
	}
	public long getLastPushArticleId() {
		return getPreferences().getLong(LAST_PUSH_ARTICLE_ID, 0L);
	}
	
	private static final String IMAGE_QUALITY_SETTING = "IMAGE_QUALITY_SETTING";
	private static ImageQuality imageQuality;

	/**
	 * Takes effect only before the first getImageQuality or setImageQuality call, since the
	 * resolved value is cached from then on.
	 */
	public void setDefaultImageQuality(ImageQuality defaultImageQuality) {
		SettingsManager.defaultImageQuality = defaultImageQuality;
	}

	/**
	 * Updates the cache before writing, so getImageQuality returns the new value at once.
	 */
	public void setImageQuality(ImageQuality quality) {
		SettingsManager.imageQuality = quality;
		
		Editor edit = getPreferences().edit();
		edit.putInt(IMAGE_QUALITY_SETTING, quality.ordinal());
		edit.apply();
	}
	
	public ImageQuality getImageQuality() {
		if(imageQuality == null){
			imageQuality = defaultImageQuality;
			
			// Integer.MAX_VALUE marks a missing key. It and any other ordinal at or past the
			// constant count keep the default; a stored 2 gives LOW.
			int value = getPreferences().getInt(IMAGE_QUALITY_SETTING, Integer.MAX_VALUE);
			if(value < ImageQuality.values().length){
				imageQuality = ImageQuality.values()[value];
			}
		}
		return imageQuality;
	}
	
	private static final String LAST_INTRO_SHOW_VERSION = "lastIntroShowVersion";
	public int getLastIntroShowVersion() {
		return getPreferences().getInt(LAST_INTRO_SHOW_VERSION, 0);
	}
	public void setLastIntroShowVersion(int version) {
		Editor edit = getPreferences().edit();
		edit.putInt(LAST_INTRO_SHOW_VERSION, version);
		edit.apply();
	}
	
	private static final String IS_ENROLLED_IN_EXPERIMENT = "IS_ENROLLED_IN_EXPERIMENT";
	public void setIsEnrolledInExperiment(boolean value) {
		Editor edit = getPreferences().edit();
		edit.putBoolean(IS_ENROLLED_IN_EXPERIMENT, value);
		edit.apply();
	}
	public boolean isEnrolledInExperiment() {
		return getPreferences().getBoolean(IS_ENROLLED_IN_EXPERIMENT, false);
	}
	public boolean needTryEnrollInExperiment(){
		// True only while the key has never been written, whatever value was later stored.
		return !getPreferences().contains(IS_ENROLLED_IN_EXPERIMENT);
	}
	
	private static final String SERVICE_SETTINGS_SUPPORT_ADVERTISEMENT = "ServiceSettingsSupportAdvertisement";
	public boolean isServiceSettingsSupportAdvertisement() {
		return getPreferences().getBoolean(SERVICE_SETTINGS_SUPPORT_ADVERTISEMENT, false);
	}
	public void setServiceSettingsSupportAdvertisement(boolean value) {
		Editor edit = getPreferences().edit();
		edit.putBoolean(SERVICE_SETTINGS_SUPPORT_ADVERTISEMENT, value);
		edit.apply();
	}

	private static final String SERVICE_SETTINGS_ADVERTISEMENT_START = "ServiceSettingsAdvertisementStart";
	public int getServiceSettingsAdvertisementStart() {
		return getPreferences().getInt(SERVICE_SETTINGS_ADVERTISEMENT_START, 0);
	}
	public void setServiceSettingsAdvertisementStart(int value) {
		Editor edit = getPreferences().edit();
		edit.putInt(SERVICE_SETTINGS_ADVERTISEMENT_START, value);
		edit.apply();
	}
	
	private static final String SERVICE_SETTINGS_ADVERTISEMENT_REPEAT = "ServiceSettingsAdvertisementRepeat";
	public int getServiceSettingsAdvertisementRepeat() {
		return getPreferences().getInt(SERVICE_SETTINGS_ADVERTISEMENT_REPEAT, 1);
	}
	public void setServiceSettingsAdvertisementRepeat(int value) {
		// Clamps to at least 1, so 0 or -5 are stored as 1; the getter also defaults to 1.
		value = Math.max(1, value);
		Editor edit = getPreferences().edit();
		edit.putInt(SERVICE_SETTINGS_ADVERTISEMENT_REPEAT, value);
		edit.apply();
	}
	
	private static final String SERVICE_SETTINGS_ADVERTISEMENT_ZONE = "ServiceSettingsAdvertisementZone";
	public String getServiceSettingsAdvertisementZone() {
		return getPreferences().getString(SERVICE_SETTINGS_ADVERTISEMENT_ZONE, null);
	}
	public void setServiceSettingsAdvertisementZone(String value) {
		Editor edit = getPreferences().edit();
		edit.putString(SERVICE_SETTINGS_ADVERTISEMENT_ZONE, value);
		edit.apply();
	}
	
	private static final String IS_APPS_FLYER_CONVERSION_TRACKED = "IS_APPS_FLYER_CONVERSION_TRACKED";
	public boolean isAppsFlyerConversionTracked() {
		return getPreferences().getBoolean(IS_APPS_FLYER_CONVERSION_TRACKED, false);
	}
	public void setAppsFlyerConversionTracked(boolean value) {
		Editor edit = getPreferences().edit();
		edit.putBoolean(IS_APPS_FLYER_CONVERSION_TRACKED, value);
		edit.apply();
	}
	
	private static final String IS_APP_STOPPED_CORRECTLY = "IS_APP_STOPPED_CORRECTLY";
	public boolean isAppStoppedCorrectly() {
		// Defaults to true, so a fresh install counts as having stopped correctly.
		return getPreferences().getBoolean(IS_APP_STOPPED_CORRECTLY, true);
	}
	public void setAppStoppedCorrectly(boolean value) {
		Editor edit = getPreferences().edit();
		edit.putBoolean(IS_APP_STOPPED_CORRECTLY, value);
		edit.apply();
	}
	
	private static final String IS_APP_CRASHED = "IS_APP_CRASHED";
	public boolean isAppCrashed() {
		return getPreferences().getBoolean(IS_APP_CRASHED, false);
	}
	public void setAppCrashed(boolean value) {
		Editor edit = getPreferences().edit();
		edit.putBoolean(IS_APP_CRASHED, value);
		edit.apply();
	}

	public void setEditionId(long editionId) {
		Editor editor = getPreferences().edit();
		editor.putLong(EDITION_ID, editionId);
		editor.apply();
	}

	public long getEditionId() {
		// Falls back to GlobalDefs.DEFAULT_EDITION_ID, which is 0, when no edition was saved.
		return getPreferences().getLong(EDITION_ID, GlobalDefs.DEFAULT_EDITION_ID);
	}
}
