/*
 * Abstract base for intro action-promo cards. The constructor finds the title, subtitle, two
 * buttons, four spacers and the swipe-to-skip container by id, then applies typefaces.
 * updateLayout() then reapplies, in a fixed order, the subtitle typeface, text sizes, button
 * sizes, subclass spacer sizes and swipe visibility. Subclasses supply the subtitle size, the
 * spacer sizing and whether swipe-to-skip shows.
 */
package com.torberel.news360app.controller.cellfactory.modern;

import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.cellfactory.headline.ActionPromoViewHolder;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.tools.font.FontsManager;

public abstract class ActionPromoIntroViewHolder extends ActionPromoViewHolder {

    protected ImageView cardBackground;
    protected TextView title;
    protected TextView subtitle;

    public TextView setupButton;
    public TextView signInButton;

    protected View subtitleTopSpacer;
    protected View setupButtonTopSpacer;
    protected View signInButtonTopSpacer;
    protected View signInButtonBottomSpacer;

    /**
     * Wraps the swipe_to_skip_container view; updateSwipeToSkipLayout() toggles the visibility of
     * its root.
     */
    protected ActionPromoSwipeInsertViewHolder swipeHolder;

    public ActionPromoIntroViewHolder(View itemView) {
        super(itemView);

        // Every id must exist in the inflated layout, because later methods use these fields
        // without null checks.
        cardBackground = (ImageView) itemView.findViewById(R.id.card_background);
        title = (TextView) itemView.findViewById(R.id.title);
        subtitle = (TextView) itemView.findViewById(R.id.subtitle);
        setupButton = (TextView) itemView.findViewById(R.id.setup_button);
        signInButton = (TextView) itemView.findViewById(R.id.sign_in_button);

        subtitleTopSpacer = itemView.findViewById(R.id.subtitle_top_spacer);
        setupButtonTopSpacer = itemView.findViewById(R.id.setup_button_top_spacer);
        signInButtonTopSpacer = itemView.findViewById(R.id.signin_button_top_spacer);
        signInButtonBottomSpacer = itemView.findViewById(R.id.signin_button_bottom_spacer);

        View swipeContainer = itemView.findViewById(R.id.swipe_to_skip_container);
        swipeHolder = new ActionPromoSwipeInsertViewHolder(swipeContainer);

        // The title typeface is set only here, while the subtitle typeface is refreshed again on
        // every updateLayout().
        applyIntroCellTypeface();
    }

    private void applyIntroCellTypeface() {
        FontsManager fontsManager = FontsManager.getInstance(view.getContext());
        int titleFontStyle = getResources().getInteger(R.integer.ap_intro_title_font_style);
        title.setTypeface(fontsManager.getDefaultTypeface(FontsManager.FontStyle.fromTypeValue(titleFontStyle)));
        updateSubtitleTypeface();
    }

    /**
     * When UIUtils.isNormalLayout is true, the subtitle uses the style from the
     * ap_intro_subtitle_normal_font_style integer; otherwise it falls back to Regular.
     */
    private void updateSubtitleTypeface() {
        FontsManager fontsManager = FontsManager.getInstance(getContext());
        int subtitleFontStyle = getResources().getInteger(R.integer.ap_intro_subtitle_normal_font_style);
        FontsManager.FontStyle style = UIUtils.isNormalLayout(getContext()) ?
                FontsManager.FontStyle.fromTypeValue(subtitleFontStyle) :
                FontsManager.FontStyle.Regular;
        subtitle.setTypeface(fontsManager.getDefaultTypeface(style));
    }

    @Override
    public void updateLayout() {
        // Re-evaluating the typeface here keeps the subtitle in step with the current
        // isNormalLayout result, not just the one seen at construction.
        updateSubtitleTypeface();
        applyIntroCellTextFont();
        updateButtonsSize();
        updateSpacers();
        updateSwipeToSkipLayout();
    }

    /**
     * Package-private and overridable. It returns the grid title dimension in pixels unless a
     * subclass changes it.
     */
    float getIntroTitleFontSize() {
        return getResources().getDimension(R.dimen.ap_intro_grid_title_size);
    }

    abstract float getIntroSubtitleFontSize();

    private float getIntroTextFontSize() {
        return getResources().getDimension(R.dimen.ap_intro_grid_text_size);
    }

    /**
     * The dimensions are already in pixels, so COMPLEX_UNIT_PX stops setTextSize from scaling them
     * a second time as sp. Both buttons share one text size.
     */
    private void applyIntroCellTextFont() {
        float titleFontSize = getIntroTitleFontSize();
        float textFontSize = getIntroSubtitleFontSize();
        float buttonsTextFontSize = getIntroTextFontSize();
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleFontSize);
        subtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textFontSize);
        setupButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonsTextFontSize);
        signInButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonsTextFontSize);
    }

    /**
     * getDimensionPixelSize rounds to whole pixels, and the platform keeps a non-zero dimension at
     * least one pixel.
     */
    private int getIntroButtonWidth() {
        return getResources().getDimensionPixelSize(R.dimen.ap_intro_grid_button_width);
    }

    private int getIntroButtonHeight() {
        return getResources().getDimensionPixelSize(R.dimen.ap_intro_grid_button_height);
    }

    /**
     * The setup and sign-in buttons always receive identical width and height.
     */
    private void updateButtonsSize() {
        int buttonWidth = getIntroButtonWidth();
        int buttonHeight = getIntroButtonHeight();
        updateViewSize(setupButton, buttonWidth, buttonHeight);
        updateViewSize(signInButton, buttonWidth, buttonHeight);
    }

    /**
     * GONE, unlike INVISIBLE, also removes the container's space from the layout.
     */
    private void updateSwipeToSkipLayout() {
        boolean visible = isSwipeVisible();
        swipeHolder.root.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Subclasses decide whether the swipe-to-skip container is shown.
     */
    protected abstract boolean isSwipeVisible();

    /**
     * Subclasses size the four spacer views; this runs after text and button sizing within
     * updateLayout().
     */
    protected abstract void updateSpacers();
}
