/*
 * Supplies the light-theme values for the main screens, covering the same action bar, explorer,
 * search, settings, popup, dialog, mute, email, control and soccer getters as the dark scheme.
 * Each override is a single lookup of a light resource through the base helpers, using the
 * application context the base constructor stored. Colors are ints, stateful colors are
 * ColorStateList and images are drawables, with one boolean flag for the explorer cell style.
 */
package com.torberel.news360app.controller.colorscheme.main;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.torberel.news360app.R;

public class LightMainColorScheme extends MainColorScheme {

    /**
     * Protected; MainColorScheme.fromColorScheme returns this class for every setting other than
     * Dark, so it is also the fallback.
     */
    protected LightMainColorScheme(Context context){
        super(context);
    }

    /**
     * Same primary color as the dark scheme: theme changes leave the action bar background alone
     * and switch only the text color below.
     */
    @Override
    public int getActionBarColor() {
        return getColor(R.color.primary_color);
    }

    /**
     * Light counterpart of the article action bar text color that the dark scheme uses.
     */
    @Override
    public int getActionBarTextColor() {
        return getColor(R.color.actionbar_article_text_normal);
    }

    @Override
    public int getBackgroundColor() {
        return getColor(R.color.main_bg_light);
    }

    @Override
    public int getFragmentContainerBackgroundColor() {
        return getColor(R.color.fragment_container_bg_light);
    }

    @Override
    public int getFragmentContainerForegroundColor() {
        return getColor(R.color.fragment_container_fg_light);
    }

    @Override
    public int getContainerTextColor() {
        return getColor(R.color.explorer_title_light);
    }

    @Override
    public int getExplorerTextColor() {
        return getColor(R.color.intro_text_color_light);
    }

    /**
     * Heart and avatar drawables use the unsuffixed assets here, while the dark scheme uses their
     * dark or night variants.
     */
    @Override
    public Drawable getExplorerLoveDrawable() {
        return getDrawable(R.drawable.personalized_intro_text_heart);
    }

    @Override
    public Drawable getAvatarDrawable() {
        return getDrawable(R.drawable.settings_empty_avatar);
    }

    @Override
    public Drawable getBigAvatarDrawable() {
        return getDrawable(R.drawable.settings_empty_avatar_big);
    }

    @Override
    public int getSearchTextColor() {
        return getColor(R.color.search_text_color_light);
    }

    @Override
    public int getSearchHintColor() {
        return getColor(R.color.search_hint_color_light);
    }

    /**
     * Search background and icons all use light variants, so the search field switches as a unit.
     */
    @Override
    public Drawable getSearchBackground() {
        return getDrawable(R.drawable.search_background_light);
    }

    @Override
    public Drawable getSearchIcon() {
        return getDrawable(R.drawable.search_icon_light);
    }

    @Override
    public Drawable getSearchCross() {
        return getDrawable(R.drawable.search_cross_light);
    }

    @Override
    public Drawable getSearchVoice() {
        return getDrawable(R.drawable.search_voice_light);
    }

    @Override
    public int getMenuDotColor() {
        return getColor(R.color.menu_categories_grid_dot_color_light);
    }

    /**
     * Settings divider, text, subtext and section colors all come from light settings resources,
     * so the settings screen switches together.
     */
    @Override
    public int getSettingsDividerColor() {
        return getColor(R.color.settings_row_placeholder_light);
    }

    @Override
    public int getSettingsTextColor() {
        return getColor(R.color.settings_row_text_color_light);
    }

    @Override
    public int getSettingsSubTextColor() {
        return getColor(R.color.settings_subrow_text_color_light);
    }

    @Override
    public int getSettingsSectionColor() {
        return getColor(R.color.settings_section_text_light);
    }

    @Override
    public int getSigninTextColor() {
        return getColor(R.color.signin_highlight_color_light);
    }

    @Override
    public Drawable getPopupMenuBgDrawable() {
        return getDrawable(R.drawable.popup_menu_bg_light);
    }

    @Override
    public int getPopupMenuTextColor() {
        return getColor(R.color.popup_menu_text_light);
    }

    @Override
    public int getPopupMenuSubTextColor() {
        return getColor(R.color.popup_menu_subtext_light);
    }

    @Override
    public int getDialogTitleColor() {
        return getColor(R.color.dialog_title_color_light);
    }

    @Override
    public int getDialogDividerColor() {
        return getColor(R.color.dialog_divider_color_light);
    }

    /**
     * Looks the selector up through Resources directly, equivalent to the base getColorStateList
     * helper; the list maps view states to colors, so button text can follow state.
     */
    @Override
    public ColorStateList getDialogButtonTextColor() {
        return context.getResources().getColorStateList(R.color.dialog_button_text_light_selector);
    }

    @Override
    public int getDialogTextColor() {
        return getColor(R.color.dialog_text_color_light);
    }

    @Override
    public int getEditTextHintColor() {
        return getColor(R.color.dialog_edit_text_hint_color_light);
    }

    /**
     * Edit field hint, highlight and text colors come from light resources, so dialog input fields
     * match the dialog text.
     */
    @Override
    public int getEditTextHighlightColor() {
        return getColor(R.color.text_selection_light);
    }

    @Override
    public int getEditTextColor() {
        return getColor(R.color.dialog_edit_text_color_light);
    }

    /**
     * Checked and unchecked mute colors are plain ints, so the caller picks one per state.
     */
    @Override
    public int getMuteCheckedTextColor() {
        return getColor(R.color.mute_dialog_text_checked_color_light);
    }

    @Override
    public int getMuteUnchechedTextColor() {
        return getColor(R.color.mute_dialog_text_unchecked_color_light);
    }

    @Override
    public int getMuteDividerColor() {
        return getColor(R.color.mute_dialog_divider_light);
    }

    @Override
    public int getEmailAuthInDividerColor() {
        return getColor(R.color.email_auth_divider_light);
    }

    /**
     * The email button and control colors are state lists built from light selector resources.
     */
    @Override
    public ColorStateList getEmailCurrentButtonTextColor() {
        return getColorStateList(R.color.email_auth_current_button_selector_light);
    }

    @Override
    public ColorStateList getControlForegroundColorList() {
        return getColorStateList(R.color.control_foreground_selector_light);
    }

    @Override
    public ColorStateList getControlBackgroundColorList() {
        return getColorStateList(R.color.control_background_selector_light);
    }

    /**
     * Soccer values follow; each returns the light resource paired with the dark scheme's one.
     */
    @Override
    public int getSoccerCellTitleColor() {
        return getColor(R.color.soccer_cell_title_light);
    }

    @Override
    public int getSoccerCellSubtitleColor() {
        return getColor(R.color.soccer_cell_subtitle_light);
    }

    @Override
    public int getSoccerCellBackground() {
        return getColor(R.color.soccer_cell_background_light);
    }

    @Override
    public int getSoccerHintHeaderColor() {
        return getColor(R.color.soccer_recommendations_hint_light);
    }

    @Override
    public int getSoccerPopularHeaderColor() {
        return getColor(R.color.soccer_recommendations_popular_light);
    }

    @Override
    public Drawable getSoccerRecommendationsBallDrawable() {
        return getDrawable(R.drawable.soccer_recommendations_ball_light);
    }

    @Override
    public int getSoccerRecommendationsDividerColor() {
        return getColor(R.color.soccer_recommendations_divider_light);
    }

    /**
     * Drawables are read from resources on each call and not held by the scheme.
     */
    @Override
    public Drawable getSoccerPlaceholderDrawable() {
        return getDrawable(R.drawable.soccer_image_placeholder_light);
    }

    @Override
    public int getSoccerLeagueCellBackground() {
        return getColor(R.color.soccer_league_cell_background_light);
    }

    @Override
    public int getSoccerLeagueCellTitleColor() {
        return getColor(R.color.soccer_league_cell_title_light);
    }

    @Override
    public int getSoccerRankingCellHighlightBackground() {
        return getColor(R.color.soccer_league_cell_ranking_highlight_light);
    }

    @Override
    public int getSoccerRankingCellDividerColor() {
        return getColor(R.color.soccer_league_cell_ranking_divider_light);
    }

    /**
     * The resource must inflate to a StateListDrawable; any other drawable type makes the cast
     * throw ClassCastException.
     */
    @Override
    public StateListDrawable getSoccerProfileManagerButtonBg() {
        return (StateListDrawable)context.getResources().getDrawable(R.drawable.soccer_profile_manager_button_selector_light);
    }

    /**
     * Always false here, so callers keep the light explorer cell style; the dark scheme returns
     * true.
     */
    @Override
    public boolean useDarkExplorerCells() {
        return false;
    }
}
