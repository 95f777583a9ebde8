/*
 * Server command that fetches the get_video_info answer for one video id and keeps its decoded
 * fields in a map. getUrl joins the id with the subclass's el suffix, the loader passes the body
 * to loadFromStream, and getPreviewUrl then picks an image URL from the map. Each load replaces
 * all earlier fields.
 */
package com.torberel.news360app.model.deprecated.model.videos.youtube;

import android.content.Context;

import com.torberel.news360app.model.deprecated.model.base.AsyncServerCommand;
import com.torberel.news360app.model.deprecated.model.base.Loadable;
import com.torberel.news360app.tools.FileUtil;
import com.torberel.news360app.tools.StringUtil;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;

/**
 * Asks YouTube's video info page about a video and reads its preview image URLs from the answer,
 * a form-encoded list of fields. Each subclass asks for the info as seen from another kind of
 * page ("el"); a video that can't be shown there answers without the image fields.
 */
public abstract class YouTubeVideoInfo extends AsyncServerCommand implements Loadable {

    private static final long serialVersionUID = 2260214553542286712L;

    /**
     * The second %s takes the el suffix, which carries its own leading &; the default subclass
     * adds nothing there.
     */
    private static final String VIDEO_INFO_URL = "https://www.youtube.com/get_video_info?video_id=%s%s";

    private final String videoId;
    private final Map<String, String> fields = new HashMap<String, String>();

    protected YouTubeVideoInfo(String videoId) {
        this.videoId = videoId;
    }

    /**
     * The "&el=..." part of the query, empty for the default page.
     */
    protected abstract String getElParameter();

    public String getVideoId() {
        return videoId;
    }

    @Override
    public String getUrl(Context context) {
        // Locale.US keeps the formatting independent of the device locale. For example, id abc
        // with the detail subclass gives the query video_id=abc&el=detailpage.
        return String.format(Locale.US, VIDEO_INFO_URL, videoId, getElParameter());
    }

    @Override
    public Header[] getHttpHeaders(Context context) {
        // No extra headers are sent; the HTTP client skips its header loop when this is null.
        return null;
    }

    @Override
    public boolean useSessionUUID() {
        return false;
    }

    @Override
    public void loadFromStream(InputStream stream) {
        // The map is cleared first, so a failed read leaves no fields from an earlier load.
        fields.clear();
        byte[] data = FileUtil.dataFromStream(stream);
        if (data == null) {
            return;
        }
        // The body is turned into text with the platform default charset, split on &, then split
        // at the first =, so a value may itself contain =. Pairs with no name (index 0) or no =
        // (index -1) are dropped.
        for (String pair : new String(data).split("&")) {
            int index = pair.indexOf('=');
            if (index > 0) {
                fields.put(pair.substring(0, index), decode(pair.substring(index + 1)));
            }
        }
    }

    /**
     * The small thumbnail or the large preview, or null when the answer has none.
     */
    public String getPreviewUrl(boolean thumbnail) {
        if (thumbnail) {
            return getField("thumbnail_url");
        }
        // The high-quality image is preferred; iurl is used only when iurlhq is absent or empty.
        String url = getField("iurlhq");
        return url != null ? url : getField("iurl");
    }

    private String getField(String name) {
        String value = fields.get(name);
        // Empty values count as absent, so callers need only a null check.
        return StringUtil.isNullOrEmpty(value) ? null : value;
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return value;
        }
    }
}
