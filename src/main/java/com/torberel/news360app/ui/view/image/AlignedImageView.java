/*
 * Moves a center-cropped image so that given focus rectangles stay in view instead of the plain
 * center. onDraw concatenates a translation from createMatrix before the base ImageView draws.
 * After setFinishSize has recorded a start and a finish view size, the focus point is interpolated
 * between the centers computed for each size, according to how far the current size has moved
 * between them. clearFinishSize ends that mode.
 */
package com.torberel.news360app.ui.view.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.List;

public class AlignedImageView extends AppCompatImageView {
    /**
     * Rectangles in coordinates normalized to the drawable, 0 to 1 on each axis; a null or empty
     * list turns off the shift.
     */
    private List<? extends RectF> rects;

    /**
     * Set by setFinishSize; a nonzero finish width and height mean an animation is in progress.
     */
    private int startWidth;
    private int startHeight;
    private int finishWidth;
    private int finishHeight;

    /**
     * Focus centers, as fractions of the drawable, computed for the start and finish sizes.
     */
    private float startVCenter;
    private float startHCenter;
    private float finishVCenter;
    private float finishHCenter;

    public AlignedImageView(Context context) {
        super(context);
    }

    public AlignedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlignedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setRects(List<? extends RectF> rects) {
        this.rects = rects;
        invalidate();
    }

    public List<? extends RectF> getRects() {
        return rects;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needUpdatePosition()) {
            canvas.concat(createMatrix());
        }
        super.onDraw(canvas);
    }

    private boolean needUpdatePosition() {
        // Positioning applies only with CENTER_CROP, a drawable with positive intrinsic size, and
        // at least one rectangle.
        boolean isCenterCrop = getScaleType() == ImageView.ScaleType.CENTER_CROP;
        boolean hasDrawable = getDrawable() != null && getDrawable().getIntrinsicWidth() > 0 && getDrawable().getIntrinsicHeight() > 0;
        boolean hasRects = (rects != null) && (rects.size() > 0);
        return isCenterCrop && hasDrawable && hasRects;
    }

    private Matrix createMatrix() {
        Rect original = new Rect(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        Rect canvas = new Rect(0, 0, getWidth(), getHeight());

        float multiplier = getMultiplierFill(original, canvas);
        float hcenter, vcenter;
        if (inAnimation()) {
            float interpolatedTime = getInterpolatedTime(canvas);

            float diffVCenter = returnDiff(finishVCenter, startVCenter);
            float diffHCenter = returnDiff(finishHCenter, startHCenter);

            vcenter = interpolate(startVCenter, diffVCenter, interpolatedTime);
            hcenter = interpolate(startHCenter, diffHCenter, interpolatedTime);
        } else {
            vcenter = findVerticalCenter(original, canvas, multiplier);
            hcenter = findHorizontalCenter(original, canvas, multiplier);
        }

        // Puts the focus point at the view center: for a view width of 400, a drawable width of
        // 200 scaled by 3 to 600 and hcenter 0.25, this gives 200 - 150 = 50.
        int translateHorizontal = (int) (canvas.width() * 0.5f - original.width() * multiplier * hcenter);
        int translateVertical = (int) (canvas.height() * 0.5f - original.height() * multiplier * vcenter);

        int translateHorizontalMin = canvas.width() - (int) (original.width() * multiplier);
        int translateVerticalMin = canvas.height() - (int) (original.height() * multiplier);

        // Clamps the offset between canvas minus scaled size (-200 here) and 0, so the image still
        // covers the view; the 50 becomes 0.
        translateHorizontal = Math.max(translateHorizontalMin, Math.min(translateHorizontal, 0));
        translateVertical = Math.max(translateVerticalMin, Math.min(translateVertical, 0));

        // The base ImageView already centers the cropped image by (canvas - scaled) / 2, here
        // -100, so that amount is subtracted: 0 - (-100) = 100, and together the two shifts put
        // the image's left edge at the view's left.
        int correction = (int) ((canvas.width() - original.width() * multiplier) * 0.5f);
        translateHorizontal -= correction;

        correction = (int) ((canvas.height() - original.height() * multiplier) * 0.5f);
        translateVertical -= correction;

        Matrix matrix = new Matrix();
        matrix.setTranslate(translateHorizontal, translateVertical);

        return matrix;
    }

    /**
     * Returns 0.5 unless the scaled image is taller than the view. If it is, the method starts
     * from the first rectangle, merges each later one whose combined span fits the view, and
     * returns the middle of the merged area.
     */
    private float findVerticalCenter(Rect original, Rect canvas, float multiplier) {
        float vcenter = 0.5f;
        int lengthVertical = (int) (original.height() * multiplier);

        if (lengthVertical > canvas.height() && rects != null && rects.size() != 0) {
            RectF result = new RectF(rects.get(0));
            for (int i = 1; i < rects.size(); ++i) {
                RectF r = rects.get(i);

                // Pixel span from the top of the higher rectangle to the bottom of the other. With
                // a scaled height of 1000, a union covering 0.1 to 0.3 and r covering 0.5 to 0.6,
                // the span is 1000 * (0.6 - 0.1) = 500, which is merged only if the view is taller
                // than about 556.
                float dist = r.top < result.top
                        ? lengthVertical * (result.bottom - r.top)
                        : lengthVertical * (r.bottom - result.top);

                if (dist < 0.9f * canvas.height()) {
                    result.union(r);
                }
            }

            // A union with zero area keeps the default 0.5.
            if (result.width() > 0 && result.height() > 0) {
                vcenter = result.top + result.height() * 0.5f;
            }
        }
        return vcenter;
    }

    /**
     * Same merging as findVerticalCenter, along the horizontal axis.
     */
    private float findHorizontalCenter(Rect original, Rect canvas, float multiplier) {
        float hcenter = 0.5f;
        int lengthHorizontal = (int) (original.width() * multiplier);

        if (lengthHorizontal > canvas.width() && rects != null && rects.size() != 0) {
            RectF result = new RectF(rects.get(0));
            for (int i = 1; i < rects.size(); ++i) {
                RectF r = rects.get(i);

                float dist = r.left < result.left ?
                        lengthHorizontal * (result.right - r.left)
                        : lengthHorizontal * (r.right - result.left);

                if (dist < 0.9f * canvas.width()) {
                    result.union(r);
                }
            }

            if (result.width() > 0 && result.height() > 0) {
                hcenter = result.left + result.width() * 0.5f;
            }
        }
        return hcenter;
    }

    /**
     * Takes the larger ratio so the scaled drawable covers both axes, as center crop does; a
     * 200x100 drawable in a 400x400 view gives max(4, 2) = 4.
     */
    private float getMultiplierFill(Rect original, Rect canvas) {
        float mHeight = canvas.height() / (float) original.height();
        float mWidth = canvas.width() / (float) original.width();
        return Math.max(mHeight, mWidth);
    }

    /**
     * Records the current view size as the start and the given size as the finish, each with its
     * focus centers. Does nothing when positioning does not apply, and does not redraw by itself.
     */
    public void setFinishSize(int finishWidth, int finishHeight) {
        if (needUpdatePosition()) {
            int width = getWidth();
            int height = getHeight();
            defineStartCenters(width, height);
            defineFinishCenters(finishWidth, finishHeight);
        }
    }

    /**
     * Zero sizes end the animation, so the next draw computes centers from the current size.
     */
    public void clearFinishSize() {
        startWidth = 0;
        startHeight = 0;
        finishWidth = 0;
        finishHeight = 0;
        invalidate();
    }

    private void defineStartCenters(int startWidth, int startHeight) {
        this.startWidth = startWidth;
        this.startHeight = startHeight;

        Rect original = new Rect(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        Rect canvas = new Rect(0, 0, startWidth, startHeight);

        float multiplier = getMultiplierFill(original, canvas);

        startVCenter = findVerticalCenter(original, canvas, multiplier);
        startHCenter = findHorizontalCenter(original, canvas, multiplier);
    }

    private void defineFinishCenters(int finishWidth, int finishHeight) {
        this.finishWidth = finishWidth;
        this.finishHeight = finishHeight;

        Rect original = new Rect(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        Rect canvas = new Rect(0, 0, finishWidth, finishHeight);

        float multiplier = getMultiplierFill(original, canvas);

        finishVCenter = findVerticalCenter(original, canvas, multiplier);
        finishHCenter = findHorizontalCenter(original, canvas, multiplier);
    }

    private float returnDiff(float v1, float v2) {
        return v1 - v2;
    }

    private float interpolate(float start, float diff, float interpolatedTime) {
        return start + diff * interpolatedTime;
    }

    private boolean inAnimation() {
        return finishWidth != 0 && finishHeight != 0;
    }

    /**
     * Fraction of the way the current size has moved from start to finish. Height is used when it
     * changes, otherwise width: start height 600, finish 300 and current 450 give (600 - 450) /
     * 300 = 0.5. Sizes outside the range give values below 0 or above 1, and the result is 0 if
     * neither dimension changes.
     */
    private float getInterpolatedTime(Rect canvas) {
        float interpolatedTime = 0f;

        int deltaHeight = startHeight - finishHeight;
        int deltaWidth = startWidth - finishWidth;

        if (deltaHeight != 0) {
            interpolatedTime = (float) (startHeight - canvas.height()) / deltaHeight;
        } else if (deltaWidth != 0) {
            interpolatedTime = (float) (startWidth - canvas.width()) / deltaWidth;
        }
        return interpolatedTime;
    }
}
