/*
 * Animates each view's alpha between 0 and 1, with isFadeIn choosing the direction and isReversed
 * flipping it.
 */
package com.torberel.news360app.ui.animation.wave;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

public abstract class WaveFadeAnimationBuilder extends WaveAnimationBuilder {

    public WaveFadeAnimationBuilder(float horizontalThreshold, float horizontalStep, float verticalThreshold, float verticalStep) {
        super(horizontalThreshold, horizontalStep, verticalThreshold, verticalStep);
    }

    protected abstract boolean isFadeIn();

    @Override
    protected Animator createAnimator(View view) {
        float from;
        float to;

        if (!isFadeIn()) {
            from = 1f;
            to = 0f;
        } else {
            from = 0f;
            to = 1f;
        }

        // Reversal swaps the endpoints, so a fade-in runs 1 to 0 and plays against the mirrored
        // delays from the base class.
        if (isReversed()) {
            from = from == 0f ? 1f : 0f;
            to = to == 0f ? 1f : 0f;
        }

        // The start alpha is applied now, so a view that is still waiting out its start delay
        // already shows the value it begins from.
        view.setAlpha(from);
        return ObjectAnimator.ofFloat(view, "alpha", from, to);
    }
}
