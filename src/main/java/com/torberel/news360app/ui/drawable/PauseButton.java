/*
 * Draws a pause icon: after the parent drawing, two white filled bars are sized from the canvas
 * width and centred side by side.
 */
package com.torberel.news360app.ui.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.shapes.RectShape;

public class PauseButton extends PlayerButton {
    /**
     * Bar height is 3.5 bar widths, bar width is the canvas width / 7.5, and the gap is half a bar
     * width.
     */
    private static final float PAUSE_RECT_RATIO = 3.5f;
    private static final float PAUSE_RECT_SCALE_DEVIDER = 7.5f;
    private static final float PAUSE_RECT_SPACING_COEF = 0.5f;

    public PauseButton(){
        this(true);
    }

    public  PauseButton(boolean isEnabled){
        super(isEnabled);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        super.draw(canvas, paint);

        // Example: a width of 150 gives bars of 20 by 70 with a gap of 10.
        float rectW = canvas.getWidth() / PAUSE_RECT_SCALE_DEVIDER;
        float rectH = rectW * PAUSE_RECT_RATIO;
        float spacingW = rectW * PAUSE_RECT_SPACING_COEF;

        // These calls change the shared paint, so it ends up as a white fill after this draw.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);

        RectShape rectShape = new RectShape();
        rectShape.resize(rectW, rectH);

        canvas.save();
        // Moves to the left bar's top-left corner; with width 150 this is x = 75 - 20 - 5 = 50,
        // and the second bar lands at 80, so the pair spans 50..100 around the centre.
        canvas.translate(canvas.getWidth() / 2 - rectW - spacingW / 2f, canvas.getHeight() / 2 - rectH / 2f);
        rectShape.draw(canvas, paint);
        canvas.translate(rectW + spacingW, 0f);
        rectShape.draw(canvas, paint);
        // Restoring undoes both translations, so the caller's canvas state stays unchanged.
        canvas.restore();
    }
}
