/*
 * Abstract callback that applies a given interpolated animation time.
 */
package com.torberel.news360app.ui.animation;

public abstract class AnimationRunnable {

    public abstract void applyTransformation(float interpolatedTime);
}
