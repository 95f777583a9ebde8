/*
 * Draws an endlessly scrolling side-view scene: bitmap layers tiled horizontally, with sprites
 * flying between the back and front layers. Subclasses supply the layers, how many sit behind the
 * sprites, and the pool of sprites. While moving, each frame advances positions from elapsed
 * wall-clock time, spawns or drops sprites, and schedules the next frame about 16 ms later. A
 * camera offset, split into fixed and transient parts, shifts each layer by its own projection
 * multiplier and the sprites by 0.1; layer positions are fractions of the layer width, sprite
 * positions fractions of the view width.
 */
package com.torberel.news360app.model.deprecated.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.tools.UIUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class ParallaxView extends View {

	protected static class ParallaxLayer {
		public final float projectionMultiplier;
		public final long duration;
		public int originalWidth;
		public int originalHeight;
		public Bitmap[] bitmapsHolder;

		public float relativePositionX;

		public ParallaxLayer(Bitmap bitmap, float projectionMultiplier, long duration) {
			this.projectionMultiplier = projectionMultiplier;
			this.duration = duration;
			originalWidth = bitmap.getWidth();
			originalHeight = bitmap.getHeight();
			// slice the layer bitmap into pieces no wider than the largest screen dimension
			int maxWidthSlice = Math.max(UIUtils.getWindowRawSize(GApp.instance).x, UIUtils.getWindowRawSize(GApp.instance).y);
			// Ceiling division into slices no wider than the larger screen side: a 3000 px layer
			// with 1920 px slices gives (2999 / 1920) + 1 = 2 pieces, 1920 and 1080 px wide.
			int bitmapsCount = ((originalWidth - 1) / maxWidthSlice) + 1;
			bitmapsHolder = new Bitmap[bitmapsCount];

			for(int i = 0; i < bitmapsCount; i++){
				bitmapsHolder[i] = Bitmap.createBitmap(bitmap, i * maxWidthSlice, 0, (i == bitmapsCount - 1) ?  originalWidth - (i * maxWidthSlice) : maxWidthSlice, originalHeight);
			}
		}		

		public void drawLayer(float offsetX, Canvas canvas, Paint paint) {
			// Tiles whole copies leftward from offsetX, one layer width apart, until a copy would
			// end left of x = 0; each copy draws its slices side by side and restore resets the
			// translation for the next.
			while (offsetX >= -originalWidth) {
				canvas.save();
				canvas.translate(offsetX, 0);
				for(int i = 0; i < bitmapsHolder.length; i++){
					canvas.drawBitmap(bitmapsHolder[i], 0, 0, paint);
					canvas.translate(bitmapsHolder[i].getWidth(), 0);
				}
				offsetX -= originalWidth;
				canvas.restore();
			}
		}
	}

	static class FlyingObjectHolder {
		public ParallaxFlyingObject flyingObject;
		public float relativePositionX;
		public float relativeCarrierY;

		public FlyingObjectHolder(ParallaxFlyingObject flyingObject) {
			this.flyingObject = flyingObject;
		}
	}

	private final static int RENDER_FPS = 60;

	private final float flyingObjectsProjectionMultiplier = 0.1f;

	protected ParallaxLayer[] layers;

	private float fixedRelativeCameraX;
	private float relativeCameraX;

	private float overallSpeedMultiplier = 1f;

	protected ParallaxFlyingObject[] flyingObjects;
	private Paint paint;
	private final List<FlyingObjectHolder> activeObjects = new ArrayList<FlyingObjectHolder>();
	private long lastMoveTimestamp;
	private int currentFlyingObjectIndex;
	private boolean isMoving;
	private int topFlyingObjectIndexConstrain;
	private int bottomFlyingObjectIndexConstrain;

	/**
	 * Runs from the constructors, so the abstract getters run before subclass fields are set;
	 * flyingObjects must not be null since its length is read here.
	 */
	void initParallaxView() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		layers = getLayers();
		flyingObjects = getFlyingObjects();

		topFlyingObjectIndexConstrain = 0;
		bottomFlyingObjectIndexConstrain = flyingObjects.length;
	}

	public ParallaxView(Context context) {
		super(context);
		initParallaxView();
	}

	public ParallaxView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initParallaxView();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		stopMoving();
	}

	protected abstract ParallaxLayer[] getLayers();

	protected abstract int getBackLayersCount();

	protected abstract ParallaxFlyingObject[] getFlyingObjects();

	public void setOverallSpeedMultiplier(float overallSpeedMultiplier) {
		this.overallSpeedMultiplier = overallSpeedMultiplier;
	}

	public float getOverallSpeedMultiplier() {
		return overallSpeedMultiplier;
	}

	protected void setFlyingObjectIndexConstrains(int topFlyingObjectIndexConstrain, int bottomFlyingObjectIndexConstrain){
		// Clamped to the pool; a range with bottom not above top stops spawning, while sprites
		// already active keep moving until removed.
		this.topFlyingObjectIndexConstrain = Math.max(0, topFlyingObjectIndexConstrain);
		this.bottomFlyingObjectIndexConstrain = Math.min(flyingObjects.length, bottomFlyingObjectIndexConstrain);
	}

	public void setRelativeCameraX(float relativeCameraX) {
		this.relativeCameraX = relativeCameraX;
		postInvalidate();
	}

	public float getRelativeCameraX() {
		return relativeCameraX;
	}

	public void setFixedRelativeCameraX(float fixedRelativeCameraX) {
		this.fixedRelativeCameraX = fixedRelativeCameraX;
		postInvalidate();
	}

	public float getFixedRelativeCameraX(){
		return fixedRelativeCameraX;
	}

	public void fixRelativeCameraX(){
		// Folds the transient offset into the fixed one; the full camera value is unchanged, e.g.
		// fixed 2 and transient 0.5 become 2.5 and 0.
		fixedRelativeCameraX += relativeCameraX;
		relativeCameraX = 0;
	}

	float getFullRelativeCameraX(){
		return relativeCameraX + fixedRelativeCameraX;
	}

	public void startMoving() {
		lastMoveTimestamp = System.currentTimeMillis();
		isMoving = true;
		postInvalidate();
	}

	public void stopMoving() {
		isMoving = false;
	}

	public boolean isMoving() {
		return isMoving;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (layers == null) {
			return;
		}

		if (isMoving) {
			applyMoving();
			updateActiveObjectsList();
			// Integer division gives a 16 ms delay; stopMoving only ends this rescheduling.
			postInvalidateDelayed(1000 / RENDER_FPS);
		}

		int i = 0;
		// Back layers first, then sprites, then the remaining layers on top; i carries over to the
		// second layer loop.
		for (int max = Math.min(getBackLayersCount(), layers.length); i < max; i++) {
			drawLayer(i, canvas);
		}

		for (FlyingObjectHolder item : activeObjects) {
			float begin = getFullRelativeCameraX() * flyingObjectsProjectionMultiplier - getFlyingObjectRelativeWidth(item.flyingObject);
			float end = getFullRelativeCameraX() * flyingObjectsProjectionMultiplier + 1; // whole view width in relative representation

			// Drawn only when strictly between one sprite width left of the view and its right
			// edge.
			if ((item.relativePositionX > begin) && (item.relativePositionX < end)) {
				drawFlyingObject(canvas, item);
			}
		}

		for (; i < layers.length; i++) {
			drawLayer(i, canvas);
		}
	}

	void applyMoving() {
		// Portrait with width 1080, height 1920 and multiplier 1 gives 0.5625, so a layer of
		// duration 10000 ms wraps once in 5625 ms; a larger multiplier lowers the factor and
		// speeds everything up.
		float timeFactor = (getWidth() / (Math.max(getWidth(), getHeight()) * overallSpeedMultiplier));
		long currentTimestamp = System.currentTimeMillis();
		long moveDuration = currentTimestamp - lastMoveTimestamp;

		for (int i = 0; i < layers.length; i++) {
			ParallaxLayer item = layers[i];
			float relativeShift = moveDuration / (item.duration * timeFactor);
			// Layers wrap into one cycle with % 1; sprites below move left without wrapping.
			item.relativePositionX = (item.relativePositionX + relativeShift) % 1;
		}

		for (FlyingObjectHolder item : activeObjects) {
			float relativeShift = moveDuration / (item.flyingObject.getDuration() * timeFactor);
			item.relativePositionX -= relativeShift;
		}

		lastMoveTimestamp = currentTimestamp;
	}

	void updateActiveObjectsList() {
		if(bottomFlyingObjectIndexConstrain - topFlyingObjectIndexConstrain > 0){
			float maxRelativePositionX = 0;
			for (int i = 0; i < activeObjects.size(); i++) {
				FlyingObjectHolder item = activeObjects.get(i);
				float flyingObjectRelativeOffscreenGap = getFlyingObjectRelativeOffscreenGap(item.flyingObject);
				float right = item.relativePositionX + flyingObjectRelativeOffscreenGap;
				if (right > maxRelativePositionX) {
					maxRelativePositionX = right;
				}
			}

			// When the rightmost sprite edge plus its gap has reached the sprites' camera
			// position, the next sprite spawns one view width further right; with none active and
			// camera 0 it spawns at 1, just off the right edge.
			while (maxRelativePositionX <= getFullRelativeCameraX() * flyingObjectsProjectionMultiplier) {
				maxRelativePositionX++;
				int flyingObjectRangeSize = bottomFlyingObjectIndexConstrain - topFlyingObjectIndexConstrain;
				// Steps cyclically within [top, bottom); the second modulo keeps the result
				// non-negative. With top 2, bottom 5: index 4 gives 2, and index 0 gives (-1 % 3 +
				// 3) % 3 = 2, so index 4.
				currentFlyingObjectIndex = topFlyingObjectIndexConstrain + ((((currentFlyingObjectIndex + 1 - topFlyingObjectIndexConstrain) % flyingObjectRangeSize) + flyingObjectRangeSize) % flyingObjectRangeSize);
				ParallaxFlyingObject flyingObject = flyingObjects[currentFlyingObjectIndex];
				FlyingObjectHolder newItem = new FlyingObjectHolder(flyingObject);
				newItem.relativePositionX = maxRelativePositionX;
				newItem.relativeCarrierY = flyingObject.generateRelativeCarrierY();
				activeObjects.add(newItem);
			}
		}

		// Walks backwards so removing an item does not shift ones still to be checked.
		for (int i = activeObjects.size() - 1; i >= 0; i--) {
			FlyingObjectHolder item = activeObjects.get(i);
			float flyingObjectRelativeOffscreenGap = getFlyingObjectRelativeOffscreenGap(item.flyingObject);
			if (item.relativePositionX < -flyingObjectRelativeOffscreenGap) {
				activeObjects.remove(i);
			}
		}
	}

	float getFlyingObjectRelativeWidth(ParallaxFlyingObject obj) {
		float relativeElementWidth = obj.getWidth() / (float) getWidth();
		return relativeElementWidth;
	}

	float getFlyingObjectRelativeOffscreenGap(ParallaxFlyingObject object) {
		return getFlyingObjectRelativeWidth(object) * 2;
	}

	void drawLayer(int layerIndex, Canvas canvas) {
		ParallaxLayer layer = layers[layerIndex];
		// Scales the wrapped layer position to pixels: view 1000, layer 2000, fraction 0.25 give
		// 500 and an offset of 500, so copies start at 500 and -1500 and cover the view.
		float layerFirstInstanceX = ((layer.relativePositionX + getFullRelativeCameraX() * layer.projectionMultiplier) % 1) * layer.originalWidth;
		float layerDetailXOffset = getWidth() - layerFirstInstanceX;
		canvas.save();
		// Aligns the layer's bottom edge with the view's bottom.
		canvas.translate(0, getHeight() - layer.originalHeight);
		layer.drawLayer(layerDetailXOffset, canvas, paint);
		canvas.restore();
	}

	void drawFlyingObject(Canvas canvas, FlyingObjectHolder item) {
		canvas.save();
		float flyingObjectRelativeOffscreenGap = getFlyingObjectRelativeOffscreenGap(item.flyingObject);
		// Progress runs from 0 at spawn position 1 to 1 at removal position -gap; with gap 0.2,
		// position 1 gives 0 and position 0.4 gives 0.5.
		float flightProgress = 1 - (item.relativePositionX + flyingObjectRelativeOffscreenGap) / (flyingObjectRelativeOffscreenGap + 1);
		float x = (item.relativePositionX - getFullRelativeCameraX() * flyingObjectsProjectionMultiplier) * getWidth();
		float amplitude = item.flyingObject.getRelativeAmplitude() * Math.min(getWidth(), getHeight());
		// The carrier height is a fraction of the view height; a positive vertical position lifts
		// the sprite by up to the amplitude scaled to the shorter view side.
		float y = item.relativeCarrierY * getHeight() - amplitude * item.flyingObject.getVerticalPosition(flightProgress);
		canvas.translate(x, y);
		canvas.drawBitmap(item.flyingObject.getFrameBitmap(flightProgress), 0, 0, paint);
		canvas.restore();
	}
}
