/*
 * Maps a settings ColorScheme to a palette object. fromColorScheme returns the Dark subclass for
 * Dark and the Light subclass for every other value, and subclasses turn color resource ids into
 * ints through getColor.
 */
package com.torberel.news360app.controller.colorscheme.theme;

import android.content.Context;

import com.torberel.news360app.settings.ColorScheme;

public abstract class ThemeColorScheme {

    protected Context context;

    public ThemeColorScheme(Context context) {
        // Keeps the application context rather than the caller's, so a palette that outlives an
        // activity does not hold on to it.
        this.context = context.getApplicationContext();
    }

    public static ThemeColorScheme fromColorScheme(Context context, ColorScheme colorScheme) {
        switch (colorScheme) {
            case Dark: {
                return new DarkThemeColorScheme(context);
            }

            default: {
                return new LightThemeColorScheme(context);
            }
        }
    }

    protected int getColor(int colorId) {
        return context.getResources().getColor(colorId);
    }

    public abstract int getBackgroundColor();
    public abstract int getLoadingRowColor();

}
