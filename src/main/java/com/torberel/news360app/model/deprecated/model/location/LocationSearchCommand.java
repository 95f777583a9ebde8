/*
 * Posts a city name to the V3 city service and parses the reply's LookupCitiesResult array into
 * Location objects. postUrl and postData build the request. processJSON fills the item list
 * through a V3ParseHelper, and parseLocation reads each entry's id, full name and coordinates. The
 * cache identifier hashes URL plus body, so repeated searches for the same name share one cache
 * entry.
 */
package com.torberel.news360app.model.deprecated.model.location;

import android.content.Context;

import com.torberel.news360app.model.command.json.JSONV3Command;
import com.torberel.news360app.model.entity.Location;
import com.torberel.news360app.model.helper.ParseHelper;
import com.torberel.news360app.model.helper.V3ParseHelper;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.tools.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationSearchCommand extends JSONV3Command {

    private String name;
    /**
     * Starts empty so getItems never returns null, even when the reply carries no array.
     */
    private List<Location> items = new ArrayList<Location>();

    public LocationSearchCommand(String name){

        this.name = name;
    }

    @Override
    public String getStatisticsAction() {
        return "cities list";
    }

    @Override
    public String postUrl(Context context) {

        return String.format(Locale.US, "%s/%s/service/city",
                GlobalDefs.getV3Server(),
                getUser(context));
    }

    @Override
    public String postData() {

        JSONObject post = new JSONObject();
        try {
            // org.json drops a key whose value is null, so a null name leaves the body as {}.
            post.put("name", this.name);
        } catch (Exception error) {
        }

        return post.toString();

    }

    @Override
    public boolean processJSON(JSONObject json) {

        ParseHelper parseHelper = new V3ParseHelper();

        JSONArray jsonItems = parseHelper.array(json, "LookupCitiesResult", true);

        if (jsonItems != null){
            this.items = parseLocations(jsonItems, parseHelper);
        }

        // The result reflects whether the helper recorded an error during any lookup, including
        // the per-item lookups made in parseLocations.
        return parseHelper.hasError() == false;

    }

    public List<Location> parseLocations(JSONArray array,
                                         ParseHelper parseHelper){

        List<Location> itemsList = new ArrayList<Location>();

        for (int i = 0, size = array.length(); i < size; i++) {

            // optJSONObject gives null for an element that is not an object, and that null is
            // handed to parseLocation unchanged.
            JSONObject object =  array.optJSONObject(i);
            Location location = parseLocation(object, parseHelper);
            itemsList.add(location);
        }

        return itemsList;
    }

    private Location parseLocation(JSONObject json,
                                   ParseHelper parseHelper){

        long id = parseHelper.longValue(json, "Id", true);
        String name = parseHelper.string(json, "Fullname", true);
        // The key must match the reply's field name exactly as spelled here.
        double longitude = parseCoordinate(json, "Longtitude", parseHelper);
        double latitude = parseCoordinate(json, "Latitude", parseHelper);

        Location location = new Location();

        location.setId(id);
        location.setName(name);
        location.setLocation(latitude, longitude);

        return location;

    }

    private double parseCoordinate(JSONObject json, String name,
                                   ParseHelper parseHelper){

        // Numbers may arrive as Integer or Double; any other type or a missing value yields 0. For
        // example 37 becomes 37.0 and 55.75 stays 55.75.
        Object oValue = parseHelper.object(json, name, true);
        double value = 0;
        if (oValue instanceof Integer){
            value = (Integer)  oValue;
        } else if (oValue instanceof Double){
            value = (Double)  oValue;
        }

        return value;
    }

    public List<Location> getItems(){
        return this.items;
    }

    @Override
    public float getCacheInterval() {
        return 3600;
    }

    @Override
    public String getCacheIdentifier(Context context) {
        // Hashing URL and body ties the cache entry to the searched name, so different names get
        // different entries.
        return StringUtil.md5(this.postUrl(context) + this.postData());
    }


    @Override
    public boolean isPostCache() {
        return true;
    }
}
