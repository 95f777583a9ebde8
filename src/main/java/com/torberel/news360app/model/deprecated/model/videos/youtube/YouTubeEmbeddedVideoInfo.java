/*
 * Adds el=embedded to the info request, so the answer reflects a page that embeds the video.
 */
package com.torberel.news360app.model.deprecated.model.videos.youtube;

/**
 * The info as seen from a page that embeds the video.
 */
public class YouTubeEmbeddedVideoInfo extends YouTubeVideoInfo {

    private static final long serialVersionUID = 1L;

    public YouTubeEmbeddedVideoInfo(String videoId) {
        super(videoId);
    }

    @Override
    protected String getElParameter() {
        return "&el=embedded";
    }
}
