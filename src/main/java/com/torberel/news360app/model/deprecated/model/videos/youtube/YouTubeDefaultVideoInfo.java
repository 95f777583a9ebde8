/*
 * Requests the video info with no el parameter, so the query ends right after the video id.
 */
package com.torberel.news360app.model.deprecated.model.videos.youtube;

/**
 * The info as the video's own page sees it; the last step of the poster lookup.
 */
public class YouTubeDefaultVideoInfo extends YouTubeVideoInfo {

    private static final long serialVersionUID = 1L;

    public YouTubeDefaultVideoInfo(String videoId) {
        super(videoId);
    }

    @Override
    protected String getElParameter() {
        return "";
    }
}
