/*
 * Gives each view in the wave an animator that fades it out while it drops 15 dp. Both parts are
 * played together in one AnimatorSet and take the base class's frame duration and delay.
 */
package com.torberel.news360app.ui.animation.wave;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import com.torberel.news360app.tools.UIUtils;

public class WaveFallAnimationBuilder extends WaveAnimationBuilder {

    public WaveFallAnimationBuilder(float horizontalThreshold, float horizontalStep, float verticalThreshold, float verticalStep) {
        super(horizontalThreshold, horizontalStep, verticalThreshold, verticalStep);
    }

    @Override
    protected Animator createAnimator(View view) {
        // Both child animators are added with play, so they run at the same time under the delay
        // and duration set on this set.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(createAlphaAnimator(view));
        animatorSet.play(createTranslationYAnimator(view));

        return animatorSet;
    }

    /**
     * Alpha always runs 1 to 0 here and does not read isReversed; reversal changes only the start
     * delays.
     */
    protected Animator createAlphaAnimator(View view) {
        float from = 1f;
        float to = 0f;
        view.setAlpha(from);
        return ObjectAnimator.ofFloat(view, "alpha", from, to);
    }

    private Animator createTranslationYAnimator(View view) {
        // The fall distance is converted from dp, so it looks the same on every screen density.
        float toTranslation = UIUtils.convertDipToPixels(15f);
        float fromTranslation = 0;

        view.setTranslationY(fromTranslation);
        return ObjectAnimator.ofFloat(
                view,
                "translationY",
                fromTranslation,
                toTranslation);
    }
}
