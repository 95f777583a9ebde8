/*
 * Sends tracking requests when a headline is shown or read. Each public method takes the matching
 * tracking URL from the headline and skips it when it is null or empty. Otherwise it sends a
 * TrackingCommand through the holder's loader, with the headline's article URL as the referer.
 */
package com.torberel.news360app.model.deprecated.model.tracking;

import com.torberel.news360app.model.command.tracking.TrackingCommand;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.holder.Holder;
import com.torberel.news360app.settings.GlobalDefs;

public class TrackingHolder extends Holder {

    public TrackingHolder() {
        // The loader is set up at construction because trackUrl later relies on getLoader without
        // checking it.
        reinitializeLoader();
    }

    public void trackImpression(Headline headline) {
        trackUrlIfNeeded(headline.getImpressionTrackingUrl(), headline);
    }

    public void trackRead(Headline headline) {
        trackUrlIfNeeded(headline.getReadTrackingUrl(), headline);
    }

    private void trackUrlIfNeeded(String trackingUrl, Headline headline) {
        if (trackingUrl != null && trackingUrl.length() > 0) {
            trackUrl(trackingUrl, headline);
        }
    }

    private void trackUrl(String trackingUrl, Headline headline) {
        TrackingCommand command = createCommand(trackingUrl, createReferer(headline));
        // The completion is null, so the response and any error are dropped.
        getLoader().get(command, null);
    }

    private String createReferer(Headline headline) {
        return GlobalDefs.getArticleUrl(headline.getId()).toString();
    }

    private TrackingCommand createCommand(String url, String referer) {
        return new TrackingCommand(url, referer);
    }

}
