/*
 * Abstract base for a promo cell with an image, a message, a sign-in button, four spacers and an
 * embedded swipe-to-skip strip. The constructor binds these views from the root, wraps the swipe
 * container in its own holder and sets the message typeface. updateLayout then sizes, in order,
 * the text, the button, the spacers and the swipe strip. Subclasses supply the spacer sizing and
 * decide whether the swipe strip is shown.
 */
package com.torberel.news360app.controller.cellfactory.modern;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.cellfactory.headline.ActionPromoViewHolder;
import com.torberel.news360app.tools.font.FontsManager;

public abstract class ActionPromoSavedViewHolder extends ActionPromoViewHolder {

    protected ImageView imageView;
    public TextView textView;
    public TextView signInButton;
    protected View topSpacer;
    protected View imageTextSpacer;
    protected View textButtonSpacer;
    protected View bottomSpacer;
    public ActionPromoSwipeInsertViewHolder swipeHolder;

    public ActionPromoSavedViewHolder(View root) {
        super(root);
        imageView = (ImageView) root.findViewById(R.id.image_view);
        textView = (TextView) root.findViewById(R.id.text_view);
        signInButton = (TextView) root.findViewById(R.id.sign_in_button);

        topSpacer = root.findViewById(R.id.top_spacer);
        imageTextSpacer = root.findViewById(R.id.image_text_spacer);
        textButtonSpacer = root.findViewById(R.id.text_button_spacer);
        bottomSpacer = root.findViewById(R.id.bottom_spacer);
        View swipeInsertContainer = root.findViewById(R.id.swipe_to_skip_container);
        // The swipe holder starts and stops its own shimmer as the container attaches to and
        // detaches from a window, so nothing here drives the animation.
        swipeHolder = new ActionPromoSwipeInsertViewHolder(swipeInsertContainer);
        applyTypeface();
    }

    private void applyTypeface() {
        // view is the root field inherited from ActionPromoViewHolder.
        Context context = view.getContext();
        FontsManager fontsManager = FontsManager.getInstance(context);
        textView.setTypeface(fontsManager.getDefaultTypeface());
    }

    @Override
    public void updateLayout() {
        updateFontSize();
        updateButtonsSize();
        updateSpacers();
        updateSwipeToSkipLayout();
    }

    private void updateFontSize() {
        final float  fontSize = getTextFontSize();
        // getDimension already returns pixels, so the size is set in COMPLEX_UNIT_PX. Passing the
        // same number as sp would scale it a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
    }

    private float getTextFontSize() {
        return getResources().getDimension(R.dimen.ap_saved_text_size);
    }

    private void updateButtonsSize() {
        final int saveButtonWidth = getSaveButtonWidth();
        final int saveButtonHeight = getSaveButtonHeight();
        // Only the sign-in button is resized, using the width and height dimensions read just
        // above through the inherited updateViewSize.
        updateViewSize(signInButton, saveButtonWidth, saveButtonHeight);
    }

    private int getSaveButtonWidth() {
        return getResources().getDimensionPixelSize(R.dimen.ap_intro_grid_button_width);
    }

    private int getSaveButtonHeight() {
        return getResources().getDimensionPixelSize(R.dimen.ap_intro_grid_button_height);
    }

    private void updateSwipeToSkipLayout() {
        boolean isSwipeVisible = isSwipeVisible();
        // GONE, rather than INVISIBLE, removes the strip's space from the layout when a subclass
        // hides it.
        swipeHolder.root.setVisibility(isSwipeVisible ? View.VISIBLE : View.GONE);
    }

    protected abstract boolean isSwipeVisible();

    protected abstract void updateSpacers();
}
