/*
 * Fetches a partner's article styling metadata. It builds the JSON URL from the graphics base URL,
 * then processData parses the response bytes and hands the object to processJSON. processJSON
 * fills one PartnerArticleMetadata with a required default ResourcesContainer and optional Night
 * and Sepia containers, and getMetadata returns it. The metadata is written only when the required
 * part parses. A failed parse returns false and leaves the metadata as it was.
 */
package com.torberel.news360app.model.deprecated.model.articles;

import android.content.Context;
import android.util.Log;

import com.torberel.news360app.network.command.Command;
import com.torberel.news360app.tools.DeviceManager;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PartnerArticleMetadataCommand extends Command {
    private PartnerArticleMetadata metadata;

    private String graphicsUrl;

    public PartnerArticleMetadataCommand(String graphicsUrl) {
        metadata = new PartnerArticleMetadata();
        this.graphicsUrl = graphicsUrl;
    }

    @Override
    public String url(Context context) {
        // Smartphones read from the "smart" subfolder, so base "B" gives "B/smart/article.json" on
        // a smartphone and "B/article.json" otherwise.
        String pattern = DeviceManager.getInstance(context).isSmartphone() ?
                "%s/smart/article.json" : "%s/article.json";
        return String.format(Locale.US, pattern, graphicsUrl);
    }

    @Override
    public boolean processData(byte[] data) {
        JSONObject json = parseJSON(data);
        // A null parse result short-circuits to false without calling processJSON.
        return json != null && processJSON(json);
    }

    public boolean processJSON(JSONObject metadataObj) {
        boolean success = false;
        try {
            // getJSONObject throws when PublisherResources is absent, which makes the whole call
            // return false.
            JSONObject publisherObj = metadataObj.getJSONObject("PublisherResources");
            ResourcesContainer defaultContainer = parseResourcesContainer(publisherObj, false);

            // optJSONObject yields null for a missing theme, and optional=true turns that into a
            // null container instead of an exception.
            ResourcesContainer nightContainer =
                    parseResourcesContainer(publisherObj.optJSONObject("Night"), true);
            ResourcesContainer sepiaContainer =
                    parseResourcesContainer(publisherObj.optJSONObject("Sepia"), true);

            // These setters run only after all three parses return, so a failure never leaves the
            // themes half-replaced.
            metadata.setDefaultContainer(defaultContainer);
            metadata.setNightContainer(nightContainer);
            metadata.setSepiaContainer(sepiaContainer);

            success = true;
        } catch(JSONException e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * A null object throws when required and returns null when optional. A JSONException from
     * loadFromJson is logged, then rethrown if required or swallowed to return null if optional.
     */
    private ResourcesContainer parseResourcesContainer(JSONObject publisherObj, boolean optional) throws JSONException {
        ResourcesContainer container = null;
        if(publisherObj != null) {
            try {
                ResourcesContainer loaded = new ResourcesContainer(graphicsUrl);
                loaded.loadFromJson(publisherObj);
                container = loaded;
            } catch (JSONException e) {
                Log.w("com.torberel.model", e);
                if (!optional) {
                    throw e;
                }
            }
        } else {
            if(!optional) {
                throw new JSONException("Json object is null");
            }
        }
        return container;
    }

    public PartnerArticleMetadata getMetadata() {
        return metadata;
    }

    @Override
    public float getCacheInterval() {
        return 3600.0f;
    }

    @Override
    public String getStatisticsAction() {
        return "partner article metadata";
    }
}
