/*
 * Supplies the default light palette for the article screen, and fromColorScheme falls back to it
 * for any value other than Dark or Sepia. Each getter resolves one color, color state list or
 * drawable from the stored application context's resources, or returns a bare drawable resource
 * id. There is no caching, so every call performs a fresh lookup. Several resources named here are
 * reused by the sepia scheme, so changing them changes sepia too.
 */
package com.torberel.news360app.controller.colorscheme.article;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import com.torberel.news360app.R;

public class ArticleLightColorScheme extends ArticleColorScheme {

    /**
     * Protected, so code outside this package and its subclasses reaches this scheme through
     * ArticleColorScheme.fromColorScheme, which returns it for ColorScheme.Light and as the
     * default branch.
     */
    protected ArticleLightColorScheme(Context context) {
        super(context);
    }
    
    @Override
    public int getBgColor() {
        return context.getResources().getColor(R.color.article_bg_normal);
    }

    @Override
    public Drawable getActionBarMenuBgDrawable() {
        return context.getResources().getDrawable(R.drawable.popup_menu_bg_light);
    }

    @Override
    public int getActionBarTextColor() {
        return context.getResources().getColor(R.color.actionbar_article_text_normal);
    }

    @Override
    public int getTitleColor() {
        return context.getResources().getColor(R.color.article_title_normal);
    }

    @Override
    public int getTimeColor() {
        return context.getResources().getColor(R.color.article_time_normal);
    }

    @Override
    public ColorStateList getSourceColor() {
        // The sepia scheme names this same selector, so editing the resource affects both schemes.
        return context.getResources().getColorStateList(R.color.article_source_selector_light);
    }

    @Override
    public int getDividerColor() {
        return context.getResources().getColor(R.color.article_divider_normal);
    }

    @Override
    public int getTextColor() {
        return context.getResources().getColor(R.color.article_text_normal);
    }

    @Override
    public ColorStateList getTopicColor() {
        return context.getResources().getColorStateList(R.color.article_topic_text_normal_selector);
    }

    @Override
    public ColorStateList getLinkColor() {
        // Also shared with sepia; the dark scheme has its own link selector.
        return context.getResources().getColorStateList(R.color.article_link_selector_light);
    }

    @Override
    public int getPreformattedTextColor() {
        // The color for preformatted text, kept apart from getTextColor so the two can differ.
        return context.getResources().getColor(R.color.article_text_preformatted_normal);
    }

    @Override
    public Drawable getWebUrlBg() {
        return context.getResources().getDrawable(R.drawable.article_web_host_bg_light);
    }

    @Override
    public int getWebUrlTextColor() {
        return context.getResources().getColor(R.color.article_url_normal);
    }

    @Override
    public int getWebPanelBg() {
        return context.getResources().getColor(R.color.article_webpanel_bg_normal);
    }

    @Override
    public int getRelatedTitleTextColor() {
        return context.getResources().getColor(R.color.article_related_title_normal);
    }

    @Override
    public int getSummaryBgColor() {
        return context.getResources().getColor(R.color.article_summary_bg_normal);
    }

    @Override
    public int getSummaryTitleColor() {
        return context.getResources().getColor(R.color.article_summary_title_normal);
    }

    @Override
    public int getSummarySubtitleColor() {
        return context.getResources().getColor(R.color.article_summary_subtitle_normal);
    }

    @Override
    public Drawable getSummaryIconDrawable() {
        // The same summary icon resource as the dark scheme; sepia names its own.
        return context.getResources().getDrawable(R.drawable.article_summary_icon);
    }

    @Override
    public int getStickyBannerBackgroundColor() {
        // The sepia scheme returns this same light banner background.
        return context.getResources().getColor(R.color.headline_sticky_banner_background_light);
    }
    
    @Override
    public int getActionBarMenuTextOptionsIcon() {
        // A raw resource id for the caller to load, not a Drawable.
        return R.drawable.actionbar_overflow_reading_opt_light;
    }

    @Override
    public int getImageInsertionPlaceholder() {
        // A drawable id despite being declared among the color getters in the base class.
        return R.drawable.article_image_insertion_placeholder_normal;
    }

    @Override
    public int getTextOptionsLargeFontIcon() {
        // The unsuffixed font icons are shared with sepia; only dark has night variants.
        return R.drawable.article_text_options_large_font;
    }

    @Override
    public int getTextOptionsSmallFontIcon() {
        return R.drawable.article_text_options_small_font;
    }

    @Override
    public int getTopicBackground() {
        // A drawable id for the topic background; each scheme names its own.
        return R.drawable.article_topic_bg_normal;
    }
}
