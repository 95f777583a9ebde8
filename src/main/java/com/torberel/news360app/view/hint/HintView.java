/*
 * Shows a hint container with a short fade-and-grow entrance, then fades and shrinks it away after
 * a caller-given delay. At the end it removes the view from layout. Both animations are started
 * together in one call, so the caller only picks how long the hint stays.
 */
package com.torberel.news360app.view.hint;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

public class HintView extends FrameLayout {

	public HintView(Context context) {
		super(context);
	}

	public HintView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The hide animation's delay is counted from this call, not from the end of the 300 ms
	 * entrance. With delay 1000 the hint is fully shown from about 300 ms to 1000 ms; with a delay
	 * under 300 the two animations overlap.
	 */
	public void show(long delay) {
		setVisibility(VISIBLE);

		AnimatorSet showAnimation = new AnimatorSet();
		showAnimation.setDuration(300);
		showAnimation.setInterpolator(new DecelerateInterpolator());
		showAnimation.play(ObjectAnimator.ofFloat(this, "alpha", 0f, 1f)).
					  with(ObjectAnimator.ofFloat(this, "scaleX", 0.9f, 1f)).
					  with(ObjectAnimator.ofFloat(this, "scaleY", 0.9f, 1f));

		AnimatorSet hideAnimation = new AnimatorSet();
		hideAnimation.setDuration(300);
		hideAnimation.setInterpolator(new DecelerateInterpolator());
		hideAnimation.play(ObjectAnimator.ofFloat(this, "alpha", 1f, 0f)).
					  with(ObjectAnimator.ofFloat(this, "scaleX", 1f, 0.9f)).
					  with(ObjectAnimator.ofFloat(this, "scaleY", 1f, 0.9f));
		hideAnimation.setStartDelay(delay);
		hideAnimation.addListener( new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				// GONE frees the hint's layout space, and the next show sets VISIBLE again before
				// animating.
				setVisibility(GONE);
			}

		});


		showAnimation.start();
		hideAnimation.start();
	}

}
