/*
 * Holds one news article's metadata (title, source, dates, text, media, tags, authors, promotion
 * and tracking data) and fills it from server JSON in either of two formats, or from an Android
 * Parcel. loadFromJSON chooses parseFromV5 or parseFromV3 by version number. Both parsers write
 * straight into the protected fields and share parseAuthors, parseAttributions and parseSummary.
 * The Parcel constructor and writeToParcel must handle fields in exactly the same order, and
 * previewText is rebuilt from htmlText rather than stored. The tag and video lists are final
 * synchronized lists that are refilled in place, so lists already returned by their getters see
 * later changes.
 */
package com.torberel.news360app.model.deprecated.model.headline;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.util.Log;

import com.torberel.news360app.model.deprecated.model.base.AsyncCommandArguments;
import com.torberel.news360app.model.deprecated.model.base.LoadableModelObjectBase;
import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.model.deprecated.model.media.Attribution;
import com.torberel.news360app.model.deprecated.model.media.Author;
import com.torberel.news360app.model.deprecated.model.videos.Video;
import com.torberel.news360app.model.deprecated.model.videos.VideoPoster;
import com.torberel.news360app.model.entity.profile.theme.Source;
import com.torberel.news360app.model.entity.profile.theme.Tag;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.exception.InvalidServerObjectError;
import com.torberel.news360app.model.helper.V3ParseHelper;
import com.torberel.news360app.model.helper.V5ParseHelper;
import com.torberel.news360app.tools.DateTools;
import com.torberel.news360app.tools.ParcelUtils;
import com.torberel.news360app.tools.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Headline extends LoadableModelObjectBase implements AsyncCommandArguments, Serializable {

    private static final long serialVersionUID = -6431861106948783693L;

    protected long id;
    protected String title;
    protected Source source;
    protected Date publishDate;
    /**
     * Final, so it is only ever cleared and refilled; callers holding the list from getElements
     * see each reparse.
     */
    protected final List<Tag> tags = Collections.synchronizedList(new ArrayList<Tag>());
    protected final List<Video> videos = Collections.synchronizedList(new ArrayList<Video>());
    /**
     * Unlike tags and videos, these two lists are not final, so onDeserialized can replace them if
     * they come back null.
     */
    protected List<Author> authors = Collections.synchronizedList(new ArrayList<Author>());
    protected List<Attribution> attributions = Collections.synchronizedList(new ArrayList<Attribution>());
    protected NewsImage image;
    protected boolean isPromoted;
    protected boolean isTestCampaign;
    protected double cpc;
    protected boolean isRead;

    protected String htmlText;
    /**
     * Derived from htmlText by setHtmlText(text, true); it is not written to the Parcel and is
     * rebuilt on read.
     */
    protected String previewText;
    protected boolean isFresh;
    protected boolean isFullText;
    protected boolean hasVideo;
    protected int sourcesCount;
    /**
     * In V5 parsing this is sourcesCount minus one, floored at zero.
     */
    protected int moreSourcesCount;
    protected int currentSide;

    protected String webViewUrl;
    protected String sharingUrl;
    protected String graphicsUrl;
    protected String promotedBy;
    protected boolean onlyWebView;
    protected boolean isAddToHomeDisabled;
    protected boolean hideWebView;

    /**
     * Stays null until a parser sees a summary array or a Parcel is read.
     */
    protected List<String> summary;
    protected int fullTextLength;
    /**
     * In this class only parseFromV3 assigns it, so it stays 0 after V5 parsing.
     */
    protected int color;
    protected String impressionTrackingUrl;
    protected String readTrackingUrl;

    public Headline() {
    }

    /**
     * Reads fields in the exact order writeToParcel writes them; changing either method alone
     * shifts every later value.
     */
    public Headline(Parcel source) {
        super(source);
        id = source.readLong();
        title = source.readString();
        this.source = source.readParcelable(Source.class.getClassLoader());
        // writeToParcel stores 0 for a missing date, so any time of 0 or less comes back as a null
        // publishDate.
        long publishTime = source.readLong();
        if (publishTime > 0) {
            publishDate = new Date(publishTime);
        }
        // Passing true rebuilds previewText from the restored HTML, because the preview itself is
        // not parceled.
        this.setHtmlText(source.readString(), true);
        image = source.readParcelable(NewsImage.class.getClassLoader());
        this.tags.addAll(Arrays.asList(ParcelUtils.readParcelableArray(source, Tag.class)));
        // Booleans travel as single bytes; any nonzero byte reads back as true.
        isPromoted = source.readByte() != 0;
        cpc = source.readDouble();
        isTestCampaign = source.readByte() != 0;
        isRead = source.readByte() != 0;
        isFresh = source.readByte() != 0;
        isFullText = source.readByte() != 0;
        hasVideo = source.readByte() != 0;
        source.readTypedList(videos, Video.CREATOR);
        sourcesCount = source.readInt();
        moreSourcesCount = source.readInt();
        currentSide = source.readInt();
        webViewUrl = source.readString();
        sharingUrl = source.readString();
        promotedBy = source.readString();
        onlyWebView = source.readByte() != 0;
        isAddToHomeDisabled = source.readByte() != 0;
        authors.addAll(Arrays.asList(ParcelUtils.readParcelableArray(source, Author.class)));
        attributions.addAll(Arrays.asList(ParcelUtils.readParcelableArray(source, Attribution.class)));
        hideWebView = source.readByte() != 0;
        graphicsUrl = source.readString();
        // readStringList fills an existing list, so a fresh one is created first.
        summary = new ArrayList<>();
        source.readStringList(summary);
        fullTextLength = source.readInt();
        impressionTrackingUrl = source.readString();
        readTrackingUrl = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeParcelable(source, flags);
        dest.writeLong(publishDate != null ? publishDate.getTime() : 0l);
        dest.writeString(htmlText);
        dest.writeParcelable(image, flags);
        ParcelUtils.writeParcelableArray(tags, dest, flags);
        dest.writeByte((byte) (isPromoted ? 1 : 0));
        dest.writeDouble(cpc);
        dest.writeByte((byte) (isTestCampaign ? 1 : 0));
        dest.writeByte((byte) (isRead ? 1 : 0));
        dest.writeByte((byte) (isFresh ? 1 : 0));
        dest.writeByte((byte) (isFullText ? 1 : 0));
        dest.writeByte((byte) (hasVideo ? 1 : 0));
        dest.writeTypedList(videos);
        dest.writeInt(sourcesCount);
        dest.writeInt(moreSourcesCount);
        dest.writeInt(currentSide);
        dest.writeString(webViewUrl);
        dest.writeString(sharingUrl);
        dest.writeString(promotedBy);
        dest.writeByte((byte) (onlyWebView ? 1 : 0));
        dest.writeByte((byte) (isAddToHomeDisabled ? 1 : 0));
        ParcelUtils.writeParcelableArray(authors, dest, flags);
        ParcelUtils.writeParcelableArray(attributions, dest, flags);
        dest.writeByte((byte) (hideWebView ? 1 : 0));
        dest.writeString(graphicsUrl);
        dest.writeStringList(summary);
        dest.writeInt(fullTextLength);
        dest.writeString(impressionTrackingUrl);
        dest.writeString(readTrackingUrl);
    }

    /**
     * Replaces a null authors or attributions list with an empty synchronized list, because
     * getAuthors, getAttributions, parseAuthors and parseAttributions use these lists without null
     * checks.
     */
    public void onDeserialized() {
        if (authors == null) {
            authors = Collections.synchronizedList(new ArrayList<Author>());
        }
        if (attributions == null) {
            attributions = Collections.synchronizedList(new ArrayList<Attribution>());
        }

    }

    public static final Parcelable.Creator<Headline> CREATOR = new Parcelable.Creator<Headline>() {

        @Override
        public Headline createFromParcel(Parcel source) {
            return new Headline(source);
        }

        @Override
        public Headline[] newArray(int size) {
            return new Headline[size];
        }
    };

    /**
     * Casts each element in place. An element that is not a Headline throws ClassCastException,
     * and a null array throws NullPointerException.
     */
    public static Headline[] getHeadlines(Parcelable[] parcelables) {
        Headline[] headlines = new Headline[parcelables.length];

        for (int i = 0; i < parcelables.length; ++i) {
            headlines[i] = (Headline) parcelables[i];
        }

        return headlines;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isFresh() {
        return isFresh;
    }

    public void setFresh(boolean fresh) {
        isFresh = fresh;
    }

    public int getCurrentSide() {
        return currentSide;
    }

    public void setCurrentSide(int currentSide) {
        this.currentSide = currentSide;
    }

    public int getMoreSourcesCount() {
        return moreSourcesCount;
    }

    public int getSourcesCount() {
        return sourcesCount;
    }

    /**
     * The name differs from the field (sourcesCount); moreSourcesCount is not updated here.
     */
    public void setSourceCount(int sourcesCount) {
        this.sourcesCount = sourcesCount;
    }

    public Date getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(Date publishDate) {
        this.publishDate = publishDate;
    }

    public Source getSource() {
        return source;
    }

    public void setSource(Source source) {
        this.source = source;
    }

    public boolean isRead() {
        return isRead;
    }

    public boolean isPromoted() {
        return isPromoted;
    }

    public void setPromoted(boolean promoted) {
        isPromoted = promoted;
    }

    public boolean isTestCampaign() {
        return isTestCampaign;
    }

    /**
     * True when the flag is set, or when isForceLoadFromStorage holds and the source allows saving
     * full text.
     */
    public boolean isFullText() {
        return isFullText || isBrokenSavedFullText();
    }

    private boolean isBrokenSavedFullText() {
        return isForceLoadFromStorage() ? isSaveFullTextAllowed() : false;
    }

    public void setFullText(boolean fullText) {
        isFullText = fullText;
    }

    /**
     * False when there is no source.
     */
    public boolean isSaveFullTextAllowed() {
        return getSource() != null && getSource().isSaveFullTextAllowed();
    }

    public double getCpc() {
        return cpc;
    }

    public String getPromotedBy() {
        return promotedBy;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public List<Tag> getElements() {
        return tags;
    }

    /**
     * Builds a new list of tag names in the same order as the tags.
     */
    public List<String> getElementNames() {
        List<Tag> elements = getElements();
        List<String> result = new ArrayList<>();
        for (Tag element : elements) {
            result.add(element.getName());
        }
        return result;
    }

    public String getPreviewText() {
        return previewText;
    }

    public String getHtmlText() {
        return htmlText;
    }

    public void setHtmlText(String htmlText){
        setHtmlText(htmlText, false);
    }

    /**
     * With generatePreviewText false, previewText keeps its old value even though htmlText
     * changes. For a preview, img tags and newlines are removed before HTML is converted to plain
     * text; for example "a<img src=\"x\">\nb" gives the preview "ab".
     */
    public void setHtmlText(String htmlText, boolean generatePreviewText) {
        this.htmlText = htmlText;
        if (generatePreviewText) {
            if (htmlText != null) {
                previewText = Html.fromHtml(htmlText.replaceAll("<img([^>]*)>", "").replaceAll("\n", "")).toString();
            } else {
                previewText = null;
            }
        }
    }

    public NewsImage getImage() {
        return image;
    }

    public void setImage(NewsImage image) {
        this.image = image;
    }

    public boolean isHasVideo() {
        return hasVideo;
    }

    public void setHasVideo(boolean hasVideo) {
        this.hasVideo = hasVideo;
    }

    public List<Video> getVideos() {
        return videos;
    }

    /**
     * Replaces the contents of the final list rather than the list itself, so null simply empties
     * it.
     */
    public void setVideos(List<Video> videos) {
        this.videos.clear();
        if (videos != null) {
            this.videos.addAll(videos);
        }
    }

    /**
     * Returns the first video, or null when the list is empty.
     */
    public Video getVideo() {
        List<Video> videos = getVideos();
        return videos.size() > 0 ? videos.get(0) : null;
    }

    public VideoPoster getVideoPoster() {
        Video video = getVideo();
        // Uses poster 0 of the first video; null when there is no video.
        return video != null ? video.getPoster(0) : null;
    }

    public boolean isOnlyWebView() {
        return onlyWebView;
    }

    public boolean isAddToHomeDisabled() {
        return isAddToHomeDisabled;
    }

    public List<Author> getAuthors() {
        return authors;
    }

    public List<Attribution> getAttributions() {
        return attributions;
    }

    public boolean isHideWebView() {
        return hideWebView;
    }

    public List<String> getSummary() {
        return summary;
    }

    public int getFullTextLength() {
        return fullTextLength;
    }

    public int getColor() {
        return color;
    }

    public String getImpressionTrackingUrl() {
        return impressionTrackingUrl;
    }

    public void setImpressionTrackingUrl(String impressionTrackingUrl) {
        this.impressionTrackingUrl = impressionTrackingUrl;
    }

    public void setReadTrackingUrl(String readTrackingUrl) {
        this.readTrackingUrl = readTrackingUrl;
    }

    public String getReadTrackingUrl() {
        return readTrackingUrl;
    }

    @Override
    public final void loadFromJSON(JSONObject json) {
        loadFromJSON(json, 5);
    }

    @Override
    public final void loadFromJSON(JSONObject json, int version) {
        try {
            if (version == 5) {
                parseFromV5(json);
            } else {
                parseFromV3(json);
            }
        } catch (JSONException e) {
            Log.e("com.torberel.model", e.getMessage());
            InvalidServerObjectError error = new InvalidServerObjectError(e);
            throw error;
        }
    }

    protected void parseFromV5(JSONObject json) throws JSONException {
        // "id", "title" and "published" are read with get methods and throw when missing; the
        // other keys are optional.
        id = json.getLong("id");
        setTrackingCode(Long.toString(id));
        title = getCorrectedJsonString(json.getString("title"));
        publishDate = DateTools.parseISO8601DateTimeFormat(getCorrectedJsonString(json.getString("published")));
        setHtmlText(new String(json.optString("text").toCharArray()), true);
        // optString gives "" for a missing key, so the URLs become empty strings rather than null.
        webViewUrl = new String(json.optString("url").toCharArray());
        sharingUrl = new String(json.optString("sharing_url").toCharArray());

        isFullText = json.optBoolean("is_full_text");
        hasVideo = json.optBoolean("has_video");

        sourcesCount = json.optInt("more_count");
        // For example, a more_count of 3 gives 2, and a missing or zero more_count gives 0.
        moreSourcesCount = Math.max(0, sourcesCount - 1);

        fullTextLength = json.optInt("full_text_length");

        // A missing default_view yields "", which getClientView maps to EXCERPT.
        ClientView defaultView = getClientView(json.optString("default_view"));
        // optJSONObject returns null when the key is absent, which parseDisabledTransitions
        // treats as no disabled transitions.
        Map<ClientView, List<ClientView>> disabledTransitions = parseDisabledTransitions(json.optJSONObject("disabled_view_transitions"));

        List<ClientView> webDisabledTransitions = disabledTransitions.get(ClientView.WEB);

        // A WEB default forces web-only display. Otherwise hideWebView is set only when web cannot
        // go to either EXCERPT or READER; for example, {"web":["excerpt","reader"]} sets it to
        // true. When neither applies, both flags keep their previous values.
        if (defaultView == ClientView.WEB) {
            onlyWebView = true;
        } else if (webDisabledTransitions != null) {
            boolean excerptDisabled = webDisabledTransitions.contains(ClientView.EXCERPT);
            boolean readerDisabled = webDisabledTransitions.contains(ClientView.READER);
            hideWebView = excerptDisabled && readerDisabled;
        }

        V5ParseHelper parseHelper = new V5ParseHelper();

        // The permission is read from the top-level JSON and copied onto the freshly parsed
        // source. When no "source" object is present, it is not applied.
        boolean isSaveFullTextAllowed = json.optBoolean("allow_save_full_text");
        JSONObject sourceJson = json.optJSONObject("source");
        if(sourceJson != null) {
            this.source = parseHelper.source(sourceJson);
            this.source.setSaveFullTextAllowed(isSaveFullTextAllowed);
        }

        String graphics = json.optString("graphics_url");
        // An empty or missing graphics_url leaves any earlier graphicsUrl in place.
        if (!StringUtil.isNullOrEmpty(graphics)) {
            graphicsUrl = graphics;
        }

        // Both reader flags default to true and are turned off only when the reader's disabled
        // list names WEB or EXCERPT.
        boolean showReaderInWebView = true;
        boolean showReaderWithArticle = true;
        List<ClientView> readerDisabledTransitions = disabledTransitions.get(ClientView.READER);
        if (readerDisabledTransitions != null) {
            showReaderInWebView = !readerDisabledTransitions.contains(ClientView.WEB);
            showReaderWithArticle = !readerDisabledTransitions.contains(ClientView.EXCERPT);
        }
        // source may still be null when no source JSON was given and none was set before, so the
        // reader flags are applied only when a source exists.
        if (source != null) {
            source.setShowReaderInWebView(showReaderInWebView);
            source.setShowReaderWithArticle(showReaderWithArticle);
        }

        // The tags are cleared even when the JSON has no "tags" array; parsed themes that are not
        // Tag instances are dropped.
        getElements().clear();
        JSONArray tagsJsonArray = json.optJSONArray("tags");
        if (tagsJsonArray != null) {
            int length = tagsJsonArray.length();
            for (int i = 0; i < length; ++i) {
                Theme theme = parseHelper.theme(tagsJsonArray.getJSONObject(i));
                if (theme != null && theme instanceof Tag) {
                    getElements().add((Tag) theme);
                }
            }
        }

        JSONObject coverImageJSONObject = json.optJSONObject("cover_image");
        if (coverImageJSONObject != null) {
            image = NewsImage.fromJson(coverImageJSONObject, 5);
        }

        JSONObject coverVideoJSONObject = json.optJSONObject("cover_video");
        if (coverVideoJSONObject != null) {
            // A cover video replaces the whole video list with that one video; when it is absent,
            // the existing videos are kept.
            setVideos(Collections.singletonList(Video.fromJson(coverVideoJSONObject, 5)));
        }

        // Summary is replaced only when an array is present, while authors and attributions are
        // always cleared first.
        parseSummary(json.optJSONArray("summary"));
        parseAuthors(json.optJSONArray("authors"), 5);
        parseAttributions(json.optJSONArray("attributions"), 5);

        // Promotion fields change only when a promo object exists. Missing keys inside it fall
        // back to the org.json defaults: false, "", and NaN for cost_per_click.
        JSONObject promoJson = json.optJSONObject("promo");
        if (promoJson != null) {
            isPromoted = true;
            isTestCampaign = promoJson.optBoolean("is_test");
            promotedBy = promoJson.optString("promoted_by");
            cpc = promoJson.optDouble("cost_per_click");
            impressionTrackingUrl = promoJson.optString("impression_tracking_url");
            readTrackingUrl = promoJson.optString("read_tracking_url");
        }
    }

    /**
     * Maps each key of the JSON object to its view and the view's disabled targets. Unknown keys
     * all map to EXCERPT, so one such entry can overwrite another, depending on key iteration
     * order.
     */
    private Map<ClientView, List<ClientView>> parseDisabledTransitions(JSONObject json) throws JSONException {
        Map<ClientView, List<ClientView>> clientViews = new HashMap<>();
        if (json == null) {
            return clientViews;
        }
        Iterator<String> keysIterator = json.keys();

        while (keysIterator.hasNext()) {
            String clientViewString = keysIterator.next();
            List<ClientView> disabledTransitions = parseDisabledTransitions(json, clientViewString);
            clientViews.put(getClientView(clientViewString), disabledTransitions);
        }
        return clientViews;
    }

    /**
     * A key whose value is not an array yields an empty list.
     */
    private List<ClientView> parseDisabledTransitions(JSONObject json, String name) throws JSONException {
        List<ClientView> clientViews = new ArrayList<>();
        JSONArray array = json.optJSONArray(name);

        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                clientViews.add(getClientView(array.getString(i)));
            }
        }
        return clientViews;
    }

    /**
     * Matching is exact and case-sensitive; "Web" or "" falls through to EXCERPT.
     */
    private ClientView getClientView(String top) {
        if (top.equals("reader")) {
            return ClientView.READER;
        } else if (top.equals("web")) {
            return ClientView.WEB;
        }
        return ClientView.EXCERPT;
    }

    /**
     * V3 uses capitalised keys. "Id", "Title" and "PublishTime" are required; the others are
     * optional.
     */
    protected void parseFromV3(JSONObject json) throws JSONException {
        id = json.getLong("Id");
        title = getCorrectedJsonString(json.getString("Title"));
        publishDate = DateTools.createDateFromJSONDate(getCorrectedJsonString(json.getString("PublishTime")));

        // Starts from an empty Source, so after V3 parsing source is never null even without a
        // "Source" object.
        source = new Source();
        JSONObject sourceJSONObject = json.optJSONObject("Source");
        if (sourceJSONObject != null) {
            source = new V3ParseHelper().source(sourceJSONObject);
        }

        webViewUrl = new String(json.optString("Url").toCharArray());
        sharingUrl = new String(json.optString("SharingUrl").toCharArray());
        onlyWebView = json.optBoolean("OnlyWebView");
        isAddToHomeDisabled = json.optBoolean("AddToHomeDisabled");
        isPromoted = json.optBoolean("IsPromoted");
        promotedBy = json.optString("PromotedBy");
        isTestCampaign = json.optBoolean("IsTestCampaign");
        cpc = json.optDouble("CPC");
        isFullText = json.optBoolean("IsFullText");
        hideWebView = json.optBoolean("HideWebView");


        parseAuthors(json.optJSONArray("Authors"), 3);
        parseAttributions(json.optJSONArray("Attributions"), 3);
        parseSummary(json.optJSONArray("Summary"));

        // isNull is true for both a missing key and JSON null, so the tracking code is left
        // unchanged in either case.
        if (!json.isNull("TrackingCode")) {
            setTrackingCode(String.valueOf(json.getString("TrackingCode").toCharArray()));
        }

        if (!json.isNull("Color")) {
            try {
                // Color.parseColor throws IllegalArgumentException for unknown names; it also
                // covers NumberFormatException, so both are caught here.
                color = Color.parseColor(new String(json.optString("Color").toCharArray()));
            } catch (IllegalArgumentException e) {
                Log.e("com.torberel.model", e.getMessage());
            }
        }

        // graphicsUrl is set only when both Campaign and Campaign.Graphics are objects.
        if (!json.isNull("Campaign")) {
            JSONObject campaignJson = json.optJSONObject("Campaign");
            if (campaignJson != null) {
                JSONObject graphicsJson = campaignJson.optJSONObject("Graphics");
                if (graphicsJson != null) {
                    graphicsUrl = graphicsJson.optString("Url");
                }
            }
        }

        fullTextLength = json.optInt("TextLength");
        impressionTrackingUrl = json.optString("ImpressionTrackingUrl");
        readTrackingUrl = json.optString("ReadTrackingUrl");
    }

    private void parseSummary(JSONArray summaryJsonArray) throws JSONException {
        if (summaryJsonArray != null) {
            summary = new ArrayList<>();
            for (int i = 0; i < summaryJsonArray.length(); i++) {
                summary.add(summaryJsonArray.getString(i));
            }
        }
    }

    private void parseAuthors(JSONArray jsonArray, int version) throws JSONException {
        authors.clear();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                Author author = new Author(0L);
                author.loadFromJSON(jsonArray.getJSONObject(i), version);
                authors.add(author);
            }
        }
    }

    private void parseAttributions(JSONArray jsonArray, int version) throws JSONException {
        attributions.clear();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                Attribution attribution = new Attribution();
                attribution.loadFromJSON(jsonArray.getJSONObject(i), version);
                attributions.add(attribution);
            }
        }
    }

    public String getWebViewUrl() {
        return webViewUrl;
    }

    public void setWebViewUrl(String webViewUrl) {
        this.webViewUrl = webViewUrl;
    }

    public String getSharingUrl() {
        return sharingUrl;
    }

    public String getGraphicsUrl() {
        return graphicsUrl;
    }

    public void setSharingUrl(String sharingUrl) {
        this.sharingUrl = sharingUrl;
    }

    @Override
    public String getUrl(Context context) {
        return null;
    }

    public boolean isReadyForLayout() {
        return !isError();
    }

    /**
     * Returns this headline's id whatever class is asked for.
     */
    @Override
    public long getIdArg(Class<?> clazz) {
        return id;
    }

    /**
     * The three display modes named by "default_view" and by the keys and values of
     * "disabled_view_transitions".
     */
    enum ClientView {
        EXCERPT,
        READER,
        WEB,
    }

    private static final int[] defaultColorArray = new int[]{
            0xFF4E6160,
            0xFF594B5F,
            0xFF6C5E4A,
            0xFF3F5266
    };

    /**
     * Picks a color from the id modulo the array length; for example, id 10 gives index 2, the
     * third entry. It expects a non-negative id, because Java's % keeps the sign and a negative
     * index would throw.
     */
    public int getDefaultColor() {
        int colorIndex = (int)(getId() % defaultColorArray.length);
        return defaultColorArray[colorIndex];
    }
}
