/*
 * Supplies the sepia palette for the article screen, chosen by fromColorScheme for
 * ColorScheme.Sepia. Most getters name sepia-specific resources, but the source and link
 * selectors, the sticky banner background and both text-size icons reuse the light scheme's
 * resources, so editing those resources changes both schemes. Each call repeats the lookup through
 * the stored application context, and int icon getters return raw drawable resource ids for the
 * caller to load.
 */
package com.torberel.news360app.controller.colorscheme.article;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import com.torberel.news360app.R;

public class ArticleSepiaColorScheme extends ArticleColorScheme {

    /**
     * Protected, so code outside this package and its subclasses gets this scheme only through
     * ArticleColorScheme.fromColorScheme with ColorScheme.Sepia.
     */
    protected ArticleSepiaColorScheme(Context context) {
        super(context);
    }

    @Override
    public int getBgColor() {
        return context.getResources().getColor(R.color.article_bg_sepia);
    }

    @Override
    public Drawable getActionBarMenuBgDrawable() {
        return context.getResources().getDrawable(R.drawable.popup_menu_bg_sepia);
    }

    @Override
    public int getActionBarTextColor() {
        return context.getResources().getColor(R.color.actionbar_article_text_sepia);
    }

    @Override
    public int getTitleColor() {
        return context.getResources().getColor(R.color.article_title_sepia);
    }

    @Override
    public int getTimeColor() {
        return context.getResources().getColor(R.color.article_time_sepia);
    }

    @Override
    public ColorStateList getSourceColor() {
        // Reuses the light source selector instead of a sepia one, so source text follows the
        // light state colors.
        return context.getResources().getColorStateList(R.color.article_source_selector_light);
    }

    @Override
    public int getDividerColor() {
        return context.getResources().getColor(R.color.article_divider_sepia);
    }

    @Override
    public int getTextColor() {
        return context.getResources().getColor(R.color.article_text_sepia);
    }

    @Override
    public ColorStateList getTopicColor() {
        // Unlike source and link, the topic text has a sepia-specific selector.
        return context.getResources().getColorStateList(R.color.article_topic_text_sepia_selector);
    }

    @Override
    public ColorStateList getLinkColor() {
        // Also the light selector, shared with ArticleLightColorScheme.
        return context.getResources().getColorStateList(R.color.article_link_selector_light);
    }

    @Override
    public int getPreformattedTextColor() {
        return context.getResources().getColor(R.color.article_text_preformatted_sepia);
    }

    @Override
    public Drawable getWebUrlBg() {
        return context.getResources().getDrawable(R.drawable.article_web_host_bg_sepia);
    }

    @Override
    public int getWebUrlTextColor() {
        return context.getResources().getColor(R.color.article_url_sepia);
    }

    @Override
    public int getWebPanelBg() {
        return context.getResources().getColor(R.color.article_webpanel_bg_sepia);
    }

    @Override
    public int getRelatedTitleTextColor() {
        return context.getResources().getColor(R.color.article_related_title_sepia);
    }

    @Override
    public int getSummaryBgColor() {
        return context.getResources().getColor(R.color.article_summary_bg_sepia);
    }

    @Override
    public int getSummaryTitleColor() {
        return context.getResources().getColor(R.color.article_summary_title_sepia);
    }

    @Override
    public int getSummarySubtitleColor() {
        return context.getResources().getColor(R.color.article_summary_subtitle_sepia);
    }

    @Override
    public Drawable getSummaryIconDrawable() {
        // The one scheme with its own summary icon; dark and light share article_summary_icon.
        return context.getResources().getDrawable(R.drawable.article_summary_icon_sepia);
    }

    @Override
    public int getStickyBannerBackgroundColor() {
        // Uses the light banner background rather than a sepia resource.
        return context.getResources().getColor(R.color.headline_sticky_banner_background_light);
    }
    
    @Override
    public int getActionBarMenuTextOptionsIcon() {
        // A raw resource id, not a Drawable; the caller must resolve it.
        return R.drawable.actionbar_overflow_reading_opt_sepia;
    }

    @Override
    public int getImageInsertionPlaceholder() {
        // A drawable id even though the base class lists it with the colors.
        return R.drawable.article_image_insertion_placeholder_sepia;
    }

    @Override
    public int getTextOptionsLargeFontIcon() {
        // Same font icon ids as the light scheme; dark alone uses night variants.
        return R.drawable.article_text_options_large_font;
    }

    @Override
    public int getTextOptionsSmallFontIcon() {
        return R.drawable.article_text_options_small_font;
    }

    @Override
    public int getTopicBackground() {
        // A drawable id for the topic background, named separately for each scheme.
        return R.drawable.article_topic_bg_sepia;
    }
}
