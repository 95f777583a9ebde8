/*
 * Builds a command that posts a device token as the JSON object {"token": token} to a URL made
 * from the V3 server, the user and the installation id. processJSON accepts any response body as
 * success.
 */
package com.torberel.news360app.model.deprecated.model.gcm;

import android.content.Context;

import com.torberel.news360app.model.command.json.JSONV3Command;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.settings.SettingsManager;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenRegistration extends JSONV3Command {

    private static final String GCM_REGISTRATION_URL = "%s/%s/service/token/%s";

    private final String token;

    public TokenRegistration(String token) {
        super();
        this.token = token;
    }

    @Override
    public String postData() {
        JSONObject json = new JSONObject();
        try {
            json.put("token", token);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return json.toString();
    }

    public String getToken() {
        return token;
    }

    @Override
    public String postUrl(Context context) {
        // The three %s slots are filled in order with the server base, the user for this context
        // and the stored installation id, giving "server/user/service/token/installationId".
        return String.format(Locale.US, GCM_REGISTRATION_URL, GlobalDefs.getV3Server(), getUser(context), SettingsManager.getInstance(context).getInstallationId());
    }

    @Override
    public boolean processJSON(JSONObject json) {
        return true;
    }

    @Override
    public String getStatisticsAction() {
        return "device token";
    }

}
