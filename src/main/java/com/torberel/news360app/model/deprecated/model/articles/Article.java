/*
 * Represents a news article that extends a headline with images, videos, a saved flag and topic
 * elements, filled from v3 JSON, v5 JSON, a Parcel or the saved-article storage. The parse methods
 * refill the images list in place, and v3 parsing also refills videos and topics. loadFromStorage
 * copies each field from a stored copy and marks its images to load from disk. getUrl builds the
 * v5 request for the article id and user. The transient loadFullText flag has to be set before a
 * load, because it picks the v3 result wrapper and whether the URL asks for full text.
 */
package com.torberel.news360app.model.deprecated.model.articles;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.deprecated.model.base.AsyncCommandArguments;
import com.torberel.news360app.model.deprecated.model.base.StorageLoadable;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.model.deprecated.model.media.Attribution;
import com.torberel.news360app.model.deprecated.model.media.Author;
import com.torberel.news360app.model.deprecated.model.videos.Video;
import com.torberel.news360app.model.deprecated.storage.AppStorage;
import com.torberel.news360app.model.entity.profile.theme.Source;
import com.torberel.news360app.model.entity.profile.theme.Topic;
import com.torberel.news360app.model.helper.V3ParseHelper;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.tools.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * News article.
 */
public class Article extends Headline implements StorageLoadable {

    @Deprecated
    public Article(){
        // Starts with id -1; createLightArticle then replaces it through setId.
        this(-1L);
    }

    /**
     * Creates article with specific id.
     * 
     * @param id
     *            Id of the article.
     */
    public Article(long id) {
        this.id = id;
    }

    public Article(Parcel parcel) {
        // After the headline fields it reads isSaved and then the images, in the order
        // writeToParcel writes them. The images list already exists because field initializers run
        // right after super(parcel).
        super(parcel);

        isSaved = parcel.readByte() != 0;

        parcel.readTypedList(images, NewsImage.CREATOR);
    }

    public Article(final AsyncCommandArguments arguments) {
        // The id comes from the arguments, looked up by this class.
        id = arguments.getIdArg(getClass());

        setTrackingCode(arguments.getTrackingCode());
    }

    /**
     * Returns null for null input. Otherwise it builds an article with id -1 and loads it as
     * version 3 JSON.
     */
    public static Article fromV3Json(JSONObject articleJson) {
        if(articleJson == null) {
            return null;
        }

        Article article = new Article(-1);
        article.loadFromJSON(articleJson, 3);

        return article;
    }

    /**
     * Copies only the id, the tracking code, the two tracking URLs and the force-load flag. Title,
     * images and text stay empty until the article is loaded.
     */
    public static Article createLightArticle(Headline headline) {
        Article article = new Article();

        article.setId(headline.getId());
        article.setTrackingCode(headline.getTrackingCode());
        article.setReadTrackingUrl(headline.getReadTrackingUrl());
        article.setImpressionTrackingUrl(headline.getImpressionTrackingUrl());
        article.setForceLoadFromStorage(headline.isForceLoadFromStorage());

        return article;
    }

    /**
     * Makes one light article per headline, in order; an empty input gives an empty list.
     */
    public static ArrayList<Headline> createLightArticles(List<Headline> articles) {
        ArrayList<Headline> notLoadedArticles = new ArrayList<>();

        for(int i = 0; i < articles.size(); i++) {
            Article article = Article.createLightArticle(articles.get(i));
            notLoadedArticles.add(article);
        }

        return notLoadedArticles;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeByte((byte) (isSaved ? 1 : 0));

        dest.writeTypedList(images);
    }

    /**
     * Only the default fields are restored, so the transient loadFullText and loadForPush come
     * back false after Java deserialization.
     */
    private void readObject(ObjectInputStream aInputStream) throws ClassNotFoundException, IOException {
        aInputStream.defaultReadObject();
    }

    /**
     * Get article's images
     * 
     * @return article's images
     */
    public List<NewsImage> getImages() {
        return images;
    }

    /**
     * Set the images for the Article
     * 
     * @param images
     *            article's images
     */
    public void setImages(List<NewsImage> images) {
        // Clears and refills the same synchronized list rather than replacing it; null just
        // empties it.
        this.images.clear();
        if (images != null) {
            this.images.addAll(images);
        }
    }

    @Override
    protected void parseFromV5(JSONObject articleJson) throws JSONException {
        super.parseFromV5(articleJson);

        // The single parsed image is moved into the list and the field is cleared, so getImage
        // serves it from images.
        images.clear();
        if (image != null) {
            images.add(image);
            image = null;
        }
    }

    @Override
    public void parseFromV3(JSONObject articleJson) throws JSONException {
        JSONObject articleJsonFullText = null;

        // Example: with loadFullText true and input {"GetArticleFullTextResult": {...}}, the inner
        // object is parsed. When the chosen wrapper is absent, the given object is parsed as it
        // is.
        if (loadFullText) {
            articleJsonFullText = articleJson.optJSONObject("GetArticleFullTextResult");
        } else {
            articleJsonFullText = articleJson.optJSONObject("GetArticleResult");
        }
        if (articleJsonFullText != null) {
            articleJson = articleJsonFullText;
        }

        super.parseFromV3(articleJson);

        // optInt gives 0 when a count is missing.
        sourcesCount = articleJson.optInt("SourceCount");
        moreSourcesCount = articleJson.optInt("RelatedCount");

        // optString gives "" when "Text" is missing; toCharArray makes the text a fresh String.
        setHtmlText(new String(articleJson.optString("Text").toCharArray()), true);

        // -- Parsing images
        images.clear();
        // Images are replaced, not merged. A non-object element makes getJSONObject throw
        // JSONException out of this method.
        JSONArray imagesArray = articleJson.optJSONArray("Images");
        if (imagesArray != null) {
            for (int i = 0; i < imagesArray.length(); i++) {
                JSONObject image = imagesArray.getJSONObject(i);

                NewsImage newsImage = NewsImage.fromJson(image, 3);
                images.add(newsImage);
            }
        }

        // -- Parsing video
        videos.clear();
        JSONArray video = articleJson.optJSONArray("Video");
        if (video != null) {
            for (int i = 0; i < video.length(); i++) {
                JSONObject videoJson = video.getJSONObject(i);
                Video videoNode = Video.fromJson(videoJson, 3);
                // Videos with an empty stream URL are dropped. A null stream URL is not equal to
                // "", so that video is kept.
                if (!"".equals(videoNode.getStreamUrl())) {
                    videos.add(videoNode);
                }
            }
        }

        isSaved = articleJson.optBoolean("IsSaved");

        // The null fallback leaves the current promotedBy untouched when the key is absent.
        String promotedBy = articleJson.optString("PromouterName", null);
        if (promotedBy != null) {
            this.promotedBy = promotedBy;
        }

        V3ParseHelper helper = new V3ParseHelper();

        // Topic elements are replaced by the parsed topics, and topics that parse to null are
        // skipped.
        getElements().clear();
        JSONArray topics = articleJson.optJSONArray("Topics");

        if(topics != null)
        {
            final int counter = topics.length();
            for(int i = 0; i < counter; ++i)
            {
                Topic topic = helper.topic(topics.getJSONObject(i));
                if(topic != null)
                {
                    getElements().add(topic);
                }
            }
        }
    }

    public boolean isSaved() {
        return isSaved;
    }

    /*
     * transient - do not serialize
     */
    private transient boolean loadFullText;
    public boolean isLoadFullText() {
        return this.loadFullText;
    }

    public void setLoadFullText(boolean loadFullText) {
        this.loadFullText = loadFullText;
    }

    /*
     * transient - do not serialize
     */
    private transient boolean loadForPush;
    public void setLoadForPush(boolean isPush) {
        this.loadForPush = isPush;
    }

    public boolean isLoadForPush() {
        return this.loadForPush;
    }

    /**
     * Example: server S, id 42 and user id u with loadFullText set give
     * "S/v5/articles/42?user_id=u&full_text=true".
     */
    @Override
    public String getUrl(Context context) {
        // -- Building URL
        String url = String.format(Locale.US, GET_UID_ARTICLE_URL, GlobalDefs.getV5Server(), getId(), getUID(context));

        if (loadFullText) {
            url = url + "&full_text=true";
        }

        return url;
    }

    @Override
    public boolean loadFromStorage(Context context) {
        // Returns false, changing nothing, when no saved copy exists for this id.
        Article storedCache = AppStorage.getInstance(context).getArticleStorage().loadSavedArticle(getId());

        if (storedCache == null) {
            return false;
        }

        id = storedCache.getId();

        Source source = storedCache.getSource();
        // The source is rebuilt as a new Source object, and a null or empty name becomes "".
        if(source != null) {
            this.source = new Source(source.getId());
            this.source.setName( StringUtil.isNullOrEmpty(source.getName()) ? "" : source.getName());
            this.source.setFeatured(source.isFeatured());

            this.source.setFullTextAllowed(source.isFullTextAllowed());
            this.source.setSaveFullTextAllowed(source.isSaveFullTextAllowed());
            this.source.setShowFullText(source.isShowFullText());
            this.source.setShowReaderInWebView(source.isShowReaderInWebView());
            this.source.setShowReaderWithArticle(source.isShowReaderWithArticle());
        }

        title = storedCache.getTitle();
        publishDate = storedCache.getPublishDate();
        isPromoted = storedCache.isPromoted();
        promotedBy = storedCache.getPromotedBy();
        moreSourcesCount = storedCache.getMoreSourcesCount();
        hasVideo = storedCache.isHasVideo();

        List<Author> storedAuthors = storedCache.getAuthors();
        authors.clear();
        if (storedAuthors != null) {
            authors.addAll(storedAuthors);
        }

        List<Attribution> storedAttributions = storedCache.getAttributions();
        attributions.clear();
        if (storedAttributions != null) {
            attributions.addAll(storedAttributions);
        }

        List<NewsImage> storedImages = storedCache.getImages();
        images.clear();
        if (storedImages != null) {
            images.addAll(storedImages);
        }

        List<Video> storedVideo = storedCache.getVideos();
        videos.clear();
        if (storedVideo != null) {
            videos.addAll(storedVideo);
        }

        setTrackingCode(storedCache.getTrackingCode());
        webViewUrl = storedCache.getWebViewUrl();
        sharingUrl = storedCache.getSharingUrl();
        // Without a stored sharing URL it falls back to the article URL built from the id.
        if (StringUtil.isNullOrEmpty(sharingUrl)) {
            sharingUrl = GlobalDefs.getArticleUrl(id).toString();
        }
        htmlText = storedCache.getHtmlText();

        // Force images to load from storage.
        for (NewsImage image : images) {
            image.updateStorageFileName(context, getId());
            image.setForceLoadFromStorage(true);
        }

        setLoadedFromStorage(true);
        // An article found in storage counts as saved.
        isSaved = true;

        List storedSummary = storedCache.getSummary();
        // A null stored summary keeps the current summary.
        if (storedSummary != null) {
            summary = new ArrayList<>(storedSummary);
        }

        hideWebView = storedCache.isHideWebView();
        onlyWebView = storedCache.isOnlyWebView();
        isFullText = storedCache.isFullText();
        fullTextLength = storedCache.getFullTextLength();

        impressionTrackingUrl = storedCache.getImpressionTrackingUrl();
        readTrackingUrl = storedCache.getReadTrackingUrl();

        color = storedCache.getColor();
        graphicsUrl = storedCache.getGraphicsUrl();

        tags.clear();
        // The tag list is emptied, then filled with the stored copy's elements.
        tags.addAll(storedCache.getElements());

        return true;
    }

    @Override
    public boolean isV3Command() {
        // False because getUrl targets the v5 endpoint.
        return false;
    }

    @Override
    public NewsImage getImage() {
        // The first image stands for the article, or null when there are none.
        if (images != null && images.size() > 0) {
            return images.get(0);
        }

        return null;
    }

    @Override
    public void loadFromStream(InputStream inputStream) {
        super.loadFromStream(inputStream);
    }

    @Override
    public boolean isReadyForLayout() {
        // Ready only after loading, and only when the headline's own checks also pass.
        return isLoaded() && super.isReadyForLayout();
    }

    public static final Parcelable.Creator<Article> CREATOR = new Parcelable.Creator<Article>() {
        @Override
        public Article createFromParcel(Parcel parcel) {
            return new Article(parcel);
        }

        @Override
        public Article[] newArray(int size) {
            return new Article[size];
        }
    };

    private static final long serialVersionUID = -8521241461952290941L;

    /**
     * Format arguments, in order: server, article id, user id.
     */
    private static final String GET_UID_ARTICLE_URL = "%s/v5/articles/%d?user_id=%s";

    /**
     * A final, synchronized list, so every method mutates the same instance.
     */
    private final List<NewsImage> images = Collections.synchronizedList(new ArrayList<NewsImage>());
    private boolean isSaved;
}
