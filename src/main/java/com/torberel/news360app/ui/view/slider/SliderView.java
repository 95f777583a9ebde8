/*
 * Implements a two-layer panel in which a front view covers a back view. A vertical drag beyond
 * the touch slop slides the front up by the back's measured height while the back scales and moves
 * into place, and a drag the other way reverses it. Both views come lazily from a
 * SliderViewDataSource, which is also told when either one is removed. Touch handling records the
 * drag in shared position fields and moves the view through CLOSED, SLIDING and OPENED via
 * updateState, then starts a timed finish on release. Drawing reads the same fields in
 * getChildStaticTransformation, where the two nested animations serve as matrix calculators called
 * directly.
 */
package com.torberel.news360app.ui.view.slider;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import java.util.concurrent.atomic.AtomicInteger;

public class SliderView extends FrameLayout {
	

	public static interface SliderViewDataSource {
		
		View getSliderViewFront(SliderView sliderView);
		
		View getSliderViewBack(SliderView sliderView);
		
		void onSliderFrontRemoved(SliderView sliderView, View view);
		
		void onSliderBackRemoved(SliderView sliderView, View view);
	}
	
	
	/**
	 * Maps progress to a pure vertical shift of the front. fixedInterval, clamped to 0..1, is the
	 * share already completed, so the duration shrinks to (1 - fixedInterval) × 500 ms.
	 */
	static class FrontAnimation extends Animation {

		public static final int FULL_DURATION = 500;
		
		private boolean isOpening = true;
		
		private int translateHeight;
		private final float fixedInterval;
		
		public FrontAnimation(float fixedInterval) {
			if(fixedInterval < 0) fixedInterval = 0;
			else if(fixedInterval > 1) fixedInterval = 1;
			
			this.fixedInterval = fixedInterval;
			setDuration((int)((1 - this.fixedInterval) * FULL_DURATION));
		}
		
		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			// Remaps time into fixedInterval..1; for example fixedInterval 0.4 and input 0.5 give
			// 0.7.
			interpolatedTime = fixedInterval + interpolatedTime * (1 - fixedInterval);
			
			Matrix matrix = t.getMatrix();
			// setTranslate replaces the whole matrix. Opening shifts up by height × t and closing
			// by height × (1 − t); with height 200 and t 0.25 that is −50 or −150.
			matrix.setTranslate(0, translateHeight * -1 * (isOpening ? interpolatedTime : 1 - interpolatedTime));
		}
		
		public void setTranslateHeight(int translateHeight) {
			this.translateHeight = translateHeight;
		}
		
		public void setOpening(boolean isOpening) {
			this.isOpening = isOpening;
		}
	}
	
	
	static class BackAnimation extends Animation {

		public static final int FULL_DURATION = 500;
		
		private boolean isOpening = true;
		private int translateHeight;
		private float pivotX;
		private final float fixedInterval;
		
		public BackAnimation(float fixedInterval) {
			if(fixedInterval < 0) fixedInterval = 0;
			else if(fixedInterval > 1) fixedInterval = 1;
			
			this.fixedInterval = fixedInterval;
			setDuration((int)((1 - this.fixedInterval) * FULL_DURATION));
		}
		
		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			interpolatedTime = fixedInterval + interpolatedTime * (1 - fixedInterval);
			
			Matrix matrix = t.getMatrix();
			
			// Pre-concatenation means points are scaled first and shifted second. Opening starts
			// the back shifted up by its full height and brings it to zero offset, while the scale
			// grows from 0.85 × 0.8 to 1 × 1 about (pivotX, top edge). At t 0.5 and height 200
			// that is a shift of −100 and a scale of 0.925 × 0.9.
			matrix.preTranslate(0, translateHeight * -1 * (isOpening ? 1 - interpolatedTime : interpolatedTime));
			matrix.preScale(0.85f + 0.15f * (isOpening ? interpolatedTime : 1 - interpolatedTime), 
					0.8f + 0.2f * (!isOpening ? 1 - interpolatedTime : interpolatedTime), pivotX, 0);
		}
		
		public void setTranslateHeight(int translateHeight) {
			this.translateHeight = translateHeight;
		}
		
		public void setPivotX(float pivotX) {
			this.pivotX = pivotX;
		}
		
		public void setOpening(boolean isOpening) {
			this.isOpening = isOpening;
		}
	}	
	

	/**
	 * Every constructor call overwrites this with the platform touch slop in pixels, so all
	 * instances share the value from the last one built. Drag distance below it neither starts
	 * sliding nor counts toward progress.
	 */
	public static float MIN_SCROLL_LENGTH = 0.0f;
	/**
	 * Finish time after release when starting from zero progress; it shrinks in proportion to the
	 * progress already dragged.
	 */
	public static final int FULL_DURATION = 300;
	
	/**
	 * Shared by every SliderView and reconfigured before each use in getChildStaticTransformation;
	 * fixedInterval 0 leaves progress unmapped.
	 */
	private static final FrontAnimation staticFrontAnimation = new FrontAnimation(0);
	private static final BackAnimation staticBackAnimation = new BackAnimation(0);

	private enum State {
		CLOSED, OPENED, SLIDING;
	}
	
	private SliderViewDataSource dataSource;
	
	private State state = State.CLOSED;
	/**
	 * State to return to when a drag stops qualifying before release; it is set only on entry to
	 * SLIDING.
	 */
	private State stateBeforeSliding;
	
	private View front;
	private View back;
	
	/**
	 * Gesture start (down) and latest point (move/up) in this view's coordinates; their vertical
	 * difference drives both the state decisions and the drawn progress.
	 */
	private float fromPositionX;
	private float fromPositionY;
	/**
	 * Y of the last move that triggered a redraw; moves within 1 px of it are not redrawn.
	 */
	private float lastDrawnY;

	private float toPositionX;
	private float toPositionY;
	
	private AtomicInteger runningAnimationsCount = new AtomicInteger(0);
	
	/**
	 * Wall-clock end of the post-release finish, or 0 while no finish runs. Every real state
	 * change zeroes it, which also stops the polling runnable.
	 */
	public long animationEndTimestamp = 0;
	
	public SliderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setClickable(true);
		// Without this, getChildStaticTransformation is not consulted when children are drawn.
		setStaticTransformationsEnabled(true);
	
		MIN_SCROLL_LENGTH = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}
	
	public void setDataSource(SliderViewDataSource dataSource) {
		this.dataSource = dataSource;
	}
	
	/**
	 * Only the front is fetched here; the back is requested later, when a drag enters SLIDING or
	 * OPENED is drawn.
	 */
	public void reloadData() {
		finishAnimationImmediately();
		removeAllSides();
		
		if(dataSource != null) {
			front = dataSource.getSliderViewFront(this);
			attachFront();
		}
	}
	
	public void removeAllSides() {
		if(front != null) {
			detachFront();
			front = null;
		}
		
		if(back != null) {
			detachBack();
			back = null;
		}
	}
	
	/**
	 * Acts only when not CLOSED. Listeners are cleared before the animations are dropped.
	 * updateState(CLOSED) then detaches the back and zeroes animationEndTimestamp, so a pending
	 * finish stops polling.
	 */
	public void finishAnimationImmediately() {
		if(state != State.CLOSED) {
			if(front != null) {
				if(front.getAnimation() != null) {
					front.getAnimation().setAnimationListener(null);
					front.setAnimation(null);
				}
			}
			
			if(back != null) {
				if(back.getAnimation() != null) {
					back.getAnimation().setAnimationListener(null);
					back.setAnimation(null);
				}
			}
			
			runningAnimationsCount.set(0);
			
			updateState(State.CLOSED);
		}
	}
	
	void detachFront() {
		if(front != null) {
			removeView(front);
			if(dataSource != null) {
				dataSource.onSliderFrontRemoved(this, front);
			}
		}
	}
	
	void detachBack() {
		if(back != null) {
			removeView(back);
			if(dataSource != null) {
				dataSource.onSliderBackRemoved(this, back);
			}
		}
	}
	
	/**
	 * Child order sets drawing order. While SLIDING the front goes last, so it is drawn over the
	 * back; otherwise it goes first. attachViewToParent does not request a layout pass, which is
	 * why the back is measured and laid out by hand while sliding.
	 */
	void attachFront() {
		FrameLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		if(state == State.SLIDING) {
			attachViewToParent(front, -1, layoutParams);
		} else {
			addView(front, 0, layoutParams);
		}
	}
	
	/**
	 * Mirrors attachFront and aligns the back to the bottom: it is the first child while SLIDING
	 * and the last child, drawn on top, otherwise.
	 */
	void attachBack() {
		FrameLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutParams.gravity = Gravity.BOTTOM;
		
		if(state == State.SLIDING) {
			attachViewToParent(back, 0, layoutParams);
		} else {
			addView(back, -1, layoutParams);
		}
	}
	
	void reattachFront() {
		if(front != null) {
			removeView(front);
			attachFront();
		}
	}
	
	void reattachBack() {
		if(back != null) {
			removeView(back);
			attachBack();
		}
	}
	
	/**
	 * Any real change re-adds the front so its child index matches the new state, and zeroes
	 * animationEndTimestamp. SLIDING fetches the back if it is missing, OPENED re-adds it so it is
	 * drawn last, and CLOSED detaches and drops it, so each drag from closed asks the data source
	 * for a back again. postInvalidate runs even when the state is unchanged, and onMoveEvent
	 * relies on that to redraw each drag step.
	 */
	void updateState(State newState) {
		
		if(state != newState) {
			if(newState == State.SLIDING) {
				stateBeforeSliding = state;
			}
			this.state = newState;
			reattachFront();
			
			animationEndTimestamp = 0;
			
			switch(this.state) {
			
				case SLIDING:
					if(back == null) {
						if(dataSource != null) {
							back = dataSource.getSliderViewBack(this);
							attachBack();
							forceBackLayout();
						}
					}
					break;
				
				case OPENED:
					if(back != null) {
						reattachBack();
					}
					
					break;
					
				case CLOSED:
					if(back != null) {
						detachBack();
						back = null;
					}
					
					break;
			}
		}
		
		postInvalidate();
	}

	/**
	 * Measures the back exactly to the content area and places it against the bottom padding. For
	 * example, a view 1000 px tall with 20 px top and bottom padding gives a 960 px back spanning
	 * 20..980.
	 */
	void forceBackLayout() {
		
        int leftPadding = getPaddingLeft();
        int topPadding = getPaddingTop();
        int rightPadding = getPaddingRight();
        int bottomPadding = getPaddingBottom();
        
		int width = getWidth() - leftPadding - rightPadding;
		int height = getHeight() - topPadding - bottomPadding;
        back.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        back.layout(leftPadding, getHeight() - bottomPadding - back.getMeasuredHeight(), leftPadding + width, getHeight() - bottomPadding);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(front != null) {
			
			boolean isChangingSize = false;
			
			switch(event.getAction()) {
			
				case MotionEvent.ACTION_DOWN:
					onDownEvent(event);
					return super.onTouchEvent(event);
					
				case MotionEvent.ACTION_MOVE:
					onMoveEvent(event);
					return super.onTouchEvent(event);
									
				case MotionEvent.ACTION_UP:
				
					toPositionX = event.getX();
					toPositionY = event.getY();
					// fall through: a cancel keeps the last tracked position
				case MotionEvent.ACTION_CANCEL:
				
					// Qualifies an upward drag past the slop unless already OPENED, or a downward
					// drag unless already CLOSED; while SLIDING, either direction qualifies.
					isChangingSize = (fromPositionY - toPositionY > MIN_SCROLL_LENGTH && state != State.OPENED) || (fromPositionY - toPositionY < - MIN_SCROLL_LENGTH && state != State.CLOSED);
					boolean isMoveVertical = Math.abs(fromPositionX - toPositionX) < Math.abs(fromPositionY - toPositionY);
					
					if(isChangingSize && isMoveVertical) {
						// Progress is the drag beyond the slop divided by the back height: slop
						// 16, 116 px up and a 400 px back give 0.25. Upward movement means
						// opening.
						applySliding((Math.abs(fromPositionY - toPositionY) - MIN_SCROLL_LENGTH) / (float) back.getMeasuredHeight(), fromPositionY > toPositionY);
					} else if(state == State.SLIDING && animationEndTimestamp == 0) {
						// A drag that no longer qualifies returns to the state it started from; a
						// finishing animation already under way is left to end.
						updateState(stateBeforeSliding);
					}
					break;
			}
		}
		
		return super.onTouchEvent(event);
	}
	
	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		if(state == State.SLIDING) {
		
			// Direction comes from the drag positions, which stop changing after release, so the
			// finish keeps the release direction.
			boolean isOpening = fromPositionY > toPositionY;
		
			float interpolation;
			if(animationEndTimestamp == 0) {
				interpolation = (Math.abs(fromPositionY - toPositionY) - MIN_SCROLL_LENGTH) / back.getMeasuredHeight();					
			} else {
				// After release, progress is time-based. applySliding set the end to now + 300 ×
				// (1 − p), so this equals the dragged p at release and reaches 1 at the end; with
				// 150 ms left it is 0.5.
				interpolation = 1 - (animationEndTimestamp - System.currentTimeMillis()) / (float) FULL_DURATION;
			}
			
			if(interpolation < 0.0f) {
				interpolation = 0.0f;
			} else if(interpolation > 1.0f) {
				interpolation = 1.0f;
			}
			
			if(child == front) {
				staticFrontAnimation.setTranslateHeight(back.getMeasuredHeight());
				staticFrontAnimation.setOpening(isOpening);
				
				staticFrontAnimation.applyTransformation(interpolation, t);
				
				return true;	
				
			} else if(child == back) {

				staticBackAnimation.setTranslateHeight(back.getMeasuredHeight());
				staticBackAnimation.setPivotX(back.getMeasuredWidth() / 2);
				staticBackAnimation.setOpening(isOpening);
				
				staticBackAnimation.applyTransformation(interpolation, t);

				return true;
			}
		} else if(state == State.OPENED && child == front) {
			
			// OPENED holds the front at its fully shifted position, a shift of minus the full back
			// height, and fetches the back here too if it is missing.
			if(back == null) {
				if(dataSource != null) {
					back = dataSource.getSliderViewBack(this);
					attachBack();
					forceBackLayout();
				}
			}
			
			staticFrontAnimation.setTranslateHeight(back.getMeasuredHeight());
			staticFrontAnimation.setOpening(true);
			
			staticFrontAnimation.applyTransformation(1.0f, t);
			
			return true;
		}
		
		// false leaves other children untransformed, as it does every child while CLOSED.
		return false;
	}
	
	/**
	 * Enters SLIDING, then finishes from the given progress toward OPENED when isOpnening is set
	 * and toward CLOSED otherwise. Progress above 1 is capped, so the remaining time is never
	 * negative.
	 */
	private void applySliding(final float interpolation, final boolean isOpnening) {
		updateState(State.SLIDING);

		float normilizedInterpolation = interpolation;
		if(interpolation > 1.0f) {
			normilizedInterpolation = 1.0f;
		}
		
		animationEndTimestamp = System.currentTimeMillis() + (int)(FULL_DURATION * (1 - normilizedInterpolation));
		post(new Runnable() {
			
			@Override
			public void run() {
				// Polls every 20 ms, invalidating so the time-based progress is drawn. A zero
				// timestamp means another state change took over, so polling stops.
				if(animationEndTimestamp != 0) {
					if(System.currentTimeMillis() < animationEndTimestamp) {
						postInvalidate();
						postDelayed(this, 20);
					} else {
						updateState(isOpnening ? State.OPENED : State.CLOSED);
					}
				}
			}
		});
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch(event.getAction()) {
		
			case MotionEvent.ACTION_DOWN:
				onDownEvent(event);
				return super.onInterceptTouchEvent(event);
				
			case MotionEvent.ACTION_MOVE:
				onMoveEvent(event);
				
				// Once the drag qualifies, returning true takes the gesture from the children so
				// later events reach onTouchEvent.
				boolean shouldChangeSize = (fromPositionY - toPositionY > MIN_SCROLL_LENGTH && state != State.OPENED) || (fromPositionY - toPositionY < - MIN_SCROLL_LENGTH && state != State.CLOSED);
				if(shouldChangeSize) {
					super.onInterceptTouchEvent(event);
					return true;
				}
				
				break;
		}
				
		return super.onInterceptTouchEvent(event);
	}

	void onDownEvent(MotionEvent event) {
		fromPositionX = event.getX();
		fromPositionY = event.getY();
		lastDrawnY = event.getY();
	}
	
	void onMoveEvent(MotionEvent event) {
		toPositionX = event.getX();
		toPositionY = event.getY();
		
		boolean shouldChangeSize = (fromPositionY - toPositionY > MIN_SCROLL_LENGTH && state != State.OPENED) 
				|| (fromPositionY - toPositionY < - MIN_SCROLL_LENGTH && state != State.CLOSED);

		if(shouldChangeSize) {
			// Throttles redraws to moves of more than 1 px; updateState(SLIDING) enters sliding,
			// or only posts the redraw when already sliding.
			if(Math.abs(lastDrawnY - toPositionY) > 1) {
				lastDrawnY = toPositionY;
				updateState(State.SLIDING);
			}
		}
	}
}
