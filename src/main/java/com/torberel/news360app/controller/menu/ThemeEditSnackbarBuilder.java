/*
 * Shows snackbar messages after a theme is added to or removed from the user's profile. setTheme
 * must be called before either show method, because the message text reads the stored theme's
 * name. The removal message also carries an undo action, which re-adds the theme, loves it and
 * repositions it using the stored position.
 */
package com.torberel.news360app.controller.menu;

import android.content.Context;
import android.view.View;

import com.torberel.news360app.R;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.view.snackbar.Snackbar;

public class ThemeEditSnackbarBuilder {

    private Context context;
    private Theme theme;
    private int position;

    public ThemeEditSnackbarBuilder(Context context) {
        this.context = context;
    }

    /**
     * Stores the theme and its position for the next show call and returns this for chaining.
     */
    public ThemeEditSnackbarBuilder setTheme(Theme theme, int position) {
        this.theme = theme;
        this.position = position;
        return this;
    }

    public void showAdded(Snackbar snackbar) {
        snackbar.setText(getSnackbarText(false));
        // Clears any action text left by an earlier undo message on the same snackbar.
        snackbar.setActionText(null);
        snackbar.show(null, null);
    }

    public void showUndoDelete(Snackbar snackbar, Runnable actionExtension) {
        snackbar.setText(getSnackbarText(true));
        snackbar.setActionTextResource(R.string.grid_saved_undo);
        snackbar.show(createUndoClickListener(actionExtension), null);
    }

    /**
     * A null theme name becomes an empty string in the formatted message. The theme itself must be
     * non-null here, or getName throws.
     */
    private String getSnackbarText(boolean removed) {
        String themeName = "";
        if (theme.getName() != null) {
            themeName = theme.getName();
        }

        int resource;
        if (removed) {
            resource = R.string.theme_edit_undo_delete;
        }
        else {
            resource = R.string.theme_edit_added;
        }

        return context.getString(resource, themeName);
    }

    /**
     * Copies position and theme into finals so the click uses the values captured now, even if
     * setTheme is called again before the click. When no theme is set, a null listener is passed
     * to show.
     */
    private View.OnClickListener createUndoClickListener(final Runnable actionExtension) {
        final int position = this.position;
        final Theme theme = this.theme;
        View.OnClickListener listener = null;

        if (theme != null) {
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Profile profile = ProfileHolder.getInstance(context).getProfile();
                    if (profile != null) {
                        profile.addTheme(theme);
                        profile.loveTheme(theme);

                        // last is the index of the final theme after the add, and updateTheme
                        // receives position - last. For example, position 2 with five themes gives
                        // last 4 and an offset of -2.
                        int last = ProfileHolder.getInstance(context).getAllThemesCount() - 1;
                        profile.updateTheme(theme, position - last);

                        // The caller's extra step runs only when a profile exists.
                        if (actionExtension != null) {
                            actionExtension.run();
                        }
                    }
                }
            };
        }

        return listener;
    }
}
