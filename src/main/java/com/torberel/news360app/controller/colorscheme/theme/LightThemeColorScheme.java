/*
 * Light palette, and the one fromColorScheme returns for every scheme other than Dark; resolves
 * the light background and loading-row color resources into color ints.
 */
package com.torberel.news360app.controller.colorscheme.theme;

import android.content.Context;

import com.torberel.news360app.R;

public class LightThemeColorScheme extends ThemeColorScheme {

    protected LightThemeColorScheme(Context context) {
        super(context);
    }

    @Override
    public int getBackgroundColor() {
        return getColor(R.color.theme_background_light);
    }

    @Override
    public int getLoadingRowColor() {
        return getColor(R.color.headline_loading_row_color_light);
    }

}
