/*
 * Fetches one topic tag by id: url builds the server, user, "topic" and id path, and processJSON
 * parses the "GetTopicResult" dictionary through a V3ParseHelper and stores the topic with setTag.
 */
package com.torberel.news360app.model.command.json.tag;

import android.content.Context;

import com.torberel.news360app.model.entity.profile.theme.Tag;
import com.torberel.news360app.model.helper.V3ParseHelper;

import java.util.Locale;

import org.json.JSONObject;

public class TopicCommand extends TagCommand {

    private Tag tag;

    public TopicCommand(long id) {
        super(id);
    }

    @Override
    public String url(Context context) {
        return String.format(Locale.US, "%s/%s/topic/%d", getServer(), getUser(context), getId());
    }

    @Override
    public boolean processJSON(JSONObject jsonObject) {
        V3ParseHelper helper = new V3ParseHelper();

        JSONObject response = helper.dictionary(jsonObject, "GetTopicResult", true);
        if (response != null) {
            setTag(helper.topic(response));
        }

        // The result is only the helper's error flag; a missing dictionary leaves the tag unset.
        return !helper.hasError();
    }

    @Override
    public String getStatisticsAction() {
        return "topic";
    }

}
