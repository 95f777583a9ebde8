/*
 * Zoom builder whose views grow and fade in, or shrink and fade out when reversed.
 */
package com.torberel.news360app.ui.animation.wave;

public class WaveZoomInAnimationBuilder extends WaveZoomAnimationBuilder {

    public WaveZoomInAnimationBuilder(float horizontalThreshold, float horizontalStep, float verticalThreshold, float verticalStep) {
        super(horizontalThreshold, horizontalStep, verticalThreshold, verticalStep);
    }

    @Override
    protected boolean isZoomIn() {
        return true;
    }
}
