/*
 * Styles a theme cell whose views come from an inflated layout. Once inflation finishes, it binds
 * the title and subtitle text views, gives them the regular and italic default-text typefaces, and
 * sizes them from dimension resources. The sizing is repeated whenever the configuration update
 * runs, after the base update.
 */
package com.torberel.news360app.view.theme;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.tools.font.FontsManager;

public class HomeThemeCell extends ThemeCell {

    private TextView subtitle;

    public HomeThemeCell(final Context context) {
        super(context);
    }

    public HomeThemeCell(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both views must be looked up before the typeface and font helpers run, because those
        // helpers dereference name and subtitle directly.
        name = (TextView) findViewById(R.id.title);
        subtitle = (TextView) findViewById(R.id.subtitle);
        initializeTypefaces();
        updateFonts();
    }

    @Override
    public void updateCellByConfiguration() {
        super.updateCellByConfiguration();
        updateFonts();
    }

    private void updateFonts() {
        int nameSize = getResources().getDimensionPixelSize(R.dimen.theme_cell_home_name_size);
        // Pixel units are used because getDimensionPixelSize has already converted the dimension;
        // the default sp unit would scale it a second time.
        name.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameSize);

        // The subtitle takes the generic theme cell name size, while the title uses the
        // home-specific size.
        int subtitleSize = getResources().getDimensionPixelSize(R.dimen.theme_cell_name_size);
        subtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, subtitleSize);
    }

    private void initializeTypefaces() {
        FontsManager fontsManager = FontsManager.getInstance(getContext());
        name.setTypeface(fontsManager.getDefaultTextTypeface());
        subtitle.setTypeface(fontsManager.getDefaultTextTypeface(FontsManager.FontStyle.Italic));
    }

}
