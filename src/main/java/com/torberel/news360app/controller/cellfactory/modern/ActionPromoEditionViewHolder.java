/*
 * Base view holder for an edition-choice promo card with a title, a subtitle, an image and a
 * change-edition button. The constructor binds views, wraps the swipe container and applies
 * typefaces once. updateLayout then sets the title size, a square image size and the button size.
 * Spacer sizes and swipe visibility come from subclasses.
 */
package com.torberel.news360app.controller.cellfactory.modern;

import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.cellfactory.headline.ActionPromoViewHolder;
import com.torberel.news360app.tools.font.FontsManager;

public abstract class ActionPromoEditionViewHolder extends ActionPromoViewHolder {

    public TextView title;
    public TextView finalSubtitle;
    public TextView changeEditionButton;
    public ImageView image;

    protected View topSpacer;
    protected View imageTopSpacer;
    protected View imageBottomSpacer;
    protected View bottomSpacer;

    protected ActionPromoSwipeInsertViewHolder swipeHolder;

    public ActionPromoEditionViewHolder(View view) {
        super(view);
        title = (TextView) view.findViewById(R.id.title);
        finalSubtitle = (TextView) view.findViewById(R.id.final_subtitle);
        changeEditionButton = (TextView) view.findViewById(R.id.change_edition_button);
        image = (ImageView) view.findViewById(R.id.image);

        topSpacer = view.findViewById(R.id.top_spacer);
        imageTopSpacer = view.findViewById(R.id.image_top_spacer);
        imageBottomSpacer = view.findViewById(R.id.image_bottom_spacer);
        bottomSpacer = view.findViewById(R.id.bottom_spacer);

        View swipe = view.findViewById(R.id.swipe_to_skip_container);
        swipeHolder = new ActionPromoSwipeInsertViewHolder(swipe);

        applyTypefaces();
    }

    private void applyTypefaces() {
        FontsManager fontsManager = FontsManager.getInstance(view.getContext());

        // All three texts use the default typeface; this card does not request a SemiBold title.
        title.setTypeface(fontsManager.getDefaultTypeface());
        finalSubtitle.setTypeface(fontsManager.getDefaultTypeface());
        changeEditionButton.setTypeface(fontsManager.getDefaultTypeface());
    }

    @Override
    public void updateLayout() {
        applyTextFont();
        updateImageSize();
        updateButtonsSize();
        updateSpacers();
        updateSwipeToSkipLayout();
    }

    protected abstract void updateSpacers();

    protected abstract int getImageSize();

    private float getTitleFontSize() {
        // getDimension keeps fractional pixels, unlike the button sizes, which
        // getDimensionPixelSize rounds.
        return getResources().getDimension(R.dimen.ap_editions_title_size);
    }

    private void applyTextFont() {
        float title = getTitleFontSize();
        // Only the title's size is set; the subtitle and the button keep the text sizes from the
        // layout.
        this.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, title);
    }


    private void updateImageSize() {
        int size = getImageSize();
        // The one size from getImageSize is used for both width and height, so the image is always
        // square.
        updateViewSize(image, size, size);
    }

    private int getButtonWidth() {
        return getResources().getDimensionPixelSize(R.dimen.ap_editions_button_width);
    }

    private int getButtonHeight() {
        return getResources().getDimensionPixelSize(R.dimen.ap_editions_button_height);
    }

    private void updateButtonsSize() {
        int width = getButtonWidth();
        int height = getButtonHeight();
        // The button gets both width and height from resources here, not just a minimum width.
        updateViewSize(changeEditionButton, width, height);
    }

    protected abstract boolean isSwipeVisible();

    private void updateSwipeToSkipLayout() {
        boolean visible = isSwipeVisible();
        // GONE hides the swipe hint and removes its space from layout.
        swipeHolder.root.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

}
