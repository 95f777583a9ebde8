/*
 * Base for v5 requests: it targets the v5 server and builds headers as the inherited list, then a
 * user agent, then every pair currently stored in the shared HeadersManager map. A header put
 * there once therefore reaches all later v5 requests until it is removed.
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
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;

/**
 * Common API v5 command.
 */
public class V5Command extends Command {

    public String getServer() {
        return GlobalDefs.getV5Server();
    }

    public String getUser(Context context) {
        return getSettingsManager(context).getUID();
    }

    public SettingsManager getSettingsManager(Context context) {
        return SettingsManager.getInstance(context);
    }

    @Override
    public List<Header> headers(Context context) {

        List<Header> headers = new ArrayList<Header>(super.headers(context));
        headers.add(new BasicHeader(HTTP.USER_AGENT, getUserAgentString(context)));

        // Iterating the ConcurrentHashMap does not throw if another thread changes it meanwhile;
        // entries changed during the loop may or may not be sent.
        Map<String, String> headersMap = getHeadersManager().getV5Headers();
        for (Map.Entry<String, String> entry : headersMap.entrySet()) {
            headers.add(new BasicHeader(entry.getKey(), entry.getValue()));
        }
        return headers;
    }

    /**
     * Protected so a subclass can supply a different header source.
     */
    protected HeadersManager getHeadersManager() {
        return HeadersManager.getInstance();
    }

    /**
     * Same format as the v3 user agent; protected here, so subclasses may override it.
     */
    protected String getUserAgentString(Context context) {
        String localeString = Locale.getDefault().getLanguage();
        DeviceManager deviceManager = DeviceManager.getInstance(context);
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
        return "API V5";
    }
}
