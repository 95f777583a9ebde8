/*
 * Adds el=vevo to the info request, selecting the Vevo view of the video's info.
 */
package com.torberel.news360app.model.deprecated.model.videos.youtube;

/**
 * The info as seen from a Vevo page, which has the music videos other pages may lack.
 */
public class YouTubeVevoVideoInfo extends YouTubeVideoInfo {

    private static final long serialVersionUID = 1L;

    public YouTubeVevoVideoInfo(String videoId) {
        super(videoId);
    }

    @Override
    protected String getElParameter() {
        return "&el=vevo";
    }
}
