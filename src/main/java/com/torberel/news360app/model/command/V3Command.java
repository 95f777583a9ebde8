/*
 * Base for v3 requests: it points commands at the v3 server and reads the user id and edition id
 * from the settings singleton. It appends a user agent, the device time and the session id to the
 * inherited headers. Statistics are grouped under "API".
 */
package com.torberel.news360app.model.command;

import android.content.Context;

import com.torberel.news360app.network.command.Command;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.settings.SettingsManager;
import com.torberel.news360app.tools.DeviceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;

/**
 * Common API v3 command.
 */
public class V3Command extends Command {

    public String getServer() {
        return GlobalDefs.getV3Server();
    }

    public String getUser(Context context) {
        return getSettingsManager(context).getUID();
    }

    protected long getEditionId(Context context) {
        return getSettingsManager(context).getEditionId();
    }

    public SettingsManager getSettingsManager(Context context) {
        return SettingsManager.getInstance(context);
    }

    @Override
    public List<Header> headers(Context context) {
        // Copies the base list into a new one, so the three additions never change the list the
        // base class returned.
        List<Header> headers = new ArrayList<Header>(super.headers(context));
        headers.add(new BasicHeader(HTTP.USER_AGENT, getUserAgentString(context)));
        headers.add(new BasicHeader("device-time", DeviceManager.getDeviceTimeForRequestHeader()));
        headers.add(new BasicHeader("NSID", GlobalDefs.sessionUUID));

        return headers;
    }

    private String getUserAgentString(Context context) {
        String localeString = Locale.getDefault().getLanguage();
        DeviceManager deviceManager = DeviceManager.getInstance(context);
        // Gives "<label> for <targets>/<version> (<model>; Android <os>; <lang>)", where lang is
        // only the default locale's language code, e.g. "en" with no country.
        return String.format("%s for %s/%s (%s; Android %s; %s)",
                context.getPackageManager().getApplicationLabel(context.getApplicationInfo()),
                deviceManager.targetDevices,
                deviceManager.appVersionName,
                deviceManager.getFullModelName(),
                deviceManager.osVersion,
                localeString);
    }

    @Override
    public String getStatisticsGroup() {
        return "API";
    }
}
