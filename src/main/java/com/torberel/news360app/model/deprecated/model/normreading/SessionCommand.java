/*
 * Posts a session start request to the V3 server carrying the installation id and, when a push
 * token exists, push details. The body is built once in the constructor from SettingsManager
 * values, so this instance does not see settings changed later; postData just returns that stored
 * string. The reply content is ignored, since processJSON always reports success.
 */
package com.torberel.news360app.model.deprecated.model.normreading;

import android.content.Context;

import com.torberel.news360app.model.command.json.JSONV3Command;
import com.torberel.news360app.settings.SettingsManager;
import com.torberel.news360app.tools.DeveloperLog;

import java.util.Locale;

import org.json.JSONObject;

public class SessionCommand extends JSONV3Command {

    private String body;

    public SessionCommand(Context context) {
        body = initHttpBody(context);
    }

    @Override
    public String getStatisticsAction() {
        return "session start";
    }

    @Override
    public boolean processJSON(JSONObject jsonObject) {
        return true;
    }

    @Override
    public String url(Context context) {
        return String.format(Locale.US, URL_TEMPLATE, getServer(), getUser(context));
    }

    @Override
    public String postData() {
        return body;
    }

    private String initHttpBody(Context context) {
        try {

            JSONObject rootObject = new JSONObject();
            JSONObject data = new JSONObject();

            data.put(INSTALLATION, SettingsManager.getInstance(context).getInstallationId());

            String pushToken = SettingsManager.getInstance(context).getPushToken();
            // Without a push token, neither the reliable push flag nor the last article id is
            // sent, even if an article id is stored.
            if (pushToken != null) {
                data.put(PUSH_TOKEN, pushToken);
                data.put(RELIABLE_PUSH_STAT, true);
                // Only a positive last push article id is sent; zero or a negative value leaves
                // the key out.
                if (SettingsManager.getInstance(context).getLastPushArticleId() > 0) {
                    data.put(LAST_PUSH_ARTICLE_ID, SettingsManager.getInstance(context).getLastPushArticleId());
                }
            }

            rootObject.put(DATA, data);
            DeveloperLog.d(SessionCommand.class.getSimpleName(), rootObject.toString());
            // The body has the shape {"data":{"InstallationId":...}}; any exception while building
            // it yields an empty body instead.
            return rootObject.toString();

        } catch (Exception ex) {
            return "";
        }
    }

    // Template
    private static final String URL_TEMPLATE = "%s/%s/user/session/start";
    // Json
    private static final String DATA = "data";
    private static final String INSTALLATION = "InstallationId";
    private static final String PUSH_TOKEN = "PushToken";
    private static final String RELIABLE_PUSH_STAT = "ReliablePushStat";
    private static final String LAST_PUSH_ARTICLE_ID = "LastPushArticleId";
}
