/*
 * Describes one sprite for ParallaxView: subclasses supply its width, crossing duration, base
 * height, vertical path and animation frame by flight progress, and the amplitude scales that
 * path.
 */
package com.torberel.news360app.model.deprecated.ui;

import android.graphics.Bitmap;

public abstract class ParallaxFlyingObject {
	protected Bitmap[] frames;
	protected float relativeAmplitude;

	public abstract float generateRelativeCarrierY();
	public abstract int getWidth();
	public abstract long getDuration();
	public abstract float getVerticalPosition(float progress);
	public abstract Bitmap getFrameBitmap(float progress);

	public float getRelativeAmplitude(){
		return relativeAmplitude;
	}
}
