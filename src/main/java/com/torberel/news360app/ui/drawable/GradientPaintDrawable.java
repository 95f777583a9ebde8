/*
 * Rectangle drawable filled with a vertical linear gradient that is rebuilt to fit its size
 * whenever it is resized.
 */
package com.torberel.news360app.ui.drawable;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

public class GradientPaintDrawable extends PaintDrawable {

    public GradientPaintDrawable(int[] colors, float[] positions){

        // The factory is called on each resize, so the gradient always spans the current height.
        setShaderFactory(new ShapeDrawable.ShaderFactory() {

            @Override
            public Shader resize(int width, int height) {
                // The gradient starts at the bottom (y = height) and ends at the top (y = 0), so
                // colors[0] appears at the bottom edge.
                return new LinearGradient(
                        0,
                        height,
                        0,
                        0,
                        colors,
                        positions,
                        Shader.TileMode.CLAMP);
            }
        });

        setShape(new RectShape());
    }
}
