/*
 * A FrameLayout that insets its content horizontally on extra-large screens: 96 dp on each side in
 * landscape, 24 dp in portrait, and nothing on other screens. The padding is set at construction
 * and again on each configuration change. The public setPadding is overridden to do nothing, so
 * other callers cannot change the inset. Once setColors is called, the background fills the whole
 * view with one color and the padded center band with another, working out the band's width on
 * each draw from the current orientation.
 */
package com.torberel.news360app.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.torberel.news360app.tools.UIUtils;

public class FragmentViewContainer extends FrameLayout {
    /**
     * Both sizes are converted to pixels once, when the class loads.
     */
    private static final int LANDSCAPE_PADDING_XLARGE = (int) UIUtils.convertDipToPixels(96);
    private static final int PORTRAIT_PADDING_XLARGE = (int) UIUtils.convertDipToPixels(24);

    private int backgroundColor = 0;
    private int foregroundColor = 0;

    public FragmentViewContainer(Context context) {
        super(context);
        initialize(context);
    }

    public FragmentViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    private void initialize(Context context) {
        updatePadding(UIUtils.isLandscape(context));
    }

    public void setColors(int bgColor, int fgColor) {
        backgroundColor = bgColor;
        foregroundColor = fgColor;
        // A new ShapeDrawable is set each time, and the shape reads the two color fields while
        // drawing.
        setBackgroundDrawable(new ShapeDrawable(new BackgroundShape()));
    }

    private void updatePadding(boolean isLandscape) {
        int padding = this.getHorizontalPadding(isLandscape);
        // This goes through super because this class's own setPadding is a no-op.
        super.setPadding(padding, 0, padding, 0);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        this.updatePadding(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    private int getHorizontalPadding(boolean isLandscape) {
        return (UIUtils.getScreenLayoutSizeParam(getContext()) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
                ? (isLandscape ? LANDSCAPE_PADDING_XLARGE : PORTRAIT_PADDING_XLARGE)
                : 0;
    }

    /**
     * Ignores every padding request, so only updatePadding, calling super, sets the inset.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
    }

    private class BackgroundShape extends Shape {
        @Override
        public void draw(Canvas canvas, Paint paint) {
            boolean isLandscape = UIUtils.isLandscape(getContext());

            canvas.drawColor(backgroundColor);

            paint.setColor(foregroundColor);
            // If 96 dp comes to 192 px, a 1000 px wide view on an xlarge landscape screen gets a
            // foreground band from x 192 to 808. On smaller screens left is 0 and the foreground
            // fills the whole view.
            float left = FragmentViewContainer.this.getHorizontalPadding(isLandscape);
            canvas.drawRect(left, 0, getWidth() - left, getHeight(), paint);
        }
    }

}
