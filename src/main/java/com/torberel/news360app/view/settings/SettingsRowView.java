/*
 * A settings row view holding a label, a hint text view and a divider, with both texts in the
 * regular typeface. The label comes from the first attribute of the SettingsRowView styleable or
 * from setText. Callers reach the hint, label and divider through getters to fill or restyle them.
 * Colors come from the main color scheme only when updateColors is called. A configuration change
 * resets the text container's horizontal margins from the settings row padding dimension.
 */
package com.torberel.news360app.view.settings;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.tools.font.FontsManager;

public class SettingsRowView extends FrameLayout{

    protected LinearLayout textContainer;
    protected TextView textView;
    protected TextView textViewHint;
    protected View divider;

    public SettingsRowView(Context context) {
        super(context);
        // Built from code, the row reads no attributes and starts with an empty label.
        init();
    }

    public SettingsRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        parseAttributes(context, attrs);
    }

    public SettingsRowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
        parseAttributes(context, attrs);
    }

    /**
     * init runs before parseAttributes and every other method, because they all depend on the
     * views it looks up here.
     */
    public void init() {
        inflate(getContext(), R.layout.settings_row, this);

        textContainer = (LinearLayout) findViewById(R.id.text_container);
        textView = (TextView) findViewById(R.id.text_view);
        textViewHint = (TextView) findViewById(R.id.text_view_hint);
        divider = findViewById(R.id.divider);

        FontsManager fontsManager = FontsManager.getInstance(getContext());
        textView.setTypeface(fontsManager.getDefaultTypeface(FontsManager.FontStyle.Regular));
        textViewHint.setTypeface(fontsManager.getDefaultTypeface(FontsManager.FontStyle.Regular));
    }

    private void parseAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingsRowView);

        // Index 0 is the first attribute in the SettingsRowView styleable. A missing attribute
        // gives null, which leaves the label empty.
        textView.setText(a.getString(0));

        // The TypedArray is recycled back to the framework once read, and must not be used
        // afterwards.
        a.recycle();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        updateLayout();
    }

    private void updateLayout() {
        // The value is read from resources for the new configuration, so qualifier-specific
        // padding applies after rotation or a screen change.
        int paddingH = getResources().getDimensionPixelSize(R.dimen.settings_row_padding);

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) textContainer.getLayoutParams();
        // The margins are set on the existing params in place, so they take effect when the next
        // layout pass runs.
        lp.leftMargin = paddingH;
        lp.rightMargin = paddingH;
    }

    /**
     * setText and getText act only on the main label; the hint is reached through getTextViewHint.
     */
    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public CharSequence getText() {
        return textView.getText();
    }

    /**
     * The raw views are handed out so callers can change text, visibility or listeners directly.
     * Colors set this way are overwritten the next time updateColors runs.
     */
    public TextView getTextView() {
        return textView;
    }

    public TextView getTextViewHint() {
        return textViewHint;
    }

    public View getDivider() {
        return divider;
    }

    public void updateColors() {
        // Each of the three getters looks up the current application scheme, so all three colors
        // follow a scheme change made before this call.
        int dividerColor = getMainColorScheme().getSettingsDividerColor();
        int textColor = getMainColorScheme().getSettingsTextColor();
        int subTextColor = getMainColorScheme().getSettingsSubTextColor();

        // The divider, label and hint each take their own scheme entry: divider color, text color
        // and sub-text color.
        divider.setBackgroundColor(dividerColor);
        textView.setTextColor(textColor);
        textViewHint.setTextColor(subTextColor);
    }

    private MainColorScheme getMainColorScheme() {
        ColorSchemeManager colorSchemeManager = ColorSchemeManager.getInstance(getContext());
        return colorSchemeManager.getApplicationColorScheme().getMainColorScheme();
    }
}
