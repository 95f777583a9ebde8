/*
 * Fetches the service settings with a GET-style URL and pulls the advertisement options out of the
 * JSON reply. processJSON must run before the getters return anything other than their default
 * values. Replies are cached for 43200 (60 * 60 * 12).
 */
package com.torberel.news360app.model.deprecated.model.settings;

import android.content.Context;

import com.torberel.news360app.model.command.json.JSONV3Command;
import com.torberel.news360app.settings.GlobalDefs;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsCommand extends JSONV3Command {

    private boolean isAdvertisementEnabled;
    private int advertisementStart;
    private int advertisementRepeat;
    private String advertisementZone;

    @Override
    public String url(Context context) {
        return String.format(Locale.US, "%s/service/settings", GlobalDefs.getV3Server());
    }

    @Override
    public boolean processJSON(JSONObject rootJson) {
        boolean isSuccess;
        try {
            // A missing GetSettingsResult object throws, which makes the whole reply fail.
            JSONObject dataJson = rootJson.getJSONObject("GetSettingsResult");

            // The Advertisement block is optional; without it, the fields keep false, 0, 0 and
            // null.
            JSONObject advertJson = dataJson.optJSONObject("Advertisement");
            if(advertJson != null) {
                // The opt calls never throw, and missing keys give false, 0, or an empty string
                // for the zone.
                isAdvertisementEnabled = advertJson.optBoolean("IsEnabled");
                advertisementStart = advertJson.optInt("Start");
                advertisementRepeat = advertJson.optInt("Repeat");
                advertisementZone = advertJson.optString("AdZone");
            }

            isSuccess = true;
        } catch (JSONException e) {
            e.printStackTrace();
            isSuccess = false;
        }

        return isSuccess;
    }

    public boolean isAdvertisementEnabled() {
        return isAdvertisementEnabled;
    }

    public int getAdvertisementStart() {
        return advertisementStart;
    }

    public int getAdvertisementRepeat() {
        return advertisementRepeat;
    }

    public String getAdvertisementZone() {
        return advertisementZone;
    }

    @Override
    public float getCacheInterval() {
        return 60 * 60 * 12;
    }

    @Override
    public String getStatisticsAction() {
        return "settings";
    }

}
