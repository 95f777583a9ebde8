/*
 * Draws a play icon: after the parent drawing, a white filled equilateral triangle pointing right,
 * sized from the canvas width.
 */
package com.torberel.news360app.ui.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

public class PlayButton extends PlayerButton {
    private static final float PLAY_TRIANGLE_SCALE_DEVIDER = 2.2f;

    public PlayButton(){
        this(true);
    }

    public  PlayButton(boolean isEnabled){
        super(isEnabled);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        super.draw(canvas, paint);

        // The side is width / 2.2 and the horizontal extent is side × sin 60°, the height of an
        // equilateral triangle; the shape is then moved right by a tenth of the side.
        float trianlgeA = canvas.getWidth() / PLAY_TRIANGLE_SCALE_DEVIDER;
        float trianlgeB = (float)(trianlgeA * Math.sin(Math.toRadians(60)));
        float horizontalTranslation = trianlgeA * 0.1f;


        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        Path path = new Path();
        // Vertical positions also come from the width, so the icon is centred vertically only on a
        // square canvas. For width 220 the points are about (76.7, 60), (163.3, 110) and (76.7,
        // 160).
        path.moveTo(canvas.getWidth() / 2 - trianlgeB / 2f + horizontalTranslation, canvas.getWidth() / 2 - trianlgeA / 2);
        path.lineTo(canvas.getWidth() / 2 + trianlgeB / 2f + horizontalTranslation,  canvas.getWidth() / 2);
        path.lineTo(canvas.getWidth() / 2 - trianlgeB / 2f + horizontalTranslation,  canvas.getWidth() / 2 + trianlgeA / 2 );
        path.close();
        canvas.drawPath(path, paint);
    }
}
