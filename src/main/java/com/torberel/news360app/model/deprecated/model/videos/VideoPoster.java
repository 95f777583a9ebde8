/*
 * Represents one video poster image that downloads itself as an asynchronous server command.
 * getUrl builds the request URL, loadFromStream decodes the response into a bitmap, and setImage
 * stores it. Two flags choose how the bitmap is held: a plain strong reference by default, a soft
 * reference only, or both at once, where the strong one can later be dropped. getImage notices
 * when a soft-held bitmap has been reclaimed and resets the loaded state so the poster can be
 * fetched again. Bitmaps and the callback are transient and are not written to parcels, so they
 * must be reloaded or reattached after either kind of copy.
 */
package com.torberel.news360app.model.deprecated.model.videos;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.deprecated.model.base.AsyncServerCommand;
import com.torberel.news360app.model.deprecated.model.base.Loadable;
import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.tools.ImageUtil;
import com.torberel.news360app.tools.UIUtils;

import java.io.InputStream;
import java.io.Serializable;
import java.lang.ref.SoftReference;

import org.apache.http.Header;

public class VideoPoster extends AsyncServerCommand implements Parcelable, Loadable, Serializable {

    private static final long serialVersionUID = -4913716937225486963L;

    private String posterUrl;
    private String videoId;

    private long id;

    private int width;
    private int height;

    /**
     * Sent as the mode parameter of CDN URLs when non-zero.
     */
    private int mode;

    /**
     * When both flags are set, setImage follows the mixed mode.
     */
    private boolean useSoftReferenceImage;
    private boolean useMixedSoftReferenceImage;

    private boolean isThumbnail;

    private transient Bitmap image;
    private transient SoftReference<Bitmap> softImage;

    private transient OnLoadCallback onLoadCallback;

    private transient String storageFileName;

    public VideoPoster(String posterUrl) {
        this(posterUrl, -1);
    }

    public VideoPoster(String posterUrl, long id) {
        this.id = id;
        this.posterUrl = posterUrl;
    }

    /**
     * Parent fields are read first, then this class's fields in the order writeToParcel writes
     * them.
     */
    public VideoPoster(Parcel in) {
        super(in);

        id = in.readLong();

        width = in.readInt();
        height = in.readInt();
        mode = in.readInt();
        posterUrl = in.readString();
        videoId = in.readString();
        isThumbnail = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeLong(id);

        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(mode);
        dest.writeString(posterUrl);
        dest.writeString(videoId);
        dest.writeByte((byte) (isThumbnail ? 1 : 0));
    }

    public static final Parcelable.Creator<VideoPoster> CREATOR = new Parcelable.Creator<VideoPoster>() {

        @Override
        public VideoPoster createFromParcel(Parcel in) {
            return new VideoPoster(in);
        }

        @Override
        public VideoPoster[] newArray(int size) {
            return new VideoPoster[size];
        }

    };

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    public void setPosterUrl(String posterUrl) {
        this.posterUrl = posterUrl;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoId() {
        return videoId;
    }

    /**
     * Only a real change of the flag clears posterUrl, and getUrl then returns null until a new
     * URL is set.
     */
    public void setThumbnail(boolean isThumbnail) {
        if (this.isThumbnail != isThumbnail) {
            this.isThumbnail = isThumbnail;
            posterUrl = null;
        }
    }

    public boolean isThumbnail() {
        return isThumbnail;
    }

    public Bitmap getImage() {
        return getImageInternal();
    }

    /**
     * Without either soft mode, the strong field is returned directly. In soft modes, a present
     * strong bitmap wins. Otherwise, a finished load whose soft bitmap has been reclaimed is reset
     * to unloaded and null is returned, so a new load can take place.
     */
    private Bitmap getImageInternal() {
        if (!useMixedSoftReferenceImage && !useSoftReferenceImage)
            return image;

        if (image != null)
            return image;

        if (isLoaded() && !isLoading() && (softImage == null || softImage.get() == null)) {
            resetLoaded();
            return null;
        }

        return softImage != null ? softImage.get() : null;
    }

    /**
     * Mixed mode keeps both a strong and a soft reference to the same bitmap; soft mode keeps only
     * the soft one; otherwise only the strong field is set.
     */
    public void setImage(Bitmap image) {
        if (useMixedSoftReferenceImage) {
            this.image = image;
            this.softImage = new SoftReference<Bitmap>(this.image);
        } else if (useSoftReferenceImage) {
            this.softImage = new SoftReference<Bitmap>(image);
        } else {
            this.image = image;
        }
    }

    /**
     * Drops the strong reference in mixed mode only, leaving the bitmap reachable just through the
     * soft reference.
     */
    public void clearImageIfMixedSoftReferenceImage() {
        if (useMixedSoftReferenceImage)
            this.image = null;
    }

    public void setSize(int w, int h) {
        setWidth(w);
        setHeight(h);
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setUseSoftReferenceImage(boolean useSoftReferenceImage) {
        this.useSoftReferenceImage = useSoftReferenceImage;
    }

    public boolean isUseSoftReferenceImage() {
        return useSoftReferenceImage;
    }

    public void setUseMixedSoftReferenceImage(boolean useMixedSoftReferenceImage) {
        this.useMixedSoftReferenceImage = useMixedSoftReferenceImage;
    }

    public boolean isUseMixedSoftReferenceImage() {
        return useMixedSoftReferenceImage;
    }

    @Override
    public void loadFromStream(InputStream stream) {
        setImage(ImageUtil.loadFromStream(stream));
    }

    /**
     * Posters are requested with no extra headers (null).
     */
    @Override
    public Header[] getHttpHeaders(Context context) {
        return null;
    }

    /**
     * Only CDN image URLs get size, mode and density parameters, each appended with an ampersand;
     * other URLs are returned as stored.
     */
    @Override
    public String getUrl(Context context) {
        String posterUrl = this.posterUrl;
        if (posterUrl != null && GlobalDefs.isImageCDN(posterUrl)) {
            int[] size = getAllowedSize();
            posterUrl += size[0] > 0 ? "&width=" + size[0] : "";
            posterUrl += size[1] > 0 ? "&height=" + size[1] : "";
            posterUrl += mode != 0 ? "&mode=" + mode : "";
            // The density value is the pixel count of one dip, written as a float.
            posterUrl += "&density=" + UIUtils.convertDipToPixels(1.0f);
        }

        return posterUrl;
    }

    /**
     * Negative sizes count as 0, and a size of 0 is left out of the URL. A dimension above
     * NewsImage.IMAGE_MAX_SIZE is clamped, and the other is rescaled by the aspect ratio. For a
     * 2000x1000 poster the ratio is 2.0, so a width clamped to the maximum gets half of it as
     * height. Height is checked after width, so a rescaled height that still exceeds the maximum
     * is clamped too.
     */
    private int[] getAllowedSize() {
        int width = this.width > 0 ? this.width : 0;
        int height = this.height > 0 ? this.height : 0;

        if (width > 0 || height > 0) {
            float ratio = getImageRatio();

            if (width > NewsImage.IMAGE_MAX_SIZE) {
                width = NewsImage.IMAGE_MAX_SIZE;
                height = (int) (width / ratio);
            }

            if (height > NewsImage.IMAGE_MAX_SIZE) {
                height = NewsImage.IMAGE_MAX_SIZE;
                width = (int) (height * ratio);
            }
        }

        return new int[] {width, height};

    }

    /**
     * Width over height, or 1 when either is not positive.
     */
    private float getImageRatio() {
        float ratio = 1;

        if (width > 0 && height > 0) {
            ratio = width / (float) height;
        }

        return ratio;
    }

    /**
     * Does nothing unless a load has finished and none is running; then it marks the poster
     * unloaded and clears the bitmap through setImage, which follows the current storage mode.
     */
    public void resetLoaded() {
        if (!isLoaded())
            return;

        if (isLoading())
            return;

        setLoaded(false);
        setImage(null);
    }

    public OnLoadCallback getOnLoadCallback() {
        return onLoadCallback;
    }

    public void setOnLoadCallback(OnLoadCallback onLoadCallback) {
        this.onLoadCallback = onLoadCallback;
    }

    public interface OnLoadCallback {
        void onVideoPosterLoaded(VideoPoster poster);
    }

}
