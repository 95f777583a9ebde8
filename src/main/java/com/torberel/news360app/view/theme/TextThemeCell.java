/*
 * Builds a text-style theme cell by adding a name label, a subscribe button, a network icon and,
 * where soccer intro cards are supported, a soccer icon as children of the base FrameLayout. The
 * cell also gets its own background, its own touch foreground and its own text size. The subscribe
 * button and both icons start invisible. When a visibility change is signalled through the two
 * overridden callbacks, the name's left padding is recomputed so the text moves aside for
 * whichever left icon is showing. The resource getters return this cell's drawable and dimension
 * set in place of the base defaults.
 */
package com.torberel.news360app.view.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.tools.font.FontsManager;
import com.torberel.news360app.ui.view.image.InstantPressedImageView;

public class TextThemeCell extends ThemeCell {

    public TextThemeCell(Context context) {
        this(context, null);
    }

    public TextThemeCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    private void initialize(Context context) {
        // This must be set before addName runs, because addName calls updateNameSize, which reads
        // this field. Otherwise the base default size would be applied first.
        nameSizeResource = R.dimen.theme_text_cell_name_size;

        setLTRLayoutDirection(this);
        // getBackgroundResource is protected, so a subclass can supply a different background
        // selector.
        setBackgroundResource(getBackgroundResource());
        setForeground(ContextCompat.getDrawable(context, R.drawable.theme_text_touch_feedback));
        // The order of these calls matters. In a FrameLayout, later children draw on top, so the
        // name goes in first and the icons and the button overlay it. networkImage must also exist
        // before any visibility callback reaches isLeftImageVisible.
        addName(context);
        addSubscribeButton(context);
        addNetworkImage(context);

        // When soccer cards are unsupported, soccerImage stays null, and isLeftImageVisible guards
        // for that.
        if (GApp.isSoccerIntroCardSupported(context)) {
            addSoccerImage(context);
        }
    }

    private void addName(Context context){
        name = new TextView(context);
        setLTRLayoutDirection(name);

        int paddingTop = (int) UIUtils.convertDipToPixels(5);
        int paddingBottom = (int) UIUtils.convertDipToPixels(7);
        // The starting padding assumes no left icon is visible (15dp). The 31dp right padding
        // keeps text clear of the right side, where the subscribe button is anchored.
        int paddingLeft = getNameLeftPadding(false);
        int paddingRight = (int) UIUtils.convertDipToPixels(31);
        name.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        updateNameSize(context);
        name.setTextColor(getTextColor());
        name.setSingleLine();
        name.setEllipsize(TextUtils.TruncateAt.END);
        name.setTypeface(FontsManager.getInstance(context).getDefaultTypeface());
        // The label mirrors the cell's pressed and selected states, so the color selector from
        // getTextColor changes along with the cell.
        name.setDuplicateParentStateEnabled(true);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(name, params);
    }

    private void addSubscribeButton(Context context) {
        subscribeButton = new InstantPressedImageView(context);
        setLTRLayoutDirection(subscribeButton);
        subscribeButton.setImageResource(getSubscribeResource());
        subscribeButton.setBackgroundResource(R.drawable.touch_feedback_icon);
        int padding = (int) UIUtils.convertDipToPixels(8.0F);
        subscribeButton.setPadding(padding, padding, padding, padding);
        // The button starts hidden, and nothing in this class makes it visible again.
        subscribeButton.setVisibility(View.INVISIBLE);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        params.rightMargin = (int) UIUtils.convertDipToPixels(3);
        addView(subscribeButton, params);
    }

    private void addNetworkImage(Context context) {
        networkImage = new ImageView(context);
        setLTRLayoutDirection(networkImage);
        // The Facebook selector is the initial icon. The other network drawables are exposed
        // through the getters below for whoever swaps it.
        networkImage.setImageResource(getFacebookImageResource());
        networkImage.setVisibility(View.INVISIBLE);
        networkImage.setDuplicateParentStateEnabled(true);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        params.leftMargin = (int) UIUtils.convertDipToPixels(9);
        addView(networkImage, params);
    }

    private void addSoccerImage(Context context) {
        soccerImage = new ImageView(context);
        setLTRLayoutDirection(soccerImage);
        soccerImage.setImageResource(R.drawable.theme_text_card_soccer_selector);
        soccerImage.setVisibility(View.INVISIBLE);
        soccerImage.setDuplicateParentStateEnabled(true);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        // This uses the same gravity and margin as the network icon, so both occupy the same left
        // slot, and one padding rule covers either.
        params.leftMargin = (int) UIUtils.convertDipToPixels(9);
        addView(soccerImage, params);
    }

    protected ColorStateList getTextColor() {
        // The color is a state list, so the title color follows the duplicated parent state.
        // Subclasses can return another list.
        return ContextCompat.getColorStateList(getContext(), R.color.theme_text_card_title_selector);
    }

    @Override
    public void onNetworkImageVisibilityChanged() {
        super.onNetworkImageVisibilityChanged();
        // The base handling runs first, and then only the name's left padding is adjusted.
        updateNamePaddings();
    }

    @Override
    public void onSoccerImageVisibilityChanged() {
        super.onSoccerImageVisibilityChanged();
        updateNamePaddings();
    }

    private int getNameLeftPadding(boolean leftImageVisible) {
        // Returns 31dp when a left icon is showing and 15dp otherwise, which shifts the text by
        // 16dp.
        return (int) UIUtils.convertDipToPixels(leftImageVisible ? 31 : 15);
    }

    private void updateNamePaddings() {
        int paddingLeft = getNameLeftPadding(isLeftImageVisible());
        // The current top, right and bottom paddings are re-read so that only the left edge
        // changes.
        int paddingTop = name.getPaddingTop();
        int paddingRight = name.getPaddingRight();
        int paddingBottom = name.getPaddingBottom();
        name.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    private boolean isLeftImageVisible() {
        boolean networkImageVisible = networkImage.getVisibility() == View.VISIBLE;
        boolean soccerImageVisible = soccerImage != null && soccerImage.getVisibility() == View.VISIBLE;
        // Either icon counts. INVISIBLE and GONE both count as not visible.
        return networkImageVisible || soccerImageVisible;
    }

    protected int getBackgroundResource(){
        return R.drawable.theme_text_cell_background_selector;
    }

    @Override
    public int getEvernoteImageResource() {
        return R.drawable.theme_text_card_evernote_selector;
    }

    @Override
    public int getFacebookImageResource() {
        return R.drawable.theme_text_card_facebook_selector;
    }

    @Override
    public int getGoogleImageResource() {
        return R.drawable.theme_text_card_google_selector;
    }

    protected int getSubscribeResource() {
        return R.drawable.theme_text_cell_subscribe_selector;
    }

    @Override
    public int getTextSizeResource() {
        // This matches the value initialize assigns to nameSizeResource.
        return R.dimen.theme_text_cell_name_size;
    }

    @Override
    public int getTwitterImageResource() {
        return R.drawable.theme_text_card_twitter_selector;
    }
}
