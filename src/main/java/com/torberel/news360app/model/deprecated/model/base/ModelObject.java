/*
 * Contract for objects filled from JSON, with an API-version overload, the version constants and a
 * mock id.
 */
package com.torberel.news360app.model.deprecated.model.base;

import org.json.JSONObject;

public interface ModelObject {

	public static final long MOCK_ID = -1;
	
	public static final int API_V3 = 3;
	public static final int API_V5 = 5;
	
	public abstract void loadFromJSON(JSONObject json);
	
	public abstract void loadFromJSON(JSONObject json, int apiVersion);

}
