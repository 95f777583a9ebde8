/*
 * Provides the light-theme colors and drawables for headline views, matching the dark scheme
 * getter for getter with the light resource set. Each call resolves its resource afresh through
 * the base helpers and the stored application context.
 */
package com.torberel.news360app.controller.colorscheme.headline;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.torberel.news360app.R;

public class LightHeadlineColorScheme extends HeadlineColorScheme {

    /**
     * Protected; outside this package the light scheme comes from
     * HeadlineColorScheme.fromColorScheme, which returns it for every setting except Dark.
     */
    protected LightHeadlineColorScheme(Context context){
        super(context);
    }

    @Override
    public Drawable getBackgroundDrawable() {
        return getDrawable(R.drawable.headline_grid_cell_background_light);
    }

    @Override
    public Drawable getTextBackgroundDrawable() {
        return getDrawable(R.drawable.headline_grid_cell_text_background_light);
    }

    @Override
    public int getTextBackgroundColor() {
        return getColor(R.color.headline_text_background_light);
    }

    @Override
    public Drawable getListImagePlaceholderDrawable() {
        // Returns the normal placeholder asset; the dark scheme uses the night one.
        return getDrawable(R.drawable.article_image_insertion_placeholder_normal);
    }

    @Override
    public int getLoadingRowColor() {
        return getColor(R.color.headline_loading_row_color_light);
    }

    @Override
    public int getLoadingRowShimmeringColor() {
        return getColor(R.color.headline_loading_row_shimmering_color_light);
    }

    /**
     * Like the dark scheme, this class leaves getTitleColor to the base, so of the two headline
     * text colors only the body text changes between themes.
     */
    @Override
    public int getTextColor() {
        return getColor(R.color.headline_text_light);
    }

    @Override
    public int getSourceColor() {
        return getColor(R.color.headline_source_light);
    }

    @Override
    public int getAdvertisementTitleColor() {
        return getColor(R.color.advertisement_title_color_light);
    }

    @Override
    public Drawable getAdvertisementBorderDrawable() {
        return getDrawable(R.drawable.advertisement_border_light);
    }

    @Override
    public int getStickyBannerBackgroundColor() {
        return getColor(R.color.headline_sticky_banner_background_light);
    }
}
