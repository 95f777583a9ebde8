/*
 * Fade builder whose views run from alpha 1 to 0, or from 0 to 1 when reversed.
 */
package com.torberel.news360app.ui.animation.wave;

public class WaveFadeOutAnimationBuilder extends WaveFadeAnimationBuilder {

    public WaveFadeOutAnimationBuilder(float horizontalThreshold, float horizontalStep, float verticalThreshold, float verticalStep) {
        super(horizontalThreshold, horizontalStep, verticalThreshold, verticalStep);
    }

    @Override
    protected boolean isFadeIn() {
        return false;
    }
}
