/*
 * Holds the corner radius, border and padding for a rounded container and paints with them.
 * clipCorners runs a drawing callback and masks the result to a rounded rectangle inset by the
 * padding, then strokes the border. parseAttributes reads the radius, border width and color from
 * the RoundedLayout styleable. The radius is in pixels when given as a dimension and a fraction of
 * the inner size when given as a float. Owners must keep the padding current through setPadding.
 */
package com.torberel.news360app.ui.view.rounded;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.torberel.news360app.ui.R;

public class RoundedDrawer {
    /**
     * ABSOLUTE radii are pixels; RELATIVE radii are multiplied by the inner width or height, with
     * the fraction capped at 1.
     */
    public enum Mode {ABSOLUTE, RELATIVE}

    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;

    private float cornerRadius = 0;
    private Mode mode;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Copy of the anti-aliased paint used for the masking layer, which gets the DST_IN transfer
     * mode.
     */
    private Paint roundedPaint = new Paint(paint);

    private int borderWidth;
    private int borderColor;


    public void setCornerRadius(float cornerRadius, Mode mode) {
        this.cornerRadius = cornerRadius;
        this.mode = mode;
    }

    public void setBorder(int borderWidth, int borderColor) {
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    public Mode getMode() {
        return mode;
    }

    public void setPadding(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        this.paddingLeft = paddingLeft;
        this.paddingTop = paddingTop;
        this.paddingRight = paddingRight;
        this.paddingBottom = paddingBottom;
    }

    public void parseAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedLayout);

        TypedValue outValue = new TypedValue();
        if (a.getValue(R.styleable.RoundedLayout_cornerRadius, outValue)) {
            // Any other value type leaves the radius at 0 with a null mode, so nothing is rounded.
            switch (outValue.type) {
                case TypedValue.TYPE_DIMENSION:
                    setCornerRadius(a.getDimension(R.styleable.RoundedLayout_cornerRadius, 0), Mode.ABSOLUTE);
                    break;
                case TypedValue.TYPE_FLOAT:
                    setCornerRadius(a.getFloat(R.styleable.RoundedLayout_cornerRadius, 0), Mode.RELATIVE);
                    break;
            }
        }

        borderWidth = (int) a.getDimension(R.styleable.RoundedLayout_borderWidth, 0);
        borderColor = a.getColor(R.styleable.RoundedLayout_borderColor, Color.TRANSPARENT);

        a.recycle();
    }

    public float getCornerRadiusX(int width) {
        float radius = getCornerRadius();
        if (mode == Mode.RELATIVE) {
            // A fraction of 0.1 on a width of 300 gives 30; values above 1 count as 1.
            radius = Math.min(1, radius) * width;
        }
        return radius;
    }

    public float getCornerRadiusY(int height) {
        float radius = getCornerRadius();
        if (mode == Mode.RELATIVE) {
            radius = Math.min(1, radius) * height;
        }
        return radius;
    }

    public void clipCorners(Canvas canvas, int width, int height, Runnable additional) {
        int cornerRadiusX = (int) getCornerRadiusX(width - paddingLeft - paddingRight);
        int cornerRadiusY = (int) getCornerRadiusY(height - paddingTop - paddingBottom);

        // Unless both radii are positive, the content is drawn without a mask.
        if (cornerRadiusX <= 0 || cornerRadiusY <= 0) {
            additional.run();
        } else {
            RectF rect = new RectF(paddingLeft, paddingTop, width - paddingRight, height - paddingBottom);

            additional.run();

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.BLACK);
            roundedPaint.setColor(Color.BLACK);
            roundedPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

            // On restore, the layer is composited with DST_IN. Existing pixels are kept only where
            // the layer holds the opaque rounded rectangle, so the corners and the padding area
            // become transparent.
            int finalSaveCount = canvas.saveLayer(new RectF(0, 0, width, height), roundedPaint, Canvas.ALL_SAVE_FLAG);
            canvas.drawColor(Color.TRANSPARENT);
            canvas.drawRoundRect(rect, cornerRadiusX, cornerRadiusY, paint);
            canvas.restoreToCount(finalSaveCount);
        }
        // The border is drawn after masking, in both branches, so the mask never cuts it.
        drawBorder(canvas, width, height);
    }

    public void drawBorder(Canvas canvas, int width, int height) {
        // No border unless the width is positive and the color is not exactly Color.TRANSPARENT.
        if (borderWidth <= 0 || borderColor == Color.TRANSPARENT) {
            return;
        }

        int cornerRadiusX = (int) getCornerRadiusX(width - paddingLeft - paddingRight);
        int cornerRadiusY = (int) getCornerRadiusY(height - paddingTop - paddingBottom);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth);
        paint.setColor(borderColor);

        // Grows the stroke rectangle by half the stroke width minus one. For a width of 6, d is 2
        // and the centered stroke runs from 1 pixel inside the padded edge to 5 pixels outside it.
        int d = borderWidth / 2 - 1;
        RectF rect = new RectF(
                paddingLeft - d,
                paddingTop - d,
                width - paddingRight + d,
                height - paddingBottom + d
        );

        canvas.drawRoundRect(rect, cornerRadiusX, cornerRadiusY, paint);
    }
}
