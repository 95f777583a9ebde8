/*
 * Plays the video at videoUrl on a SurfaceView, using a MediaPlayer hosted inside this
 * FrameLayout, and reports progress to an optional PlayerController and VideoPlayerListener.
 * createAndPlayVideo cleans up, builds and wires a MediaPlayer once the surface exists, and
 * prepares it asynchronously. onPrepared then hands this view to the controller and starts
 * playback, optionally seeking to a stored timestamp first. Playback state lives in an int plus a
 * stack of earlier states, so buffering can fall back to whatever came before it. A cleanup
 * requested during preparation is deferred through isObsolete and done in onPrepared.
 */
package com.torberel.news360app.ui.view.video;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.Stack;

public class VideoPlayer extends FrameLayout implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnVideoSizeChangedListener,
        SurfaceHolder.Callback,
        PlayerController.VideoPlayerControlListener {

    private static final String TAG = "News360VideoPlayer";

    private static final int STATE_NULL = -1;
    private static final int STATE_INITIALIZED = 0;
    private static final int STATE_PREPARED = 1;

    private static final int STATE_STARTED = 2;
    private static final int STATE_PAUSED = 3;
    private static final int STATE_STOPPED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;
    private static final int STATE_ERROR = 6;
    private static final int STATE_PREPARING = 7;
    private static final int STATE_CACHING = 8;

    /**
     * Set by the surface callbacks. While false, createAndPlayVideo does nothing, since setDisplay
     * needs a live surface.
     */
    private boolean isSurfaceCreated = false;
    /**
     * True from onPrepared until doCleanUp runs; toggleFullscreen only acts while it is set.
     */
    private boolean mIsVideoReadyToBePlayed = false;

    private int state = STATE_NULL;

    private PlayerController controller;
    private ProgressBar progressBar;

    private SurfaceView mPreview;
    private SurfaceHolder holder;

    private MediaPlayer mMediaPlayer;

    private String videoUrl;
    private VideoPlayerListener listener;

    /**
     * start, pause and buffering start push the state they replace, buffering end pops it back,
     * and doCleanUp clears the stack.
     */
    private Stack<Integer> stateStack;

    /**
     * Set when doCleanUp is called during preparation; startVideoPlayback then cleans up instead
     * of starting.
     */
    private boolean isObsolete = false;
    /**
     * When set, startVideoPlayback seeks to timestamp, in milliseconds, before starting.
     */
    private boolean isStartFromTimestamp = false;
    private int timestamp = 0;

    /**
     * Same values as the MediaPlayer info codes for buffering start and end, handled in onInfo.
     */
    private static final int MEDIA_INFO_BUFFERING_START = 701;
    private static final int MEDIA_INFO_BUFFERING_END = 702;

    /**
     * Replaces any earlier SurfaceView with a fresh one that fills this layout and reports surface
     * events to this view. Tapping it shows the controller for 3000 only while playing or paused.
     * Constructors call this, so stateStack exists before doCleanUp first uses it.
     */
    private synchronized void initPlayer() {
        if(mPreview != null) {
            removeView(mPreview);
        }
        mPreview = new SurfaceView(getContext());
        mPreview.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (controller != null && (isStarted() || isPaused())) {
                    controller.showForPeriod(3000);
                }
            }
        });
        holder = mPreview.getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        holder.setSizeFromLayout();

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mPreview, lp);

        stateStack = new Stack<Integer>();
    }

    public VideoPlayer(Context context) {
        super(context);

        initPlayer();
    }

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPlayer();
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public void setController(PlayerController controller) {
        this.controller = controller;
    }

    public PlayerController getController() {
        return controller;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public MediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    /**
     * Nothing happens if doCleanUp refuses because preparation is running (the player is then only
     * marked obsolete) or if the surface is not created yet. Otherwise a new player gets its
     * source, listeners and display, and the outcome arrives later in onPrepared or onError.
     */
    public void createAndPlayVideo() {
        if (this.doCleanUp()) {
            if (isSurfaceCreated) {
                mMediaPlayer = new MediaPlayer();

                initializePlayer();
                // the player has been released if the data source could not be set
                if (mMediaPlayer == null) {
                    return;
                }

                mMediaPlayer.setDisplay(holder);
                mMediaPlayer.setOnBufferingUpdateListener(this);
                mMediaPlayer.setOnCompletionListener(this);
                mMediaPlayer.setOnPreparedListener(this);
                mMediaPlayer.setOnVideoSizeChangedListener(this);
                mMediaPlayer.setOnErrorListener(this);
                mMediaPlayer.setOnSeekCompleteListener(this);
                mMediaPlayer.setOnInfoListener(this);
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mMediaPlayer.setScreenOnWhilePlaying(true);

                // Called after every listener is set, so the asynchronous onPrepared or onError
                // always reaches this view.
                preparePlayer();

                this.requestLayout();
                this.invalidate();
            }
        }
    }

    /**
     * Any exception from setDataSource, including one from a null videoUrl, is logged and triggers
     * doCleanUp. That sets mMediaPlayer to null and the state to STATE_NULL, which the caller
     * checks.
     */
    private void initializePlayer() {
        try {
            mMediaPlayer.setDataSource(getContext(),Uri.parse(videoUrl));
        } catch (Exception e) {
            Log.e(TAG, "error occured: " +  e.getMessage(), e);
            doCleanUp();
            return;
        }
        setState(STATE_INITIALIZED, false);
    }


    private void preparePlayer() {
        mMediaPlayer.prepareAsync();
        setState(STATE_PREPARING, false);
    }

    synchronized public int getState() {
        return state;
    }

    /**
     * With rememberPrevious, the replaced state is pushed so onInfo can restore it when buffering
     * ends.
     */
    synchronized public void setState(int state, boolean rememberPrevious) {
        if (rememberPrevious) {
            stateStack.push(this.state);
        }
        this.state = state;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaplayer, int progress) {
        Log.d(TAG, "onBufferingUpdate percent:" + progress);
        if (controller != null) {
            controller.setBufferingProgress(progress);
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer player) {
        Log.d(TAG, "onSeekCompleted called");
        // Hides the spinner that seekTo shows.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        Log.d(TAG, "onInfo called");

        switch (what) {
            // Buffering start shows the spinner, records the prior state under STATE_CACHING and
            // stops the controller's update task.
            case MEDIA_INFO_BUFFERING_START: {
                progressBar.setVisibility(VISIBLE);
                setState(STATE_CACHING, true);

                if (controller != null) {
                    controller.stopControllerUpdateTask();
                }

                break;
            }

            case MEDIA_INFO_BUFFERING_END: {
                progressBar.setVisibility(GONE);

                // The prior state is restored only if the player is still caching. Example:
                // STARTED pushes on buffering start, becomes CACHING, and pops back to STARTED at
                // buffering end.
                if ((state == STATE_CACHING) && (stateStack.size() > 0)) {
                    state = stateStack.pop();
                }

                if (controller != null) {
                    controller.restartControllerUpdateTask(1000);
                }

                break;
            }
        }

        // Reports the info event as not handled.
        return false;
    }

    @Override
    public boolean onError(MediaPlayer mediaplayer, int i, int j) {
        Log.e(TAG, "onError called!");

        // With a listener, the error is reported as handled. Returning false makes MediaPlayer
        // call onCompletion, which with no listener cleans up.
        setState(STATE_ERROR, false);

        if (listener != null) {
            listener.onVideoPlayerError(this, i, j);
            return true;
        }

        return false;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        Log.d(TAG, "onCompletion called");

        setState(STATE_PLAYBACK_COMPLETED, false);

        // A listener takes over what happens after completion; without one, the player is released
        // here.
        if (listener != null) {
            listener.onVideoPlayerCompletion(this);
        } else {
            doCleanUp();
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        Log.d(TAG, "onVideoSizeChanged called");

        // A zero dimension is only logged and is still passed to the listener.
        if (width == 0 || height == 0) {
            Log.e(TAG, "invalid video width(" + width + ") or height(" + height + ")");
        }

        if (listener != null) {
            listener.onVideoPlayerSizeChanged(this, width, height);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaplayer) {
        Log.d(TAG, "onPrepared called");

        // Hands the controller this view as its listener, marks the video ready and starts
        // playback, unless a cleanup was deferred meanwhile.
        setState(STATE_PREPARED, false);

        if (controller != null) {
            controller.setListener(this);
        }

        mIsVideoReadyToBePlayed = true;
        startVideoPlayback();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
        Log.d(TAG, "surfaceChanged called, new size: " + j + "x" + k);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        Log.d(TAG, "surfaceDestroyed called");
        // Only the flag changes here; the player itself is not released.
        isSurfaceCreated = false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "surfaceCreated called");
        isSurfaceCreated = true;
    }

    // Implement PlayerController.VideoPlayerControlListener

    public void start() {
        // Each of start and pause is a no-op without a player. Otherwise it pushes the prior
        // state, updates the controller's button and update task, and tells the listener.
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
            setState(STATE_STARTED, true);

            if (controller != null) {
                controller.updatePlayPauseButton(true);
                controller.restartControllerUpdateTask(1000);
            }

            if (listener != null) {
                listener.onVideoPlayerPlaying(this);
            }
        }
    }

    public void pause() {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
            setState(STATE_PAUSED, true);

            if (controller != null) {
                controller.updatePlayPauseButton(false);
                controller.stopControllerUpdateTask();
            }

            if (listener != null) {
                listener.onVideoPlayerPause(this);
            }
        }
    }

    public int getDuration() {
        if (mMediaPlayer != null) {
            int duration = mMediaPlayer.getDuration();
            // MediaPlayer returns -1 when no duration is known, and that is reported as 0, the
            // same as having no player.
            if (duration == -1) {
                return 0;
            }

            return duration;
        }

        return 0;
    }

    public int getCurrentPosition() {
        return mMediaPlayer != null ? mMediaPlayer.getCurrentPosition() : 0;
    }

    public void seekTo(int i) {
        if (mMediaPlayer != null) {
            // seekTo takes milliseconds; the spinner stays up until onSeekComplete hides it.
            progressBar.setVisibility(VISIBLE);
            mMediaPlayer.seekTo(i);
        }
    }

    public boolean isPlaying() {
        return mMediaPlayer != null ? mMediaPlayer.isPlaying() : false;
    }

    public void toggleFullscreen() {
        // Ignored before onPrepared and after cleanup, or when no listener is set.
        if (mIsVideoReadyToBePlayed && listener != null) {
            listener.onVideoPlayerToggleFullscreen(this);
        }
    }

    // Misc

    private void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            // The state becomes STATE_NULL even when there was no player to release.
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        setState(STATE_NULL, false);
    }

    synchronized public boolean doCleanUp() {
        // Returns false and defers the cleanup while preparing. Otherwise it resets the
        // controller, releases the player, clears the ready flag, state stack and obsolete flag,
        // and returns true; createAndPlayVideo builds a new player only on true.
        if (this.isPreparing()) {
            /*
             * We can't cleanup now, because we are in preparing state.
             * Wait until onPrepared be called and try doCleanUp after.
             */
            this.isObsolete = true;
            return false;
        }

        if (controller != null) {
            controller.stopControllerUpdateTask();
            controller.reset();
        }

        releaseMediaPlayer();
        mIsVideoReadyToBePlayed = false;

        stateStack.clear();

        this.isObsolete = false;
        return true;
    }

    private void startVideoPlayback() {
        Log.d(TAG, "startVideoPlayback");
        if (progressBar != null) {
            progressBar.setVisibility(GONE);
        }

        // Here the state is PREPARED, so the deferred doCleanUp is no longer refused.
        if (this.isObsolete) {
            Log.d(TAG, "Player is obsolete, perform cleanup...");
            doCleanUp();
        } else {
            // The flag stays set until setStartFromTimestamp changes it, so every later
            // preparation seeks again.
            if (this.isStartFromTimestamp) {
                seekTo(timestamp);
            }
            start();
        }
    }

    public boolean isStarted() {
        return state == STATE_STARTED;
    }

    public boolean isPreparing() {
        return (state == STATE_PREPARING);
    }

    public boolean isNull() {
        return state == STATE_NULL;
    }

    public boolean isStopped() {
        return state == STATE_STOPPED;
    }

    public boolean isError() {
        return state == STATE_ERROR;
    }

    public void setObsolete(boolean isObsolete) {
        this.isObsolete = isObsolete;
    }

    public boolean isObsolete() {
        return this.isObsolete;
    }

    /**
     * Read at the next onPrepared, so it must be set before preparation finishes to affect that
     * playback.
     */
    public void setStartFromTimestamp(int timestamp, boolean isStartFromTimestamp) {
        this.isStartFromTimestamp = isStartFromTimestamp;
        this.timestamp = timestamp;
    }

    public boolean isStartFromTimestamp() {
        return isStartFromTimestamp;
    }

    // Interface PlayerController.VideoPlayerControlListener
    // isPlaying() already implemented

    @Override
    public boolean isPaused() {
        return state == STATE_PAUSED;
    }

    @Override
    public boolean isCaching() {
        return state == STATE_CACHING;
    }

    @Override
    public boolean canPause() {
        // canPause, canSeekBackward and canSeekForward report true whatever the stream is.
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    public void setListener(VideoPlayerListener listener) {
        this.listener = listener;
    }

    public interface VideoPlayerListener {

        void onVideoPlayerPlaying(VideoPlayer player);
        void onVideoPlayerPause(VideoPlayer player);
        void onVideoPlayerCompletion(VideoPlayer player);
        void onVideoPlayerSizeChanged(VideoPlayer player, int width, int height);
        void onVideoPlayerToggleFullscreen(VideoPlayer player);
        /**
         * i and j are the two error codes MediaPlayer passed to onError, forwarded unchanged.
         */
        void onVideoPlayerError(VideoPlayer player, int i, int j);

    }
}
