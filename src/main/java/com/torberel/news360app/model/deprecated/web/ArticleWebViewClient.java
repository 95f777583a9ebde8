/*
 * Intercepts link clicks inside an article WebView and turns specially prefixed URLs into calls on
 * a listener instead of page loads. shouldOverrideUrlLoading checks the source, object and
 * read-more prefixes in that order. Source and object links carry a numeric id, which is parsed
 * and passed to startProfileActivity along with a kind string. Returning true stops the WebView
 * from loading the URL, and returning false lets it load normally.
 */
package com.torberel.news360app.model.deprecated.web;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ArticleWebViewClient extends WebViewClient {
    /**
     * Prefixes are matched with startsWith, and subclasses reuse them, including the topic prefix.
     */
    protected static final String SOURCE_LINK= "http://source";
    protected static final String OBJECT_LINK= "http://object";
    protected static final String TOPIC_LINK= "http://topic";
    protected static final String IMAGE_LINK = "http://newsImage";
    protected static final String READ_MORE_LINK= "http://readmore";

    /**
     * May be null; matched links are then claimed without any callback.
     */
    protected ArticleWebViewEventsListenerBase articleWebViewEventsListener;

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith(SOURCE_LINK)) {
            long sourceId;
            try {
                sourceId = Long.parseLong(url.substring(SOURCE_LINK.length(), url.length() - 1));
            } catch (NumberFormatException e) {
                // A non-numeric id leaves the URL unclaimed, so the WebView loads it as an
                // ordinary link.
                return false;
            }
            // An id of zero or less is still claimed, but no callback is made.
            if (sourceId > 0 && articleWebViewEventsListener != null) {
                articleWebViewEventsListener.startProfileActivity(sourceId, "source");
            }
            return true;
        } else if (url.startsWith(OBJECT_LINK)) {
            long objectId;
            try {
                objectId = Long.parseLong(url.substring(OBJECT_LINK.length(), url.length() - 1));
            } catch (NumberFormatException e) {
                return false;
            }
            if (objectId > 0 && articleWebViewEventsListener != null) {
                articleWebViewEventsListener.startProfileActivity(objectId, "object");
            }
            return true;
        } else if (url.startsWith(READ_MORE_LINK)) {
            if (articleWebViewEventsListener != null) {
                articleWebViewEventsListener.readMoreAction();
            }
            return true;
        }
        return false;
    }

    public void setArticleWebViewEventsListener(ArticleWebViewEventsListenerBase articleWebViewEventsListener) {
        this.articleWebViewEventsListener = articleWebViewEventsListener;
    }

    public ArticleWebViewEventsListenerBase getArticleWebViewEventsListener() {
        return articleWebViewEventsListener;
    }
}
