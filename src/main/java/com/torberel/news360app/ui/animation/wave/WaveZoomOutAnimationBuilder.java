/*
 * Zoom builder whose views shrink and fade out, or grow and fade in when reversed.
 */
package com.torberel.news360app.ui.animation.wave;

public class WaveZoomOutAnimationBuilder extends WaveZoomAnimationBuilder {

    public WaveZoomOutAnimationBuilder(float horizontalThreshold, float horizontalStep, float verticalThreshold, float verticalStep) {
        super(horizontalThreshold, horizontalStep, verticalThreshold, verticalStep);
    }

    @Override
    protected boolean isZoomIn() {
        return false;
    }
}
