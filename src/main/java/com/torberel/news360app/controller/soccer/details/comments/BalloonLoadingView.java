/*
 * Pulsing loading indicator: the whole view scales gently in and out while three child dots fade
 * in a staggered wave. The animation runs only while the view is attached and actually shown, so
 * the attach, detach and visibility callbacks start or stop it. Every animator that is started is
 * kept in animators so that stopAnimation can cancel it. startAnimation always stops first, so
 * animators never pile up across repeated callbacks.
 */
package com.torberel.news360app.controller.soccer.details.comments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.torberel.news360app.R;

import java.util.ArrayList;
import java.util.List;

public class BalloonLoadingView extends FrameLayout {

    private List<View> dots = new ArrayList<>();

    private List<Animator> animators = new ArrayList<>();

    public BalloonLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The inflated layout must supply views with ids dot1, dot2 and dot3. Their order here
        // sets the order of the fade stagger.
        dots.add(findViewById(R.id.dot1));
        dots.add(findViewById(R.id.dot2));
        dots.add(findViewById(R.id.dot3));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // isShown also requires every ancestor to be visible, so a view that is attached but sits
        // inside a hidden parent stays still.
        if (isShown()) {
            startAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // This callback also fires when an ancestor (changedView) changes visibility. Checking
        // isShown rather than this view's own visibility covers both cases.
        if (!isShown()) {
            stopAnimation();
        } else {
            startAnimation();
        }
    }

    private void startAnimation() {
        // Stopping first makes the start repeatable: each visibility callback cancels and rebuilds
        // the animators instead of running a second copy on top.
        stopAnimation();

        Animator scaleAnimator = getScaleAnimator(this);
        animators.add(scaleAnimator);
        scaleAnimator.start();

        for (int i = 0; i < dots.size(); i++) {
            Animator alphaAnimator = getAlphaAnimator(dots.get(i), i);
            animators.add(alphaAnimator);
            alphaAnimator.start();
        }
    }

    private void stopAnimation() {
        // clearAnimation affects view Animations only, not the ObjectAnimators started above,
        // which are kept in animators and cancelled below.
        clearAnimation();

        for (View dot : dots) {
            dot.clearAnimation();
        }

        for (Animator animator : animators) {
            animator.cancel();
        }
        animators.clear();
    }

    private Animator getAlphaAnimator(View view, int level) {

        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.3f);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setDuration(500);
        // Stagger example: dot 0 starts at once, dot 1 after 150 ms and dot 2 after 300 ms. Each
        // fades from 1.0 to 0.3 in 500 ms and back, so the fade ripples across the dots.
        animator.setStartDelay(level * 150);
        return animator;
    }

    private Animator getScaleAnimator(View view) {

        AnimatorSet set = new AnimatorSet();
        // scaleX and scaleY run together between 0.95 and 1.05. The set's duration of 1500 ms
        // applies to each child, so one grow or shrink takes 1.5 s, repeating forever in reverse.
        set.play(getPropertyScaleAnimator(view, "scaleX")).with(getPropertyScaleAnimator(view, "scaleY"));
        set.setDuration(1500);

        return set;
    }

    private Animator getPropertyScaleAnimator(View view, String property) {

        // With infinite repeats the animator never ends by itself; only the cancel in
        // stopAnimation halts it.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, property, 0.95f, 1.05f);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        return animator;
    }
}
