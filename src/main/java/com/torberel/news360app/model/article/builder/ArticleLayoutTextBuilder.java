/*
 * Turns each text fragment into a spannable string with at most one style span covering the whole
 * text. getSpannable asks getStyleSpan for that span. A non-tag href yields an HrefSpan coloured
 * from the article colour scheme and wired to the base builder's href listener. Any other
 * non-default style yields a plain TextStyleSpan. applyStyleType then sets typeface, decorations,
 * baseline and scale on the span from the style's text type. Fonts and colours come from app-wide
 * singletons reached through GApp.instance.
 */
package com.torberel.news360app.model.article.builder;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.article.ArticleColorScheme;
import com.torberel.news360app.managers.textcore.LayoutTextBuilder;
import com.torberel.news360app.model.deprecated.fragments.TextFragment;
import com.torberel.news360app.model.deprecated.fragments.TextStyle;
import com.torberel.news360app.model.entity.profile.theme.Tag;
import com.torberel.news360app.tools.font.FontsManager;
import com.torberel.news360app.tools.font.FontsManager.FontFamily;
import com.torberel.news360app.tools.font.FontsManager.FontStyle;
import com.torberel.news360app.ui.span.HrefSpan;
import com.torberel.news360app.ui.span.TextStyleSpan;

public class ArticleLayoutTextBuilder extends LayoutTextBuilder {

    /**
     * Each step of the style's size modifier adds a tenth to the scale. For example, modifier 2 on
     * body text gives 1 + 0.1 * 2 = 1.2.
     */
    private static final float FONT_SIZE_MODIFIER_VALUE = 0.1f;

    /**
     * These are base multipliers for header and preformatted text; the size modifier is added on
     * top of them.
     */
    private static final float SECONDARY_HEADER_SCALE = 1.15f;
    private static final float PRIMARY_HEADER_SCALE = 1.25f;
    private static final float PREFORMATTED_SCALE = 0.9f;

    @Override
    protected Spannable getSpannable(TextFragment item) {
        SpannableStringBuilder builder = new SpannableStringBuilder(item.text);

        TextStyleSpan span = getStyleSpan(item.style);

        if (span != null) {
            // The span covers the whole fragment text, and exclusive-exclusive flags keep text
            // later inserted at either edge from taking the style.
            builder.setSpan(span, 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return builder;
    }

    //**********************************************************************************************
    // Getters
    //**********************************************************************************************

    private TextStyleSpan getStyleSpan(TextStyle style) {
        TextStyleSpan result = null;

        // A tag link gets no HrefSpan and falls through to the default-style check, so a tag link
        // with non-default style still gets a plain TextStyleSpan.
        if (style.href != null && !Tag.isTagLink(style.href)) {

            ColorStateList link = getArticleColorScheme().getLinkColor();

            HrefSpan hrefSpan = new HrefSpan(style.href, link);
            // Clicks on the link go to the listener supplied by the base LayoutTextBuilder.
            hrefSpan.setHrefSpanListener(getHrefListener());

            result = hrefSpan;
        }
        else if (!style.isDefault()) {
            result = new TextStyleSpan();
        }

        if (result != null) {
            applyStyleType(result, style);
        }

        return result;
    }

    private ArticleColorScheme getArticleColorScheme() {
        return ColorSchemeManager.getInstance(GApp.instance).getApplicationColorScheme().getArticleColorScheme();
    }

    //**********************************************************************************************
    // Apply style type
    //**********************************************************************************************

    private void applyStyleType(TextStyleSpan span, TextStyle style) {
        // Body text starts with the default text font family. Header cases switch to the default
        // font family and preformatted text to SourceCodePro.
        FontFamily fontFamily = FontsManager.getInstance(GApp.instance).getDefaultTextFontFamily();

        boolean bold = style.isBold();
        boolean italic = style.isItalic();

        float scale;

        switch (style.textType) {
            case PrimaryHeader:

                scale = PRIMARY_HEADER_SCALE;
                fontFamily = FontsManager.getInstance(GApp.instance).getDefaultFontFamily();
                // Headers are forced bold whatever the style says, while italic still follows the
                // style.
                bold = true;

                break;
            case SecondaryHeader:

                scale = SECONDARY_HEADER_SCALE;
                fontFamily = FontsManager.getInstance(GApp.instance).getDefaultFontFamily();
                bold = true;

                break;
            case Preformatted:

                scale = PREFORMATTED_SCALE;
                fontFamily = FontFamily.SourceCodePro;

                // Only preformatted spans get the base builder's style listener attached.
                span.setListener(getStyleListener());

                break;
            default:
                scale = 1f;
                break;
        }

        FontStyle fontStyle = getTypefaceStyle(bold, italic);

        Typeface typeface = FontsManager.getInstance(GApp.instance).getTypeface(fontFamily,
                                                                                fontStyle);

        span.setTypeface(typeface);
        span.setStrike(style.isStrike());
        span.setUnderline(style.isUnderline());
        span.setBaselineModifier(style.getBaselineModifier());

        // The modifier is added after the text-type scale is chosen. For example, SecondaryHeader
        // with modifier -1 gives 1.15 - 0.1 = 1.05.
        scale += FONT_SIZE_MODIFIER_VALUE * style.getSizeModifier();

        span.setTextScaleFactor(scale);
    }

    /**
     * Both flags give BoldItalic, bold alone gives Bold, italic alone gives Italic, and neither
     * gives Regular.
     */
    private FontStyle getTypefaceStyle(boolean bold, boolean italic) {
        FontStyle style = FontStyle.Regular;

        if (bold) {
            style = italic ? FontStyle.BoldItalic : FontStyle.Bold;
        }
        else if (italic) {
            style = FontStyle.Italic;
        }

        return style;
    }
}
