/*
 * View that hands all drawing to a PageIndicatorPainter and sizes itself to the painter's dot row.
 * Its setters compare each new value with the painter's current one. Changes that alter the row's
 * size request a layout, and a new selection only requests a redraw.
 */
package com.torberel.news360app.view.pageindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class PageIndicatorView extends View {
	
	private PageIndicatorPainter painter;
			
	public PageIndicatorView(Context context) {
		super(context);
		initialize();
	}

	public PageIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	private void initialize() {
		this.painter = new PageIndicatorPainter(this);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		painter.draw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measure specs are ignored. The size comes only from the dot count, radii, gap and
		// padding, even when the painter draws a line.
		setMeasuredDimension(painter.getDotsWidth(), painter.getDotsHeight());
	}
	
	public void setPageCount(int pageCount) {		
		PageIndicatorPainter painter = getPainter();
		
		if (painter.getPageCount() != pageCount) {	
			painter.setPageCount(pageCount);

			// Page count sets the dot count, capped by the maximum, and so the measured width.
			requestLayout();	
		}
	}
	
	public void setSelectedPage(int selectedDot) {
		PageIndicatorPainter painter = getPainter();
		
		if (painter.getSelectedPage() != selectedDot) {
			painter.setSelectedPage(selectedDot);
			
			// Selection changes colours and sizes inside the row but not its overall size, so a
			// redraw is enough.
			invalidate();
		}
	}
	
	public void setDotColors(int selectedColor, int defaultColor) {
		PageIndicatorPainter painter = getPainter();
		
		// The painter invalidates by itself when the colours differ; colours never change the
		// size.
		painter.setDotColors(selectedColor, defaultColor);
	}
		
	public void setDotGap(int dotGap) {
		PageIndicatorPainter painter = getPainter();
		
		if(painter.getDotGap() != dotGap) {
			painter.setDotGap(dotGap);
			
			requestLayout();	
		}
	}
	
	public void setDotRadius(int dotRadius, int selectedDotRadius) {
		PageIndicatorPainter painter = getPainter();
		
		if (painter.getDotRadius() != dotRadius || painter.getSelectedDotRadius() != selectedDotRadius) {
			painter.setDotRadius(dotRadius, selectedDotRadius);
			
			requestLayout();	
		}
	}
	
	public void setMaxDotCount(int maxDotCount) {
		PageIndicatorPainter painter = getPainter();
		
		if (painter.getMaxDotCount() != maxDotCount) {
			painter.setMaxDotCount(maxDotCount);
			
			// Width depends on the smaller of page count and this maximum, so the view is
			// re-measured as well as redrawn.
			requestLayout();
		}
	}

	private PageIndicatorPainter getPainter() {
		return painter;
	}
}
