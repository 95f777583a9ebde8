/*
 * An error screen for connection failures with an image, a description and a try-again button.
 * Once inflation finishes it binds its child views, applies fonts and then lays out the content.
 * ErrorView calls applyErrorLayout again on configuration changes, so the image visibility and
 * margins are recomputed for the new screen.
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

public class ConnectionErrorView extends ErrorView {

    private ImageView imageView;
    private TextView tryAgainButton;

    public ConnectionErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Fills the inherited fields that ErrorView.applyTypeface and getContentView rely on. This
        // must happen before the calls below.
        content = (ViewGroup) findViewById(R.id.content);
        imageView = (ImageView) findViewById(R.id.image);
        descriptionTextView = (TextView) findViewById(R.id.text);
        tryAgainButton = (TextView) findViewById(R.id.try_again_button);

        applyTypeface();
        applyErrorLayout();
    }

    /**
     * Only valid after inflation, because tryAgainButton stays null until onFinishInflate runs.
     */
    public void setOnTryAgainClick(View.OnClickListener listener) {
        tryAgainButton.setOnClickListener(listener);
    }

    @Override
    protected void applyTypeface() {
        super.applyTypeface();

        tryAgainButton.setTypeface(FontsManager.getInstance(getContext()).getDefaultTypeface(FontsManager.FontStyle.Regular));
    }

    @Override
    public void applyErrorLayout() {
        updateImageLayout();
        applyErrorTextMargin();

        // A resource id of 0 means no top margin is requested. Without layout params, which is the
        // case before the view is attached to a parent, nothing is changed either. The cast
        // assumes the parent supplies MarginLayoutParams.
        if (topMarginResource != 0 && getLayoutParams() != null) {
            int actionBarSize = getContext().getResources().getDimensionPixelOffset(topMarginResource);

            ((MarginLayoutParams) getLayoutParams()).topMargin = actionBarSize;

            requestLayout();
        }
    }

    private void updateImageLayout() {
        // On small screen layouts the image is set to GONE, so it takes no space and the text
        // moves up. Other screen sizes show it.
        boolean canShowImage = UIUtils.getScreenLayoutSizeParam(getContext()) != Configuration.SCREENLAYOUT_SIZE_SMALL;

        int visibility = canShowImage ? View.VISIBLE : View.GONE;
        imageView.setVisibility(visibility);

        // The drawable is set again on each layout pass, including when the image is hidden.
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.connection_error_selector);
        imageView.setImageDrawable(drawable);
    }

    private void applyErrorTextMargin() {
        // Both margins come from dimension resources, so after a configuration change they can
        // take the values for the new configuration.
        MarginLayoutParams descriptionTextViewLayoutParams = (MarginLayoutParams) descriptionTextView.getLayoutParams();
        descriptionTextViewLayoutParams.topMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.error_text_top_margin);
        descriptionTextViewLayoutParams.bottomMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.error_text_bottom_margin);

        descriptionTextView.requestLayout();
    }
}
