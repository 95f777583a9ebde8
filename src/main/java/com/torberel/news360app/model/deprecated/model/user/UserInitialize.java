/*
 * Asks the server to set up a user for this installation and reads back its UID. The constructor
 * builds the JSON body at once from the installation ID and device details. loadFromJSON stores
 * the value under InitUserResult as the UID, and UserDataHolder passes the command to its
 * initialize listener.
 */
package com.torberel.news360app.model.deprecated.model.user;

import android.content.Context;
import android.util.Log;

import com.torberel.news360app.model.deprecated.model.base.LoadableModelObjectBase;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.settings.SettingsManager;
import com.torberel.news360app.tools.DeviceManager;

import java.util.Locale;

import org.json.JSONObject;

public class UserInitialize extends LoadableModelObjectBase {

    /**
     * Only the server is filled in; this URL has no UID segment, unlike the other user endpoints.
     */
    private static final String INITIALIZE_USER_URL = "%s/user/initialize";
    private static final String INITIALIZE_USER_ROOT = "InitUserResult";

    private static final long serialVersionUID = 7816179903119699671L;

    private String uid;

    public String getUid() {
        return uid;
    }

    public UserInitialize(Context context) {
        setRequestMethod(2);
        setContentType("application/json");
        setCharset("UTF-8");
        setHttpBody(initHttpBody(context));
    }

    @Override
    public void loadFromJSON(JSONObject jsonObject) {
        Log.d(INITIALIZE_USER_ROOT, jsonObject.toString());
        // optString returns an empty string, not null, when the key is missing, so getUid is then
        // empty.
        uid = jsonObject.optString(INITIALIZE_USER_ROOT);
    }

    @Override
    public String getUrl(Context context) {
        return String.format(Locale.US, INITIALIZE_USER_URL, GlobalDefs.getV3Server());
    }

    private String initHttpBody(Context context) {
        try {
            DeviceManager deviceManager = DeviceManager.getInstance(context);

            JSONObject jsonObject = new JSONObject();

            // The keys do not match the device fields by name: appName gets the OS, appVersion the
            // OS version, and version the app version.
            jsonObject.put("udid", SettingsManager.getInstance(context).getInstallationId());
            jsonObject.put("model", deviceManager.model);
            jsonObject.put("appName", deviceManager.os);
            jsonObject.put("appVersion", deviceManager.osVersion);
            jsonObject.put("version", deviceManager.appVersionName);

            return jsonObject.toString();
        } catch (Exception exc) {

        }

        // Reached only when building the JSON threw, giving an empty request body.
        return "";
    }

}
