/*
 * Looks up and holds the views of one settings row (the container, the image and its container,
 * the name, the hint and the radio button) so an adapter can bind them without searching the
 * layout again.
 */
package com.torberel.news360app.controller.settings;

import android.support.v7.widget.AppCompatRadioButton;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.tools.font.FontsManager;
import com.torberel.news360app.ui.adapter.BaseListAdapter;

public class SettingsRowViewHolder extends BaseListAdapter.ViewHolder {
    public View container;
    public ImageView image;
    public View imageContainer;
    public TextView name;
    public TextView hint;
    public AppCompatRadioButton radioButton;

    public SettingsRowViewHolder(View view) {
        container = view;
        image = (ImageView) view.findViewById(R.id.image_view);
        imageContainer = view.findViewById(R.id.image_view_container);
        name = (TextView) view.findViewById(R.id.text_view);
        hint = (TextView) view.findViewById(R.id.text_view_hint);
        radioButton = (AppCompatRadioButton) view.findViewById(R.id.radio_button);

        // Name and hint both get the regular default typeface here, once per row view, so binding
        // code need not set fonts.
        FontsManager fontsManager = FontsManager.getInstance(view.getContext());
        name.setTypeface(fontsManager.getDefaultTypeface(FontsManager.FontStyle.Regular));
        hint.setTypeface(fontsManager.getDefaultTypeface(FontsManager.FontStyle.Regular));
    }
}
