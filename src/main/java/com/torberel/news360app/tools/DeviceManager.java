/*
 * Gathers device and app facts once, in the constructor, into public fields: OS naming, device
 * class, touch support, model, diagonal screen size and app version. getInstance hands out one
 * shared instance built from the first Context it receives. The static helpers format the local
 * time with its zone offset and read the Android ID. Construction throws when no version name is
 * found.
 */
package com.torberel.news360app.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DeviceManager {
    /**
     * volatile makes a thread that sees the reference also see the fully built object, which the
     * double-checked locking in getInstance depends on.
     */
    private volatile static DeviceManager instance;

    public String os;
    public String osVersion;
    public String osFull;
    public boolean touchEnabled;
    public String model;
    public String manufacturer;
    public double screenSize;
    public String appVersionName;
    public int appVersionCode;

    public String targetDevices;
    public boolean isEmulator;

    /**
     * After the first call the Context argument is ignored.
     */
    public static DeviceManager getInstance(Context context) {
        DeviceManager localInstance = instance;
        if (localInstance == null) {
            synchronized (DeviceManager.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new DeviceManager(context);
                }
            }
        }
        return localInstance;
    }

    public DeviceManager(Context context) {
        initialize(context);
    }

    private void initialize(Context context) {
        PackageManager packageManager = context.getPackageManager();
        this.osVersion = android.os.Build.VERSION.RELEASE;

        // An emulator gets the model "emulator" and an empty manufacturer, so getFullModelName
        // returns just "emulator".
        this.isEmulator = android.os.Build.DEVICE.equals("generic");
        if (isEmulator) {
            this.model = "emulator";
            this.manufacturer = "";
        } else {
            this.model = android.os.Build.MODEL;
            this.manufacturer = android.os.Build.MANUFACTURER;
        }

        this.osFull = "Android " + osVersion + " (" + android.os.Build.VERSION.INCREMENTAL + ")";
        // A leanback (TV) feature takes precedence over the screen-size split between smartphone
        // and tablet.
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)) {
            os =  "Android TV";
            targetDevices =  "Android TV";

        } else  {
            os =  isSmartphone() ? "Android Smartphone" : "Android Tablet";
            targetDevices =  isSmartphone() ? "Smartphones" : "Tablets";
        }

        touchEnabled = packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);

        PackageInfo packageInfo;
        try {
            // If this lookup fails, appVersionName stays null, and the check at the end turns that
            // into a RuntimeException.
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            this.appVersionName = packageInfo.versionName;
            this.appVersionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        this.screenSize = calcScreenSize(context);

        if (StringUtil.isNullOrEmpty(appVersionName)) {
            throw new RuntimeException("Unable to define application version");
        }
    }

    /**
     * Undefined, small and normal layout sizes count as smartphones; large and xlarge count as
     * tablets.
     */
    public boolean isSmartphone() {
        return UIUtils.getSystemScreenLayoutSizeParam() <= Configuration.SCREENLAYOUT_SIZE_NORMAL;
    }

    public String getFullModelName() {
        return StringUtil.isNullOrEmpty(manufacturer) ? model : manufacturer + " " + model;
    }

    /**
     * Divides raw pixels by the physical dots per inch on each axis to get inches, then takes the
     * diagonal: 1080 px at 400 dpi is 2.7 in and 1920 px is 4.8 in, giving sqrt(7.29 + 23.04),
     * about 5.51 in.
     */
    private double calcScreenSize(Context context) {
        Point size = UIUtils.getWindowRawSize(context);
        DisplayMetrics displayMetrics = UIUtils.getSystemDisplayMetrics();
        return Math.sqrt(Math.pow(size.x / displayMetrics.xdpi, 2) + Math.pow(size.y / displayMetrics.ydpi, 2));
    }

    /**
     * Joins the date, "T", the time, the letter Z and the zone offset, using the default time
     * zone. It then inserts a colon two characters from the end, so an offset of +0300 ends the
     * string as +03:00.
     */
    public static String getDeviceTimeForRequestHeader() {
        StringBuilder result = new StringBuilder();

        Date date = new Date();

        SimpleDateFormat formatterDate = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat formatterTime = new SimpleDateFormat("HH:mm:ss");
        String strDate = formatterDate.format(date);
        String strTime = formatterTime.format(date);

        result.append(strDate).append("T");
        result.append(strTime).append("Z");

        SimpleDateFormat formatterGMT = new SimpleDateFormat("Z");
        String strTimeZone = formatterGMT.format(date);

        result.append(strTimeZone);

        //from -0500 to -05:00 format
        result.insert(result.length()-2, ":");

        return result.toString();
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
