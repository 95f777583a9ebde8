/*
 * Builds a share URL that pairs an in-app deep link for a headline with that headline's web
 * sharing URL. createArticleLink forms the deep link from the app's scheme string and the headline
 * id. createShareLink then appends both links, URL-encoded, plus the media source and an optional
 * channel as query parameters to a base URL taken from resources.
 */
package com.torberel.news360app.utils;

import android.content.Context;

import com.torberel.news360app.R;
import com.torberel.news360app.model.deprecated.model.headline.Headline;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class OneLinkBuilder {

    public static final String PID_SHARE = "share";
    public static final String PID_SHARE_PUSH = "share_push";

    public static String createArticleLink(Context context, Headline headline, String pid, String channel) {
        String deepLink = getArticleDeepLink(context, headline.getId());
        String sharingLink = headline.getSharingUrl();

        return createShareLink(context, deepLink, sharingLink, pid, channel);
    }

    private static String getArticleDeepLink(Context context, long headlineId) {
        return String.format(Locale.US, "%s://article/%d", context.getString(R.string.web_run_scheme), headlineId);
    }

    /**
     * @param pid media source {@link #PID_SHARE}
     * @param channel channel where the link will post, optional
     * @return One-Link that carries both the deep link and the web link
     */
    private static String createShareLink(Context context, String deepLink, String sharingLink, String pid, String channel) {
        // The deep link and the web link are each encoded in full, so their own "?", "&" and "/"
        // characters cannot break this URL's query. pid is appended as given, without encoding.
        String link = context.getString(R.string.one_link_url)
                + "?af_dp=" + getEncodedString(deepLink)
                + "&af_web_dp=" + getEncodedString(sharingLink)
                + "&pid=" + pid;
        // A null channel leaves the af_channel parameter out entirely.
        if (channel != null) {
            link += "&af_channel=" + getEncodedString(channel);
        }
        return link;
    }

    private static String getEncodedString(String s) {
        String encodedString = null;
        try {
            // Every Java platform must support UTF-8, so the catch below is not expected to run.
            // URLEncoder turns spaces into "+".
            encodedString = URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // ignore
        }
        return encodedString;
    }
}
