/*
 * Holds the views of a settings section header, its text and a divider, and gives the text the
 * default typeface when created. updateColor reads the text and divider colors from the
 * application's current main color scheme on every call. Calling it again after the scheme changes
 * therefore recolors the header.
 */
package com.torberel.news360app.controller.settings;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.tools.font.FontsManager;
import com.torberel.news360app.ui.adapter.BaseListAdapter;

public class SettingsHeaderViewHolder extends BaseListAdapter.ViewHolder {

    public TextView textView;
    public View divider;
    public View view;

    public SettingsHeaderViewHolder(View view) {
        this.view = view;
        textView = (TextView) view.findViewById(R.id.text_view);
        divider = view.findViewById(R.id.settings_divider);
        initializeTypeface(view);
    }

    private void initializeTypeface(View view) {
        Context context = view.getContext();
        FontsManager fontsManager = FontsManager.getInstance(context);
        Typeface typeface = fontsManager.getDefaultTypeface();
        textView.setTypeface(typeface);
    }

    /**
     * Both colors are read fresh on each call, so nothing is cached between calls.
     */
    public void updateColor() {
        updateTextViewColor();
        updateDividerColor();
    }

    private void updateTextViewColor() {
        int textColor = getMainColorScheme().getSettingsTextColor();
        textView.setTextColor(textColor);
    }

    private void updateDividerColor() {
        int dividerColor = getMainColorScheme().getSettingsDividerColor();
        divider.setBackgroundColor(dividerColor);
    }

    /**
     * The manager is looked up from the header view's context on each call.
     */
    public ColorSchemeManager getColorSchemeManager() {
        return ColorSchemeManager.getInstance(view.getContext());
    }

    private MainColorScheme getMainColorScheme() {
        return getColorSchemeManager().getApplicationColorScheme().getMainColorScheme();
    }
}
