/*
 * Keeps its own copy of the font size and color scheme, starting from the constructor's values.
 * Each tap changes that copy, redraws the affected buttons and then tells the listener, if one is
 * set. Font buttons step through FontSize by ordinal and grey out at either end. Scheme swatches
 * recolor the whole dialog in the newly chosen scheme.
 */
package com.torberel.news360app.controller.article;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.colorscheme.article.ArticleColorScheme;
import com.torberel.news360app.settings.ColorScheme;
import com.torberel.news360app.settings.FontSize;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.tools.font.FontsManager;

/**
 * Article text options: a smaller and a larger font button that step through FontSize, and one
 * swatch per color scheme. The dialog only reports choices; the listener stores and applies them.
 */
public class TextOptionsDialog extends Dialog {

    /**
     * The choices as the dialog shows them; after construction they change only through the
     * dialog's own buttons.
     */
    private FontSize fontSize;
    private ColorScheme colorScheme;
    /**
     * May stay null, in which case taps update the dialog only.
     */
    private TextOptionsDialogListener listener;

    private View root;
    private ImageView smallerFontButton;
    private ImageView largerFontButton;
    private View divider;
    private TextView lightButton;
    private TextView sepiaButton;
    private TextView darkButton;

    public TextOptionsDialog(Context context, FontSize fontSize, ColorScheme colorScheme) {
        super(context);
        this.fontSize = fontSize;
        this.colorScheme = colorScheme;

        // Window features must be requested before setContentView, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_text_options);
        // The root draws its own popup background.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        root = findViewById(R.id.root);
        smallerFontButton = (ImageView) findViewById(R.id.font_smaller);
        largerFontButton = (ImageView) findViewById(R.id.font_larger);
        divider = findViewById(R.id.divider);
        lightButton = (TextView) findViewById(R.id.scheme_light);
        sepiaButton = (TextView) findViewById(R.id.scheme_sepia);
        darkButton = (TextView) findViewById(R.id.scheme_dark);

        smallerFontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeFontSize(-1);
            }
        });
        largerFontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeFontSize(1);
            }
        });
        setColorSchemeButton(lightButton, ColorScheme.Light);
        setColorSchemeButton(sepiaButton, ColorScheme.Sepia);
        setColorSchemeButton(darkButton, ColorScheme.Dark);

        // Both updates run after every view has been found, since they restyle those views. The
        // listener is not set yet, so the initial state is never reported.
        updateFontButtons();
        updateColors();
    }

    public void setListener(TextOptionsDialogListener listener) {
        this.listener = listener;
    }

    private void setColorSchemeButton(TextView button, final ColorScheme scheme) {
        Typeface typeface = FontsManager.getInstance(getContext()).getDefaultTypeface();
        button.setTypeface(typeface);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeColorScheme(scheme);
            }
        });
    }

    /**
     * Moves one step along the FontSize order; at either end the step is ignored.
     */
    private void changeFontSize(int step) {
        // Example: if FontSize had three values and the current one were ordinal 2, step +1 gives
        // 3. That fails the bound check, so nothing changes and the listener hears nothing.
        int index = fontSize.ordinal() + step;
        if (index >= 0 && index < FontSize.values().length) {
            fontSize = FontSize.values()[index];
            updateFontButtons();

            if (listener != null) {
                listener.onFontSizeChanged(this, fontSize);
            }
        }
    }

    private void changeColorScheme(ColorScheme scheme) {
        // Tapping the swatch already chosen does nothing and reports nothing.
        if (scheme != colorScheme) {
            colorScheme = scheme;
            updateColors();

            if (listener != null) {
                listener.onColorSchemeChanged(this, colorScheme);
            }
        }
    }

    private void updateFontButtons() {
        // Smaller is enabled above the first size and larger below the last, matching the bounds
        // in changeFontSize.
        updateFontButton(smallerFontButton, fontSize.ordinal() > 0);
        updateFontButton(largerFontButton, fontSize.ordinal() < FontSize.values().length - 1);
    }

    private void updateFontButton(ImageView button, boolean enabled) {
        button.setEnabled(enabled);
        // A disabled font button is also drawn at 30 percent opacity.
        button.setAlpha(enabled ? 1.0f : 0.3f);
    }

    /**
     * The dialog takes the colors of the scheme chosen in it, so it changes together with the
     * article behind it.
     */
    private void updateColors() {
        ArticleColorScheme articleColorScheme = ArticleColorScheme.fromColorScheme(getContext(), colorScheme);

        root.setBackgroundDrawable(articleColorScheme.getActionBarMenuBgDrawable());
        smallerFontButton.setImageResource(articleColorScheme.getTextOptionsSmallFontIcon());
        largerFontButton.setImageResource(articleColorScheme.getTextOptionsLargeFontIcon());
        divider.setBackgroundColor(articleColorScheme.getDividerColor());

        updateColorSchemeButton(lightButton, ColorScheme.Light, articleColorScheme);
        updateColorSchemeButton(sepiaButton, ColorScheme.Sepia, articleColorScheme);
        updateColorSchemeButton(darkButton, ColorScheme.Dark, articleColorScheme);
    }

    /**
     * Each swatch shows its own scheme's background and text colors; the current one is outlined
     * in the dialog's text color, the others in its divider color.
     */
    private void updateColorSchemeButton(TextView button, ColorScheme scheme, ArticleColorScheme dialogColorScheme) {
        // Example: with Dark chosen, the sepia swatch still shows sepia background and text,
        // outlined 1 dp in the dark scheme's divider color.
        ArticleColorScheme buttonColorScheme = ArticleColorScheme.fromColorScheme(getContext(), scheme);
        boolean isCurrent = scheme == colorScheme;

        GradientDrawable background = new GradientDrawable();
        background.setColor(buttonColorScheme.getBgColor());
        // Widths are in dp and converted to pixels: 2 for the current swatch, 1 for the others.
        background.setStroke((int) UIUtils.convertDipToPixels(isCurrent ? 2 : 1),
                isCurrent ? dialogColorScheme.getTextColor() : dialogColorScheme.getDividerColor());

        button.setBackgroundDrawable(background);
        button.setTextColor(buttonColorScheme.getTextColor());
        button.setSelected(isCurrent);
    }

    /**
     * Called only on a real change, after the dialog has already updated itself, with the new
     * value.
     */
    public interface TextOptionsDialogListener {
        void onFontSizeChanged(TextOptionsDialog dialog, FontSize fontSize);

        void onColorSchemeChanged(TextOptionsDialog dialog, ColorScheme colorScheme);
    }
}
