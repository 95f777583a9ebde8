/*
 * Bundles the article, theme, headline and main color schemes, all derived once from the same
 * ColorScheme value and context. No setters exist, so switching schemes means building a new
 * instance.
 */
package com.torberel.news360app.controller.colorscheme;

import android.content.Context;

import com.torberel.news360app.controller.colorscheme.article.ArticleColorScheme;
import com.torberel.news360app.controller.colorscheme.headline.HeadlineColorScheme;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.controller.colorscheme.theme.ThemeColorScheme;
import com.torberel.news360app.settings.ColorScheme;

public class ApplicationColorScheme {

    private ColorScheme colorScheme;

    private ArticleColorScheme articleColorScheme;
    private ThemeColorScheme themeColorScheme;
    private HeadlineColorScheme headlineColorScheme;
    private MainColorScheme mainColorScheme;

    /**
     * Each sub-scheme is built from the same scheme value. An exception from any fromColorScheme
     * call stops construction, so no half-built instance is returned.
     */
    public ApplicationColorScheme(Context context, ColorScheme scheme) {
        colorScheme = scheme;

        articleColorScheme = ArticleColorScheme.fromColorScheme(context, scheme);
        themeColorScheme = ThemeColorScheme.fromColorScheme(context, scheme);
        headlineColorScheme = HeadlineColorScheme.fromColorScheme(context, scheme);
        mainColorScheme = MainColorScheme.fromColorScheme(context, scheme);
    }

    public ColorScheme getColorScheme() {
        return colorScheme;
    }

    public ArticleColorScheme getArticleColorScheme() {
        return articleColorScheme;
    }

    public ThemeColorScheme getThemeColorScheme() {
        return themeColorScheme;
    }

    public HeadlineColorScheme getHeadlineColorScheme() {
        return headlineColorScheme;
    }

    public MainColorScheme getMainColorScheme() {
        return mainColorScheme;
    }
}
