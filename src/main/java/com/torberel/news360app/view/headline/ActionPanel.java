/*
 * Lays out its children either as a 2x2 grid (CUBE) or as a single row (LINE), with a margin
 * around and between every cell. onMeasure takes the offered size and sizes each child exactly.
 * onLayout then places the children using their measured sizes and the cube offsets that measuring
 * left in fields, so layout depends on a measure pass having run first. setType switches the mode
 * and requests a new pass.
 */
package com.torberel.news360app.view.headline;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.torberel.news360app.R;

public class ActionPanel extends ViewGroup {
	
	public enum Type { CUBE, LINE }

	private int margin;
	private Type type = Type.CUBE;
	
	/**
	 * Written on every measure pass, and read by getChildWidth, getChildHeight and layoutCube.
	 */
	private int cubeTopOffset;
	private int cubeLeftOffset;
	private int extraWidth;
	private boolean needFitCubeContent;
	
	/**
	 * Without attributes, margin and extraWidth stay 0 and fitting is off.
	 */
	public ActionPanel(Context context) {
		super(context);
	}
	
	public ActionPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		parseAttrs(attrs);
	}
	
	public ActionPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		parseAttrs(attrs);
	}
	
	private void parseAttrs(AttributeSet attrs) {
		TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.ActionPanel);
		
		// Attributes are read by position in R.styleable.ActionPanel: 0 is the margin, 1 the fit
		// flag and 2 the extra width. Each falls back to 0 or false when absent.
		margin = array.getDimensionPixelSize(0, 0);
		extraWidth = array.getDimensionPixelSize(2, 0);
		needFitCubeContent = array.getBoolean(1, false);
		
		array.recycle();
	}
	
	public void setType(Type type) {
		this.type = type;
		
		requestLayout();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The spec modes are ignored, so the panel takes the spec's size whatever the mode is.
		int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
		
		setMeasuredDimension(measuredWidth, measuredHeight);
		
		measureChilds();
	}
	
	private void measureChilds() {
		// These are reset first, so LINE mode, and CUBE without fitting, compute sizes with no
		// offset.
		cubeTopOffset = 0;
		cubeLeftOffset = 0;
		
		switch (type) {
		case CUBE : {
			// Centres a square of side min(width, height), then shifts it left by half of
			// extraWidth if there is room. Example: 500x300 with extraWidth 40 gives size 300, top
			// 0 and left 100; since 100 > 20, left becomes 80.
			if (needFitCubeContent && getMeasuredHeight() != getMeasuredWidth()) {
				int size = Math.min(getMeasuredHeight(), getMeasuredWidth());
				
				cubeTopOffset = (int)(0.5f * (float)getMeasuredHeight() - 0.5f * (float)size);
				cubeLeftOffset = (int)(0.5f * (float)getMeasuredWidth() - 0.5f * (float)size);
				
				if (cubeLeftOffset > (0.5f * (float)extraWidth)) {
					cubeLeftOffset -= (int)(0.5f * (float)extraWidth);
				} else {
					cubeLeftOffset = 0;
				}
			}
			
			// The grid has two cells per row and per column. With 4 children, margin 10 and the
			// 500x300 case above, each child is (500-160-30)/2 = 155 wide and (300-0-30)/2 = 135
			// tall.
			int childWidth = getChildWidth(2);
			int childHeight = getChildHeight(2);
			
			for (int i = 0; i < getChildCount(); ++ i) {
				View child = getChildAt(i);
				
				child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
			}
		} break;
		
		case LINE : {
			int childWidth = getChildWidth(1);
			int childHeight = getChildHeight(1);
			
			// Every child but the last gets an equal share of the width, (W - (n+1)*margin)/n, and
			// the full height minus two margins.
			for (int i = 0; i < getChildCount() - 1; ++ i) {
				View child = getChildAt(i);
				
				child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
			}
			
			View lastChild = getChildAt(getChildCount() - 1);
				
			// The last child takes whatever width is left, which absorbs the remainder from
			// integer division. Example: W=103, n=4 and margin 5 give 19 for the others and
			// 103-57-25 = 21 for the last child.
			childWidth = getMeasuredWidth() - (getChildCount() - 1) * childWidth - (getChildCount() + 1) * margin;
				
			lastChild.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
		} break;
		
		default : break;
		}
	}
	
	/**
	 * This divides by the number of children per row, so getChildCount()/countInLine must be at
	 * least 1.
	 */
	private int getChildWidth(int countInLine) {
		int childCountInLine = getChildCount() / countInLine;
		
		return (getMeasuredWidth() - (2 * cubeLeftOffset) - (childCountInLine + 1) * margin) / childCountInLine;
	}
	
	private int getChildHeight(int countInLine) {
		return (getMeasuredHeight() - (2 * cubeTopOffset) - (countInLine + 1) * margin) / countInLine;
	}
	
	@Override
	protected void onLayout(boolean changed, int leftCoord, int topCoord, int rightCoord, int bottomCoord) {
		switch (type) {
		case CUBE : layoutCube(); break;
		case LINE : layoutLine(); break;
		
		default: break;
		}
	}
	
	private void layoutLine() {
		int currentLeftCoord = margin;
		
		for (int i = 0; i < getChildCount(); ++ i) {
			View child = getChildAt(i);
			
			child.layout(currentLeftCoord, margin, currentLeftCoord + child.getMeasuredWidth(), margin + child.getMeasuredHeight());
			
			currentLeftCoord += child.getMeasuredWidth() + margin;
		}
	}
	
	private void layoutCube() {
		// The slots are fixed: child 0 goes top-left, 1 top-right, 2 bottom-left and 3
		// bottom-right. getChildAt returns null past the child count, so fewer than four children
		// leave slots empty. Children after the fourth are not positioned.
		int currentLeftCoord = margin + cubeLeftOffset;
		int currentTopCoord = margin + cubeTopOffset;
		
		View child = getChildAt(0);
		
		if (child != null) {
			child.layout(currentLeftCoord, currentTopCoord, 
					currentLeftCoord + child.getMeasuredWidth(), currentTopCoord + child.getMeasuredHeight());
			
			currentLeftCoord += child.getMeasuredWidth() + margin;
		}
		
		child = getChildAt(1);
		
		if (child != null) {
			child.layout(currentLeftCoord, currentTopCoord, 
					currentLeftCoord + child.getMeasuredWidth(), currentTopCoord + child.getMeasuredHeight());
			
			// The grid moves to the second row only after child 1 has been placed.
			currentLeftCoord = margin + cubeLeftOffset;
			currentTopCoord += child.getMeasuredHeight() + margin;
		}

		child = getChildAt(2);
		
		if (child != null) {
			child.layout(currentLeftCoord, currentTopCoord, 
					currentLeftCoord + child.getMeasuredWidth(), currentTopCoord + child.getMeasuredHeight());
			
			currentLeftCoord += child.getMeasuredWidth() + margin;
		}
		
		child = getChildAt(3);
		
		if (child != null) {
			child.layout(currentLeftCoord, currentTopCoord, 
					currentLeftCoord + child.getMeasuredWidth(), currentTopCoord + child.getMeasuredHeight());
		}
	}
}
