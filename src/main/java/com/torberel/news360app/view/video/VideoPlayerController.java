/*
 * Overlay of playback controls that forwards taps and seeks to a VideoPlayerControlListener and
 * shows its state on screen. Touches on the small button, the fullscreen layer or the whole frame
 * all go through onTouch, which also keeps the overlay visible for three seconds via the hide
 * task. The owner drives the display through updatePlayPauseButton, setBufferingProgress and
 * restartControllerUpdateTask. That last call starts a self-reposting task that polls the listener
 * once a second for position and duration. Both runnables are posted on this view's message queue.
 */
package com.torberel.news360app.view.video;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.ui.drawable.PauseButton;
import com.torberel.news360app.ui.drawable.PlayButton;
import com.torberel.news360app.ui.view.video.PlayerController;

public class VideoPlayerController extends LinearLayout
        implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener, PlayerController {

    /**
     * Receives all control actions; while it is null, touches only show the overlay and the update
     * task just reschedules itself.
     */
    private VideoPlayerControlListener listener;

    private View controllerView;

    private View controllerFrame;
    private View btn;
    private View bigBtn;
    private View fullscreenBtnLayer;
    private View fullscreenBtn;
    private SeekBar timeline;
    private TextView totalTime;
    private TextView currentTime;

    private Drawable playBtnDrawable;
    private Drawable bigPlayBtnDrawable;
    private Drawable pauseBtnDrawable;
    private Drawable bigPauseBtnDrawable;

    /**
     * Uptime of the last single frame tap; because it starts at zero, the first frame tap is taken
     * as a single tap.
     */
    private long lastTapTime;

    private Runnable controllerUpdateTask;
    private Runnable controllerHideTask;

    public VideoPlayerController(Context context) {
        super(context);

        initVideoPlayerController();
    }

    public VideoPlayerController(Context context, AttributeSet attrs) {
        super(context, attrs);

        initVideoPlayerController();
    }

    /**
     * The drawables must be built before setPlayBtnDrawable, which assigns them to both buttons.
     */
    private void initVideoPlayerController() {
        controllerView = inflate(getContext(), R.layout.view_videoplayer_controller, null);
        addView(controllerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        btn = controllerView.findViewById(R.id.video_controller_btn);
        btn.setOnTouchListener(this);

        fullscreenBtn = controllerView.findViewById(R.id.video_controller_fullscreen);
        fullscreenBtnLayer = controllerView.findViewById(R.id.video_controller_fullscreen_btn_layer);
        fullscreenBtnLayer.setOnTouchListener(this);

        timeline = (SeekBar) controllerView.findViewById(R.id.video_timeline);
        timeline.setOnSeekBarChangeListener(this);

        totalTime = (TextView) controllerView.findViewById(R.id.video_total_time);
        currentTime = (TextView) controllerView.findViewById(R.id.video_current_time);

        bigBtn = controllerView.findViewById(R.id.big_video_controller_btn);

        controllerFrame = controllerView.findViewById(R.id.video_controller_frame);
        controllerFrame.setOnTouchListener(this);

        // Each control has a small and a big variant, and the small and big buttons are always
        // switched together.
        playBtnDrawable = new ShapeDrawable(new PlayButton(false));
        bigPlayBtnDrawable = new ShapeDrawable(new PlayButton());
        pauseBtnDrawable = new ShapeDrawable(new PauseButton(false));
        bigPauseBtnDrawable = new ShapeDrawable(new PauseButton());

        setPlayBtnDrawable();

        controllerUpdateTask = new ControllerUpdateTask();
        controllerHideTask = new ControllerHideTask();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Any touch action, including down and move, restarts the three-second visibility window.
        showForPeriod(3000);

        if(listener != null && event.getAction() == MotionEvent.ACTION_UP){
            if(view.equals(btn)){
                // While caching, the button tap is left unconsumed and neither pause nor start is
                // called.
                if(listener.isCaching()){
                    return false;
                }

                // If playing but the listener reports it cannot pause, and it is not paused, the
                // tap leaves playback as it is.
                if(listener.isPlaying() && listener.canPause()){
                    listener.pause();
                } else if(listener.isPaused()){
                    listener.start();
                }
            } else if(view.equals(fullscreenBtnLayer)){
                listener.toggleFullscreen();
            } else if(view.equals(controllerFrame)){
                // Every frame tap toggles playback, so a double tap toggles it twice while also
                // switching fullscreen.
                if(listener.isPaused()){
                    listener.start();
                } else{
                    listener.pause();
                }

                // A second tap within 500 ms counts as a double tap
                if(SystemClock.uptimeMillis() - lastTapTime < 500){
                    listener.toggleFullscreen();

                    // Pushing the stored time back 1000 ms keeps a third quick tap from counting
                    // as another double tap; e.g. taps at 10000 and 10300 toggle fullscreen and
                    // leave lastTapTime at 9000, so a tap at 10500 is 1500 ms later and counts as
                    // single.
                    lastTapTime -= 1000;
                } else {
                    lastTapTime = SystemClock.uptimeMillis();
                }
            }
        }

        // Returning true consumes the down event, which the view needs in order to receive the
        // later ACTION_UP.
        return true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if(listener != null){
            // Progress is read as a percentage of the duration; e.g. progress 25 of a 200000 ms
            // video seeks to 50000 ms.
            listener.seekTo(listener.getDuration() * seekBar.getProgress() / 100);
        }
    }

    public void setBufferingProgress(int progress){
        timeline.setSecondaryProgress(progress);
    }

    public void updatePlayPauseButton(boolean isPlaying){
        if(isPlaying){
            setPauseBtnDrawable();
        } else {
            setPlayBtnDrawable();
        }
    }

    private void setPlayBtnDrawable() {
        btn.setBackgroundDrawable(playBtnDrawable);
        bigBtn.setBackgroundDrawable(bigPlayBtnDrawable);
    }

    private void setPauseBtnDrawable(){
        btn.setBackgroundDrawable(pauseBtnDrawable);
        bigBtn.setBackgroundDrawable(bigPauseBtnDrawable);
    }

    public void toggleFullscreenBtnDrawable(boolean isFullscreen){
        fullscreenBtn.setSelected(isFullscreen);
    }

    public void setFullscreenButtonVisible(boolean isVisible){
        fullscreenBtn.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns the overlay to its initial state and hides it at once; removing the hide task keeps
     * an earlier timer from firing later. The update task is not touched here.
     */
    public void reset(){
        setPlayBtnDrawable();

        timeline.setSecondaryProgress(0);
        timeline.setProgress(0);
        totalTime.setText("0:00");
        currentTime.setText("0:00");

        removeCallbacks(controllerHideTask);
        setVisibility(View.GONE);
    }

    /**
     * Removing first keeps only one chain of updates pending, since the task reposts itself after
     * every run.
     */
    public void restartControllerUpdateTask(long initialDelay){
        removeCallbacks(controllerUpdateTask);
        postDelayed(controllerUpdateTask, initialDelay);
    }

    public void stopControllerUpdateTask(){
        removeCallbacks(controllerUpdateTask);
    }

    /**
     * Cancelling the earlier hide first means the new timeout replaces the old one instead of
     * racing with it.
     */
    public void showForPeriod(long timeout){
        removeCallbacks(controllerHideTask);
        setVisibility(View.VISIBLE);
        postDelayed(controllerHideTask, timeout);
    }

    public void setListener(VideoPlayerControlListener listener) {
        this.listener = listener;
    }

    class ControllerUpdateTask implements Runnable {

        private static final int PERIOD = 1000;

        @Override
        public void run() {
            if(listener != null){
                // The +1 avoids division by zero before the duration is known; e.g. position 30000
                // of 60000 ms gives 3000000 / 60001 = 49.
                int progress = listener.getCurrentPosition() * 100 / (listener.getDuration() + 1);
                timeline.setProgress(progress);

                int duration = listener.getDuration();
                TextView timeTextView = totalTime;
                // Formats milliseconds as minutes and zero-padded seconds; e.g. 125000 ms gives 2
                // minutes and 125 % 60 = 5 seconds, shown as "2:05".
                timeTextView.setText(duration / 60000 + ":" + (duration / 1000 % 60 < 10 ? "0" : "") + duration / 1000 % 60);

                int time = listener.getCurrentPosition();
                timeTextView = currentTime;
                timeTextView.setText(time / 60000 + ":" + (time / 1000 % 60 < 10 ? "0" : "") + time / 1000 % 60);
            }

            // Reposts itself even when the listener is null, so the loop runs until
            // stopControllerUpdateTask or restartControllerUpdateTask removes it.
            postDelayed(this, PERIOD);
        }
    }

    class ControllerHideTask implements Runnable {
        @Override
        public void run() {
            setVisibility(View.GONE);
        }
    }
}
