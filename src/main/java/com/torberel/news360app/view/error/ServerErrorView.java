/*
 * An error screen for server failures with an image, a header, a description and a try-again
 * button. After inflation it binds its views, sets fonts and lays out the content. It hides the
 * image on small screens, and also on normal-size screens in landscape when the window is shorter
 * than 800 dp. ErrorView re-runs this layout on configuration changes.
 */
package com.torberel.news360app.view.error;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.tools.font.FontsManager;

public class ServerErrorView extends ErrorView {

    private ImageView imageView;
    private TextView tryAgainButton;
    private TextView headerTextView;

    public ServerErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The inherited content and descriptionTextView must be bound before applyTypeface,
        // because the base method styles descriptionTextView.
        content = (ViewGroup) findViewById(R.id.content);
        imageView = (ImageView) findViewById(R.id.image);
        descriptionTextView = (TextView) findViewById(R.id.text);
        tryAgainButton = (TextView) findViewById(R.id.try_again_button);
        headerTextView = (TextView) findViewById(R.id.header_text);

        applyTypeface();
        applyErrorLayout();
    }

    public void setOnTryAgainClick(View.OnClickListener listener) {
        tryAgainButton.setOnClickListener(listener);
    }

    @Override
    protected void applyTypeface() {
        super.applyTypeface();
        FontsManager fontsManager = FontsManager.getInstance(getContext());
        tryAgainButton.setTypeface(fontsManager.getDefaultTypeface(FontsManager.FontStyle.Regular));
        headerTextView.setTypeface(fontsManager.getDefaultTypeface(FontsManager.FontStyle.Regular));
    }

    @Override
    public void applyErrorLayout() {
        updateImageLayout();
        applyErrorTextMargin();

        // No margin is applied when the resource id is 0 or when the view has no layout params
        // yet.
        if (topMarginResource != 0 && getLayoutParams() != null) {
            int actionBarSize = getContext().getResources().getDimensionPixelOffset(topMarginResource);

            ((MarginLayoutParams) getLayoutParams()).topMargin = actionBarSize;
        }
    }

    private void applyErrorTextMargin() {
        // Only the header's top margin and the description's bottom margin are set, so the space
        // above the header and below the description follow the dimension resources.
        MarginLayoutParams headerTextViewLayoutParams = (MarginLayoutParams) headerTextView.getLayoutParams();
        MarginLayoutParams descriptionTextViewLayoutParams = (MarginLayoutParams) descriptionTextView.getLayoutParams();
        headerTextViewLayoutParams.topMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.servererror_text_top_margin);
        descriptionTextViewLayoutParams.bottomMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.servererror_text_bottom_margin);
    }

    private void updateImageLayout() {
        boolean canShowImage = canShowImage();

        int visibility = canShowImage ? View.VISIBLE : View.GONE;
        imageView.setVisibility(visibility);

        // The drawable is set again on each pass, including when the image is hidden.
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.server_error_selector);
        imageView.setImageDrawable(drawable);
    }

    private boolean canShowImage() {
        int screenLayoutSizeParam = UIUtils.getScreenLayoutSizeParam(getContext());

        // Examples: a small layout always hides the image. A normal layout in portrait shows it. A
        // normal layout in landscape shows it only if the window height is at least 800 dp
        // converted to pixels. Large and bigger layouts always show it.
        boolean isSmallScreen = screenLayoutSizeParam == Configuration.SCREENLAYOUT_SIZE_SMALL;
        boolean isNormalScreen = screenLayoutSizeParam == Configuration.SCREENLAYOUT_SIZE_NORMAL;

        return !isSmallScreen &&
                (!isNormalScreen || !UIUtils.isLandscape(getContext()) || UIUtils.getWindowHeight(getContext()) >= UIUtils.convertDipToPixels(800.0F));
    }
}
