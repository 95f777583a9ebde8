/*
 * Screen and display helpers: the static initializer reads status bar and navigation bar
 * dimensions once at class load and caches them in static fields, which the getters return without
 * consulting their Context. Window size comes from an Activity's visible display frame, or for
 * other contexts from the display's raw size found by reflection. The remaining methods convert
 * units through the system display metrics, classify screen size and density into strings and
 * sample rates, blend colors and snapshot views.
 */
package com.torberel.news360app.tools;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.util.Locale;

public final class UIUtils {

    /**
     * Set once by the static initializer; when true, the three navigation bar sizes below stay 0.
     */
    private static boolean hasHardwareNavigationBar = false;
    private static int navigationBarHeightLandscape = 0;
    private static int navigationBarHeightPortrait = 0;
    private static int navigationBarWidth = 0;
    private static int statusBarHeight = 0;

    private static final int DEFAULT_MAX_TEXTURE_SIZE = 2048;

    static {
        // System resources describe the whole device and are readable before any Context exists.
        Resources resources = Resources.getSystem();

        hasHardwareNavigationBar = detectHardwareNavigationBar();
        if (!hasHardwareNavigationBar) {
            // Each dimension is looked up by name in the android package; an id of 0 means the
            // resource is absent, leaving the field at 0.
            int navigationBarHeightLandscapeId = resources.getIdentifier("navigation_bar_height_landscape", "dimen", "android");
            if (navigationBarHeightLandscapeId > 0) {
                navigationBarHeightLandscape = resources.getDimensionPixelSize(navigationBarHeightLandscapeId);
            }

            int navigationBarHeightPortraitId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            if (navigationBarHeightPortraitId > 0) {
                navigationBarHeightPortrait = resources.getDimensionPixelSize(navigationBarHeightPortraitId);
            }

            int navigationBarWidthId = resources.getIdentifier("navigation_bar_width", "dimen", "android");
            if (navigationBarWidthId > 0) {
                navigationBarWidth = resources.getDimensionPixelSize(navigationBarWidthId);
            }
        }

        int statusBarHeightId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (statusBarHeightId > 0) {
            statusBarHeight = resources.getDimensionPixelSize(statusBarHeightId);
        } else {
            // Fallback of 25 dip, e.g. 50 pixels at density 2.0.
            statusBarHeight = (int) convertDipToPixels(25);
        }
    }

    /**
     * True when the visible window's shape agrees with isLandscape; a square window gives false
     * either way.
     */
    public static boolean isOrientationCorrect(Activity activity) {
        return (getWindowWidth(activity) > getWindowHeight(activity) && isLandscape(activity)) ||
                (getWindowWidth(activity) < getWindowHeight(activity) && !isLandscape(activity));
    }

    public static int getWindowWidth(Context context) {
        if (context instanceof Activity) {
            Rect windowRect = new Rect();
            ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(windowRect);
            return windowRect.right - windowRect.left;
        } else {
            // Non-Activity contexts have no window to measure, so the full display size is used.
            return getWindowRawSize(context).x;
        }
    }

    public static int getWindowHeight(Context context) {
        if (context instanceof Activity) {
            Rect windowRect = new Rect();
            ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(windowRect);
            return windowRect.bottom - windowRect.top;
        } else {
            return getWindowRawSize(context).y;
        }
    }

    public static Point getWindowRawSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        // getSize gives the app area; the raw sizes below can only enlarge each dimension, never
        // shrink it.
        display.getSize(size);

        try {
            // hidden raw size getters, looked up by reflection
            Method getRawWidth = Display.class.getMethod("getRawWidth");
            Method getRawHeight = Display.class.getMethod("getRawHeight");
            int w = (Integer) getRawWidth.invoke(display);
            int h = (Integer) getRawHeight.invoke(display);
            if (w > size.x) {
                size.x = w;
            }

            if (h > size.y) {
                size.y = h;
            }

        } catch (Exception ex) {
            // If either raw getter is missing or fails, getRealSize overwrites size in place; if
            // that fails too, the getSize result is returned.
            Log.w("Display", ex.toString());
            try {
                // fall back to getRealSize
                Method getRealSize = Display.class.getMethod("getRealSize", Point.class);
                getRealSize.invoke(display, size);
            } catch (Exception ex2) {
                Log.w("Display", ex2.toString());
            }
        }

        return size;
    }

    public static boolean isLandscape(Context context) {
        // In the metrics branch a square display counts as portrait.
        if (Constants.SUPPORT_NOUGAT) {
            return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        } else {
            return getSystemDisplayMetrics(context).widthPixels > getSystemDisplayMetrics(context).heightPixels;
        }
    }

    public static int getStatusBarHeight(Context context) {
        // The context is ignored; the value cached at class load is returned.
        return statusBarHeight;
    }

    public static int getResourceNavigationBarHeight(Context context) {
        // Gives 0 when a hardware navigation bar was detected or the resource was missing.
        return isLandscape(context) ? navigationBarHeightLandscape : navigationBarHeightPortrait;
    }

    public static int getResourceNavigationBarWidth(Context context) {
        return navigationBarWidth;
    }

    public static boolean hasHardwareNavigationBar() {
        return hasHardwareNavigationBar;
    }

    public static float convertDipToPixels(float dip) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getSystemDisplayMetrics());
    }

    public static float convertPixelsToDip(float px) {
        // Divides by the pixels in one dip: at density 3.0, 90 pixels gives 30 dip.
        return (px / convertDipToPixels(1));
    }

    public static float convertPointsToPixels(float pt) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, pt, getSystemDisplayMetrics());
    }

    public static float convertSpToPixels(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getSystemDisplayMetrics());
    }

    public static int getSystemScreenLayoutSizeParam() {
        return getInternalScreenLayoutSizeParam(Resources.getSystem());
    }

    public static int getScreenLayoutSizeParam(Context context) {
        return getInternalScreenLayoutSizeParam(context.getResources());
    }

    private static int getInternalScreenLayoutSizeParam(Resources resources) {
        // Keeps only the size class bits, so results are the SCREENLAYOUT_SIZE constants or
        // undefined (0).
        return (resources.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
    }

    public static boolean isNormalLayout(Context context) {
        int sizeConfig = getScreenLayoutSizeParam(context);
        // Undefined and small also count as normal, since their constants are below normal.
        return sizeConfig <= Configuration.SCREENLAYOUT_SIZE_NORMAL;
    }

    public static boolean isInMultiWindow(Context context) {
        // Compares the device's size class with this context's; any difference is reported as
        // multi-window.
        return getSystemScreenLayoutSizeParam() != getScreenLayoutSizeParam(context);
    }

    public static DisplayMetrics getSystemDisplayMetrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static DisplayMetrics getSystemDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static String getDisplaySizeString() {
        String displaySize = "undef";
        // Any value outside the four size classes, including undefined, stays "undef".
        switch (getSystemScreenLayoutSizeParam()) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                displaySize = "small";
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                displaySize = "normal";
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                displaySize = "large";
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                displaySize = "xlarge";
                break;
        }
        return displaySize;
    }

    public static String getDisplayDensityString() {
        String displayDensity = "nodpi";

        int densityDpi = getSystemDisplayMetrics().densityDpi;

        // Only the listed constants map to a bucket, with 280, 400 and 560 folded into the next
        // larger one; other values such as 420 stay "nodpi".
        switch (densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                displayDensity = "ldpi";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                displayDensity = "mdpi";
                break;
            case DisplayMetrics.DENSITY_TV:
                displayDensity = "tvdpi";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                displayDensity = "hdpi";
                break;
            case DisplayMetrics.DENSITY_280:
            case DisplayMetrics.DENSITY_XHIGH:
                displayDensity = "xhdpi";
                break;
            case DisplayMetrics.DENSITY_400:
            case DisplayMetrics.DENSITY_XXHIGH:
                displayDensity = "xxhdpi";
                break;
            case DisplayMetrics.DENSITY_560:
            case DisplayMetrics.DENSITY_XXXHIGH:
                displayDensity = "xxxhdpi";
                break;
        }

        return displayDensity;
    }

    public static String getDisplayInfo() {
        DisplayMetrics displayMetrics = getSystemDisplayMetrics();

        // Locale.US keeps a dot as the decimal separator; dip sizes are truncated. Inches is the
        // diagonal of physical width and height: 1080/400 and 1920/400 give 2.7 and 4.8, so
        // sqrt(7.29 + 23.04) prints as 5.5.
        return String.format(Locale.US, "Display: %s; res:%dx%d; dipRes:%dx%d; absDPI:%d; inches:%.1f; 1dip=%.1fpx; 1sp=%.1fpx; 1pt=%.1fpx; xdpi=%.1f; ydpi=%.1f",
                getDisplaySizeString(),
                displayMetrics.widthPixels,
                displayMetrics.heightPixels,
                (int) (displayMetrics.widthPixels / displayMetrics.density),
                (int) (displayMetrics.heightPixels / displayMetrics.density),
                displayMetrics.densityDpi,
                Math.sqrt(Math.pow(displayMetrics.widthPixels / displayMetrics.xdpi, 2) + Math.pow(displayMetrics.heightPixels / displayMetrics.ydpi, 2)),
                convertDipToPixels(1),
                convertSpToPixels(1),
                convertPointsToPixels(1),
                displayMetrics.xdpi, displayMetrics.ydpi);
    }

    public static int getXhdpiAssertSampleRate() {
        int densityDpi = getSystemDisplayMetrics().densityDpi;
        // Density above mdpi (160) samples at 1, otherwise at 2.
        return densityDpi > DisplayMetrics.DENSITY_MEDIUM ? 1 : 2;
    }

    public static int getXxhdpiAssertSampleRate() {
        int densityDpi = getSystemDisplayMetrics().densityDpi;
        // Above xhdpi (320) gives 1, above mdpi gives 2, else 3; for example 240 dpi gives 2.
        return densityDpi > DisplayMetrics.DENSITY_XHIGH ? 1 : (densityDpi > DisplayMetrics
                .DENSITY_MEDIUM ? 2 : 3);
    }

    public static int getXxxhdpiAssertSampleRate() {
        int densityDpi = getSystemDisplayMetrics().densityDpi;
        // Same tiers as the xxhdpi variant, but the lowest tier samples at 4.
        return densityDpi > DisplayMetrics.DENSITY_XHIGH ? 1 : (densityDpi > DisplayMetrics
                .DENSITY_MEDIUM ? 2 : 4);
    }

    public static int getRandomColor(int alpha) {
        // Math.random() is below 1, so each channel is truncated into 0..254.
        return Color.argb(alpha, (int) (Math.random() * 0xFF), (int) (Math.random() * 0xFF), (int) (Math.random() * 0xFF));
    }

    public static int getInterpolatedColor(int colorStart, int colorEnd, float floatValue) {
        // Each channel moves linearly from start toward end by floatValue, through
        // getColorComponent.
        int alpha = getColorComponent(Color.alpha(colorStart), Color.alpha(colorEnd), floatValue);
        int red = getColorComponent(Color.red(colorStart), Color.red(colorEnd), floatValue);
        int green = getColorComponent(Color.green(colorStart), Color.green(colorEnd), floatValue);
        int blue = getColorComponent(Color.blue(colorStart), Color.blue(colorEnd), floatValue);
        return Color.argb(alpha, red, green, blue);
    }

    public static double getDistance(Point point1, Point point2) {
        return Math.hypot(point2.x - point1.x, point2.y - point1.y);
    }

    public static Bitmap getViewSnapshot(View view) {
        Bitmap snapshot = null;

        // A view with zero width or height, such as one not yet laid out, gives null instead of a
        // bitmap.
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            snapshot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config
                    .ARGB_8888);
            Canvas canvas = new Canvas(snapshot);
            // Draws the view's current state into a new ARGB_8888 bitmap sized to the view and
            // handed to the caller.
            view.draw(canvas);
        }

        return snapshot;
    }

    private static boolean detectHardwareNavigationBar() {
        // true when a software navigation bar is shown
        boolean result;

        // When the qemu.hw.mainkeys property is set, result is true only for "0".
        String s = ReflectionUtils.getSystemProperty("qemu.hw.mainkeys");
        if (!StringUtil.isNullOrEmpty(s)) {
            result = s.equals("0");
        } else {
            Resources resources = Resources.getSystem();
            // Without the property, the platform's config_showNavigationBar boolean decides, if
            // that resource exists.
            int resourceId = resources.getIdentifier("config_showNavigationBar", "bool", "android");
            if (resourceId > 0) {
                result = resources.getBoolean(resourceId);
            } else {
                // The last fallback returns directly, skipping the negation below: true only when
                // both back and home keys are reported.
                return KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK) && KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
            }
        }

        // The negation makes the method return true when mainkeys is anything but "0", or
        // config_showNavigationBar is false.
        return !result;
    }

    private static int getColorComponent(int varColor, int endColor, float floatValue) {
        // Truncation applies to the delta: start 200, end 100, value 0.25 gives 200 + (int)(-25) =
        // 175.
        return varColor + (int) ((endColor - varColor) * floatValue);
    }

    public static int getMaximumTextureSize() {
        // Always the fixed 2048; no device query is made.
        return DEFAULT_MAX_TEXTURE_SIZE;
    }
}
