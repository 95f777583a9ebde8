/*
 * Tints AppCompat controls with colors from the app's current main color scheme, which it looks up
 * through the ColorSchemeManager singleton on every call. Switches, radio buttons and checkboxes
 * take the scheme's foreground color state list, and switch tracks take the background list, so
 * their colors follow each control's state. Seek bars and progress bars take a single color picked
 * from the foreground list for the checked state. Nothing is cached, so calling a method again
 * after a scheme change applies the new colors.
 */
package com.torberel.news360app.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.SwitchCompat;
import android.widget.ProgressBar;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.colorscheme.ApplicationColorScheme;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;

public class ViewColorUtils {

    public static void updateSwitchColor(SwitchCompat view) {
        Context context = view.getContext();
        MainColorScheme colorScheme = getApplicationColorScheme(context).getMainColorScheme();
        ColorStateList foregroundColorList = colorScheme.getControlForegroundColorList();
        ColorStateList backgroundColorList = colorScheme.getControlBackgroundColorList();

        Drawable thumbDrawable = view.getThumbDrawable();
        Drawable trackDrawable = view.getTrackDrawable();

        // The thumb follows the foreground list and the track follows the background list, so both
        // shift with checked and enabled states.
        DrawableCompat.setTintList(thumbDrawable, foregroundColorList);
        DrawableCompat.setTintList(trackDrawable, backgroundColorList);
    }

    public static void updateSeekBarColor(AppCompatSeekBar view) {
        Context context = view.getContext();
        MainColorScheme colorScheme = getApplicationColorScheme(context).getMainColorScheme();
        // A seek bar has no checked state, so one fixed color is read for state_checked, falling
        // back to 0 (transparent) if the list has no matching entry.
        int color = colorScheme.getControlForegroundColorList().getColorForState(new int[]{android.R.attr.state_checked}, 0);

        // A new thumb is loaded from the AppCompat material resource on every call rather than
        // recoloring the current one. SRC_ATOP keeps the thumb's shape and replaces its color.
        Drawable thumbDrawable = context.getResources().getDrawable(R.drawable.abc_seekbar_thumb_material);
        thumbDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        view.setThumb(thumbDrawable);
        // The progress drawable gets the same filter so the thumb and the bar match.
        view.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    public static void updateRadioButtonColor(AppCompatRadioButton view) {
        Context context = view.getContext();
        MainColorScheme colorScheme = getApplicationColorScheme(context).getMainColorScheme();
        ColorStateList foregroundColorList = colorScheme.getControlForegroundColorList();
        view.setSupportButtonTintList(foregroundColorList);
    }

    public static void updateCheckboxColor(AppCompatCheckBox checkBox) {
        Context context = checkBox.getContext();
        MainColorScheme colorScheme = getApplicationColorScheme(context).getMainColorScheme();
        ColorStateList foregroundColorList = colorScheme.getControlForegroundColorList();
        checkBox.setSupportButtonTintList(foregroundColorList);
    }

    public static void updateProgressBarColor(ProgressBar progressBar) {
        Context context = progressBar.getContext();
        MainColorScheme colorScheme = getApplicationColorScheme(context).getMainColorScheme();
        ColorStateList foregroundColorList = colorScheme.getControlForegroundColorList();
        // Same checked-state lookup as for the seek bar, with 0 as the fallback.
        int color = foregroundColorList.getColorForState(new int[]{android.R.attr.state_checked}, 0);
        updateProgressBarColor(progressBar, color);
    }

    /**
     * Only the indeterminate drawable is tinted, so a bar drawn in determinate mode keeps its own
     * colors.
     */
    public static void updateProgressBarColor(ProgressBar progressBar, int color) {
        Drawable indeterminateDrawable = progressBar.getIndeterminateDrawable();
        DrawableCompat.setTint(indeterminateDrawable, color);
    }

    private static ApplicationColorScheme getApplicationColorScheme(Context context) {
        return ColorSchemeManager.getInstance(context).getApplicationColorScheme();
    }
}
