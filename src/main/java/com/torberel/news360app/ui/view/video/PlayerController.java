/*
 * Contract between VideoPlayer and its on-screen controls. The player pushes play state, buffering
 * percent and update-task timing to the controller. Once prepared, it passes itself in as the
 * nested listener so the controls can play, pause, seek and read position and duration.
 */
package com.torberel.news360app.ui.view.video;

public interface PlayerController {

	public void setListener(VideoPlayerControlListener controlListener);
	public void reset();
	public void updatePlayPauseButton(boolean isPlaying);
	public void showForPeriod(long timeout);
	public void stopControllerUpdateTask();
	public void restartControllerUpdateTask(long timeout);
	public void setBufferingProgress(int progress);

	public interface VideoPlayerControlListener {

		public void pause();
		public void start();
		public boolean isPlaying();
		public boolean isPaused();
		public boolean isCaching();
		public int getDuration();
		public void seekTo(int position);
		public boolean canPause();
		public boolean canSeekBackward();
		public boolean canSeekForward();
		public int getCurrentPosition();
		public void toggleFullscreen();

	}
}
