/*
 * Zoom-in wave that also slides each view into place while it scales and fades in. Each view
 * starts 20 dp lower and part of the way toward a shared horizontal point, then moves back to zero
 * translation. The scale and alpha come from the parent class, and everything for one view runs
 * together.
 */
package com.torberel.news360app.ui.animation.wave;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import com.torberel.news360app.tools.UIUtils;

public class WaveTranslationZoomInAnimationBuilder extends WaveZoomAnimationBuilder {

    /**
     * Horizontal point, in the parent's pixel coordinates, that views start pulled toward; set it
     * before building, or 0 is used.
     */
    private int translationXCenter = 0;

    public WaveTranslationZoomInAnimationBuilder(float horizontalThreshold, float horizontalStep, float verticalThreshold, float verticalStep) {
        super(horizontalThreshold, horizontalStep, verticalThreshold, verticalStep);
    }

    public int getTranslationXCenter() {
        return translationXCenter;
    }

    public void setTranslationXCenter(int translationXCenter) {
        this.translationXCenter = translationXCenter;
    }

    @Override
    protected Animator createAnimator(View view) {
        // The scale and alpha part from WaveZoomAnimationBuilder runs alongside the translation.
        Animator scaleAnimator = super.createAnimator(view);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(scaleAnimator);
        animatorSet.play(createTranslationAnimator(view));

        return animatorSet;
    }

    private Animator createTranslationAnimator(View view) {
        Animator translationYAnimator = createTranslationYAnimator(view);
        Animator translationXAnimator = createTranslationXAnimator(view);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(translationYAnimator);
        animatorSet.play(translationXAnimator);

        return animatorSet;
    }

    /**
     * The start offset is converted from dp, so the rise looks the same on every screen density.
     */
    private Animator createTranslationYAnimator(View view) {
        float toTranslationY = 0;
        // don't consider any view transformation, simple translate it from initial phase
        float fromTranslationY = UIUtils.convertDipToPixels(20f);
        view.setTranslationY(fromTranslationY);
        return ObjectAnimator.
                ofFloat(view, "translationY", fromTranslationY, toTranslationY);
    }

    private Animator createTranslationXAnimator(View view) {
        // The centre uses getLeft and getRight, so the view must already be laid out; before
        // layout both are 0. The division is integer division.
        int viewCenterX = (view.getLeft() + view.getRight()) / 2;
        // The offset is a fixed fraction of the distance to the centre; e.g. translationXCenter
        // 540 with left 100 and right 300 gives a centre of 200 and a start offset of about 136
        // px.
        float step = (translationXCenter - viewCenterX) * 0.39999998f;

        float toTranslationX = 0;
        // don't consider any view transformation, simple translate it from initial phase
        float fromTranslationX = step;

        view.setTranslationX(fromTranslationX);
        return ObjectAnimator.
                ofFloat(view, "translationX", fromTranslationX, toTranslationX);
    }

    @Override
    protected boolean isZoomIn() {
        return true;
    }
}
