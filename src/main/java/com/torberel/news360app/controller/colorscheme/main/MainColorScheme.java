/*
 * Defines every color, state list and drawable the main screens ask for, with one concrete
 * subclass per color setting chosen by fromColorScheme. Subclasses implement each getter as a
 * single resource lookup through the protected helpers, which read from the application context
 * stored at construction, so callers hold a scheme object instead of resource ids. Adding a getter
 * here requires implementing it in both the light and dark schemes.
 */
package com.torberel.news360app.controller.colorscheme.main;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.torberel.news360app.settings.ColorScheme;

public abstract class MainColorScheme {

    /**
     * Package-private, so the subclasses in this package can read it directly, as the dialog
     * button and soccer button getters do; set once by the constructor.
     */
    Context context;

    /// constructors

    public MainColorScheme(Context context){
       // Keeps the application context, not the one passed in, so the scheme holds no reference to
       // a short-lived context; a null argument throws.
       this.context = context.getApplicationContext();
    }

    /// public methods

    public abstract int getActionBarColor();

    public abstract int getActionBarTextColor();

    public abstract int getBackgroundColor();

    public abstract int getFragmentContainerBackgroundColor();

    public abstract int getFragmentContainerForegroundColor();

    public abstract int getContainerTextColor();

    public abstract int getExplorerTextColor();

    public abstract Drawable getExplorerLoveDrawable();

    public abstract Drawable getAvatarDrawable();

    public abstract Drawable getBigAvatarDrawable();

    public abstract int getSearchTextColor();

    public abstract int getSearchHintColor();

    public abstract Drawable getSearchBackground();

    public abstract Drawable getSearchIcon();

    public abstract Drawable getSearchCross();

    public abstract Drawable getSearchVoice();

    public abstract int getMenuDotColor();

    public abstract int getSettingsDividerColor();

    public abstract int getSettingsTextColor();

    public abstract int getSettingsSubTextColor();

    public abstract int getSettingsSectionColor();

    public abstract int getSigninTextColor();

    public abstract Drawable getPopupMenuBgDrawable();

    public abstract int getPopupMenuTextColor();

    public abstract int getPopupMenuSubTextColor();

    public abstract int getDialogTitleColor();

    public abstract int getDialogDividerColor();

    public abstract ColorStateList getDialogButtonTextColor();

    public abstract int getDialogTextColor();

    public abstract int getEditTextHintColor();

    public abstract int getEditTextHighlightColor();

    public abstract int getEditTextColor();

    public abstract int getMuteCheckedTextColor();

    public abstract int getMuteUnchechedTextColor();

    public abstract int getMuteDividerColor();

    public abstract int getEmailAuthInDividerColor();

    public abstract ColorStateList getEmailCurrentButtonTextColor();

    public abstract ColorStateList getControlForegroundColorList();

    public abstract ColorStateList getControlBackgroundColorList();

    //Soccer colors

    public abstract int getSoccerCellTitleColor();

    public abstract int getSoccerCellSubtitleColor();

    public abstract int getSoccerCellBackground();

    public abstract int getSoccerHintHeaderColor();

    public abstract int getSoccerPopularHeaderColor();

    public abstract Drawable getSoccerRecommendationsBallDrawable();

    public abstract int getSoccerRecommendationsDividerColor();

    public abstract Drawable getSoccerPlaceholderDrawable();

    public abstract int getSoccerLeagueCellBackground();

    public abstract int getSoccerLeagueCellTitleColor();

    public abstract int getSoccerRankingCellHighlightBackground();

    public abstract int getSoccerRankingCellDividerColor();

    public abstract StateListDrawable getSoccerProfileManagerButtonBg();

    /**
     * The only getter not backed by a resource: a flag callers read to decide on dark explorer
     * cells.
     */
    public abstract boolean useDarkExplorerCells();

    /// static methods

    public static MainColorScheme fromColorScheme(Context context, ColorScheme colorScheme){
        // A null setting throws NullPointerException at this switch; any value other than Dark
        // falls back to the light scheme.
        switch (colorScheme){
            case Dark:
                return new DarkMainColorScheme(context);
            default:
                return new LightMainColorScheme(context);
        }
    }

    /**
     * Each helper resolves its id against the application context's resources on every call; an
     * unknown id makes Resources throw NotFoundException.
     */
    protected int getColor(int colorId){
        return context.getResources().getColor(colorId);
    }

    protected ColorStateList getColorStateList(int resourceId){
        return context.getResources().getColorStateList(resourceId);
    }

    protected Drawable getDrawable(int drawableId){
        return context.getResources().getDrawable(drawableId);
    }
}
