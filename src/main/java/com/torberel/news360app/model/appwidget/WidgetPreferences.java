/*
 * Static access to two SharedPreferences files. "WIDGETS" holds per-widget entries whose keys
 * combine a name with the widget id. "WIDGET_COMMON" holds timing values shared by all widgets.
 * Theme and Location are stored by serializing them to bytes and hex-encoding the bytes; reads
 * reverse this, and any failure is caught and logged. Every write uses apply(), which updates the
 * in-memory values at once and writes to disk in the background.
 */
package com.torberel.news360app.model.appwidget;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.model.entity.Location;
import com.torberel.news360app.model.entity.profile.theme.Home;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.tools.ObjectUtil;
import com.torberel.news360app.tools.StringUtil;

public final class WidgetPreferences {
    private static final String AUTOREFRESH = "AUTOREFRESH"; //30 min
    private static final String AUTOFLIP = "AUTOFLIP"; //20 sec
    private static final String SINGLE_RELOAD = "singleReload";

    public static long INVALID_CATEGORY_ID = -1;

    /**
     * 20 s for auto-flip and for the single reload delay, and 30 min for auto-refresh; these
     * defaults apply only while the common file has no stored value.
     */
    private static final long AUTOFLIP_MILLISECONDS = 1000 * 20;
    private static final long SINGLE_RELOAD_DELAY = 1000 * 20;
    private static final long AUTOREFRESH_MILLISECONDS = 1000 * 60 * 30;

    private static SharedPreferences getWidgetPreferences() {
        return GApp.instance.getSharedPreferences("WIDGETS", Context.MODE_PRIVATE);
    }

    private static SharedPreferences getCommonWidgetPreferences() {
        return GApp.instance.getSharedPreferences("WIDGET_COMMON", Context.MODE_PRIVATE);
    }

    /**
     * Removes only the theme entry; the size and location keys for this id remain until clearAll.
     */
    public static void delete(int appWidgetId) {
        SharedPreferences pref = getWidgetPreferences();
        pref.edit().remove("category_widget" + appWidgetId).apply();
    }

    /**
     * Returns 0 when nothing is stored, which WidgetModel.readSettings treats as unset.
     */
    public static int getMinWidth(int widgetId){
        SharedPreferences pref = getWidgetPreferences();
        return pref.getInt("minwidth_widget" + widgetId, 0);
    }

    public static void setMinWidth(int widgetId, int minWidth){
        SharedPreferences pref = getWidgetPreferences();
        pref.edit().putInt("minwidth_widget" + widgetId, minWidth).apply();
    }

    public static int getMinHeight(int widgetId){
        SharedPreferences pref = getWidgetPreferences();
        return pref.getInt("minheight_widget" + widgetId, 0);
    }

    public static void setMinHeight(int widgetId, int minHeight){
        SharedPreferences pref = getWidgetPreferences();
        pref.edit().putInt("minheight_widget" + widgetId, minHeight).apply();
    }

    /**
     * Any failure in reading, hex decoding or deserializing is logged and treated as missing. A
     * missing theme is replaced by a new Home that is also written back, so this never returns
     * null and later reads return the stored Home.
     */
    public static Theme getTheme(int widgetId) {
        Theme theme = null;
        try {
            SharedPreferences pref = getWidgetPreferences();
            String themeHex = pref.getString("category_widget" + widgetId, "");
            if (!StringUtil.isNullOrEmpty(themeHex)) {
                theme = (Theme) ObjectUtil.bytesToObject(StringUtil.hexStringToBytes(themeHex));
            }
        } catch (Throwable ex) {
            Log.e(WidgetPreferences.class.getSimpleName(), "Error reading theme:", ex);
        }

        if (theme == null) {
            theme = new Home();
            setTheme(widgetId, theme);
        }

        return theme;
    }

    /**
     * The theme is serialized to bytes and stored as a hex string, because the preference holds a
     * string; getTheme decodes this form.
     */
    public static void setTheme(int widgetId, Theme theme) {
        WidgetPreferences.getWidgetPreferences().edit()
                .putString("category_widget" + widgetId, StringUtil.toHexString(ObjectUtil.objectToBytes(theme))).apply();
    }

    public static void setLocation(int widgetId, Location location) {
        getWidgetPreferences().edit()
                .putString("location_widget" + widgetId, StringUtil.toHexString(ObjectUtil.objectToBytes(location))).apply();
    }

    /**
     * Unlike getTheme, this returns null when no location is stored or it cannot be read, and
     * writes no default.
     */
    public static Location getLocation(int widgetId) {
        Location location = null;
        try {
            SharedPreferences pref = getWidgetPreferences();
            String serializedLocation = pref.getString("location_widget" + widgetId, "");
            if (!StringUtil.isNullOrEmpty(serializedLocation)) {
                location = (Location) ObjectUtil.bytesToObject(StringUtil.hexStringToBytes(serializedLocation));
            }
        } catch (Throwable ex) {
            Log.e(WidgetPreferences.class.getSimpleName(), "Error reading location:", ex);
        }

        return location;
    }

    /**
     * Clears only the per-widget file; the timing values in WIDGET_COMMON are kept.
     */
    public static void clearAll() {
        SharedPreferences pref = getWidgetPreferences();
        pref.edit().clear().apply();
    }

    public static long getAutoRefreshMilliseconds(){
        return getCommonWidgetPreferences().getLong(AUTOREFRESH, AUTOREFRESH_MILLISECONDS);
    }

    public static void setAutoRefreshMilliseconds(long milliseconds){
        getCommonWidgetPreferences().edit().putLong(AUTOREFRESH, milliseconds).apply();
    }

    public static long getAutoFlipMilliseconds(){
        return getCommonWidgetPreferences().getLong(AUTOFLIP, AUTOFLIP_MILLISECONDS);
    }

    public static void setAutoFlipMilliseconds(long milliseconds){
        getCommonWidgetPreferences().edit().putLong(AUTOFLIP, milliseconds).apply();
    }

    /**
     * Returns the stored delay or the 20 s default; the misspelled name is used as it stands by
     * callers.
     */
    public static long getSingleRelaodDelay(){
        return getCommonWidgetPreferences().getLong(SINGLE_RELOAD, SINGLE_RELOAD_DELAY);
    }

    public static void setSingleRelaodDelay(long milliseconds){
        getCommonWidgetPreferences().edit().putLong(SINGLE_RELOAD, milliseconds).apply();
    }
}
