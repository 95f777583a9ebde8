/*
 * Sends a JSON POST in UTF-8 that records a dislike for one article, under the v3 server and the
 * user's UID.
 */
package com.torberel.news360app.model.deprecated.model.articles;

import android.content.Context;

import com.torberel.news360app.model.deprecated.model.base.AsyncServerCommand;
import com.torberel.news360app.settings.GlobalDefs;

import java.util.Locale;

public class PushDislikeCommand extends AsyncServerCommand {
    protected String url;

    public PushDislikeCommand(long articleId) {
        setRequestMethod(AsyncServerCommand.POST);
        setContentType("application/json");
        setCharset("UTF-8");
        // The article id is appended now, and the two %s slots are filled later in getUrl. For
        // example, id 42 gives "%s/%s/push/dislike/42".
        url = "%s/%s/push/dislike/" + articleId;
    }

    @Override
    public String getUrl(Context context) {
        return String.format(Locale.US, url, GlobalDefs.getV3Server(), getUID(context));
    }
}
