/*
 * Sizes the backdrop from the shape's current width and height, so it follows each resize. The
 * circle fills the shorter side, and the ring is 4% of that diameter wide.
 */
package com.torberel.news360app.ui.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.shapes.Shape;

/**
 * Base of the player's play and pause shapes. When enabled it draws the round dark backdrop with
 * a white ring that the subclasses draw their sign on; when not, only the sign is drawn.
 */
public class PlayerButton extends Shape {
    /**
     * Black at half opacity.
     */
    private static final int BACKGROUND_COLOR = 0x80000000;
    private static final float RING_WIDTH_SCALE = 0.04f;

    private final boolean isEnabled;

    public PlayerButton(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        if (!isEnabled) {
            return;
        }

        float radius = Math.min(getWidth(), getHeight()) / 2f;
        // Example: a 100x80 shape gives a radius of 40 and a ring 3.2 wide.
        float ringWidth = radius * 2 * RING_WIDTH_SCALE;

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(BACKGROUND_COLOR);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth);
        paint.setColor(Color.WHITE);
        // A stroke is centred on its path, so pulling the radius in by half the ring width keeps
        // the ring inside the backdrop's edge. In the example that radius is 38.4.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - ringWidth / 2f, paint);
    }
}
