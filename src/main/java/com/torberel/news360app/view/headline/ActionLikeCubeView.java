/*
 * Turns the base CubeView into a fixed two-sided cube. Subclasses name one layout for the like
 * side and one for the dislike side, and a listener serves them as sides 0 and 1.
 * isUserRotationEnabled reports false.
 */
package com.torberel.news360app.view.headline;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.torberel.news360app.model.deprecated.ui.CubeView;

public abstract class ActionLikeCubeView extends CubeView {
	View likeSide;
	View dislikeSide;

	public ActionLikeCubeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// The two abstract getters run inside this constructor, before any subclass fields are
		// set, so they should return constants.
		likeSide = View.inflate(context, getLikeSideLayoutId(), null);
		dislikeSide = View.inflate(context, getDislikeSideLayoutId(), null);
		
		setListener(new CubeViewListener() {
			
			// Any index other than 0 gets the dislike side.
			@Override public View getCubeSide(CubeView view, int index) { return index == 0 ? likeSide : dislikeSide; }
			@Override public int getCubeSideCount(CubeView view) { return 2; }
			
			@Override public void onRotationEnd(CubeView view) { }
			@Override public void onRotationBegin(CubeView view, boolean manually) { }
			@Override public void onCubeSideRemoved(CubeView view, View cubeSide) { }
		});
	}
	
	public View getLikeSide() { return likeSide; }
	public View getDislikeSide() { return dislikeSide; }
	
	protected abstract int getLikeSideLayoutId();
	protected abstract int getDislikeSideLayoutId();
	@Override protected boolean isUserRotationEnabled() { return false; }
}
