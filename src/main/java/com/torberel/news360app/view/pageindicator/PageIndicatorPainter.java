/*
 * Draws a page indicator on the host view's canvas, either as a row of dots or as a sliding line.
 * It works from the page count, the selected page, the page width and the host's current scroll
 * offset. Size-related setters post an invalidate only when the value changes, while the others
 * just store it. The host calls draw from onDraw and measures itself with getDotsWidth and
 * getDotsHeight. In line mode the indicator can fade out after the last recorded scroll,
 * scheduling its own redraws.
 */
package com.torberel.news360app.view.pageindicator;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.torberel.news360app.tools.UIUtils;

public class PageIndicatorPainter {

	public static enum IndicatorType {
		DOTS, LINE
	}
	
	//Maximum number of dots the indicator shows
	private int maxDotCount;
	
	private int totalPage;
	private int pageNumber;
	/**
	 * Width in pixels of one page of scroll; when zero, dots follow the selected page instead of
	 * the scroll offset.
	 */
	private int pageWidth;
		
	//Color and sizes of dots
	private int dotRadius;
	private int selectedDotRadius;
	private int dotPadding;
	private int dotColor;
	private int dotSelectedColor;
	
	private int progressHeight;
	private int lineColor;
	
	private IndicatorType indicatorType;
	
	//Gap size between dots
	private int dotGap;

	//Compression ratio
	private float lineCompressionRatio;

	//Paint for drawing
	private Paint paint;

	//Reference to host view
	private View innerView;
	
	/**
	 * When true, the line is drawn only for a limited time after the last scroll timestamp.
	 */
	private boolean isNeedHideLine;
	private static final long HIDE_SCROLL_INDICATOR_INTERVAL = 1500;
	private static final long HIDING_DURATION = 500;
	/**
	 * Compared against System.currentTimeMillis, so the caller must set it in that same clock.
	 */
	private long lastScrollTimeStamp;
	
	private int backgroundLineColor;
	private boolean isDrawingBackgroundLine;
	
	/**
	 * Defaults: 3 dp dots, a 5 dp gap, at most 15 dots, translucent and opaque black dot colors,
	 * and the line mode with hiding enabled.
	 */
	public PageIndicatorPainter(View innerView) {
		this.dotRadius = (int) UIUtils.convertDipToPixels(3.0f);
		this.selectedDotRadius = (int) UIUtils.convertDipToPixels(3.0f);
		this.dotGap = (int) UIUtils.convertDipToPixels(5.0f);
		this.dotPadding = (int) UIUtils.convertDipToPixels(0.0f);
		this.maxDotCount = 15;
		
		this.progressHeight = (int) UIUtils.convertDipToPixels(2.0f);
		
		this.dotColor = 0x44000000;
		this.dotSelectedColor = 0xFF000000;
		
		this.backgroundLineColor = 0x40ffffff;
		this.isDrawingBackgroundLine = false;
		
		this.lineColor = 0xffbdfd06;
		this.isNeedHideLine = true;
		
		this.lineCompressionRatio = 1.0f;

		this.indicatorType = IndicatorType.DOTS;
		
		this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.innerView = innerView;
	}

	public int getPageCount() {
		return this.totalPage;
	}

	public void setPageCount(int pageCount) {
		this.totalPage = pageCount;
	}

	public int getSelectedPage() {
		return this.pageNumber;
	}

	public void setSelectedPage(int selectedPage) {
		this.pageNumber = selectedPage;
	}

	public int getPageWidth() {
		return pageWidth;
	}

	public void setPageWidth(int pageWidth) {
		this.pageWidth = pageWidth;
	}
	
	public void setMaxDotCount(int maxDotCount) {
		if (this.maxDotCount != maxDotCount) {
			this.maxDotCount = maxDotCount;
			
			// postInvalidate may be called from any thread, so the setter does not need the UI
			// thread.
			this.innerView.postInvalidate();
		}
	}
	
	public int getMaxDotCount() {
		return maxDotCount;
	}
	
	public void setIndicatorType(IndicatorType indicatorType) {
		this.indicatorType = indicatorType;
	}
	
	public void setLineColor(int lineColor) {
		this.lineColor = lineColor;
	}
	
	public void setNeedHideLine(boolean isNeedHideLine) {
		this.isNeedHideLine = isNeedHideLine;
	}
	
	public void setBackgroundLineColor(int backgroundLineColor) {
		this.backgroundLineColor = backgroundLineColor;
	}
	
	public void setDrawingBackgroundLine(boolean isDrawingBackgroundLine) {
		this.isDrawingBackgroundLine = isDrawingBackgroundLine;
	}
	
	public void setDotColors(int selectedDotColor, int dotColor) {
		if(this.dotColor != dotColor || this.dotSelectedColor != selectedDotColor) {
			this.dotColor = dotColor;
			this.dotSelectedColor = selectedDotColor;

			this.innerView.postInvalidate();
		}
	}

	public void setDotRadius(int dotRadius, int selectedDotRadius) {
		if(this.dotRadius != dotRadius || this.selectedDotRadius != selectedDotRadius) {
			this.dotRadius = dotRadius;
			this.selectedDotRadius = selectedDotRadius;
			
			this.innerView.postInvalidate();
		}
	}

	public int getDotRadius() {
		return dotRadius;
	}

	public int getSelectedDotRadius() {
		return selectedDotRadius;
	}

	public void setDotGap(int dotGap) {
		if(this.dotGap != dotGap) {
			this.dotGap = dotGap;
			
			this.innerView.postInvalidate();
		}
	}

	public int getDotGap() {
		return dotGap;
	}
	
	public void setLineCompressionRatio(float ratio) {
		this.lineCompressionRatio = ratio;
	}
	
	public void setDotPadding(int dotPadding) {
		this.dotPadding = dotPadding;
	}
	
	public long getLastScrollTimeStamp() {
		return lastScrollTimeStamp;
	}

	public void setLastScrollTimeStamp(long lastScrollTimeStamp) {
		this.lastScrollTimeStamp = lastScrollTimeStamp;
	}

	public void draw(Canvas canvas) {	
		switch (indicatorType) {
		case DOTS:
			drawDots(canvas);
			break;
		case LINE:
			drawLine(canvas);
			break;
		}		
	}

	private void drawDots(Canvas canvas) {		
		// Places the bottom of the largest dot on the view's bottom edge.
		int startY = getViewHeight() - selectedDotRadius;
		int startX;

		int dotCount = getDotCountToDisplay();
		int width = getDotsWidth();

		// Adding scrollX keeps the row centred in the visible area of a scrolled host. For
		// example, view width 200, scroll 0 and a 28 px wide row give startX = 100 - 14 = 86.
		startX = (int) (((float) getViewWidth()) / 2 + getViewScrollX() - ((float) width) / 2);

		drawDots(canvas, startX, startY, dotCount, getSelectedPage());
	}
	
	public int getDotsWidth() {
		int dotCount = getDotCountToDisplay();

		// Counts the gaps between dots, plus regular diameters for all but one dot and one
		// selected diameter. With 3 dots, gap 5 and both radii 3 the result is 10 + 12 + 6 = 28.
		return (dotCount - 1) * dotGap + (dotCount - 1) * dotRadius * 2 + selectedDotRadius * 2;
	}
	
	private int getDotCountToDisplay() {
		return Math.min(getPageCount(), maxDotCount);
	}
	
	public int getDotsHeight() {
		// Height is the selected dot's diameter reduced by the padding that lifts the dots.
		return 2 * selectedDotRadius - dotPadding;
	}

	protected void drawDots(Canvas canvas, int startX, int startY, int dotCount, int selectedDotNumber) {

		// The fractional page position drives the size interpolation. Scroll 250 with page width
		// 100 gives 2.5: dots 2 and 3 are blended, with fraction 0.5.
		float linePosition = selectedDotNumber;
		if (getPageWidth() > 0) {
			linePosition = (float) getViewScrollX() / (float) getPageWidth();
		}

		int firstSelectedDotPosition = (int) Math.floor(linePosition);
		int secondSelectedDotPosition = (int) Math.ceil(linePosition);

		float fraction = (float) (linePosition - Math.floor(linePosition));

		int selectedDotIndex = selectedDotNumber;

		/* 
		 * Shift all dots to correct position
		 * 
		 * There is four types of dots possition:
		 * 1. When total page count is less than max dot count, dot posision will be default
		 * 2. When selected page number is less than half of dot count, dot positions will be default
		 * 3. When selected page number is large than total page count - selected page number, 
		 * 		dots should be shifted to end position
		 * 4. In all others cases there is only one selected dot and it stands at the middle
		 * 		Dots on right and left sides will be simply changing
		 * */
		if (getPageCount() > dotCount) {
			// With more pages than dots the row becomes a window. For 20 pages and 15 dots,
			// middleIndex is 7 and endIndex is 12. Page 5 keeps dot 5, page 10 maps to dot 7, and
			// page 15 maps to 15 - 12 + 7 = 10.
			int middleIndex = (int) Math.floor(((double) dotCount) / 2);
			int endIndex = getPageCount() - middleIndex - 1;

			if (selectedDotNumber > middleIndex && selectedDotNumber < endIndex) {
				selectedDotIndex = middleIndex;
			} else if (selectedDotNumber >= endIndex) {
				selectedDotIndex = selectedDotNumber - endIndex + middleIndex;
			}
			
			// In the middle range the size animation is frozen: the middle dot stays at full
			// selected size and fraction 0 leaves the next dot at the default size.
			if (linePosition > middleIndex && linePosition < getPageCount() - middleIndex - 1) {
				firstSelectedDotPosition = middleIndex;
				secondSelectedDotPosition = middleIndex + 1;
				fraction = 0;
			}
			else if (linePosition >= endIndex) {
				// Near the end the sized dot shifts by the same offset as the colour. Position
				// 15.5 moves dot 10 towards dot 11.
				firstSelectedDotPosition = firstSelectedDotPosition - endIndex + middleIndex;
				secondSelectedDotPosition = firstSelectedDotPosition + 1;
			}
		}
		
		// The x advance uses each dot's actual drawn diameter, so a growing dot pushes the
		// following dots right.
		int startDrawingPositionX = startX;

		for (int i = 0; i < dotCount; i++) {
			// Colour follows the selected page mapped onto the shifted dots, while the size follows
			// the scroll position, so the two can point at different dots.
			if (i == selectedDotIndex) {
				paint.setColor(dotSelectedColor);
			} else {
				paint.setColor(dotColor);
			}

			float circleRadius = dotRadius;

			/* 
			 * The first selected dot shrinks from the selected size towards the default one
			 * and the second grows from the default size towards the selected one, by the scroll fraction
			 * */
			
			if (firstSelectedDotPosition == i) {
				// With selected radius 5, default 3 and fraction 0.25, the first dot is drawn at
				// 4.5 and the second at 3.5.
				circleRadius = selectedDotRadius + fraction * (dotRadius - selectedDotRadius);
			} else if (secondSelectedDotPosition == i) {
				circleRadius = dotRadius + fraction * (selectedDotRadius - dotRadius);
			}
			
			// The centre is the left edge plus the radius, raised by dotPadding.
			canvas.drawCircle(startDrawingPositionX + circleRadius, startY - dotPadding, circleRadius, paint);
			startDrawingPositionX += circleRadius * 2 + dotGap;
		}
	}

	private void drawLine(Canvas canvas) {	
		if(isDrawingBackgroundLine && getPageCount() > 1)
		{
			paint.setStrokeWidth(progressHeight);
			paint.setColor(backgroundLineColor);
			
			// The track spans lineCompressionRatio of the view width, centred. Width 400 and ratio
			// 0.5 give a line from scrollX + 100 that is 200 px long.
			float startX = getViewScrollX() + getViewWidth() * (1 - lineCompressionRatio) / 2;			
			canvas.drawLine(startX, getViewHeight() - progressHeight + 1, startX + getViewWidth() * lineCompressionRatio, getViewHeight() - progressHeight + 1, paint);
		}
		
		if(isNeedHideLine)
		{
			// Despite its name, this holds the current time, not a difference.
			long delta = System.currentTimeMillis();
			
			// Within 1500 ms of the last scroll the line is fully opaque. From 1500 to 2000 ms it
			// fades, and afterwards it is not drawn. A single page never shows it.
			boolean needHideGradually = getPageCount() > 1 && delta - lastScrollTimeStamp < HIDE_SCROLL_INDICATOR_INTERVAL + HIDING_DURATION;
			boolean needHideImmediately = getPageCount() > 1 && delta - lastScrollTimeStamp < HIDE_SCROLL_INDICATOR_INTERVAL;
			
			if(needHideGradually) {				
				paint.setStrokeWidth(progressHeight);
				paint.setColor(lineColor);
				
				int timeFromScolling = (int)(delta - lastScrollTimeStamp - HIDE_SCROLL_INDICATOR_INTERVAL);
											
				if (!needHideImmediately) {
					// Alpha falls linearly over the fade. 250 ms into it gives 255 * (1 - 250/500)
					// = 127.
					paint.setAlpha((int) (1.0f * 0xff * (1 - (float)timeFromScolling / HIDING_DURATION)));
				}
				
				// Each page gets an equal share of the compressed width: 400 px, 4 pages and ratio
				// 1 give 100 px.
				float indicatorWidth = lineCompressionRatio * getViewWidth() / getPageCount();
				float relativePostition = (float)getViewScrollX() / pageWidth;
				// Scroll 800 with page width 400 gives a relative position of 2, so the line
				// starts 200 px into the visible area, plus the compression margin computed from
				// pageWidth.
				float startX = getViewScrollX() + relativePostition * indicatorWidth + (pageWidth * (1 - lineCompressionRatio) / 2);
				
				canvas.drawLine(startX, getViewHeight() - progressHeight + 1, startX + indicatorWidth, getViewHeight() - progressHeight + 1, paint);
				// While opaque, one redraw is scheduled 1500 ms after this draw to begin the fade.
				// During the fade the line redraws every 25 ms until it disappears.
				innerView.postInvalidateDelayed(needHideImmediately ? HIDE_SCROLL_INDICATOR_INTERVAL : 25);
			}
		}
		else if(getPageCount() > 1)
		{
			paint.setStrokeWidth(progressHeight);
			paint.setColor(lineColor);
					
			float indicatorWidth = lineCompressionRatio * getViewWidth() / getPageCount();
			
			float relativePostition = (float)getViewScrollX() / pageWidth;
			float startX = getViewScrollX() + relativePostition * indicatorWidth + (pageWidth * (1 - lineCompressionRatio) / 2);
				
			canvas.drawLine(startX, getViewHeight() - progressHeight + 1, startX + indicatorWidth, getViewHeight() - progressHeight + 1, paint);
		}
	}

	/**
	 * Host size and scroll are read at draw time, so no cached layout values are kept.
	 */
	private int getViewWidth() {
		return innerView.getWidth();
	}

	private int getViewScrollX() {
		return innerView.getScrollX();
	}

	private int getViewHeight() {
		return innerView.getHeight();
	}

}
