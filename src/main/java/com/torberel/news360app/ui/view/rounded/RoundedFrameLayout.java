/*
 * A frame layout whose children appear inside a rounded rectangle with an optional border, with
 * the geometry and painting handled by a RoundedDrawer. When Constants.SUPPORT_LOLLIPOP is set,
 * rounding comes from a view outline with clipping on, and dispatchDraw only adds the border.
 * Otherwise dispatchDraw draws the children through clipCorners so they are masked. Padding
 * changes are passed to the drawer so the rounded area stays inside the padding.
 */
package com.torberel.news360app.ui.view.rounded;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import com.torberel.news360app.tools.Constants;

public class RoundedFrameLayout extends FrameLayout {

    private final RoundedDrawer roundedDrawer;

    /**
     * When false, the outline is the full rectangle and no mask is applied.
     */
    private boolean roundEnabled = true;

    public RoundedFrameLayout(Context context) {
        super(context);
        roundedDrawer = new RoundedDrawer();
        init();
    }

    public RoundedFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        roundedDrawer = new RoundedDrawer();
        init();
        // Only this constructor reads XML attributes; the one-argument constructor starts with a
        // zero radius and no border.
        roundedDrawer.parseAttributes(context, attrs);
    }

    @SuppressLint("NewApi")
    private void init() {
        updateDrawerPadding();
        setWillNotCacheDrawing(true);
        setLayerType(LAYER_TYPE_HARDWARE, null);
        if (Constants.SUPPORT_LOLLIPOP) {
            setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    int w = getWidth();
                    int h = getHeight();
                    if (isRoundEnabled()) {
                        Rect rect = new Rect(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
                        // The outline takes one radius, so only the horizontal value is used,
                        // computed from the full width rather than the padded width that
                        // drawBorder uses.
                        float f = getRoundedDrawer().getCornerRadiusX(w);
                        outline.setRoundRect(rect, f);
                    } else {
                        outline.setRect(0, 0, w, h);
                    }
                }
            });
            setClipToOutline(true);
        } else {
            setBackgroundDrawable(null);
        }
    }

    private RoundedDrawer getRoundedDrawer() {
        return roundedDrawer;
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        updateDrawerPadding();
    }

    private void updateDrawerPadding() {
        RoundedDrawer drawer = getRoundedDrawer();

        // The drawer is not yet assigned while the superclass constructor runs
        if (drawer != null) {
            drawer.setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
        }
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("SameParameterValue")
    public void setCornerRadius(float cornerRadius, RoundedDrawer.Mode mode) {
        getRoundedDrawer().setCornerRadius(cornerRadius, mode);
        if (Constants.SUPPORT_LOLLIPOP) {
            // The outline is cached, so a radius change must make it be computed again.
            invalidateOutline();
        }
        invalidate();
    }

    public void setBorder(int borderWidth, int borderColor) {
        getRoundedDrawer().setBorder(borderWidth, borderColor);
        invalidate();
    }

    @Override
    protected void dispatchDraw(final Canvas canvas) {
        // With rounding off, or when the outline clips, children are drawn directly, then the
        // border.
        if (!isRoundEnabled() || Constants.SUPPORT_LOLLIPOP) {
            //Lollipop will clip the canvas itself
            super.dispatchDraw(canvas);
            getRoundedDrawer().drawBorder(canvas, getWidth(), getHeight());
        } else {
            // Pre-outline path: the children are drawn inside the callback so clipCorners can mask
            // them, and clipCorners draws the border itself.
            int w = getWidth();
            int h = getHeight();
            getRoundedDrawer().clipCorners(canvas, w, h, new Runnable() {
                @Override
                public void run() {
                    RoundedFrameLayout.super.dispatchDraw(canvas);
                }
            });
        }

        // In software drawing the drawing cache is discarded after every pass, matching
        // setWillNotCacheDrawing in init.
        if (!canvas.isHardwareAccelerated()) {
            destroyDrawingCache();
        }
    }

    public boolean isRoundEnabled() {
        return roundEnabled;
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("SameParameterValue")
    public void setRoundEnabled(boolean roundEnabled) {
        // Only a real change recomputes the outline and redraws.
        if (this.roundEnabled != roundEnabled) {
            this.roundEnabled = roundEnabled;
            if (Constants.SUPPORT_LOLLIPOP) {
                invalidateOutline();
            }
            invalidate();
        }
    }
}
