/*
 * Supplies the dark-theme values for the main screens: action bar, background, explorer, search,
 * settings, popup menus, dialogs, mute and email dialogs, controls and the soccer views. Each
 * override returns a fixed dark resource, resolved through the base helpers against the stored
 * application context, so the object carries no per-view state. Single colors come back as ints,
 * stateful ones as ColorStateList, and images as drawables. The lone boolean tells callers to pick
 * dark explorer cells.
 */
package com.torberel.news360app.controller.colorscheme.main;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.torberel.news360app.R;

public class DarkMainColorScheme extends MainColorScheme {

    /**
     * Protected; callers get this class from MainColorScheme.fromColorScheme when the setting is
     * Dark.
     */
    protected DarkMainColorScheme(Context context){
        super(context);
    }

    /**
     * Returns the same primary color as the light scheme, so the action bar background does not
     * change with the theme; only its text color does.
     */
    @Override
    public int getActionBarColor() {
        return getColor(R.color.primary_color);
    }

    @Override
    public int getActionBarTextColor() {
        // Main actionbar color and headline view (article) actionbar color the same
        return getColor(R.color.actionbar_article_text_dark);
    }

    @Override
    public int getBackgroundColor() {
        return getColor(R.color.main_bg_dark);
    }

    @Override
    public int getFragmentContainerBackgroundColor() {
        return getColor(R.color.fragment_container_bg_dark);
    }

    @Override
    public int getFragmentContainerForegroundColor() {
        return getColor(R.color.fragment_container_fg_dark);
    }

    @Override
    public int getContainerTextColor() {
        return getColor(R.color.explorer_title_dark);
    }

    @Override
    public int getExplorerTextColor() {
        return getColor(R.color.intro_text_color_dark);
    }

    @Override
    public Drawable getExplorerLoveDrawable() {
        return getDrawable(R.drawable.personalized_intro_text_heart_dark);
    }

    /**
     * Both avatar placeholders, regular and big, use night assets here and plain ones in the light
     * scheme.
     */
    @Override
    public Drawable getAvatarDrawable() {
        return getDrawable(R.drawable.settings_empty_avatar_night);
    }

    @Override
    public Drawable getBigAvatarDrawable() {
        return getDrawable(R.drawable.settings_empty_avatar_big_night);
    }

    @Override
    public int getSearchTextColor() {
        return getColor(R.color.search_text_color_dark);
    }

    @Override
    public int getSearchHintColor() {
        return getColor(R.color.search_hint_color_dark);
    }

    /**
     * The search background and its three icons each have a dark variant, so the whole search
     * field switches together with the theme.
     */
    @Override
    public Drawable getSearchBackground() {
        return getDrawable(R.drawable.search_background_dark);
    }

    @Override
    public Drawable getSearchIcon() {
        return getDrawable(R.drawable.search_icon_dark);
    }

    @Override
    public Drawable getSearchCross() {
        return getDrawable(R.drawable.search_cross_dark);
    }

    @Override
    public Drawable getSearchVoice() {
        return getDrawable(R.drawable.search_voice_dark);
    }

    @Override
    public int getMenuDotColor() {
        return getColor(R.color.menu_categories_grid_dot_color_dark);
    }

    @Override
    public int getSettingsDividerColor() {
        return getColor(R.color.settings_row_placeholder_dark);
    }

    @Override
    public int getSettingsTextColor() {
        return getColor(R.color.settings_row_text_color_dark);
    }

    @Override
    public int getSettingsSubTextColor() {
        return getColor(R.color.settings_subrow_text_color_dark);
    }

    @Override
    public int getSettingsSectionColor() {
        return getColor(R.color.settings_section_text_dark);
    }

    @Override
    public int getSigninTextColor() {
        return getColor(R.color.signin_highlight_color_dark);
    }

    @Override
    public Drawable getPopupMenuBgDrawable() {
        return getDrawable(R.drawable.popup_menu_bg_dark);
    }

    @Override
    public int getPopupMenuTextColor() {
        return getColor(R.color.popup_menu_text_dark);
    }

    @Override
    public int getPopupMenuSubTextColor() {
        return getColor(R.color.popup_menu_subtext_dark);
    }

    @Override
    public int getDialogTitleColor() {
        return getColor(R.color.dialog_title_color_dark);
    }

    @Override
    public int getDialogDividerColor() {
        return getColor(R.color.dialog_divider_color_dark);
    }

    /**
     * Reads the selector through Resources directly, the same lookup the base getColorStateList
     * helper performs; the returned list maps view states to colors, so button text can follow
     * state without extra code.
     */
    @Override
    public ColorStateList getDialogButtonTextColor() {
        return context.getResources().getColorStateList(R.color.dialog_button_text_dark_selector);
    }

    @Override
    public int getDialogTextColor() {
        return getColor(R.color.dialog_text_color_dark);
    }

    /**
     * Hint, highlight and text colors for edit fields share the dialog resource family, so dialog
     * inputs follow the dark theme.
     */
    @Override
    public int getEditTextHintColor() {
        return getColor(R.color.dialog_edit_text_hint_color_dark);
    }

    @Override
    public int getEditTextHighlightColor() {
        return getColor(R.color.text_selection_dark);
    }

    @Override
    public int getEditTextColor() {
        return getColor(R.color.dialog_edit_text_color_dark);
    }

    @Override
    public int getMuteCheckedTextColor() {
        // The checked and unchecked mute text colors are separate ints, not a state list, so
        // callers switch between them themselves.
        return getColor(R.color.mute_dialog_text_checked_color_dark);
    }

    @Override
    public int getMuteUnchechedTextColor() {
        return getColor(R.color.mute_dialog_text_unchecked_color_dark);
    }

    @Override
    public int getMuteDividerColor() {
        return getColor(R.color.mute_dialog_divider_dark);
    }

    @Override
    public int getEmailAuthInDividerColor() {
        return getColor(R.color.email_auth_divider_dark);
    }

    /**
     * Stateful colors for the email button and the controls below come as ColorStateList from dark
     * selector resources via the base helper.
     */
    @Override
    public ColorStateList getEmailCurrentButtonTextColor() {
        return getColorStateList(R.color.email_auth_current_button_selector_dark);
    }

    @Override
    public ColorStateList getControlForegroundColorList() {
        return getColorStateList(R.color.control_foreground_selector_dark);
    }

    @Override
    public ColorStateList getControlBackgroundColorList() {
        return getColorStateList(R.color.control_background_selector_dark);
    }

    /**
     * Soccer values start here; like the rest, each one has a matching light resource in the light
     * scheme.
     */
    @Override
    public int getSoccerCellTitleColor() {
        return getColor(R.color.soccer_cell_title_dark);
    }

    @Override
    public int getSoccerCellSubtitleColor() {
        return getColor(R.color.soccer_cell_subtitle_dark);
    }

    @Override
    public int getSoccerCellBackground() {
        return getColor(R.color.soccer_cell_background_dark);
    }

    @Override
    public int getSoccerHintHeaderColor() {
        return getColor(R.color.soccer_recommendations_hint_dark);
    }

    @Override
    public int getSoccerPopularHeaderColor() {
        return getColor(R.color.soccer_recommendations_popular_dark);
    }

    /**
     * Fetched from resources on every call; the scheme keeps no drawable of its own.
     */
    @Override
    public Drawable getSoccerRecommendationsBallDrawable() {
        return getDrawable(R.drawable.soccer_recommendations_ball_dark);
    }

    @Override
    public int getSoccerRecommendationsDividerColor() {
        return getColor(R.color.soccer_recommendations_divider_dark);
    }

    @Override
    public Drawable getSoccerPlaceholderDrawable() {
        return getDrawable(R.drawable.soccer_image_placeholder_dark);
    }

    @Override
    public int getSoccerLeagueCellBackground() {
        return getColor(R.color.soccer_league_cell_background_dark);
    }

    @Override
    public int getSoccerLeagueCellTitleColor() {
        return getColor(R.color.soccer_league_cell_title_dark);
    }

    @Override
    public int getSoccerRankingCellHighlightBackground() {
        return getColor(R.color.soccer_league_cell_ranking_highlight_dark);
    }

    @Override
    public int getSoccerRankingCellDividerColor() {
        return getColor(R.color.soccer_league_cell_ranking_divider_dark);
    }

    /**
     * The cast requires the resource to be a selector drawable; if it inflates to another Drawable
     * type, the call throws ClassCastException.
     */
    @Override
    public StateListDrawable getSoccerProfileManagerButtonBg() {
        return (StateListDrawable)context.getResources().getDrawable(R.drawable.soccer_profile_manager_button_selector_dark);
    }

    /**
     * Always true for the dark scheme; callers use this flag, not a resource, to choose the dark
     * explorer cell style.
     */
    @Override
    public boolean useDarkExplorerCells() {
        return true;
    }


}
