/*
 * Loads news images and video posters for model objects through one shared BaseHandler, then
 * reports each finished load to optional listeners. initialize must run before any instance is
 * built, because the constructor passes the static context to the handler. Images go straight to
 * the handler. A poster with a video id but no URL first looks up a preview URL by trying four
 * YouTube info requests in turn: embedded, detail, Vevo, then default. Each failed step starts the
 * next. Finished commands come back through modelCommandCompleted, which sends them to the image
 * or poster listener by type.
 */
package com.torberel.news360app.model.deprecated.model.base;

import android.content.Context;

import com.torberel.news360app.model.deprecated.ValidationHandler;
import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.model.deprecated.model.videos.VideoPoster;
import com.torberel.news360app.model.deprecated.model.videos.youtube.YouTubeDefaultVideoInfo;
import com.torberel.news360app.model.deprecated.model.videos.youtube.YouTubeDetailVideoInfo;
import com.torberel.news360app.model.deprecated.model.videos.youtube.YouTubeEmbeddedVideoInfo;
import com.torberel.news360app.model.deprecated.model.videos.youtube.YouTubeVevoVideoInfo;
import com.torberel.news360app.model.deprecated.model.videos.youtube.YouTubeVideoInfo;
import com.torberel.news360app.network.loader.Loader;
import com.torberel.news360app.tools.thread.AsyncOperation;

public abstract class BaseDataHolder implements ModelLoaderListener {
    /**
     * Holds the application context, not the one passed in, so all holders share one long-lived
     * context.
     */
    protected static Context context;
    private BaseHandler loader;
    private Loader newLoader;

    public static void initialize(Context context) {
        BaseDataHolder.context = context.getApplicationContext();
    }

    public BaseDataHolder() {
        loader = new BaseHandler(context) {
        };
        // Registering the holder as listener is what routes finished loads into
        // modelCommandCompleted.
        loader.setListener(this);
        // Tags the handler with the concrete subclass name, such as "loader in " followed by the
        // subclass's full class name.
        loader.setInfo("loader in " + this.getClass().getName());
        newLoader = new Loader();
    }

    public BaseHandler getLoader() {
        return loader;
    }

    public Loader getNewLoader() {
        return newLoader;
    }

    protected void setLoader(BaseHandler loader) {
        this.loader = loader;
    }

    public void loadImage(NewsImage image) {
        loader.doLoad(image, AsyncOperation.OperationPriority.LOW, null);
    }

    public void loadVideoPoster(final VideoPoster poster) {
        // A lookup runs only when the URL is missing and an id exists. Otherwise the poster is
        // loaded as is, including when both the URL and the id are null.
        if(poster.getUrl(context) == null && poster.getVideoId() != null) {
            loadVideoPoster(poster, poster.getVideoId());
        }
        else {
            loader.doLoad(poster, AsyncOperation.OperationPriority.LOW, null);
        }
    }

    private void loadVideoPoster(final VideoPoster poster, final String videoId) {
        // Set once, before the first async request of the chain.
        poster.setLoading(true);

        loadVideoPosterEmbedded(poster, videoId);
    }

    private void loadVideoPosterEmbedded(final VideoPoster poster, final String videoId) {
        loader.doLoad(new YouTubeEmbeddedVideoInfo(videoId), AsyncOperation.OperationPriority.LOW, new CompletionBlock<AsyncServerCommand, Exception>() {
            @Override
            public void completed(AsyncServerCommand asyncServerCommand, Exception e) {
                // The callback gets back the command it was given. The cast reads it through the
                // common YouTubeVideoInfo type.
                YouTubeVideoInfo info = (YouTubeVideoInfo)asyncServerCommand;
                // A step succeeds only with no error and a non-null preview URL. isThumbnail picks
                // between the thumbnail and the full-size preview.
                if(e == null && info.getPreviewUrl(poster.isThumbnail()) != null) {
                    poster.setPosterUrl(info.getPreviewUrl(poster.isThumbnail()));
                    loader.doLoad(poster, AsyncOperation.OperationPriority.LOW, null);
                }
                else {
                    // Falls through to the next source when this request errored or had no preview
                    // for the needed size.
                    loadVideoPosterDetail(poster, videoId);
                }
            }
        });
    }

    private void loadVideoPosterDetail(final VideoPoster poster, final String videoId) {
        loader.doLoad(new YouTubeDetailVideoInfo(videoId), AsyncOperation.OperationPriority.LOW, new CompletionBlock<AsyncServerCommand, Exception>() {
            @Override
            public void completed(AsyncServerCommand asyncServerCommand, Exception e) {
                YouTubeVideoInfo info = (YouTubeVideoInfo)asyncServerCommand;
                if(e == null && info.getPreviewUrl(poster.isThumbnail()) != null) {
                    poster.setPosterUrl(info.getPreviewUrl(poster.isThumbnail()));
                    loader.doLoad(poster, AsyncOperation.OperationPriority.LOW, null);
                }
                else {
                    // Same rule as the embedded step; Vevo is the third source tried.
                    loadVideoPosterVevo(poster, videoId);
                }
            }
        });
    }

    private void loadVideoPosterVevo(final VideoPoster poster, final String videoId) {
        loader.doLoad(new YouTubeVevoVideoInfo(videoId), AsyncOperation.OperationPriority.LOW, new CompletionBlock<AsyncServerCommand, Exception>() {
            @Override
            public void completed(AsyncServerCommand asyncServerCommand, Exception e) {
                YouTubeVideoInfo info = (YouTubeVideoInfo)asyncServerCommand;
                if(e == null && info.getPreviewUrl(poster.isThumbnail()) != null) {
                    poster.setPosterUrl(info.getPreviewUrl(poster.isThumbnail()));
                    loader.doLoad(poster, AsyncOperation.OperationPriority.LOW, null);
                }
                else {
                    loadVideoPosterDefault(poster, videoId);
                }
            }
        });
    }

    private void loadVideoPosterDefault(final VideoPoster poster, final String videoId) {
        loader.doLoad(new YouTubeDefaultVideoInfo(videoId), AsyncOperation.OperationPriority.LOW, new CompletionBlock<AsyncServerCommand, Exception>() {
            @Override
            public void completed(AsyncServerCommand asyncServerCommand, Exception e) {
                YouTubeVideoInfo info = (YouTubeVideoInfo)asyncServerCommand;
                // The URL is replaced only on success.
                if(e == null && info.getPreviewUrl(poster.isThumbnail()) != null) {
                    poster.setPosterUrl(info.getPreviewUrl(poster.isThumbnail()));
                }
                // As the last step, the poster load runs even when every lookup failed. The poster
                // then keeps whatever URL it had, so the chain still ends in a completion for the
                // listener.
                loader.doLoad(poster, AsyncOperation.OperationPriority.LOW, null);
            }
        });
    }

    public void shutdown() {
        loader.shutdown();
        newLoader.destroy();
        // Clearing the listeners stops results that arrive after shutdown from reaching them.
        imageLoadedListener = null;
        videoPosterLoadedListener = null;
    }

    public boolean isShutdown() {
        // A null loader, which setLoader allows, counts as shut down.
        return (loader == null || loader.isShutdown());
    }

    public void removeValidationHandlerListener() {
        // Detaches this holder's handler from the ValidationHandler singleton. The handler itself
        // keeps working.
        ValidationHandler.getInstance(context).removeListener(loader);
    }

    /*Image Loader*/

    protected ImageLoadedListener imageLoadedListener;

    public void setImageLoadedListener(ImageLoadedListener imageLoadedListener) {
        this.imageLoadedListener = imageLoadedListener;
    }

    public interface ImageLoadedListener {
        void imageLoaded(BaseDataHolder dataHolder, NewsImage image, Exception e);
    }

    /*Video Poster Loader*/

    protected VideoPosterLoadedListener videoPosterLoadedListener;

    public void setVideoPosterLoadedListener(VideoPosterLoadedListener videoPosterLoadedListener) {
        this.videoPosterLoadedListener = videoPosterLoadedListener;
    }

    public interface VideoPosterLoadedListener {
        void videoPosterDownloaded(BaseDataHolder dataHolder, VideoPoster videoPoster, Exception e);
    }


    /* Base Operation Listener */

    @Override
    public void modelCommandCompleted(AsyncServerCommand command, Exception error) {
        // NewsImage is checked first, so a command that is a NewsImage never reaches the poster
        // branch. The error is passed on unchanged.
        if(command instanceof NewsImage) {
            if(imageLoadedListener != null) {
                imageLoadedListener.imageLoaded(this, (NewsImage) command, error);
            }
        }
        else if(command instanceof VideoPoster && videoPosterLoadedListener != null) {
            videoPosterLoadedListener.videoPosterDownloaded(this, (VideoPoster)command, error);
        }
    }

    /* Callbacks */

    public interface CompletionBlock<T extends AsyncServerCommand, S extends Exception> {
        /**
         * Gets back the same command that was started, plus the error it failed with. A null error
         * is what the poster chain treats as success.
         */
        void completed(T operation, S error);
    }

    public interface RestoreBlock {
        void restored(Exception error);
    }
}
