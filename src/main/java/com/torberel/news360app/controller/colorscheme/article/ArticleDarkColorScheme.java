/*
 * Supplies the night palette for the article screen. Each getter resolves one color, color state
 * list or drawable from the app resources through the stored application context, or returns a
 * bare drawable resource id. Nothing is cached, so every call repeats the resource lookup, and
 * callers that query often may want to keep the results. The values mirror the light and sepia
 * schemes getter for getter and differ only in which resource each one names.
 */
package com.torberel.news360app.controller.colorscheme.article;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import com.torberel.news360app.R;

public class ArticleDarkColorScheme extends ArticleColorScheme {

    /**
     * Protected, so code outside this package and its subclasses obtains this scheme through
     * ArticleColorScheme.fromColorScheme with ColorScheme.Dark.
     */
    protected ArticleDarkColorScheme(Context context) {
        super(context);
    }

    @Override
    public int getBgColor() {
        return context.getResources().getColor(R.color.article_bg_night);
    }

    @Override
    public Drawable getActionBarMenuBgDrawable() {
        return context.getResources().getDrawable(R.drawable.popup_menu_bg_dark);
    }

    @Override
    public int getActionBarTextColor() {
        return context.getResources().getColor(R.color.actionbar_article_text_dark);
    }

    @Override
    public int getTitleColor() {
        return context.getResources().getColor(R.color.article_title_night);
    }

    @Override
    public int getTimeColor() {
        return context.getResources().getColor(R.color.article_time_night);
    }

    @Override
    public ColorStateList getSourceColor() {
        // Returns a ColorStateList rather than one color, so the source text can vary with view
        // state as the selector resource defines; the dark scheme has its own selector, while
        // sepia reuses the light one.
        return context.getResources().getColorStateList(R.color.article_source_selector_dark);
    }

    @Override
    public int getDividerColor() {
        return context.getResources().getColor(R.color.article_divider_night);
    }

    @Override
    public int getTextColor() {
        return context.getResources().getColor(R.color.article_text_night);
    }

    @Override
    public ColorStateList getTopicColor() {
        // A night-specific topic selector; each of the three schemes names a different topic
        // selector resource.
        return context.getResources().getColorStateList(R.color.article_topic_text_night_selector);
    }

    @Override
    public ColorStateList getLinkColor() {
        // The link selector differs from the light one, which sepia shares.
        return context.getResources().getColorStateList(R.color.article_link_selector_dark);
    }

    @Override
    public int getPreformattedTextColor() {
        return context.getResources().getColor(R.color.article_text_preformatted_night);
    }

    @Override
    public Drawable getWebUrlBg() {
        return context.getResources().getDrawable(R.drawable.article_web_host_bg_night);
    }

    @Override
    public int getWebUrlTextColor() {
        return context.getResources().getColor(R.color.article_url_night);
    }

    @Override
    public int getWebPanelBg() {
        return context.getResources().getColor(R.color.article_webpanel_bg_night);
    }

    @Override
    public int getRelatedTitleTextColor() {
        return context.getResources().getColor(R.color.article_related_title_night);
    }
    
    @Override
    public int getSummaryBgColor() {
        return context.getResources().getColor(R.color.article_summary_bg_night);
    }

    @Override
    public int getSummaryTitleColor() {
        return context.getResources().getColor(R.color.article_summary_title_night);
    }

    @Override
    public int getSummarySubtitleColor() {
        return context.getResources().getColor(R.color.article_summary_subtitle_night);
    }

    @Override
    public Drawable getSummaryIconDrawable() {
        // Shares this summary icon with the light scheme; only sepia names a separate icon.
        return context.getResources().getDrawable(R.drawable.article_summary_icon);
    }

    @Override
    public int getStickyBannerBackgroundColor() {
        // The dark banner background; light and sepia both use the light banner resource.
        return context.getResources().getColor(R.color.headline_sticky_banner_background_dark);
    }
    
    @Override
    public int getActionBarMenuTextOptionsIcon() {
        // Returns the resource id itself, not a loaded drawable, so the caller must resolve it;
        // the night variant is named here.
        return R.drawable.actionbar_overflow_reading_opt_night;
    }

    @Override
    public int getImageInsertionPlaceholder() {
        // A drawable id, although it sits among the color getters in the base class.
        return R.drawable.article_image_insertion_placeholder_night;
    }

    @Override
    public int getTextOptionsLargeFontIcon() {
        // Unlike light and sepia, which share the unsuffixed font icons, dark uses its own night
        // variants for both text-size icons.
        return R.drawable.article_text_options_large_font_night;
    }

    @Override
    public int getTextOptionsSmallFontIcon() {
        return R.drawable.article_text_options_small_font_night;
    }

    @Override
    public int getTopicBackground() {
        // Also a drawable id rather than a resolved color.
        return R.drawable.article_topic_bg_night;
    }
}
