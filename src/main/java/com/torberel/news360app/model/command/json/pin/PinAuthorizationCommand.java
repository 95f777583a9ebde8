/*
 * Sends a PIN to the v4 profile PIN endpoint by URL-encoding it into the path under getServer(),
 * then reads the required "id" from the JSON reply into uid, which getUid returns. uid stays null
 * until processGetJSON has run.
 */
package com.torberel.news360app.model.command.json.pin;

import android.content.Context;

import com.torberel.news360app.model.command.json.JSONV4Command;
import com.torberel.news360app.model.helper.ParseHelper;
import com.torberel.news360app.model.helper.V4ParseHelper;

import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONObject;

public class PinAuthorizationCommand extends JSONV4Command {

    private final String pin;
    private String uid;

    public PinAuthorizationCommand(String pin) {
        this.pin = pin;
    }

    public String getPin() {
        return pin;
    }

    public String getUid() {
        return uid;
    }

    @Override
    public String url(Context context) {
        return String.format(
                Locale.US,
                "%s/v4/profile/pin/%s",
                getServer(),
                URLEncoder.encode(pin)
        );
    }

    @Override
    public boolean processGetJSON(JSONObject json) {
        final ParseHelper helper = new V4ParseHelper();

        // uid is assigned even when the helper records an error, so callers should trust it only
        // when this method returned true.
        uid = helper.string(json, "id", true);

        return !helper.hasError();
    }
}
