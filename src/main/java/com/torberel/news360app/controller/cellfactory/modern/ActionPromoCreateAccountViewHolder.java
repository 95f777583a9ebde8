/*
 * Base view holder for a create-account promo card with social buttons, a mail button and a
 * privacy note. The constructor binds views and applies typefaces once. updateLayout sets font
 * sizes and texts from resources, sizes the mail button, and resizes spacers. It then toggles the
 * privacy note and the swipe hint through subclass hooks.
 */
package com.torberel.news360app.controller.cellfactory.modern;

import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.cellfactory.headline.ActionPromoViewHolder;
import com.torberel.news360app.tools.font.FontsManager;

public abstract class ActionPromoCreateAccountViewHolder extends ActionPromoViewHolder {

    protected ImageView cardBackground;
    private TextView title;
    private TextView privacy;
    public View facebookButton;
    public View twitterButton;
    public View googleButton;
    public TextView mailButton;

    protected View topSpacer;
    protected View titleButtonsSpacer;
    protected View buttonsMailSpacer;
    protected View mailPrivacySpacer;
    protected View bottomSpacer;

    protected ActionPromoSwipeInsertViewHolder swipeHolder;

    public ActionPromoCreateAccountViewHolder(View view) {
        super(view);
        // bindViews must run first, because applyTypeface uses title, mailButton and privacy.
        bindViews(view);
        applyTypeface();
    }

    private void bindViews(View view) {
        cardBackground = (ImageView) view.findViewById(R.id.card_background);
        title = (TextView) this.view.findViewById(R.id.title);
        privacy = (TextView) this.view.findViewById(R.id.privacy);
        facebookButton = view.findViewById(R.id.facebook_button);
        twitterButton = view.findViewById(R.id.twitter_button);
        googleButton = view.findViewById(R.id.google_button);
        mailButton = (TextView) this.view.findViewById(R.id.mail_button);

        View swipe = view.findViewById(R.id.swipe_to_skip_container);
        swipeHolder = new ActionPromoSwipeInsertViewHolder(swipe);

        topSpacer = view.findViewById(R.id.top_spacer);
        titleButtonsSpacer = view.findViewById(R.id.title_buttons_spacer);
        buttonsMailSpacer = view.findViewById(R.id.buttons_mail_spacer);
        mailPrivacySpacer = view.findViewById(R.id.mail_privacy_spacer);
        bottomSpacer = view.findViewById(R.id.bottom_spacer);
    }

    private void applyTypeface() {
        FontsManager fontsManager = FontsManager.getInstance(view.getContext());

        title.setTypeface(fontsManager.getDefaultTypeface(FontsManager.FontStyle.SemiBold));
        mailButton.setTypeface(fontsManager.getDefaultTypeface());
        privacy.setTypeface(fontsManager.getDefaultTypeface());
    }

    @Override
    public void updateLayout() {
        // Each call reloads the three strings from resources and reapplies every size, so repeated
        // calls give the same result for unchanged hooks.
        updateFontSize();
        updateTexts();
        updateButton();
        updateSpacers();
        updatePrivacyLayout();
        updateSwipeToSkipLayout();
    }

    protected abstract void updateSpacers();

    private void updateFontSize() {
        float titleTextSize = getTitleFontSize();
        float textTextSize = getTextFontSize();
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        mailButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textTextSize);
        // The mail button and the privacy note share one text size, while the title gets its own
        // size.
        privacy.setTextSize(TypedValue.COMPLEX_UNIT_PX, textTextSize);
    }

    private void updateTexts() {
        title.setText(getTitleString());
        privacy.setText(getPrivacyString());
        mailButton.setText(getMailString());
    }

    private String getTitleString() {
        return getResources().getString(R.string.ap_create_account_title);
    }

    private String getPrivacyString() {
        return getResources().getString(R.string.ap_create_account_privacy);
    }

    private String getMailString() {
        return getResources().getString(R.string.ap_create_account_mail_button);
    }

    private void updatePrivacyLayout() {
        boolean visible = isPrivacyVisible();
        // GONE removes the privacy note from layout, so the spacers around it close up.
        privacy.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected abstract boolean isPrivacyVisible();

    private void updateSwipeToSkipLayout() {
        boolean visible = isSwipeVisible();
        swipeHolder.root.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected abstract boolean isSwipeVisible();

    protected abstract float getTitleFontSize();

    protected abstract float getTextFontSize();

    /**
     * Protected, so subclasses can return another width; updateButton reads it on each layout.
     */
    protected int getButtonWidth() {
        return getResources().getDimensionPixelSize(R.dimen.ap_create_account_button_width);
    }

    protected int getButtonHeight() {
        return getResources().getDimensionPixelSize(R.dimen.ap_create_account_button_height);
    }

    private void updateButton() {
        int width = getButtonWidth();
        int height = getButtonHeight();
        // Only the mail button is resized; the three social buttons keep the sizes from the
        // layout.
        updateViewSize(mailButton, width, height);
    }

}
