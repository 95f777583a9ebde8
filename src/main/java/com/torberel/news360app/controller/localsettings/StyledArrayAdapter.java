/*
 * Array adapter that restyles each row's view with an optional typeface and the dialog text color
 * of the current main color scheme. The color scheme is looked up on every getView call, so rows
 * bound after a scheme change pick up the new color.
 */
package com.torberel.news360app.controller.localsettings;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;

import java.util.List;

public class StyledArrayAdapter<T> extends ArrayAdapter<T> {

    private Typeface typeface;

    public ColorSchemeManager getColorSchemeManager() {
        return ColorSchemeManager.getInstance(getContext());
    }

    protected MainColorScheme getMainColorScheme() {
        return getColorSchemeManager().getApplicationColorScheme().getMainColorScheme();
    }

    public StyledArrayAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        if (typeface != null) {
            // The cast assumes the resource passed to the constructor yields a TextView; the color
            // is applied only when a typeface has been set.
            TextView tv = (TextView) view;
            tv.setTypeface(typeface);
            tv.setTextColor(getMainColorScheme().getDialogTextColor());
        }
        return view;
    }
}
