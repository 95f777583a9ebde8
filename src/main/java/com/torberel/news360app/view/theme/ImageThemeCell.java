/*
 * Builds an image-backed theme card entirely in code. The constructor stacks, inside a rounded
 * frame, a background, a loading shimmer, a centre-cropped image, a darkening overlay, a centred
 * title, a bottom description, three top-right buttons and top-left network and optional soccer
 * badges, so each later child draws over the earlier ones. setRounded switches between a shadowed
 * card with 2dp corners and a flat, edge-to-edge look. setLoadingState swaps the content for the
 * shimmer, and updateCellByConfiguration re-reads the dimension, integer and drawable resources
 * that can vary by configuration.
 */
package com.torberel.news360app.view.theme;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.model.deprecated.ui.EllipsizingTextView;
import com.torberel.news360app.tools.Constants;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.tools.font.FontsManager;
import com.torberel.news360app.ui.view.image.AlignedImageView;
import com.torberel.news360app.ui.view.image.InstantPressedImageView;
import com.torberel.news360app.ui.view.rounded.RoundedDrawer;
import com.torberel.news360app.ui.view.rounded.RoundedFrameLayout;
import com.torberel.news360app.view.shimmer.ShimmerView;

public class ImageThemeCell extends ThemeCell {

    public ImageThemeCell(final Context context) {
        // Delegates to the two-argument constructor, so both paths run initialize exactly once.
        this(context, null);
    }

    public ImageThemeCell(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Every child view is created here in code rather than inflated, and only after the base
        // constructor has returned.
        initialize(context);
    }

    private void initialize(final Context context) {
        setLTRLayoutDirection(this);

        // roundedLayout has to exist before setRounded runs, because that method sets its corner
        // radius and elevation.
        roundedLayout = new RoundedFrameLayout(context);
        setLTRLayoutDirection(roundedLayout);
        setRounded(context, true);
        addView(roundedLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Add order is draw order inside roundedLayout: the background is lowest, and each later
        // view paints above the ones before it. As a result, the overlay can darken the image but
        // never the title, description or buttons.
        addBackground(context);
        addShimmerView(context);
        addImage(context);
        addImageOverlay(context);
        addName(context);
        addDescription(context);
        addSubscribeButton(context);
        addSettingsButton(context);
        addDeleteButton(context);

        // The network and soccer badges are added last, so they sit above everything else,
        // including the buttons.
        addNetworkImage(context);
        // Without soccer intro support, this constructor never creates soccerImage, so other code
        // using it cannot rely on it having been built here.
        if (GApp.isSoccerIntroCardSupported(context)) {
            addSoccerImage(context);
        }

        // Lets children draw into the padding area instead of being clipped to the area inside it.
        setClipToPadding(false);
    }

    @Override
    @SuppressLint("NewApi")
    protected void setRounded(final Context context, final boolean rounded) {
        super.setRounded(context, rounded);

        // Rounded mode puts a shadow drawable behind the card and uses cell-shaped touch feedback.
        // It gives roundedLayout 2dp corners, and 2dp elevation only where
        // Constants.SUPPORT_LOLLIPOP is true.
        if (rounded) {
            setBackgroundResource(R.drawable.theme_card_shadow);
            setForeground(context.getResources().getDrawable(R.drawable.touch_feedback_cell));
            roundedLayout.setCornerRadius(UIUtils.convertDipToPixels(2), RoundedDrawer.Mode.ABSOLUTE);
            if (Constants.SUPPORT_LOLLIPOP) {
                roundedLayout.setElevation(UIUtils.convertDipToPixels(2));
            }
        } else {
            // Flat mode uses no shadow and plain touch feedback. Padding drops to zero so the
            // content reaches the view's edges, and corners and elevation are set to 0dp before
            // layout is requested again.
            setBackgroundColor(Color.TRANSPARENT);
            setForeground(context.getResources().getDrawable(R.drawable.touch_feedback));
            setPadding(0, 0, 0, 0);
            roundedLayout.setCornerRadius(UIUtils.convertDipToPixels(0), RoundedDrawer.Mode.ABSOLUTE);
            if (Constants.SUPPORT_LOLLIPOP) {
                roundedLayout.setElevation(UIUtils.convertDipToPixels(0));
            }
            requestLayout();
        }
    }

    private void addBackground(final Context context) {
        // A full-size plain View at the bottom of the stack; no colour or drawable is given to it
        // here.
        backgroundView = new View(context);
        setLTRLayoutDirection(backgroundView);
        FrameLayout.LayoutParams backgroundParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        roundedLayout.addView(backgroundView, backgroundParams);
    }

    private void addShimmerView(final Context context) {
        loadingView = new ShimmerView(context);
        setLTRLayoutDirection(loadingView);
        // The shimmer is a 16dp-high strip, centred, with 24dp side margins. It lies under the
        // image, so it only shows while setLoadingState hides the image.
        FrameLayout.LayoutParams loadingLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                (int) UIUtils.convertDipToPixels(16));
        loadingLayoutParams.gravity = Gravity.CENTER;
        loadingLayoutParams.leftMargin = loadingLayoutParams.rightMargin = (int) UIUtils.convertDipToPixels(24);
        roundedLayout.addView(loadingView, loadingLayoutParams);
    }

    private void addImage(final Context context) {
        image = new AlignedImageView(context);
        setLTRLayoutDirection(image);
        // CENTER_CROP fills the whole card and trims whichever dimension of the picture overflows.
        image.setScaleType(ScaleType.CENTER_CROP);

        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        roundedLayout.addView(image, imageParams);
    }

    private void addImageOverlay(final Context context) {
        imageOverlay = new ImageView(context);
        setLTRLayoutDirection(imageOverlay);
        imageOverlay.setBackgroundColor(Color.BLACK);
        // Starts fully transparent, so the black overlay changes nothing until its alpha is
        // raised.
        imageOverlay.setAlpha(0f);

        FrameLayout.LayoutParams imageOverlayParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        roundedLayout.addView(imageOverlay, imageOverlayParams);
    }

    private void addName(final Context context) {
        name = new EllipsizingTextView(context);
        setLTRLayoutDirection(name);
        // Title padding is 17dp on both sides, 2dp on top and none at the bottom.
        final int padding = (int) UIUtils.convertDipToPixels(2);
        final int horizontalPadding = (int) UIUtils.convertDipToPixels(17);
        name.setPadding(horizontalPadding, padding, horizontalPadding, 0);

        updateNameSize(context);
        name.setTextColor(Color.WHITE);
        // The shadow has an 8-pixel blur radius and a 2-pixel downward offset, in translucent
        // black behind the white text.
        name.setShadowLayer(8.0f, 0f, 2f, 0x66000000);
        setNameTextMaxLines(context);

        Typeface typeface = FontsManager.getInstance(context).getDefaultTypeface();
        name.setTypeface(typeface);

        name.setGravity(Gravity.CENTER);

        // The title fills the card's height minus the top and bottom margins from setNameMargins,
        // and Gravity.CENTER centres the text in that space.
        FrameLayout.LayoutParams nameParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setNameMargins(context, nameParams);

        roundedLayout.addView(name, nameParams);
    }

    private void setNameTextMaxLines(final Context context) {
        // Max lines come from an integer resource, so they can vary by configuration;
        // updateTextByConfiguration calls this again.
        int cellMaxLine = context.getResources().getInteger(R.integer.theme_cell_max_lines);
        name.setMaxLines(cellMaxLine);
    }

    private void setNameMargins(final Context context, final FrameLayout.LayoutParams nameParams) {
        int margin = context.getResources().getDimensionPixelOffset(R.dimen.theme_cell_text_margin);
        nameParams.topMargin = margin;
        nameParams.bottomMargin = margin;
    }

    @Override
    public void setName(final CharSequence title) {
        // The cast relies on getName returning the EllipsizingTextView made in addName; any other
        // TextView type would throw ClassCastException. A Spannable title, such as a
        // SpannableString, gets a SPANNABLE buffer with ellipsizing turned off. Any other text,
        // such as a plain String, gets a NORMAL buffer with ellipsizing on.
        EllipsizingTextView textTitle = (EllipsizingTextView) getName();
        TextView.BufferType bufferType = (title instanceof Spannable) ? TextView.BufferType.SPANNABLE : TextView.BufferType.NORMAL;
        textTitle.setEllipsizeEnabled(!(title instanceof Spannable));
        textTitle.setText(title, bufferType);
    }

    private void addDescription(final Context context) {
        description = new EllipsizingTextView(context);
        setLTRLayoutDirection(description);
        // Same 17dp side padding as the title, with no vertical padding.
        final int padding = (int) UIUtils.convertDipToPixels(17);
        description.setPadding(padding, 0, padding, 0);

        setDescriptionTextSize(context);
        // Translucent white text on one line, anchored to the bottom with a 4dp margin and only as
        // tall as its content.
        description.setTextColor(0xCCFFFFFF);
        description.setShadowLayer(2f, 0.0f, 1f, 0x50000000);
        description.setMaxLines(1);
        description.setGravity(Gravity.CENTER_HORIZONTAL);
        description.setTypeface(FontsManager.getInstance(context).getDefaultTypeface());

        FrameLayout.LayoutParams descriptionParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        descriptionParams.gravity = Gravity.BOTTOM;
        descriptionParams.bottomMargin = (int) UIUtils.convertDipToPixels(4);

        roundedLayout.addView(description, descriptionParams);
    }

    private void setDescriptionTextSize(final Context context) {
        int nameSize = context.getResources().getDimensionPixelSize(R.dimen.theme_cell_description_size);
        // Pixel units match getDimensionPixelSize, which has already converted the dimension.
        description.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameSize);
    }

    private void addSubscribeButton(final Context context) {
        subscribeButton = new InstantPressedImageView(context);
        setLTRLayoutDirection(subscribeButton);
        setSubscribeImage(context);

        // Starts INVISIBLE like the other buttons; setLoadingState(false) later makes it visible.
        subscribeButton.setVisibility(View.INVISIBLE);

        setSubscribeButtonPadding(context);

        // The 0 by 0 size is replaced by the button-size dimension in
        // updateSubscribeButtonLayoutParams. Gravity RIGHT with no vertical part keeps the default
        // top edge, which puts the button in the top-right corner.
        FrameLayout.LayoutParams buttonLayoutParams = new FrameLayout.LayoutParams(0, 0);
        buttonLayoutParams.gravity = Gravity.RIGHT;

        updateSubscribeButtonLayoutParams(context, buttonLayoutParams);

        roundedLayout.addView(subscribeButton, buttonLayoutParams);
    }

    private void setSubscribeImage(final Context context) {
        // The selector becomes the icon, and the feedback drawable goes behind it as the
        // background.
        Drawable subscribeIcon = ContextCompat.getDrawable(context, R.drawable.theme_cell_subscribe_selector);
        Drawable feedbackDrawable = ContextCompat.getDrawable(context, R.drawable.theme_subscribe_feedback_icon);

        subscribeButton.setImageDrawable(subscribeIcon);
        subscribeButton.setBackgroundDrawable(feedbackDrawable);
    }

    private void setSubscribeButtonPadding(final Context context) {
        // Subscribe uses its own padding dimension, while settings and delete share
        // theme_cell_button_padding.
        int padding = context.getResources().getDimensionPixelOffset(R.dimen.theme_cell_subscribe_button_padding);
        subscribeButton.setPadding(padding, padding, padding, padding);
    }

    private void updateSubscribeButtonLayoutParams(final Context context, final FrameLayout.LayoutParams layoutParams) {
        // Shared by construction and configuration updates, so both paths apply the same size and
        // margins.
        setSubscribeButtonSize(context, layoutParams);
        setSubscribeButtonMargins(context, layoutParams);
    }

    private void setSubscribeButtonSize(final Context context, final FrameLayout.LayoutParams layoutParams) {
        layoutParams.width = layoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.theme_cell_button_size);
    }

    private void setSubscribeButtonMargins(final Context context, final FrameLayout.LayoutParams layoutParams) {
        // Top and right margins come from one dimension, so the button is inset equally from both
        // edges.
        layoutParams.topMargin = layoutParams.rightMargin =
                context.getResources().getDimensionPixelOffset(R.dimen.theme_cell_button_right_top_margin);
    }

    private void addSettingsButton(final Context context) {
        settingsButton = new ImageView(context);
        setLTRLayoutDirection(settingsButton);
        setSettingsButtonImage();
        // Touch feedback comes from the background resource, under the settings icon.
        settingsButton.setBackgroundResource(R.drawable.touch_feedback_icon);

        settingsButton.setVisibility(View.INVISIBLE);
        int padding = context.getResources().getDimensionPixelOffset(R.dimen.theme_cell_button_padding);
        settingsButton.setPadding(padding, padding, padding, padding);

        FrameLayout.LayoutParams settingsButtonParams = new FrameLayout.LayoutParams(0, 0);
        settingsButtonParams.gravity = Gravity.RIGHT;

        updateSettingsButtonLayoutParams(context, settingsButtonParams);

        roundedLayout.addView(settingsButton, settingsButtonParams);
    }

    private void setSettingsButtonImage() {
        settingsButton.setImageResource(R.drawable.theme_card_settings);
    }

    private void updateSettingsButtonLayoutParams(final Context context, final FrameLayout.LayoutParams layoutParams) {
        setSettingsButtonSize(context, layoutParams);
        setSettingsButtonMargins(context, layoutParams);
    }

    private void setSettingsButtonSize(final Context context, final FrameLayout.LayoutParams layoutParams) {
        layoutParams.width = layoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.theme_cell_button_size);
    }

    private void setSettingsButtonMargins(final Context context, final FrameLayout.LayoutParams layoutParams) {
        // Settings uses its own margin dimension. Subscribe and delete share
        // theme_cell_button_right_top_margin and the same size, so those two occupy the same
        // top-right spot.
        layoutParams.topMargin = layoutParams.rightMargin =
                context.getResources().getDimensionPixelOffset(R.dimen.theme_cell_settings_button_right_top_margin);
    }

    private void addDeleteButton(final Context context) {
        deleteButton = new ImageView(context);
        setLTRLayoutDirection(deleteButton);
        setDeleteButtonImage();
        deleteButton.setBackgroundResource(R.drawable.touch_feedback_icon);

        deleteButton.setVisibility(View.INVISIBLE);
        int padding = context.getResources().getDimensionPixelOffset(R.dimen.theme_cell_button_padding);
        deleteButton.setPadding(padding, padding, padding, padding);

        FrameLayout.LayoutParams deleteButtonParams = new FrameLayout.LayoutParams(0, 0);
        deleteButtonParams.gravity = Gravity.RIGHT;

        updateDeleteButtonLayoutParams(context, deleteButtonParams);

        roundedLayout.addView(deleteButton, deleteButtonParams);
    }

    private void setDeleteButtonImage() {
        deleteButton.setImageResource(R.drawable.theme_remove);
    }

    private void updateDeleteButtonLayoutParams(final Context context, final FrameLayout.LayoutParams layoutParams) {
        setDeleteButtonSize(context, layoutParams);
        setDeleteButtonMargins(context, layoutParams);
    }

    private void setDeleteButtonSize(final Context context, final FrameLayout.LayoutParams layoutParams) {
        layoutParams.width = layoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.theme_cell_button_size);
    }

    private void setDeleteButtonMargins(final Context context, final FrameLayout.LayoutParams layoutParams) {
        // Reads the same margin dimension as the subscribe button.
        layoutParams.topMargin = layoutParams.rightMargin =
                context.getResources().getDimensionPixelOffset(R.dimen.theme_cell_button_right_top_margin);
    }

    private void addNetworkImage(final Context context) {
        networkImage = new ImageView(context);
        setLTRLayoutDirection(networkImage);

        // Starts with this class's Facebook badge and stays INVISIBLE. Unlike the soccer badge, it
        // has no margin from the top-left corner.
        networkImage.setImageResource(getFacebookImageResource());
        networkImage.setVisibility(INVISIBLE);

        FrameLayout.LayoutParams networkImageParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        networkImageParams.gravity = Gravity.TOP | Gravity.LEFT;

        roundedLayout.addView(networkImage, networkImageParams);
    }

    private void addSoccerImage(final Context context) {
        soccerImage = new ImageView(context);
        setLTRLayoutDirection(soccerImage);

        soccerImage.setImageResource(R.drawable.theme_card_soccer);
        soccerImage.setVisibility(INVISIBLE);

        // Insets the soccer badge 10dp from the top and left edges.
        int margin = (int) UIUtils.convertDipToPixels(10);
        FrameLayout.LayoutParams soccerImageParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        soccerImageParams.gravity = Gravity.TOP | Gravity.LEFT;
        soccerImageParams.leftMargin = soccerImageParams.topMargin = margin;

        roundedLayout.addView(soccerImage, soccerImageParams);
    }

    @Override
    public void setLoadingState(final boolean isLoading) {
        super.setLoadingState(isLoading);
        // When loading ends, the shimmer becomes GONE rather than INVISIBLE. The content views
        // become INVISIBLE during loading, so they keep their layout space.
        loadingView.setVisibility(isLoading ? VISIBLE : GONE);

        // Ending the load makes all three buttons VISIBLE at once, so any per-card choice of which
        // buttons to show must be applied after this call. The network and soccer badges are not
        // changed here.
        final int visibility = isLoading ? INVISIBLE : VISIBLE;

        image.setVisibility(visibility);
        imageOverlay.setVisibility(visibility);
        name.setVisibility(visibility);
        description.setVisibility(visibility);
        subscribeButton.setVisibility(visibility);
        settingsButton.setVisibility(visibility);
        deleteButton.setVisibility(visibility);
    }

    @Override
    public void updateCellByConfiguration() {
        // Re-applies the configuration-dependent resources through the same setters used during
        // construction, so the two paths stay in step. Roundness and the network and soccer badges
        // are left as they are.
        Context context = getContext();
        updateTextByConfiguration(context);
        updateSubscribeButtonByConfiguration(context);
        updateSettingButtonByConfiguration(context);
        updateDeleteButtonByConfiguration(context);
    }

    private void updateTextByConfiguration(final Context context) {
        setNameTextMaxLines(context);
        updateNameSize(context);

        // The existing layout params object is changed in place rather than replaced.
        FrameLayout.LayoutParams nameParams = (FrameLayout.LayoutParams) name.getLayoutParams();
        setNameMargins(context, nameParams);
        setDescriptionTextSize(context);
    }

    private void updateSubscribeButtonByConfiguration(final Context context) {
        // Reloads the drawables as well as the padding and size, since the selector and feedback
        // drawables can resolve to different resources per configuration.
        setSubscribeImage(context);
        setSubscribeButtonPadding(context);
        updateSubscribeButtonLayoutParams(context,
                (FrameLayout.LayoutParams) subscribeButton.getLayoutParams());
    }

    private void updateSettingButtonByConfiguration(final Context context) {
        setSettingsButtonImage();
        updateSettingsButtonLayoutParams(context,
                (FrameLayout.LayoutParams) settingsButton.getLayoutParams());
    }

    private void updateDeleteButtonByConfiguration(final Context context) {
        setDeleteButtonImage();
        updateDeleteButtonLayoutParams(context,
                (FrameLayout.LayoutParams) deleteButton.getLayoutParams());
    }

    @Override
    public int getEvernoteImageResource() {
        return R.drawable.theme_card_evernote;
    }

    @Override
    public int getFacebookImageResource() {
        return R.drawable.theme_card_facebook;
    }

    @Override
    public int getGoogleImageResource() {
        return R.drawable.theme_card_google;
    }

    @Override
    public int getTwitterImageResource() {
        return R.drawable.theme_card_twitter;
    }

}
