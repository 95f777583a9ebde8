/*
 * Handles source, object and topic links through overridable hooks. checkUrl parses an id after
 * whichever prefix matches. A positive id goes to onObjectLinkClick, and everything else goes to
 * onUrlLinkClick. By default that returns true only for file URLs, which blocks them, while all
 * other URLs load normally.
 */
package com.torberel.news360app.model.deprecated.web;

import android.webkit.WebView;

public class OriginalWebViewClient extends ArticleWebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return checkUrl(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // On a load error the WebView steps back to the previous page before the base handling
        // runs.
        view.goBack();

        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    private boolean checkUrl(WebView view, String url) {

        // When no prefix matches or parsing fails, id stays 0, so the URL goes to onUrlLinkClick.
        long id = 0;
        String type = "object";
        try {
            if (url.startsWith(SOURCE_LINK)) {
                id = Long.parseLong(url.substring(SOURCE_LINK.length(), url.length() - 1));
                type = "source";
            } else if (url.startsWith(OBJECT_LINK)) {
                id = Long.parseLong(url.substring(OBJECT_LINK.length(), url.length() - 1));
            } else if (url.startsWith(TOPIC_LINK)) {
                id = Long.parseLong(url.substring(TOPIC_LINK.length(), url.length() - 1));
                type = "topic";
            }
        } catch (Exception ignore) {
        }

        if (id > 0) {
            onObjectLinkClick(id, type);
            return true;
        } else {
            return onUrlLinkClick(view, url);
        }
    }

    protected void onObjectLinkClick(long id, String type) {
        if (articleWebViewEventsListener != null) {
            articleWebViewEventsListener.startProfileActivity(id, type);
        }
    }

    protected boolean onUrlLinkClick(WebView view, String url) {
        return url.startsWith("file://");
    }
}
