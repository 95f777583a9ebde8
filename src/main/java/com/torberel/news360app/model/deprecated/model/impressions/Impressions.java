/*
 * Builds a serializable server command that reports headline impressions to a per-user impressions
 * URL on the V3 server, as JSON tracking codes paired index by index with attribute strings. The
 * body is built on first request and cached in the parent; addDataFrom merges in another batch and
 * clears that cache so it gets rebuilt.
 */
package com.torberel.news360app.model.deprecated.model.impressions;

import android.content.Context;

import com.torberel.news360app.model.deprecated.model.base.AsyncServerCommand;
import com.torberel.news360app.settings.GlobalDefs;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class Impressions extends AsyncServerCommand {

	/**
	 * Fixed so batches stored on disk as serialized objects still read back after the class is
	 * recompiled.
	 */
	private static final long serialVersionUID = 8766298856115533015L;
	
	private static final String IMPRESSION_URL = "%s/%s/impressions";

	private List<String> trackingCodes;
	private List<String> attributes;
	
	public Impressions(List<String> trackingCodes, List<String> attributes) {
		
		this.trackingCodes = trackingCodes;
		this.attributes = attributes;
		
		setRequestMethod(2);
		setContentType("application/json");
		setCharset("UTF-8");
	}

	@Override
	public String getUrl(Context context) {
		return String.format(Locale.US, IMPRESSION_URL, GlobalDefs.getV3Server(), getUID(context));
	}
	
	protected String initHttpBody() {
		try {
			JSONObject json = new JSONObject();
			JSONObject impressions = new JSONObject();
			
			// Produces {"impressions":{"Codes":[...],"Attributes":[...]}}, where entry i of one
			// array belongs to entry i of the other.
			impressions.put("Codes", new JSONArray(trackingCodes));
			impressions.put("Attributes", new JSONArray(attributes));
			
			json.put("impressions", impressions);
			
			return json.toString();
		} catch (Exception e) {
			// On any JSON failure the body becomes an empty string instead of throwing.
			return "";
		}
	}
	
	@Override
	public String getHttpBody() {
		String httpBody = super.getHttpBody();
		// Null means the body was never built or addDataFrom cleared it.
		if (httpBody == null) {
			httpBody = initHttpBody();
			setHttpBody(httpBody);
		}
		return httpBody;
	}
	
	public void addDataFrom(Impressions impressions) {
		if (trackingCodes == null) {
			trackingCodes = new ArrayList<String>();
		}
		if (attributes == null) {
			attributes = new ArrayList<String>();
		}
		
		// A batch with null codes adds nothing, even if it has attributes.
		if(impressions.trackingCodes != null) {
			trackingCodes.addAll(impressions.trackingCodes);
			if(impressions.attributes != null) {
				attributes.addAll(impressions.attributes);
			}else{
				// keep attributes aligned with tracking codes
				for(String t: impressions.trackingCodes) {
					attributes.add("");
				}
			}
		}
		// Clears the cached body so the next request carries the merged lists.
		setHttpBody(null);
		
	}
	
}
