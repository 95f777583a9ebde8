/*
 * Fade builder whose views run from alpha 0 to 1, or from 1 to 0 when reversed.
 */
package com.torberel.news360app.ui.animation.wave;

public class WaveFadeInAnimationBuilder extends WaveFadeAnimationBuilder {

    public WaveFadeInAnimationBuilder(float horizontalThreshold, float horizontalStep, float verticalThreshold, float verticalStep) {
        super(horizontalThreshold, horizontalStep, verticalThreshold, verticalStep);
    }

    @Override
    protected boolean isFadeIn() {
        return true;
    }
}
