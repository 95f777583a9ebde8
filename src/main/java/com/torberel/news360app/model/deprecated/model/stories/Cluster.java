/*
 * Cluster is one news story that is read from a v3 JSON object, written to and read from a Parcel,
 * and can release its images. parseFromV3 first lets Headline parse its fields, then fills in the
 * story fields: id, preview text, freshness, image, videos, tag elements and source counts.
 * canBeMain, isTall and isLong are computed from the parsed image, importance and preview text.
 * clear recycles the main image and every video poster image so that a list of clusters can free
 * that memory.
 */
package com.torberel.news360app.model.deprecated.model.stories;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.deprecated.model.base.AsyncCommandArguments;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.model.deprecated.model.videos.Video;
import com.torberel.news360app.model.deprecated.model.videos.VideoPoster;
import com.torberel.news360app.model.entity.profile.theme.Tag;
import com.torberel.news360app.model.helper.V3ParseHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Cluster extends Headline implements AsyncCommandArguments {

    private static final long serialVersionUID = -1279626641597371634L;

    public static final Parcelable.Creator<Cluster> CREATOR = new Parcelable.Creator<Cluster>() {
        @Override
        public Cluster createFromParcel(Parcel source) {
            return new Cluster(source);
        }

        @Override
        public Cluster[] newArray(int size) {
            return new Cluster[size];
        }
    };

    private boolean isImportant;
    private int importance;

    private boolean isHasVideoBanner;

    public Cluster() {}

    /**
     * The fields are read in the same order writeToParcel writes them, after the Headline fields.
     * Change both methods together or the values will shift.
     */
    public Cluster(Parcel source) {
        super(source);
        this.isImportant = source.readByte() != 0;
        this.importance = source.readInt();
        this.isHasVideoBanner = source.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (this.isImportant ? 1 : 0));
        dest.writeInt(this.importance);
        dest.writeByte((byte) (this.isHasVideoBanner ? 1 : 0));
    }

    public boolean isHasVideoBanner() {
        return isHasVideoBanner;
    }

    public boolean isImportant() {
        return isImportant;
    }

    /**
     * All four conditions must hold. A preview text of 201 characters passes and one of exactly
     * 200 fails. An importance of 0 (the optInt default) also fails.
     */
    public boolean canBeMain() {
        return image != null && image.isScalable() && importance > 0 && previewText != null
                && previewText.length() > 200;
    }

    public int getImportance() {
        return importance;
    }

    /**
     * When canBeMain is true, exactly one of isTall and isLong is true, chosen by image
     * orientation. Otherwise both are false.
     */
    public boolean isTall() {
        return canBeMain() && image.isVertical();
    }

    public boolean isLong() {
        return canBeMain() && !image.isVertical();
    }

    public void setSourcesCount(int sourcesCount) {
        this.sourcesCount = sourcesCount;
    }

    public void setMoreSourcesCount(int moreSourcesCount) {
        this.moreSourcesCount = moreSourcesCount;
    }

    @Override
    protected void parseFromV3(final JSONObject jsonObject) throws JSONException {
        super.parseFromV3(jsonObject);

        // getLong throws if MainArticleId is missing, which aborts the whole parse. The other keys
        // use opt defaults of false, 0 or an empty string.
        id = jsonObject.getLong("MainArticleId");
        setHtmlText(new String(jsonObject.optString("PreviewText").toCharArray()), true);
        hasVideo = jsonObject.optBoolean("HasVideo");

        isImportant = jsonObject.optBoolean("IsImportant");
        importance = jsonObject.optInt("Importance");

        isRead = jsonObject.optBoolean("IsRead");

        // isNull is true both for a missing key and for a JSON null. The fallback uses the publish
        // date that the super call has already parsed. For example, a story published 30 minutes
        // ago gives 1,800,000 ms, which is under 3,600,000, so it counts as fresh.
        if (!jsonObject.isNull("IsFresh")) {
            isFresh = jsonObject.getBoolean("IsFresh");
        } else {
            // fresh if published within the last hour
            isFresh = System.currentTimeMillis() - getPublishDate().getTime() < 3600000L;
        }

        JSONObject imageData = jsonObject.optJSONObject("Image");
        if (imageData != null) {
            image = NewsImage.fromJson(imageData, 3);
        }

        // Only the presence of a VideoBanner object matters here; its contents are not read.
        JSONObject videoBannerData = jsonObject.optJSONObject("VideoBanner");
        if (videoBannerData != null) {
            isHasVideoBanner = true;
        }

        // The list is cleared first, so parsing again replaces the videos instead of appending
        // duplicates. The elements below are handled the same way.
        videos.clear();

        JSONArray videoList = jsonObject.optJSONArray("Videos");
        if (videoList != null) {
            int videoCount = videoList.length();
            for (int i = 0; i < videoCount; i++) {
                JSONObject videoData = videoList.getJSONObject(i);
                Video video = Video.fromJson(videoData, 3);
                videos.add(video);
            }
        }

        V3ParseHelper parseHelper = new V3ParseHelper();
        getElements().clear();
        JSONArray elements = jsonObject.optJSONArray("Elements");
        if (elements != null) {
            int length = elements.length();
            for (int i = 0; i < length; i++) {
                // Elements that the helper turns into null are skipped rather than added.
                Tag element = parseHelper.tag(elements.getJSONObject(i));
                if (element != null) {
                    getElements().add(element);
                }
            }
        }

        sourcesCount = jsonObject.optInt("SourceCount");
        // The main source is excluded from the count and the result never goes below zero. A
        // SourceCount of 3 gives 2, and a missing or 0 count gives 0.
        moreSourcesCount = Math.max(0, sourcesCount - 1);
    }

    /**
     * Returns how many images were recycled and set to null. For example, a main image plus two
     * videos with one poster each returns 3. The videos list is emptied only when clearImages is
     * true; the posters are recycled either way.
     */
    public int clear(boolean clearImages) {
        int count = 0;

        if(image != null && image.getImage() != null) {
            image.getImage().recycle();
            image.setImage(null);

            count++;
        }

        if(videos != null) {

            for (Video video : videos) {
                if (video != null  && video.getPosters() != null) {
                    for(VideoPoster poster : video.getPosters()) {
                        if (poster != null && poster.getImage() != null) {
                            poster.getImage().recycle();
                            poster.setImage(null);
                            count++;
                        }
                    }
                }
            }

            if (clearImages) {
                videos.clear();
            }
        }

        return count;
    }

    @Override
    public String getUrl(Context context) {
        return null;
    }
}
