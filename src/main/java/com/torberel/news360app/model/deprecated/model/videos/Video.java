/*
 * Holds one video attached to a story: its stream and page URLs, size, duration, type and a list
 * of poster images, filled from either of two server JSON formats. loadFromJSON picks the parser
 * by server version, and each parser may rebuild the poster list. The posters are rotated for
 * preview: incrementPosterIndex drops failed posters and advances currentIndex, which
 * getCurrentPoster reads. The object is passed around as a Parcelable, and copy makes a deep copy
 * through Java serialization.
 */
package com.torberel.news360app.model.deprecated.model.videos;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.torberel.news360app.model.exception.InvalidServerObjectError;
import com.torberel.news360app.model.helper.V5ParseHelper;
import com.torberel.news360app.tools.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Video implements Parcelable, Serializable {

    /**
     * Parcels store the type as its ordinal, so reordering these constants changes how existing
     * parcels are read back.
     */
    public enum VideoType {
        GENERIC, YOUTUBE
    }

    private static final long serialVersionUID = -4913716937225486963L;

    private long id;

    private int width;
    private int height;

    private VideoType type;

    /**
     * Position of the video in its story list; -1 until it is set or read from OrderIndex.
     */
    private int indexInList = -1;

    private String streamUrl;

    private String url;
    private String html;
    private String mediaName;

    private final List<VideoPoster> posters = new ArrayList<VideoPoster>();

    /**
     * Index of the poster shown now, kept inside the list by incrementPosterIndex.
     */
    private int currentIndex = 0;

    private int duration;

    private boolean tvCompatible = false;

    public Video() {
        id = -1;
    }

    public Video(long id) {
        this.id = id;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a change to one must be
     * mirrored in the other.
     */
    public Video(Parcel in) {
        id = in.readLong();

        width = in.readInt();
        height = in.readInt();
        type = VideoType.values()[in.readInt()];

        indexInList = in.readInt();
        streamUrl = in.readString();
        url = in.readString();
        html = in.readString();
        mediaName = in.readString();

        in.readTypedList(posters, VideoPoster.CREATOR);
        currentIndex = in.readInt();
        duration = in.readInt();
    }

    public static Video fromJson(JSONObject data, int serverVersion) {
        Video video = new Video();
        video.loadFromJSON(data, serverVersion);
        return video;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);

        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(type.ordinal());

        dest.writeInt(indexInList);
        dest.writeString(streamUrl);
        dest.writeString(url);
        dest.writeString(html);
        dest.writeString(mediaName);

        dest.writeTypedList(posters);
        dest.writeInt(currentIndex);
        dest.writeInt(duration);
    }

    public static final Parcelable.Creator<Video> CREATOR = new Parcelable.Creator<Video>() {

        @Override
        public Video createFromParcel(Parcel in) {
            return new Video(in);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }

    };

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public VideoType getType() {
        return type;
    }

    public void setType(VideoType type) {
        this.type = type;
    }

    public void addPoster(VideoPoster poster) {
        posters.add(poster);
    }

    /**
     * Returns null instead of throwing when index is past the end of the list.
     */
    public VideoPoster getPoster(int index) {
        return posters.size() > index ? posters.get(index) : null;
    }

    /**
     * Returns the live list, so a caller's changes alter this video's posters.
     */
    public List<VideoPoster> getPosters() {
        return posters;
    }

    /**
     * Throws when there are no posters; check hasPreview first.
     */
    public synchronized VideoPoster getCurrentPoster() {
        return posters.get(currentIndex);
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMediaName() {
        return mediaName;
    }

    public void setMediaName(String mediaName) {
        this.mediaName = mediaName;
    }

    public int getIndexInList() {
        return indexInList;
    }

    public void setIndexInList(int indexInList) {
        this.indexInList = indexInList;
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

    public void setSize(int w, int h) {
        setWidth(w);
        setHeight(h);
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Formats seconds as mm:ss, or as hh:mm:ss once an hour is reached: 125 gives 02:05 and 3725
     * gives 01:02:05.
     */
    public String getStringDuration() {
        int hours = duration / 3600;
        int minutes = duration % 3600 / 60;
        int seconds = duration % 60;

        return hours > 0 ? String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds) : String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    public synchronized boolean hasPreview() {
        return posters.size() > 0;
    }

    /**
     * Without a version, the older-format parser is used.
     */
    public synchronized void loadFromJSON(JSONObject data) {
        loadFromJSON(data, 3);
    }

    /**
     * Version 5 selects the newer format; every other value falls back to the older one. A
     * JSONException from either parser is logged and rethrown as InvalidServerObjectError.
     */
    public synchronized void loadFromJSON(JSONObject data, int serverVersion) {
        try {
            if (serverVersion == 5) {
                parseFromV5(data);
            } else {
                parseFromV3(data);
            }

        } catch (JSONException e) {
            Log.e("com.torberel.model", e.getMessage());
            throw new InvalidServerObjectError(e);
        }
    }

    private void parseFromV5(JSONObject data) throws JSONException {
        V5ParseHelper parseHelper = new V5ParseHelper();

        // The stream URL doubles as url so that setTypeFromUrl can classify it; this format has no
        // separate page URL.
        streamUrl = parseHelper.string(data, "stream_url", false);
        url = streamUrl;

        setTypeFromUrl();

        width = parseHelper.integer(data, "width", false);
        height = parseHelper.integer(data, "height", false);
        duration = parseHelper.integer(data, "duration", false);

        // The newer format carries at most one poster, so the list is emptied and refilled with
        // that one.
        posters.clear();
        JSONObject posterJson = data.optJSONObject("poster");
        if (posterJson != null) {
            parseV5Poster(posterJson);
        }
    }

    /**
     * The poster takes the video's size, falling back to the poster's own size for each dimension
     * where the video's is 0. For example, a video width of 0 with a poster width of 640 gives
     * 640.
     */
    private void parseV5Poster(JSONObject posterJson) {
        String posterUrl = posterJson.optString("url");
        if(posterUrl != null) {
            posterUrl = V5ParseHelper.fixImageSchemeIfNeeded(posterUrl);

            int videoWidth = width;
            int videoHeight = height;

            if (videoWidth == 0) {
                videoWidth = posterJson.optInt("width");
            }

            if (videoHeight == 0) {
                videoHeight = posterJson.optInt("height");
            }

            VideoPoster poster = new VideoPoster(posterUrl);
            poster.setSize(videoWidth, videoHeight);

            posters.add(poster);
        }
    }

    private void parseFromV3(JSONObject data) throws JSONException {
        // new String over the char array makes each value a separate string object from the one
        // held by the JSON object.
        streamUrl = new String(data.optString("StreamUrl").toCharArray());
        html = new String(data.optString("HTML").toCharArray());
        url = new String(data.optString("Url").toCharArray());

        // Width and height are read before the posters because each poster copies this size.
        if (data.has("Width")) {
            width = data.getInt("Width");
        }

        if (data.has("Height")) {
            height = data.getInt("Height");
        }

        if (data.has("OrderIndex")) {
            indexInList = data.getInt("OrderIndex");
        }

        // The old poster list is replaced only when the response has Posters; otherwise existing
        // posters stay. Entries that are empty or the text null are skipped.
        if (data.has("Posters")) {
            JSONArray postersArray = data.getJSONArray("Posters");
            posters.clear();

            int length = postersArray.length();
            for (int i = 0; i < length; i++) {
                if (!"".equals(postersArray.getString(i)) && !"null".equals(postersArray.getString(i))) {
                    VideoPoster poster = new VideoPoster(new String(postersArray.getString(i).toCharArray()));
                    poster.setSize(width, height);

                    posters.add(poster);
                }
            }
        }

        if (data.has("TvCompatible")) {
            tvCompatible = data.getBoolean("TvCompatible");
        }

        // An empty SourceName leaves any earlier mediaName unchanged.
        String mname = new String(data.optString("SourceName").toCharArray());
        if (!(StringUtil.isNullOrEmpty(mname))) {
            mediaName = mname;
        }

        // Type 1 or a missing Type means GENERIC; any other number means YOUTUBE.
        if (data.optInt("Type", 1) == 1) {
            type = VideoType.GENERIC;
        } else {
            type = VideoType.YOUTUBE;
        }

        if (data.has("Duration")) {
            duration = data.getInt("Duration");
        }
    }

    /**
     * An opaque URI such as scheme:abc yields its scheme-specific part, abc. A hierarchical one
     * yields its v query parameter, so ...?v=abc also gives abc. Returns null when url is null or
     * the parameter is absent.
     */
    public String getYoutubeVideoId() {
        String videoId = null;

        if (url != null) {
            Uri uri = Uri.parse(url);

            if (uri.isOpaque()) {
                videoId = uri.getSchemeSpecificPart();
            } else {
                videoId = uri.getQueryParameter("v");
            }
        }

        return videoId;
    }

    /**
     * Any non-empty id from getYoutubeVideoId makes the video YOUTUBE; otherwise it is GENERIC.
     */
    public void setTypeFromUrl() {
        String youtubeVideoId = getYoutubeVideoId();
        if (!StringUtil.isNullOrEmpty(youtubeVideoId)) {
            type = VideoType.YOUTUBE;
        } else {
            type = VideoType.GENERIC;
        }
    }

    /**
     * Does nothing until every poster has finished loading. Broken posters are removed before the
     * step, and the index wraps to 0: with three posters, index 2 moves to 0. If the list becomes
     * empty, the index also ends at 0.
     */
    public synchronized void incrementPosterIndex() {
        if (!isLoaded()) {
            return;
        }

        removeBrokenPosters();

        currentIndex++;

        if (currentIndex >= posters.size()) {
            currentIndex = 0;
        }
    }

    /**
     * A poster counts as broken only once it has finished loading with an error; posters still
     * loading stay.
     */
    public synchronized void removeBrokenPosters() {
        for (Iterator<VideoPoster> iterator = posters.iterator(); iterator.hasNext();) {
            VideoPoster poster = iterator.next();
            if (poster.isLoaded() && poster.isError()) {
                iterator.remove();
            }
        }
    }

    /**
     * True for an empty list, since no poster is unfinished.
     */
    public synchronized boolean isLoaded() {
        for (VideoPoster poster : posters) {
            if (!poster.isLoaded()) {
                return false;
            }
        }
        return true;
    }

    public boolean getTvCompatible() {
        return tvCompatible;
    }

    /**
     * Round-trips this object through Java serialization, so poster fields marked transient
     * (bitmaps, callback, file name) are not carried over. Returns null if any step fails.
     */
    public Video copy() {
        Video copy = null;

        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(this);
            oos.close();

            ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
            ObjectInputStream ois = new ObjectInputStream(bis);

            copy = (Video) ois.readObject();

            ois.close();
            bos.close();
        } catch (Exception e) {
            Log.e("Video", "Clone error: ", e);
        }

        return copy;
    }
}
