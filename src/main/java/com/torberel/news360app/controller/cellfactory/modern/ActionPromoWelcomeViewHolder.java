/*
 * Binds the views of a welcome card and refreshes its texts, fonts, image, spacers and swipe strip
 * whenever the base class calls updateLayout. Typefaces are set once in the constructor.
 * Everything else is redone on each update using sizes and flags from subclasses. Title, subtitle,
 * "more" arrow and swipe strip use GONE when hidden, so the hidden views give their space to the
 * spacers.
 */
package com.torberel.news360app.controller.cellfactory.modern;

import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.cellfactory.headline.ActionPromoViewHolder;
import com.torberel.news360app.tools.font.FontsManager;

public abstract class ActionPromoWelcomeViewHolder extends ActionPromoViewHolder {

    protected ImageView cardBackground;
    protected TextView title;
    public TextView subTitle;
    protected ImageView imageView;
    protected TextView bottomText;
    protected View moreArrow;
    public TextView button;

    protected View topSpacer;
    protected View topImageSpacer;
    protected View bottomImageSpacer;
    protected View topMoreArrowSpacer;
    public View buttonTopSpacer;
    protected View bottomSpacer;

    protected ActionPromoSwipeInsertViewHolder swipeHolder;

    /**
     * getSubTitleFontStyle is called from this constructor through applyTypeface, before any
     * subclass constructor body runs, so an override must not read subclass instance fields.
     */
    public ActionPromoWelcomeViewHolder(View root) {
        super(root);
        cardBackground = (ImageView) view.findViewById(R.id.card_background);
        title = (TextView) root.findViewById(R.id.title);
        subTitle = (TextView) root.findViewById(R.id.subtitle);
        imageView = (ImageView) root.findViewById(R.id.image);
        bottomText = (TextView) root.findViewById(R.id.bottom_text);
        moreArrow = root.findViewById(R.id.show_more_arrow);
        button = (TextView) root.findViewById(R.id.button);

        topSpacer = root.findViewById(R.id.top_spacer);
        topImageSpacer = root.findViewById(R.id.top_image_spacer);
        bottomImageSpacer = root.findViewById(R.id.bottom_image_spacer);
        topMoreArrowSpacer = root.findViewById(R.id.top_more_arrow_spacer);
        buttonTopSpacer = root.findViewById(R.id.button_top_spacer);
        bottomSpacer = root.findViewById(R.id.bottom_spacer);

        View swipeContainer = root.findViewById(R.id.swipe_to_skip_container);
        swipeHolder = new ActionPromoSwipeInsertViewHolder(swipeContainer);
        swipeHolder.textView.setText(R.string.ap_swipe_to_continue);

        applyTypeface();
    }

    private void applyTypeface() {
        FontsManager fontsManager = FontsManager.getInstance(getContext());
        title.setTypeface(fontsManager.getDefaultTypeface(FontsManager.FontStyle.SemiBold));
        subTitle.setTypeface(fontsManager.getDefaultTypeface(getSubTitleFontStyle()));
        bottomText.setTypeface(fontsManager.getDefaultTypeface());
    }

    /**
     * Overridable hook for the subtitle typeface. The default is SemiBold, and it is read only
     * once, at construction.
     */
    protected FontsManager.FontStyle getSubTitleFontStyle() {
        return FontsManager.FontStyle.SemiBold;
    }

    /**
     * Fonts come first so the texts are measured at their new sizes, and spacers are updated after
     * texts and visibility are settled.
     */
    @Override
    public void updateLayout() {
        updateFontSize();
        updateTexts();
        updateImageLayout();
        updateSpacers();
        updateSwipeToSkipLayout();
    }

    private void updateTexts() {
        title.setText(getTitleString());
        subTitle.setText(getSubtitleString());
        // The subtitle hides itself when the string resource is empty, for example on a screen
        // where no welcome subtitle is defined, so its spacer space is not reserved.
        int textLength = subTitle.getText().length();
        int subTitleVisibility = textLength > 0 ? View.VISIBLE : View.GONE;
        subTitle.setVisibility(subTitleVisibility);

        // The color is reapplied on every update from a color resource, so it follows the current
        // resource configuration.
        bottomText.setTextColor(ContextCompat.getColor(getContext(), R.color.ap_welcome_more_text));
        bottomText.setText(getMoreString());

        title.setVisibility(isTitleVisible() ? View.VISIBLE : View.GONE);
        moreArrow.setVisibility(isMoreArrowVisible() ? View.VISIBLE : View.GONE);
    }

    private String getTitleString() {
        return getResources().getString(R.string.ap_welcome_title);
    }

    private String getSubtitleString() {
        return getResources().getString(R.string.ap_welcome_subtitle);
    }

    private void updateFontSize() {
        float titleSize = getTitleFontSize();
        float subTitleSize = getSubtitleFontSize();
        float bottomSize = getBottomTextFontSize();

        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        subTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, subTitleSize);
        bottomText.setTextSize(TypedValue.COMPLEX_UNIT_PX, bottomSize);
    }

    private void updateImageLayout() {
        imageView.setImageResource(R.drawable.ap_intro_card_welcome);
    }

    protected abstract boolean isTitleVisible();

    protected abstract boolean isMoreArrowVisible();

    /**
     * GONE, unlike the tutorial card's INVISIBLE, lets the surrounding layout close the gap left
     * by the strip.
     */
    private void updateSwipeToSkipLayout() {
        boolean visible = isSwipeVisible();
        swipeHolder.root.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected abstract boolean isSwipeVisible();

    protected abstract void updateSpacers();

    protected abstract String getMoreString();

    protected abstract float getTitleFontSize();

    protected abstract float getSubtitleFontSize();

    protected abstract float getBottomTextFontSize();
}
