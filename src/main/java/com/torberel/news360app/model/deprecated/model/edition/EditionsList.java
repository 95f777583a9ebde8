/*
 * V3 server command that fetches the editions available to the current user. processJSON reads the
 * "Editions" array inside the "GetEditionsResult" object. It converts each entry with
 * V3ParseHelper and appends it to a list that getEditions returns directly.
 */
package com.torberel.news360app.model.deprecated.model.edition;

import android.content.Context;
import android.util.Log;

import com.torberel.news360app.model.command.json.JSONV3Command;
import com.torberel.news360app.model.helper.V3ParseHelper;
import com.torberel.news360app.settings.GlobalDefs;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditionsList extends JSONV3Command {

    private static final String EDITIONS_LIST_ROOT = "GetEditionsResult";

    private static final String EDITIONS_LIST_URL = "%s/%s/editions";

    private List<com.torberel.news360app.model.entity.Edition> editions = new ArrayList<>();

    @Override
    public String url(Context context) {
        // Locale.US keeps the formatting independent of the device locale.
        return String.format(Locale.US, EDITIONS_LIST_URL, GlobalDefs.getV3Server(), getUser(context));
    }

    @Override
    public boolean processJSON(JSONObject json) {
        boolean result = false;

        try {

            JSONObject root = json.getJSONObject(EDITIONS_LIST_ROOT);
            JSONArray array = root.getJSONArray("Editions");

            // Entries parsed before a JSON error stay in the list even though the method then
            // returns false. A second call appends again rather than replacing.
            for (int i = 0; i < array.length(); ++i) {
                JSONObject object = array.getJSONObject(i);

                V3ParseHelper helper = new V3ParseHelper();
                com.torberel.news360app.model.entity.Edition edition = helper.edition(object);
                editions.add(edition);
            }

            result = true;
        } catch (JSONException e) {
            Log.e("com.torberel.model", e.getMessage());
        }

        return result;
    }

    public List<com.torberel.news360app.model.entity.Edition> getEditions() {
        return editions;
    }

    @Override
    public float getCacheInterval() {
        // Evaluates to 14400 in the caching layer's units.
        return 60 * 60 * 4;
    }

    @Override
    public String getStatisticsAction() {
        return "editions list";
    }
}
