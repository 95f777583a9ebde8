/*
 * Defines the set of article screen colors and drawables that each reading scheme must supply,
 * plus a factory that picks the concrete scheme from a settings ColorScheme value. Callers build
 * one instance with fromColorScheme and query its getters, and a scheme change means building a
 * new instance.
 */
package com.torberel.news360app.controller.colorscheme.article;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import com.torberel.news360app.settings.ColorScheme;

public abstract class ArticleColorScheme {

    protected Context context;
    
    /**
     * Keeps the application context instead of the one passed in, so a scheme instance never holds
     * a reference to an Activity.
     */
    public ArticleColorScheme(Context context) {
        this.context = context.getApplicationContext();
    }
    
    /**
     * Dark and Sepia get their own schemes, and every other value falls through to Light. A null
     * colorScheme throws NullPointerException at the switch.
     */
    public static ArticleColorScheme fromColorScheme(Context context, ColorScheme colorScheme) {
        switch (colorScheme) {
            case Dark:
                return new ArticleDarkColorScheme(context);
            case Sepia:
                return new ArticleSepiaColorScheme(context);
            default:
                return new ArticleLightColorScheme(context);
        }
    }
    
    public abstract int getBgColor();
    public abstract int getTitleColor();
    public abstract int getTimeColor();
    public abstract ColorStateList getSourceColor();
    public abstract int getDividerColor();
    public abstract int getTextColor();
    public abstract ColorStateList getTopicColor();
    public abstract ColorStateList getLinkColor();
    public abstract int getPreformattedTextColor();
    public abstract int getWebUrlTextColor();
    public abstract int getWebPanelBg();
    public abstract int getRelatedTitleTextColor();
    public abstract int getSummaryBgColor();
    public abstract int getSummaryTitleColor();
    public abstract int getSummarySubtitleColor();
    public abstract int getStickyBannerBackgroundColor();
    /**
     * In each shown subclass this returns a drawable resource id, not a resolved color.
     */
    public abstract int getImageInsertionPlaceholder();
    public abstract int getActionBarTextColor();
    
    // drawables
    public abstract Drawable getWebUrlBg();
    public abstract Drawable getSummaryIconDrawable();
    /**
     * The int icon getters return raw drawable resource ids for the caller to load, unlike the
     * Drawable getters, which return loaded drawables.
     */
    public abstract int getActionBarMenuTextOptionsIcon();
    public abstract int getTextOptionsLargeFontIcon();
    public abstract int getTextOptionsSmallFontIcon();
    public abstract Drawable getActionBarMenuBgDrawable();
    public abstract int getTopicBackground();
}
