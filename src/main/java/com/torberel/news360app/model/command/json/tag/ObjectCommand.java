/*
 * Fetches one object tag by id: url builds the server, user, "object" and id path, and processJSON
 * parses the "GetObjectResult" dictionary through a V3ParseHelper and stores it with setTag.
 */
package com.torberel.news360app.model.command.json.tag;

import android.content.Context;

import com.torberel.news360app.model.helper.V3ParseHelper;

import java.util.Locale;

import org.json.JSONObject;

public class ObjectCommand extends TagCommand {

    public ObjectCommand(long id) {
        super(id);
    }

    @Override
    public String url(Context context) {
        return String.format(Locale.US, "%s/%s/object/%d", getServer(), getUser(context), getId());
    }

    @Override
    public boolean processJSON(JSONObject jsonObject) {
        V3ParseHelper helper = new V3ParseHelper();

        JSONObject response = helper.dictionary(jsonObject, "GetObjectResult", true);
        if (response != null) {
            setTag(helper.object(response));
        }

        // The result is only the helper's error flag; a missing dictionary leaves the tag unset.
        return !helper.hasError();
    }

    @Override
    public String getStatisticsAction() {
        return "object";
    }

}
