/*
 * Claims every URL, so the WebView itself never navigates. Source and object links with a
 * parseable id go to startProfileActivity. Every other URL goes to startBrowserActivity, including
 * those whose id fails to parse and read-more links.
 */
package com.torberel.news360app.model.deprecated.web;

import android.webkit.WebView;

public class BrowserWebViewClient extends ArticleWebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        try {
            if (url.startsWith(SOURCE_LINK)) {
                long sourceId = Long.parseLong(url.substring(SOURCE_LINK.length(), url.length() - 1));
                // An id of zero or less returns true with no callback, whereas a parse failure
                // falls through to the browser callback.
                if (sourceId > 0 && articleWebViewEventsListener != null) {
                    articleWebViewEventsListener.startProfileActivity(sourceId, "source");
                }
                return true;
            } else if (url.startsWith(OBJECT_LINK)) {
                long objectId = Long.parseLong(url.substring(OBJECT_LINK.length(), url.length() - 1));
                if (objectId > 0 && articleWebViewEventsListener != null) {
                    articleWebViewEventsListener.startProfileActivity(objectId, "object");
                }
                return true;
            }
        } catch (NumberFormatException e) {
            // Not a source or object link; handled below as a browser request.
        }

        if (articleWebViewEventsListener!=null) {
            articleWebViewEventsListener.startBrowserActivity(url);
        }
        return true;
    }
}
