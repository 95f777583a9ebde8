/*
 * Adds el=detailpage to the info request, asking for the data as the video's detail page sees it.
 */
package com.torberel.news360app.model.deprecated.model.videos.youtube;

/**
 * The info as seen from the video's detail page.
 */
public class YouTubeDetailVideoInfo extends YouTubeVideoInfo {

    private static final long serialVersionUID = 1L;

    public YouTubeDetailVideoInfo(String videoId) {
        super(videoId);
    }

    @Override
    protected String getElParameter() {
        return "&el=detailpage";
    }
}
