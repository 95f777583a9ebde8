/*
 * A placeholder view filled with a loading color and swept by a moving reflection from the Shimmer
 * library. A helper sets up the Paint's gradient from the primary and reflection colors, and
 * onDraw fills the whole view with that paint. A Shimmer with a duration of 2000 starts in the
 * constructor. It is then started again or stopped as the view is attached, detached, shown,
 * hidden or resized. Colors come from the headline color scheme through updateColors. The nested
 * helper subclass lets this view pass size changes on to the library helper.
 */
package com.torberel.news360app.view.shimmer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.headline.HeadlineColorScheme;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerViewBase;
import com.romainpiel.shimmer.ShimmerViewHelper;

public class ShimmerView extends View implements ShimmerViewBase {

    private Paint paint;
    private SizeAwareHelper shimmerViewHelper;

    /**
     * Shared by every animation path in this view. getShimmer exposes it so callers can adjust it,
     * for example its duration.
     */
    Shimmer shimmer;

    public ShimmerView(Context context) {
        super(context);
        initialize(null);
    }

    public ShimmerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(attrs);
    }

    public ShimmerView(Context context, AttributeSet attrs,
                       int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(attrs);
    }

    HeadlineColorScheme getHeadlineColorScheme() {
        return ColorSchemeManager.getInstance(getContext())
                .getApplicationColorScheme()
                .getHeadlineColorScheme();
    }

    private void initialize(AttributeSet attrs) {
        paint = new Paint();
        // The helper must exist before updateColors, which writes colors into it, and before the
        // Shimmer starts animating through it.
        shimmerViewHelper = new SizeAwareHelper(this, paint, attrs);
        updateColors();
        shimmer = new Shimmer();
        shimmer.setDuration(2000);
        // The animation starts at construction, before the view is attached. onAttachedToWindow
        // and onVisibilityChanged call start again later.
        startAnimation();
    }

    public void updateColors() {
        final int primaryColor = getHeadlineColorScheme().getLoadingRowColor();
        shimmerViewHelper.setPrimaryColor(primaryColor);
        // The background gets the same primary color, so the view already shows the loading color
        // wherever the gradient is not drawn.
        setBackgroundColor(primaryColor);

        int reflectionColor = getHeadlineColorScheme().getLoadingRowShimmeringColor();
        shimmerViewHelper.setReflectionColor(reflectionColor);
    }

    private int getBackgroundColor() {
        return ((ColorDrawable) getBackground()).getColor();
    }

    public Shimmer getShimmer() {
        return shimmer;
    }

    public float getGradientX() {
        return shimmerViewHelper.getGradientX();
    }

    public void setGradientX(float gradientX) {
        // Shimmer moves the reflection by changing this value over time, and the helper turns it
        // into the gradient's position.
        shimmerViewHelper.setGradientX(gradientX);
    }

    public boolean isShimmering() {
        return shimmerViewHelper.isShimmering();
    }

    @Override
    public void setShimmering(boolean isShimmering) {
        shimmerViewHelper.setShimmering(isShimmering);
    }

    @Override
    public boolean isSetUp() {
        return shimmerViewHelper.isSetUp();
    }

    @Override
    public void setAnimationSetupCallback(
            ShimmerViewHelper.AnimationSetupCallback callback) {
        shimmerViewHelper.setAnimationSetupCallback(callback);
    }

    public int getPrimaryColor() {
        return shimmerViewHelper.getPrimaryColor();
    }

    public void setPrimaryColor(int primaryColor) {
        shimmerViewHelper.setPrimaryColor(primaryColor);
    }

    public int getReflectionColor() {
        return shimmerViewHelper.getReflectionColor();
    }

    public void setReflectionColor(int reflectionColor) {
        shimmerViewHelper.setReflectionColor(reflectionColor);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if(shimmerViewHelper != null) {
            // The helper rebuilds its gradient for the new width and height. The running animation
            // is then restarted below to cover the new size.
            shimmerViewHelper.onSizeChanged();
        }

        // restart a running animation so it picks up the new size
        if (shimmer.isAnimating()) {
            shimmer.cancel();
            shimmer.start(this);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (shimmerViewHelper != null) {
            // The helper updates the paint's gradient for the current position. The rectangle then
            // spans the full width and height, so the reflection sweeps across the whole view.
            shimmerViewHelper.onDraw();
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // isShown is true only when this view and every ancestor are visible and attached, so a
        // view attached inside a hidden parent stays still.
        if (isShown())
            startAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        stopAnimation();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // This fires for visibility changes of this view or any ancestor. Checking isShown makes
        // the animation follow whether the view is actually on screen.
        if (!isShown())
            stopAnimation();
        else
            startAnimation();
    }

    private void startAnimation(){
        shimmer.start(this);
    }

    private void stopAnimation(){
        shimmer.cancel();
        // Clearing the setup callback drops a start that was waiting for the view to be set up, so
        // it cannot begin animating after being stopped.
        setAnimationSetupCallback(null);
    }


    /**
     * The library keeps onSizeChanged protected for its own views; this opens it to ShimmerView.
     */
    private static class SizeAwareHelper extends ShimmerViewHelper {
        SizeAwareHelper(View view, Paint paint, AttributeSet attributeSet) {
            super(view, paint, attributeSet);
        }

        @Override
        protected void onSizeChanged() {
            // Only widens access; all resizing work stays in ShimmerViewHelper.
            super.onSizeChanged();
        }
    }
}
