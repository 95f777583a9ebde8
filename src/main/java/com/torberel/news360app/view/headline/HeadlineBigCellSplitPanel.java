/*
 * Splits its area between its first two children along the LinearLayout orientation, replacing
 * LinearLayout's own measuring and layout. The first child gets splitCoef of the length plus
 * splitOffset, and the second gets the rest minus splitOffset. Both children get the full size on
 * the cross axis. onLayout places them one after the other from the origin, using those measured
 * sizes.
 */
package com.torberel.news360app.view.headline;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.torberel.news360app.R;

public class HeadlineBigCellSplitPanel extends LinearLayout {

	/**
	 * Nothing here reassigns this, so the split is into halves shifted by splitOffset.
	 */
	private float splitCoef = 0.5f;
	private int splitOffset;
	
	public HeadlineBigCellSplitPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.HeadlineBigSplitPanel);
		
		// Read from index 0 of the HeadlineBigSplitPanel styleable. A positive value grows the
		// first child at the cost of the second; a negative value shrinks it.
		splitOffset = array.getDimensionPixelSize(0, 0);
		
		array.recycle();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getDefaultSize with 0 means an UNSPECIFIED spec yields 0, while the other modes yield
		// the spec's size.
		int measuredWidth = getDefaultSize(0, widthMeasureSpec);
		int measuredHeight = getDefaultSize(0, heightMeasureSpec);
		
		setMeasuredDimension(measuredWidth, measuredHeight);
		
		measuredWidth = getMeasuredWidth();
		measuredHeight = getMeasuredHeight();
		
		View child = getChildAt(0);
		
		if (child != null) {
			// Example, horizontal, width 600 and splitOffset 20: the first child is 320 wide and
			// the second 280, and both get the full height.
			int childMeasuredWidth = getOrientation() == LinearLayout.HORIZONTAL ? ((int)(measuredWidth * splitCoef + splitOffset)) : measuredWidth;
			int childMeasuredHeight = getOrientation() == LinearLayout.VERTICAL ? ((int)(measuredHeight * splitCoef + splitOffset)) : measuredHeight;
			
			child.measure(MeasureSpec.makeMeasureSpec(childMeasuredWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(childMeasuredHeight, MeasureSpec.EXACTLY));
		}
		
		child = getChildAt(1);
		
		if (child != null) {
			int childMeasuredWidth = getOrientation() == LinearLayout.HORIZONTAL ? ((int)(measuredWidth * (1.0f - splitCoef) - splitOffset)) : measuredWidth;
			int childMeasuredHeight = getOrientation() == LinearLayout.VERTICAL ? ((int)(measuredHeight * (1.0f - splitCoef) - splitOffset)) : measuredHeight;
			
			child.measure(MeasureSpec.makeMeasureSpec(childMeasuredWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(childMeasuredHeight, MeasureSpec.EXACTLY));
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int startCoordX = 0;
		int startCoordY = 0;
		
		// Children after the second are neither measured nor laid out here.
		View child = getChildAt(0);
		
		if (child != null) {
			child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
			
			// Any orientation other than HORIZONTAL places the second child below the first.
			if (getOrientation() != LinearLayout.HORIZONTAL) {
				startCoordY = child.getMeasuredHeight();
			} else {
				startCoordX = child.getMeasuredWidth();
			}
		}
		
		child = getChildAt(1);
		
		if (child != null) {
			child.layout(startCoordX, startCoordY, startCoordX + child.getMeasuredWidth(), startCoordY + child.getMeasuredHeight());
		}
	}
}
