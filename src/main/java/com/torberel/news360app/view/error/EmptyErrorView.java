/*
 * An error screen for empty results with a replaceable image, a description and an optional
 * back-to-home button. The onFinishInflate steps run in a fixed order: bind views, apply fonts,
 * apply layout. Subclasses can hook into that order through the protected bindViews,
 * applyErrorTextMargin and getDefaultImageResource methods.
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

public class EmptyErrorView extends ErrorView {

    private ImageView imageView;
    /**
     * This initializer runs inside the constructor and calls an overridable method, so a
     * subclass's constant takes effect here before any image is shown.
     */
    private int imageRes = getDefaultImageResource();

    /**
     * Defaults to false, so the button starts out INVISIBLE.
     */
    boolean needShowBackToHomeButton;
    private TextView backToHomeButton;

    public EmptyErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        bindViews();

        applyTypeface();
        applyErrorLayout();
    }

    /**
     * A protected hook so that subclasses can bind extra views before applyTypeface, which runs
     * next, styles them.
     */
    protected void bindViews() {
        content = (ViewGroup) findViewById(R.id.content);
        imageView = (ImageView) findViewById(R.id.image);
        descriptionTextView = (TextView) findViewById(R.id.text);
        backToHomeButton = (TextView) findViewById(R.id.back_to_home_button);
    }

    /**
     * Applies the change at once, so the call needs backToHomeButton to be bound, that is, after
     * inflation.
     */
    public void setNeedShowBackToHomeButton(boolean needShowBackToHomeButton) {
        this.needShowBackToHomeButton = needShowBackToHomeButton;

        updateBackToHomeButton();
    }

    public void setOnBackToHomeClick(View.OnClickListener listener) {
        backToHomeButton.setOnClickListener(listener);
    }

    @Override
    protected void applyTypeface() {
        super.applyTypeface();

        backToHomeButton.setTypeface(FontsManager.getInstance(getContext()).getDefaultTypeface(FontsManager.FontStyle.Regular));
    }

    @Override
    public void applyErrorLayout() {
        updateBackToHomeButton();
        updateImageLayout();
        applyErrorTextMargin();

        if (topMarginResource != 0 && getLayoutParams() != null) {
            int actionBarSize = getContext().getResources().getDimensionPixelOffset(topMarginResource);

            ((MarginLayoutParams) getLayoutParams()).topMargin = actionBarSize;

            requestLayout();
        }
    }

    private void updateBackToHomeButton() {
        if (needShowBackToHomeButton) {
            backToHomeButton.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE, not GONE, keeps the button's space in the layout, so the rest of the
            // content does not shift when the button is toggled.
            backToHomeButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the new image at once, whether or not the image is currently visible, and keeps it for
     * later layout passes.
     */
    public void setImageResource(int imageRes) {
        this.imageRes = imageRes;

        updateImage();
    }

    private void updateImageLayout() {
        boolean canShowImage = UIUtils.getScreenLayoutSizeParam(getContext()) != Configuration.SCREENLAYOUT_SIZE_SMALL;

        // Small screen layouts hide the image. Other sizes show it.
        int visibility = canShowImage ? View.VISIBLE : View.GONE;
        imageView.setVisibility(visibility);

        updateImage();
    }

    private void updateImage() {
        Drawable drawable = ContextCompat.getDrawable(getContext(), imageRes);
        imageView.setImageDrawable(drawable);
    }

    /**
     * Protected so that a subclass can keep the margins from its XML layout by overriding this
     * method with an empty body.
     */
    protected void applyErrorTextMargin() {
        MarginLayoutParams descriptionTextViewLayoutParams = (MarginLayoutParams) descriptionTextView.getLayoutParams();
        descriptionTextViewLayoutParams.topMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.error_text_top_margin);
        descriptionTextViewLayoutParams.bottomMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.error_text_bottom_margin);

        descriptionTextView.requestLayout();
    }

    protected int getDefaultImageResource() {
        return R.drawable.empty_result_selector;
    }
}
