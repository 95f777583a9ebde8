/*
 * Sends a request to a given tracking URL with User-Agent and Referer headers added, and counts
 * any response as success because processData ignores the returned bytes.
 */
package com.torberel.news360app.model.command.tracking;

import android.content.Context;

import com.torberel.news360app.network.command.Command;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class TrackingCommand extends Command {

    private String trackingUrl;
    private String referer;

    public TrackingCommand(String trackingUrl, String referer) {
        this.trackingUrl = trackingUrl;
        this.referer = referer;
    }

    @Override
    public List<Header> headers(Context context) {
        // The parent's headers are copied into a new list, so the two added here extend the copy.
        List<Header> headers = new ArrayList<>(super.headers(context));
        headers.add(new BasicHeader("User-Agent", generateUserAgent()));
        headers.add(new BasicHeader("Referer", referer));
        return headers;
    }

    private String generateUserAgent() {
        // The platform's "http.agent" system property; getProperty returns null when it is unset.
        return System.getProperty("http.agent");
    }

    @Override
    public String url(Context context) {
        return trackingUrl;
    }

    @Override
    public boolean processData(byte[] data) {
        return true;
    }

}
