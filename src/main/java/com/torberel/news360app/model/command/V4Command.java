/*
 * Base for v4 requests: it targets the v4 server, groups statistics as "API V4" and adds one
 * access-token header to the inherited ones.
 */
package com.torberel.news360app.model.command;

import android.content.Context;

import com.torberel.news360app.network.command.Command;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.settings.SettingsManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * Common API v4 command.
 */
public class V4Command extends Command {

    public String getServer() {
        return GlobalDefs.getV4Server();
    }

    @Override
    public List<Header> headers(Context context) {
        List<Header> headers = new ArrayList<Header>(super.headers(context));
        // The token value is the UID from the settings singleton, the same value V3 and V5
        // commands return from getUser.
        headers.add(new BasicHeader("N360-ACCESS-TOKEN", SettingsManager.getInstance(context).getUID()));

        return headers;
    }

    @Override
    public String getStatisticsGroup() {
        return "API V4";
    }
}
