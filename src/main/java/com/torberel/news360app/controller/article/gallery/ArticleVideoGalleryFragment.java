/*
 * Takes its video and the YouTube-installed flag from setters, or from saved state after
 * recreation, and starts on the poster view. A play tap takes one of three paths in order: YouTube
 * type, stream address, plain address. Only the stream path plays inside the view's player.
 * Completion or a player error cleans the player up and returns to the poster, and pausing the
 * fragment pauses playback. A per-view poster loader fills in the poster image when it arrives.
 */
package com.torberel.news360app.controller.article.gallery;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.torberel.news360app.R;
import com.torberel.news360app.model.deprecated.model.base.BaseDataHolder;
import com.torberel.news360app.model.deprecated.model.videos.Video;
import com.torberel.news360app.model.deprecated.model.videos.VideoPoster;
import com.torberel.news360app.tools.StringUtil;
import com.torberel.news360app.ui.drawable.PlayButton;
import com.torberel.news360app.ui.view.video.VideoPlayer;
import com.torberel.news360app.view.video.VideoPlayerController;

/**
 * Shows one video as its poster with a play button. A YouTube video opens in the YouTube app when
 * it is installed, else in whatever handles its web address; any other video streams here in the
 * video player with its controller.
 */
public class ArticleVideoGalleryFragment extends ArticleGalleryFragment implements
        BaseDataHolder.VideoPosterLoadedListener,
        VideoPlayer.VideoPlayerListener {

    private static final String VIDEO_KEY = "video";
    private static final String YOUTUBE_INSTALLED_KEY = "youtubeInstalled";
    /**
     * Targets the watch intent at the YouTube app; applied only when the flag says the app is
     * installed.
     */
    private static final String YOUTUBE_PACKAGE = "com.google.android.youtube";

    private Video video;
    /**
     * Supplied by the caller and saved with the state, so a recreated gallery keeps the caller's
     * answer.
     */
    private boolean isYoutubeInstalled;

    private View root;
    private ImageView posterView;
    private View playButton;
    private ProgressBar progress;
    private VideoPlayer videoPlayer;
    private VideoPlayerController controller;

    /**
     * Exists only between onViewCreated and onDestroyView; showPoster loads only while it exists.
     */
    private BaseDataHolder posterLoader;

    public void setVideo(Video video) {
        this.video = video;
    }

    public void setYoutubeInstalled(boolean isYoutubeInstalled) {
        this.isYoutubeInstalled = isYoutubeInstalled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fields set through setters are lost when the fragment is recreated, so they are read
        // back from the saved state.
        if (savedInstanceState != null) {
            video = savedInstanceState.getParcelable(VIDEO_KEY);
            isYoutubeInstalled = savedInstanceState.getBoolean(YOUTUBE_INSTALLED_KEY);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable(VIDEO_KEY, video);
        outState.putBoolean(YOUTUBE_INSTALLED_KEY, isYoutubeInstalled);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_article_video_gallery, null);

        root = view.findViewById(R.id.root);
        posterView = (ImageView) view.findViewById(R.id.image);
        playButton = view.findViewById(R.id.play_button);
        progress = (ProgressBar) view.findViewById(R.id.progress);
        videoPlayer = (VideoPlayer) view.findViewById(R.id.video_player);
        controller = (VideoPlayerController) view.findViewById(R.id.video_controller);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The play button's look is drawn in code by a PlayButton shape.
        playButton.setBackgroundDrawable(new ShapeDrawable(new PlayButton()));
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });

        // The player is handed the controller and the progress bar, and reports its playback
        // events to this fragment.
        videoPlayer.setController(controller);
        videoPlayer.setProgressBar(progress);
        videoPlayer.setListener(this);
        // The gallery is already full screen.
        controller.setFullscreenButtonVisible(false);
        controller.setVisibility(View.GONE);

        posterLoader = new BaseDataHolder() {};
        posterLoader.setVideoPosterLoadedListener(this);
        showPoster();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only paused here; cleanup happens in onDestroyView, on completion or on error.
        if (videoPlayer.isPlaying()) {
            videoPlayer.pause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The listener is cleared first, so no player event reaches this fragment during or after
        // cleanup.
        videoPlayer.setListener(null);
        videoPlayer.doCleanUp();

        if (posterLoader != null) {
            posterLoader.shutdown();
            posterLoader = null;
        }
    }

    private void showPoster() {
        posterView.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);

        // With no preview or no current poster, the poster view gets no image and only the play
        // button stands out.
        VideoPoster poster = video.hasPreview() ? video.getCurrentPoster() : null;
        if (poster == null) {
            return;
        }

        // A cached bitmap shows at once. Otherwise a load starts unless one is already running, so
        // returning to the poster after each playback does not start duplicate loads.
        if (poster.getImage() != null) {
            posterView.setImageBitmap(poster.getImage());
        } else if (posterLoader != null && !poster.isLoading()) {
            posterLoader.loadVideoPoster(poster);
        }
    }

    // BaseDataHolder.VideoPosterLoadedListener
    @Override
    public void videoPosterDownloaded(BaseDataHolder dataHolder, VideoPoster videoPoster, Exception e) {
        // Failed loads and results for a destroyed view are dropped.
        if (getView() != null && e == null) {
            posterView.setImageBitmap(videoPoster.getImage());
        }
    }

    private void play() {
        // Because the checks run in order, a YouTube video never streams here even with a stream
        // address. A plain address is used only when there is no stream address, and with none of
        // the three the tap does nothing.
        if (video.getType() == Video.VideoType.YOUTUBE) {
            // With the app installed the video opens there, otherwise in whatever handles the link.
            openUrl("https://www.youtube.com/watch?v=" + video.getYoutubeVideoId(), isYoutubeInstalled ? YOUTUBE_PACKAGE : null);
        } else if (!StringUtil.isNullOrEmpty(video.getStreamUrl())) {
            // The poster and play button give way to the progress bar that was handed to the
            // player.
            posterView.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);

            videoPlayer.setVideoUrl(video.getStreamUrl());
            videoPlayer.createAndPlayVideo();
        } else if (!StringUtil.isNullOrEmpty(video.getUrl())) {
            openUrl(video.getUrl(), null);
        }
    }

    private void openUrl(String url, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // A null package leaves the intent open to any app that handles the address; a package
        // name limits it to that app.
        intent.setPackage(packageName);
        try {
            // If no app handles the intent, the exception is caught and the tap has no effect.
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * Playback ends back on the poster, ready to play again.
     */
    private void stopPlayback() {
        // showPoster runs after cleanup and resets the poster, play button and progress
        // visibility.
        videoPlayer.doCleanUp();
        showPoster();
    }

    // VideoPlayer.VideoPlayerListener
    @Override
    public void onVideoPlayerPlaying(VideoPlayer player) {
    }

    @Override
    public void onVideoPlayerPause(VideoPlayer player) {
    }

    @Override
    public void onVideoPlayerCompletion(VideoPlayer player) {
        stopPlayback();
    }

    /**
     * The player is sized to the video's aspect ratio inside the gallery, centered.
     */
    @Override
    public void onVideoPlayerSizeChanged(VideoPlayer player, int width, int height) {
        // Zero or negative video sizes, or a gallery not laid out yet, leave the layout as it is.
        if (width <= 0 || height <= 0 || root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }

        // Example: a 1920 by 1080 video in a 1280 by 800 gallery gives scale min(0.667, 0.741) =
        // 0.667. The player becomes 1280 by 720: full width, centered vertically.
        float scale = Math.min(root.getWidth() / (float) width, root.getHeight() / (float) height);
        // These are FrameLayout params, so the player's parent must be a FrameLayout for the
        // centering gravity to apply.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (width * scale), (int) (height * scale), Gravity.CENTER);
        player.setLayoutParams(params);
    }

    @Override
    public void onVideoPlayerToggleFullscreen(VideoPlayer player) {
    }

    @Override
    public void onVideoPlayerError(VideoPlayer player, int i, int j) {
        // An error is handled like completion, returning to the poster with no message shown.
        stopPlayback();
    }
}
