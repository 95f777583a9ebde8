/*
 * Sign-out request for the current user. The constructor captures the installation ID and device
 * manager, and postData sends them with the device details as JSON. processJSON stores the string
 * under SignOutResult as the UID. UserDataHolder switches to that UID and reports it to
 * statistics.
 */
package com.torberel.news360app.model.deprecated.model.user;

import android.content.Context;
import android.util.Log;

import com.torberel.news360app.model.command.json.JSONV3Command;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.settings.SettingsManager;
import com.torberel.news360app.tools.DeviceManager;

import java.util.Locale;

import org.json.JSONObject;

public class UserSignOut extends JSONV3Command {

    private static final String SIGN_OUT_URL = "%s/%s/user/signout";
    private static final String SIGN_OUT_ROOT = "SignOutResult";

    private String installationId;
    private DeviceManager deviceManager;
    /**
     * Null before any response, and an empty string if the response lacks SignOutResult, since
     * optString returns "" for a missing key.
     */
    private String uid;

    public UserSignOut(Context context) {
        super();
        installationId = SettingsManager.getInstance(context).getInstallationId();
        deviceManager = DeviceManager.getInstance(context);
    }

    public String getUid() {
        return uid;
    }

    @Override
    public boolean processJSON(JSONObject jsonObject) {
        uid = jsonObject.optString(SIGN_OUT_ROOT);
        Log.d(SIGN_OUT_ROOT, jsonObject.toString());
        return true;
    }

    @Override
    public String url(Context context) {
        return String.format(Locale.US, SIGN_OUT_URL, GlobalDefs.getV3Server(), getUser(context));
    }

    @Override
    public String postData() {
        // Starts empty, so a failure while building the JSON sends an empty body.
        String post = "";

        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("udid", installationId);
            jsonObject.put("model", deviceManager.model);
            jsonObject.put("appName", deviceManager.os);
            jsonObject.put("appVersion", deviceManager.osVersion);
            jsonObject.put("version", deviceManager.appVersionName);

            post = jsonObject.toString();
        } catch (Exception e) {

        }

        return post;
    }

    @Override
    public String getStatisticsAction() {
        return "user signout";
    }

}
