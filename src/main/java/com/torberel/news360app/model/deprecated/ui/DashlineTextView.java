/*
 * A TextView that draws one dashed horizontal line near its bottom, under the text. The dash
 * colour, length, gap, thickness and offset are read once from styled attributes, and the last
 * three are built into a stroke Paint. onDraw picks the colour for the current drawable state on
 * each draw and spans the width inside the horizontal padding.
 */
package com.torberel.news360app.model.deprecated.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.tools.UIUtils;

public class DashlineTextView extends TextView {

    private ColorStateList dashColor;
    private float dashGap;
    private float dashHeight;
    private float dashMarginTop;
    private float dashWidth;
    
    private Paint paint;

    public DashlineTextView(Context context) {
        this(context, null);
    }
    
    public DashlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        TypedArray arr = getContext().obtainStyledAttributes(attrs, R.styleable.DashlineTextView);
        
        // attribute indices within R.styleable.DashlineTextView
        dashColor = arr.getColorStateList(0);
        // If an attribute is absent, a 4 dp gap, a 4 dp dash, a 1 dp thickness and a 2 dp margin
        // are used, converted to pixels.
        dashGap = arr.getDimension(2, UIUtils.convertDipToPixels(4f));
        dashWidth = arr.getDimension(1, UIUtils.convertDipToPixels(4f));
        dashHeight = arr.getDimension(3, UIUtils.convertDipToPixels(1f));
        dashMarginTop = arr.getDimension(4, UIUtils.convertDipToPixels(2f));
        
        arr.recycle();
        
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dashHeight);
        // The pattern is one dash of dashWidth followed by a gap of dashGap, starting at phase 0.
        paint.setPathEffect(new DashPathEffect(new float[] { dashWidth, dashGap }, 0));
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        int dashLineColor = Color.BLACK;
        
        if (dashColor != null) {
            // The colour follows states such as pressed or selected, falling back to the list's
            // default colour.
            dashLineColor = dashColor.getColorForState(getDrawableState(), dashColor.getDefaultColor());
        }
        
        paint.setColor(dashLineColor);
        
        // Example: height 60, bottom padding 10, margin 2 and thickness 1 give an adjusted padding
        // of 8 and a line at y 51. If the padding is smaller than the margin, the value clamps to
        // 0 and the line sits at height minus thickness.
        int paddingBottom = (int)Math.max(0, getPaddingBottom() - dashMarginTop);
        
        float lineLeft = getPaddingLeft();
        float lineLeRight = getWidth() - getPaddingRight();
        
        float lineTop = getHeight() - dashHeight - paddingBottom;
        float lineBottom = lineTop;
        
        canvas.drawLine(lineLeft, lineTop, lineLeRight, lineBottom, paint);
    }
}
