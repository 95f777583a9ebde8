/*
 * A settings section header that inflates a layout holding a title, a text container and a
 * divider, and sets a semi-bold typeface on the title. When built from XML, the title comes from
 * the first attribute of the SettingsRowView styleable. Colors come from the application's main
 * color scheme and are applied only when updateColors is called. After a configuration change, the
 * container's horizontal margins are reset from the settings row padding dimension.
 */
package com.torberel.news360app.view.settings;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.tools.font.FontsManager;

public class SettingsGroupView extends FrameLayout{

    protected View textContainer;
    protected TextView textView;
    protected View divider;

    public SettingsGroupView(Context context) {
        super(context);
        // The code-only constructor reads no attributes, so the title stays empty until something
        // sets it on textView.
        init();
    }

    public SettingsGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        parseAttributes(context, attrs);
    }

    public SettingsGroupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
        parseAttributes(context, attrs);
    }

    public void init() {
        // init must run before parseAttributes, updateLayout and updateColors, because they all
        // use the views looked up here.
        inflate(getContext(), R.layout.settings_group, this);

        textContainer = findViewById(R.id.text_container);
        textView = (TextView) findViewById(R.id.text_view);
        divider = findViewById(R.id.divider);

        FontsManager fontsManager = FontsManager.getInstance(getContext());
        textView.setTypeface(fontsManager.getDefaultTypeface(FontsManager.FontStyle.SemiBold));
    }

    private void parseAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingsRowView);

        // Index 0 is the first attribute of the SettingsRowView styleable, which this header
        // shares with the row view. A missing attribute gives null, which leaves the title empty.
        textView.setText(a.getString(0));

        // recycle hands the TypedArray back to the framework, so it must not be read after this
        // line.
        a.recycle();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        updateLayout();
    }

    private void updateLayout() {
        // The dimension is resolved against the new configuration, so a different value defined
        // for another orientation or screen size takes effect here.
        int paddingH = getResources().getDimensionPixelSize(R.dimen.settings_row_padding);

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) textContainer.getLayoutParams();
        // The existing params are changed in place without setLayoutParams or requestLayout, so
        // the new margins show on the next layout pass.
        lp.leftMargin = paddingH;
        lp.rightMargin = paddingH;
    }

    public void updateColors() {
        // The scheme is looked up again on every call, so calling updateColors after the
        // application scheme changes repaints the header with the new colors.
        MainColorScheme mainColorScheme = getMainColorScheme();
        divider.setBackgroundColor(mainColorScheme.getSettingsDividerColor());
        textView.setTextColor(mainColorScheme.getSettingsSectionColor());
    }

    private MainColorScheme getMainColorScheme() {
        ColorSchemeManager colorSchemeManager = ColorSchemeManager.getInstance(getContext());
        return colorSchemeManager.getApplicationColorScheme().getMainColorScheme();
    }
}
