/*
 * Provides the dark-theme colors and drawables for headline views. Each override maps one getter
 * to a fixed dark resource. It resolves that resource through the base class helpers, which read
 * from the application context stored by the base constructor, and nothing is cached, so every
 * call performs a fresh resource lookup.
 */
package com.torberel.news360app.controller.colorscheme.headline;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.torberel.news360app.R;

public class DarkHeadlineColorScheme extends HeadlineColorScheme {



    /**
     * Protected, so code outside this package gets the dark scheme from
     * HeadlineColorScheme.fromColorScheme with the Dark setting.
     */
    protected DarkHeadlineColorScheme(Context context){
        super(context);
    }

    @Override
    public Drawable getBackgroundDrawable() {
        return getDrawable(R.drawable.headline_grid_cell_background_dark);
    }

    @Override
    public Drawable getTextBackgroundDrawable() {
        return getDrawable(R.drawable.headline_grid_cell_text_background_dark);
    }

    @Override
    public int getTextBackgroundColor() {
        return getColor(R.color.headline_text_background_dark);
    }

    @Override
    public Drawable getListImagePlaceholderDrawable() {
        // The placeholder uses the night asset, while the light scheme returns the normal one.
        return getDrawable(R.drawable.article_image_insertion_placeholder_night);
    }

    @Override
    public int getLoadingRowColor() {
        return getColor(R.color.headline_loading_row_color_dark);
    }

    @Override
    public int getLoadingRowShimmeringColor() {
        return getColor(R.color.headline_loading_row_shimmering_color_dark);
    }

    /**
     * getTitleColor is not overridden, so dark headlines share the base title color with the light
     * scheme.
     */
    @Override
    public int getTextColor() {
        return getColor(R.color.headline_text_dark);
    }

    @Override
    public int getSourceColor() {
        return getColor(R.color.headline_source_dark);
    }

    @Override
    public int getAdvertisementTitleColor() {
        return getColor(R.color.advertisement_title_color_dark);
    }

    @Override
    public Drawable getAdvertisementBorderDrawable() {
        return getDrawable(R.drawable.advertisement_border_dark);
    }

    @Override
    public int getStickyBannerBackgroundColor() {
        return getColor(R.color.headline_sticky_banner_background_dark);
    }
}
