/*
 * Overflow popup menu for the main screen with delete-all, mute and add-theme actions. The owner
 * creates the content with createMenuView, wraps it in a PopupWindow that it passes to setPopup,
 * then calls updateOverflowMenu for the current feed source. Each update restyles the buttons from
 * the current color scheme and asks the Listener which buttons to show and what state the current
 * theme is in. Click handlers forward to the Listener and relabel their own button.
 */
package com.torberel.news360app.controller.main;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.tools.font.FontsManager;

public class MainOverflowMenu {
    /**
     * Callbacks that supply visibility decisions and theme state and receive the user's actions.
     */
    public static interface Listener {
        boolean isOverflowDeleteAllButtonVisible(String currentSources);

        boolean isOverflowMuteButtonVisible(String currentSources);

        boolean isOverflowAddThemeButtonVisible(String currentSources);

        boolean isThemeSubscribed(Theme theme);

        boolean isThemeLoved(Theme theme);

        boolean isThemeMuted(Theme theme);

        Theme getTheme();

        void onDeleteAllClick();

        void onMuteClick();

        void onThemeClick(Theme theme);
    }

    private Context context;
    private MainOverflowMenu.Listener listener;
    /**
     * Set by the owner; showAtLocation and the delete-all click use it directly, so setPopup must
     * come before either.
     */
    private PopupWindow popup;

    private View menuView;

    public MainOverflowMenu(Context context, MainOverflowMenu.Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    public boolean isMenuCreated() {
        return menuView != null;
    }

    public View createMenuView() {
        // Inflated without a parent, so the layout's root layout parameters are not resolved
        // against any container.
        menuView = View.inflate(context, R.layout.main_actionbar_menu, null);

        TextView deleteAllButton = (TextView) menuView.findViewById(R.id.delete_all_button);
        // Delete-all is the only listener attached here; the mute and add-theme listeners are
        // bound on each update because their labels depend on theme state.
        deleteAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDeleteAllClick();
                popup.dismiss();
            }
        });

        return menuView;
    }

    public void setPopup(PopupWindow popup) {
        this.popup = popup;
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        popup.showAtLocation(parent, gravity, x, y);
    }

    public void dismiss() {
        if (popup != null)
            popup.dismiss();
    }

    public void updateOverflowMenu(String feedSource) {
        // Before createMenuView there are no buttons to update, so the call does nothing.
        if (menuView != null) {
            updateOverflowDeleteAllButton(feedSource);
            updateOverflowMuteButton(feedSource);
            updateOverflowAddThemeButton(feedSource);
        }
    }

    public void setBackgroundDrawable(Drawable drawable) {
        if (menuView != null) {
            menuView.setBackgroundDrawable(drawable);
        }
    }

    private void updateOverflowDeleteAllButton(String feedSource) {
        TextView deleteAllButton = (TextView) menuView.findViewById(R.id.delete_all_button);
        updateOverflowMenuButton(deleteAllButton);

        boolean listToDeleteVisibility = listener.isOverflowDeleteAllButtonVisible(feedSource);
        // GONE rather than INVISIBLE, so hidden buttons take no space in the popup.
        deleteAllButton.setVisibility(listToDeleteVisibility ? View.VISIBLE : View.GONE);
    }

    private void updateOverflowMuteButton(String feedSource) {
        final TextView muteButton = (TextView) menuView.findViewById(R.id.mute_button);
        updateOverflowMenuButton(muteButton);

        boolean listToMuteVisibility = listener.isOverflowMuteButtonVisible(feedSource);
        muteButton.setVisibility(listToMuteVisibility ? View.VISIBLE : View.GONE);
        if (listToMuteVisibility) {
            bindOverflowMuteButton(muteButton);
        }
    }

    private void bindOverflowMuteButton(final TextView muteButton) {
        // The label shows the action a click will take: unmute when already muted, mute otherwise.
        boolean muted = listener.isThemeMuted(listener.getTheme());
        muteButton.setText(muted ? R.string.grid_action_unmute : R.string.grid_action_mute);
        muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onMuteClick();
                // Rebinding after the click reads the muted state again, so the label flips
                // without a full menu update.
                bindOverflowMuteButton(muteButton);
            }
        });
    }

    private void updateOverflowAddThemeButton(String feedSource) {
        final TextView addThemeButton = (TextView) menuView.findViewById(R.id.add_theme_button);
        updateOverflowMenuButton(addThemeButton);

        boolean listToAddThemeVisibility = listener.isOverflowAddThemeButtonVisible(feedSource);
        addThemeButton.setVisibility(listToAddThemeVisibility ? View.VISIBLE : View.GONE);
        if (listToAddThemeVisibility) {
            bindOverflowAddThemeButton(addThemeButton);
        }
    }

    private void bindOverflowAddThemeButton(final TextView addThemeButton) {
        final Theme theme = listener.getTheme();
        // With no theme, the label and listener from any earlier binding stay as they were.
        if (theme != null) {
            boolean subscribed = listener.isThemeSubscribed(theme);
            boolean loved = listener.isThemeLoved(theme);

            // Three states: not subscribed offers add, subscribed but not loved offers love,
            // subscribed and loved offers remove.
            addThemeButton.setText(subscribed ? (loved ? R.string.grid_action_theme_remove : R.string.grid_action_theme_love) : R.string.grid_action_theme_add);
            addThemeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onThemeClick(theme);
                    bindOverflowAddThemeButton(addThemeButton);
                }
            });
        }
    }

    private void updateOverflowMenuButton(TextView button) {
        // Color and typeface are reapplied on each update, so a changed color scheme reaches a
        // menu that already exists.
        button.setTextColor(getMainColorScheme().getActionBarTextColor());
        button.setTypeface(FontsManager.getInstance(context).getDefaultTypeface());
    }

    public ColorSchemeManager getColorSchemeManager() {
        return ColorSchemeManager.getInstance(context);
    }

    protected MainColorScheme getMainColorScheme() {
        return getColorSchemeManager().getApplicationColorScheme().getMainColorScheme();
    }

}
