/*
 * Animates scale and alpha together for each view. isZoomIn picks the direction and isReversed
 * flips it. A progress value from 0 to 1 drives alpha directly and scale between 0.6 and 1.0.
 */
package com.torberel.news360app.ui.animation.wave;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

public abstract class WaveZoomAnimationBuilder extends WaveAnimationBuilder {

    public WaveZoomAnimationBuilder(float horizontalThreshold, float horizontalStep, float verticalThreshold, float verticalStep) {
        super(horizontalThreshold, horizontalStep, verticalThreshold, verticalStep);
    }

    protected abstract boolean isZoomIn();

    @Override
    protected Animator createAnimator(View view) {
        float from;
        float to;

        if (!isZoomIn()) {
            from = 1f;
            to = 0f;
        } else {
            from = 0f;
            to = 1f;
        }

        // Reversal swaps the endpoints to match the mirrored delay order from the base class.
        if (isReversed()) {
            from = from == 0f ? 1f : 0f;
            to = to == 0f ? 1f : 0f;
        }

        // Maps progress 0..1 to scale 0.6..1.0, so a zoom-in grows from 0.6 to 1.0 while its alpha
        // goes from 0 to 1.
        float scaleFrom = from * 0.4f + 0.6f;
        float scaleTo = to * 0.4f + 0.6f;

        // The start state is applied at once, so views waiting out their start delay already show
        // it.
        view.setScaleX(scaleFrom);
        view.setScaleY(scaleFrom);
        view.setAlpha(from);

        Animator scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", scaleFrom, scaleTo);
        Animator scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", scaleFrom, scaleTo);
        Animator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", from, to);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(scaleXAnimator);
        animatorSet.play(scaleYAnimator);
        animatorSet.play(alphaAnimator);

        return animatorSet;
    }
}
