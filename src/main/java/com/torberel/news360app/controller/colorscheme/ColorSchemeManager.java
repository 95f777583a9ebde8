/*
 * Keeps one process-wide ApplicationColorScheme, starting with Light. updateScheme replaces it
 * with a new one and then synchronously tells every registered listener. getColorModeType maps a
 * ColorScheme to its statistics color-mode value.
 */
package com.torberel.news360app.controller.colorscheme;

import android.content.Context;

import com.torberel.news360app.settings.ColorScheme;
import com.torberel.news360app.statistics.N360Statistics;

import java.util.HashSet;
import java.util.Set;

public class ColorSchemeManager {

    public interface ColorSchemeManagerListener {

        void onColorSchemeChanged();
    }

    private ApplicationColorScheme applicationColorScheme;

    private Context context;

    /**
     * A HashSet notifies a listener added twice only once, and the notification order is
     * unspecified.
     */
    private Set<ColorSchemeManagerListener> listeners = new HashSet<ColorSchemeManagerListener>();

    /**
     * volatile makes the double-checked locking in getInstance see a fully built instance.
     */
    private volatile static ColorSchemeManager instance;

    private ColorSchemeManager(Context c) {

        // The application context is kept, so the singleton does not hold on to the Activity that
        // first asked for it.
        context = c.getApplicationContext();

        updateScheme(ColorScheme.Light);
    }

    /**
     * The context is used only on the first call; contexts passed later are ignored.
     */
    public static ColorSchemeManager getInstance(Context c) {

        if (instance == null) {

            synchronized (ColorSchemeManager.class){

                if (instance == null) {
                    instance = new ColorSchemeManager(c);
                }
            }
        }

        return instance;
    }

    public ApplicationColorScheme getApplicationColorScheme() {
        return applicationColorScheme;
    }

    public void updateScheme(ColorScheme scheme) {

        // Holders of the previous object keep the old colors. Listeners are notified after the
        // assignment, so getApplicationColorScheme already returns the new one.
        applicationColorScheme = new ApplicationColorScheme(context, scheme);

        notifyListeners();
    }

    private void notifyListeners() {

        // Listeners should not add or remove listeners inside onColorSchemeChanged, because the
        // HashSet iterator would throw ConcurrentModificationException.
        for (ColorSchemeManagerListener l : listeners){

            l.onColorSchemeChanged();
        }
    }

    public void addListener(ColorSchemeManagerListener listener) {

        listeners.add(listener);
    }

    public boolean removeListener(ColorSchemeManagerListener listener) {
        // Returns false if the listener was not registered.
        return listeners.remove(listener);
    }

    public static N360Statistics.ColorModeType getColorModeType(ColorScheme colorScheme) {
        N360Statistics.ColorModeType colorModeType = null;
        // For example, Dark maps to NIGHT. A value outside the three cases returns null, and a
        // null colorScheme throws a NullPointerException at the switch.
        switch (colorScheme) {
            case Light:
                colorModeType = N360Statistics.ColorModeType.DEFAULT;
                break;
            case Dark:
                colorModeType = N360Statistics.ColorModeType.NIGHT;
                break;
            case Sepia:
                colorModeType = N360Statistics.ColorModeType.SEPIA;
                break;
            default:
                // do nothing
                break;
        }
        return colorModeType;
    }
}
