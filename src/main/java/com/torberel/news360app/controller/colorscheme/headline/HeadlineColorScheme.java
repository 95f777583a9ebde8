/*
 * Defines the colors and drawables a headline view needs, with one concrete subclass per color
 * setting picked by fromColorScheme. Subclasses map each getter to a resource id and turn it into
 * a value through the protected getColor and getDrawable helpers, which read from the stored
 * context.
 */
package com.torberel.news360app.controller.colorscheme.headline;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.torberel.news360app.R;
import com.torberel.news360app.settings.ColorScheme;

public abstract class HeadlineColorScheme {

    Context context;

    public HeadlineColorScheme(Context context){
        // Keeps the application context instead of the passed one, so a scheme holds no reference
        // to a short-lived context such as an Activity; a null argument throws here.
        this.context = context.getApplicationContext();
    }

    /// public methods

    public abstract Drawable getBackgroundDrawable();

    public abstract Drawable getTextBackgroundDrawable();

    public abstract int getTextBackgroundColor();

    public abstract Drawable getListImagePlaceholderDrawable();

    public abstract int getLoadingRowColor();

    public abstract int getLoadingRowShimmeringColor();

    public abstract int getTextColor();

    /**
     * The only getter implemented here, and neither subclass overrides it, so both themes share
     * one title color.
     */
    public int getTitleColor(){
        return getColor(R.color.headline_title);
    }

    public abstract int getSourceColor();

    public abstract int getAdvertisementTitleColor();

    public abstract Drawable getAdvertisementBorderDrawable();

    public abstract int getStickyBannerBackgroundColor();

    /// static methods

    public static HeadlineColorScheme fromColorScheme(Context context, ColorScheme colorScheme){
        // A null setting throws NullPointerException at this switch; any value other than Dark
        // yields the light scheme.
        switch (colorScheme){
            case Dark:
                return new DarkHeadlineColorScheme(context);
            default:
                return new LightHeadlineColorScheme(context);
        }
    }

    protected int getColor(int colorId){
        return context.getResources().getColor(colorId);
    }

    protected Drawable getDrawable(int drawableId){
        return context.getResources().getDrawable(drawableId);
    }
}
