/*
 * Keeps a process-wide cache of typefaces loaded from assets, keyed by the asset path built from a
 * family and a style. Callers either name a family and style or ask for the default interface
 * family or the default text family. Both defaults can be switched at runtime, and later lookups
 * then use the new family's files. Lookups are synchronized on the single instance, so the cache
 * map is only touched by one thread at a time.
 */
package com.torberel.news360app.tools.font;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the app's typefaces from assets/fonts/<Family>-<Style>.ttf and keeps each one once loaded.
 * The default family is used for the interface, the default text family for article text.
 */
public class FontsManager {

    /**
     * The constant names are part of the asset file names, so renaming one changes which file is
     * loaded.
     */
    public enum FontFamily {
        Roboto,
        Quantico,
        SourceCodePro
    }

    /**
     * The type value is what the integer resources (font_style_regular and the rest) hold, so a
     * resource can choose a style through fromTypeValue.
     */
    public enum FontStyle {
        Regular(0),
        Bold(1),
        Italic(2),
        BoldItalic(3),
        Light(4),
        SemiBold(5),
        SemiBoldItalic(6),
        CondensedBold(7);

        /**
         * Lookup goes through this value and not the ordinal, so reordering the constants does not
         * change which style a resource value selects.
         */
        private final int typeValue;

        FontStyle(int typeValue) {
            this.typeValue = typeValue;
        }

        /**
         * An unknown value gives Regular.
         */
        public static FontStyle fromTypeValue(int typeValue) {
            // Scans all eight values. For example, 5 gives SemiBold and 9 gives Regular.
            for (FontStyle style : values()) {
                if (style.typeValue == typeValue) {
                    return style;
                }
            }
            return Regular;
        }
    }

    private static FontsManager instance;

    private final Context context;
    private final Map<String, Typeface> typefaces = new HashMap<String, Typeface>();

    /**
     * Both defaults start as Roboto. Changing one affects only typefaces fetched afterwards, not
     * those already handed out.
     */
    private FontFamily defaultFontFamily = FontFamily.Roboto;
    private FontFamily defaultTextFontFamily = FontFamily.Roboto;

    private FontsManager(Context context) {
        // Keeps the application context, so the singleton does not hold on to an activity it was
        // given.
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used; contexts passed later are ignored.
     */
    public static synchronized FontsManager getInstance(Context context) {
        if (instance == null) {
            instance = new FontsManager(context);
        }
        return instance;
    }

    public synchronized Typeface getTypeface(FontFamily family, FontStyle style) {
        // Example: Quantico with BoldItalic gives fonts/Quantico-BoldItalic.ttf.
        String path = "fonts/" + family.name() + "-" + style.name() + ".ttf";
        Typeface typeface = typefaces.get(path);
        // Loaded on the first request for a path and reused afterwards. The method is
        // synchronized, so two threads cannot both load the same file.
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), path);
            typefaces.put(path, typeface);
        }
        return typeface;
    }

    public Typeface getDefaultTypeface() {
        return getDefaultTypeface(FontStyle.Regular);
    }

    public Typeface getDefaultTypeface(FontStyle style) {
        return getTypeface(defaultFontFamily, style);
    }

    public Typeface getDefaultTextTypeface() {
        return getDefaultTextTypeface(FontStyle.Regular);
    }

    public Typeface getDefaultTextTypeface(FontStyle style) {
        return getTypeface(defaultTextFontFamily, style);
    }

    public FontFamily getDefaultFontFamily() {
        return defaultFontFamily;
    }

    public void setDefaultFontFamily(FontFamily defaultFontFamily) {
        this.defaultFontFamily = defaultFontFamily;
    }

    public FontFamily getDefaultTextFontFamily() {
        return defaultTextFontFamily;
    }

    public void setDefaultTextFontFamily(FontFamily defaultTextFontFamily) {
        this.defaultTextFontFamily = defaultTextFontFamily;
    }
}
