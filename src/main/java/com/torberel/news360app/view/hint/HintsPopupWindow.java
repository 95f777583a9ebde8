/*
 * Popup window that closes itself a fixed time after each show. An optional action runs just
 * before the automatic dismiss. Every show override calls the platform method first, then
 * schedules the close through a lazily created Handler. Calling cancel dismisses the popup and
 * drops any pending close without running the action.
 */
package com.torberel.news360app.view.hint;

import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.torberel.news360app.R;

public class HintsPopupWindow extends PopupWindow {

	/**
	 * Milliseconds before the automatic close; zero or negative disables the timer entirely.
	 */
	private int showTime;
	private Handler handler;
	
	private Runnable onCloseAction;
	
	public HintsPopupWindow(View contentView, int showTime) {
		this(contentView, showTime, null);
	}

	public HintsPopupWindow(View contentView, int showTime, Runnable onCloseAction) {
		this(contentView, showTime, WindowManager.LayoutParams.WRAP_CONTENT, onCloseAction);
	}
	
	/**
	 * Only the width is configurable here; the height is always wrap-content.
	 */
	public HintsPopupWindow(View contentView, int showTime, int width, Runnable onCloseAction) {
		super(contentView, width, WindowManager.LayoutParams.WRAP_CONTENT);
		this.showTime = showTime;
		setAnimationStyle(R.style.hints_animation_style);
		
		this.onCloseAction = onCloseAction;
	}
	
	@Override
	public void showAsDropDown(View anchor) {
		super.showAsDropDown(anchor);
		onShow();
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff) {
		super.showAsDropDown(anchor, xoff, yoff);
		onShow();
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		onShow();
	}
	
	private void onShow() {
		schedule();
	}

	private void schedule() {
		if (showTime > 0) {
			if (handler == null) {
				// The no-argument Handler binds to the looper of the thread that first shows the
				// popup, so the close runs on that thread.
				handler = new Handler();
			}

			// Removing before posting makes a repeated show restart the countdown instead of
			// queuing a second close.
			handler.removeCallbacks(closeRunnable);
			handler.postDelayed(closeRunnable, showTime);
		}
	}
	
	/**
	 * Runs the close action before dismissing, so the action still sees the popup as showing.
	 */
	private Runnable closeRunnable = new Runnable() {
		
		@Override
		public void run() {
			if (onCloseAction != null) {
				onCloseAction.run();
			}
			
			dismiss();	
		}
	};

	/**
	 * Unlike the timed close, this never runs the close action.
	 */
	public void cancel() {
		dismiss();
		if (handler != null) {
			handler.removeCallbacks(closeRunnable);
		}
	}
}
