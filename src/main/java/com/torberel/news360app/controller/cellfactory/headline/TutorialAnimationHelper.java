/*
 * Builds property animations for a tutorial gesture, and can stop and undo them. The hand image
 * presses down, slides left, then slides back; card views fade while they slide left. Slide
 * distances come from the intrinsic widths of the drawables in the two ImageViews, so both views
 * must hold drawables before any animation is built. updateHand can swap in the hand drawable and
 * margins before that. stopAnimation and resetView tear down running animators and restore
 * translation, alpha and scale.
 */
package com.torberel.news360app.controller.cellfactory.headline;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import com.torberel.news360app.R;
import com.torberel.news360app.tools.UIUtils;

public class TutorialAnimationHelper {

    private ImageView hand;
    private ImageView imageCenter;

    public TutorialAnimationHelper(ImageView hand, ImageView imageCenter) {
        this.hand = hand;
        this.imageCenter = imageCenter;
    }

    public Animator createHandAnimation() {
        AnimatorSet animatorSet = new AnimatorSet();
        // When isNormal is true, every timing below is shorter and the overshoot is stronger.
        boolean isNormal = UIUtils.isNormalLayout(hand.getContext());
        Animator scaleDown = createScaleAnimation(hand, 1f, 0.95f);
        scaleDown.setDuration(100);

        int translateDistance = getPageTranslate();
        // The hand travels the center image's width less its own width, so its left edge ends near
        // the center image's left edge. With a center width of 300 and a hand width of 80, the
        // hand moves to -220.
        translateDistance -= hand.getDrawable().getIntrinsicWidth();
        Animator translateAnimation = createTranslateAnimation(hand, 0f, -translateDistance);
        int duration = isNormal ? 300 : 400;
        translateAnimation.setInterpolator(new OvershootInterpolator(isNormal ? 2f: 1f));
        translateAnimation.setStartDelay(isNormal ? 20 : 50);
        translateAnimation.setDuration(duration);
        Animator scaleUp = createScaleAnimation(hand, 0.95f, 1f);
        // Half the slide duration is used as both delay and length, so the hand regains full size
        // over the second half of the slide. With duration 300, the scale-up starts at 150 ms and
        // runs for 150 ms.
        scaleUp.setStartDelay(duration / 2);
        scaleUp.setDuration(duration / 2);
        scaleUp.setInterpolator(new DecelerateInterpolator());
        AnimatorSet scaleAnimation = new AnimatorSet();
        scaleAnimation.playTogether(translateAnimation, scaleUp);

        // Runs the slide in reverse, from -translateDistance back to 0, so the hand ends where it
        // started.
        Animator disappearAnimation = createTranslateAnimation(hand, -translateDistance, 0f);
        disappearAnimation.setStartDelay(100);
        disappearAnimation.setDuration(isNormal ? 150 : 200);


        // The three steps run one after another: the press, then the slide with the release, then
        // the return.
        animatorSet.playSequentially(scaleDown, scaleAnimation, disappearAnimation);
        return animatorSet;
    }

    /**
     * Animates scaleX and scaleY with equal values in one set, so the view scales uniformly about
     * its pivot.
     */
    private Animator createScaleAnimation(View view, float start, float end) {
        AnimatorSet animatorSet = new AnimatorSet();
        Animator animator = ObjectAnimator.ofFloat(view, "scaleX", start, end);
        Animator animator2 = ObjectAnimator.ofFloat(view, "scaleY", start, end);

        animatorSet.playTogether(animator, animator2);

        return animatorSet;
    }

    public Animator createCardAnimation(View cardView, float start, float end) {
        // Alpha is set before the animator starts, so the card shows the start value during any
        // delay before the first frame.
        cardView.setAlpha(start);
        AnimatorSet animatorSet = new AnimatorSet();
        Animator animation = ObjectAnimator.ofFloat(cardView, "alpha", start, end);
        // Cards move the full center-image width, unlike the hand, which has its own width
        // subtracted.
        Animator translate = createTranslateAnimation(cardView, 0, -getPageTranslate());
        animatorSet.play(animation).with(translate);
        return animatorSet;
    }

    private Animator createTranslateAnimation(View cardView, float start, float end) {
        return ObjectAnimator.ofFloat(cardView, "translationX", start, end);
    }

    private int getPageTranslate() {
        // Reads the drawable's width, so imageCenter must hold a drawable or this call throws.
        return imageCenter.getDrawable().getIntrinsicWidth();
    }

    public void updateHand() {
        Drawable drawable = ContextCompat.getDrawable(getContext(),
                R.drawable.ap_tutorial_hand);
        hand.setImageDrawable(drawable);
        // The cast needs the hand's parent to supply margin-capable layout params; the margins are
        // changed in place on the existing params object.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) hand.getLayoutParams();
        lp.rightMargin = getResources().getDimensionPixelOffset(R.dimen.ap_hand_right_margin);
        lp.topMargin = getResources().getDimensionPixelSize(R.dimen.ap_hand_top_margin);
    }

    public void stopAnimation(Animator animator) {
        if (animator != null) {
            // Listeners are removed before end() so that the end callbacks fired by end() reach no
            // one.
            animator.removeAllListeners();
            animator.end();
            animator.cancel();
            if (animator instanceof AnimatorSet) {
                // Recurses into child animations so nested sets, such as the one from
                // createHandAnimation, are stopped at every level.
                for (Animator a : ((AnimatorSet) animator).getChildAnimations()) {
                    stopAnimation(a);
                }
            }
        }
    }

    /**
     * Restores each property these animations change: translationX, alpha and both scales.
     */
    public void resetView(View view) {
        view.setTranslationX(0);
        view.setAlpha(1f);
        view.setScaleX(1f);
        view.setScaleY(1f);
    }

    private Context getContext() {
        return hand.getContext();
    }

    private Resources getResources() {
        return getContext().getResources();
    }
}
