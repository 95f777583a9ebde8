/*
 * Frame-by-frame drawable that paints one circle per frame, growing from an origin given as
 * fractions of the canvas size. The colour moves from startColor to endColor as it grows. The
 * frames are fixed at construction but read isReverse when drawn, so reversing after construction
 * still runs the circle and colour backwards.
 */
package com.torberel.news360app.ui.drawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

import com.torberel.news360app.tools.UIUtils;

public class WaveTransition extends AnimationDrawable {
    /**
     * 240 ms over 24 frames gives each frame 10 ms.
     */
    private static final int FRAME_COUNT = 24;
    private static final int DURATION = 240;

    private int startColor;
    private int endColor;
    /**
     * Read in every frame's draw call, so setReverse takes effect without rebuilding the frames.
     */
    private boolean isReverse;

    private float originX;
    private float originY;

    public WaveTransition(float originX, float originY, int startColor, int endColor) {
        super();
        this.originX = originX;
        this.originY = originY;

        this.startColor = startColor;
        this.endColor = endColor;
        generateFrames();
    }

    public float getOriginX() {
        return originX;
    }

    public float getOriginY() {
        return originY;
    }

    public int getStartColor() {
        return startColor;
    }

    public int getEndColor() {
        return endColor;
    }

    public boolean isReverse() {
        return isReverse;
    }

    public void setReverse(boolean reverse) {
        isReverse = reverse;
    }

    private void generateFrames() {
        for (int i = 0; i < FRAME_COUNT; i++) {
            addFrame(createFrame(i), DURATION / FRAME_COUNT);
        }
    }

    private Drawable createFrame(final int frameIndex) {
        return new ShapeDrawable(new Shape() {

            @Override
            public void draw(Canvas canvas, Paint paint) {
                // Progress runs from 0 at frame 0 to 1 at frame 23; frame 12 gives 12/23 ≈ 0.52.
                float radNorm = frameIndex / (float) (FRAME_COUNT - 1);
                if (isReverse()) {
                    radNorm = 1f - radNorm;
                }

                int frameColor = getFrameColor(radNorm);
                paint.setColor(frameColor);

                float originX = WaveTransition.this.getOriginX();
                float originY = WaveTransition.this.getOriginY();
                int width = canvas.getWidth();
                int height = canvas.getHeight();

                int maxDimension = Math.max(width, height);
                // The largest dimension × √2 reaches every corner from any origin inside the
                // canvas; e.g. 100×200 gives ≈ 282.8, so frame 12 draws a radius of ≈ 147.6.
                double radius = Math.hypot(maxDimension, maxDimension);

                canvas.drawCircle(width * originX,
                        height * originY,
                        (float) radius * radNorm,
                        paint);
            }
        });
    }

    private int getFrameColor(float radNorm) {
        // The colour uses the same progress as the radius, so it follows the forward or reversed
        // direction too.
        return UIUtils.getInterpolatedColor(getStartColor(), getEndColor(), radNorm);
    }
}
