/*
 * Server command that looks up a place name for a coordinate pair. The coordinates become URL path
 * segments, longitude first, and processJSON stores the name string from the response.
 */
package com.torberel.news360app.model.deprecated.model.categories;

import android.content.Context;

import com.torberel.news360app.model.command.json.JSONV3Command;
import com.torberel.news360app.model.helper.V3ParseHelper;
import com.torberel.news360app.settings.GlobalDefs;

import org.json.JSONObject;

public class LocationCommand extends JSONV3Command {
	
	private String name;
    private String longitude;
    private String latitude;
	
	public LocationCommand(double longitude, double latitude) {
		this.longitude = getCoordinateString(longitude);
		this.latitude = getCoordinateString(latitude);
	}
	
	/**
	 * Builds text from the double with any comma turned into a dot, e.g. 37.5 gives "37.5", so the
	 * path always uses a dot as the decimal mark.
	 */
	private String getCoordinateString(double coordinate) {
		return ("" + coordinate).replace(",", ".");
	}

	@Override
	public boolean processJSON(JSONObject v3JSON) {
		V3ParseHelper helper = new V3ParseHelper();
		name = helper.string(v3JSON, "GetGeoLocationNameResult", true);
		// Success means the helper recorded no parse error; name stays null until this runs.
		return !helper.hasError();
	}
	
	@Override
	public String getUrl(Context context) {
		return String.format("%s/%s/geo/location/%s/%s", GlobalDefs.getV3Server(), getUser(context), longitude, latitude);
	}

	public String getName() {
		return name;
	}
	
	public String getLongitude() {
		return longitude;
	}
	
	public String getLatitude() {
		return latitude;
	}
	
	@Override
	public String getStatisticsAction() {
		return "geo location name";
	}
	
}
