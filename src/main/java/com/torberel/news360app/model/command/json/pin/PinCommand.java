/*
 * Posts a PIN to the v4 profile PIN endpoint as a one-field JSON body and reads the PIN back from
 * a GET reply. POST headers drive attempt tracking: every POST response updates attemptsLeft from
 * a header, and a 429 (too many requests) status also sets retryDate from an RFC 822 header. The
 * POST body and GET headers are ignored and count as success. Success in each parsing step means
 * its V4ParseHelper recorded no error.
 */
package com.torberel.news360app.model.command.json.pin;

import android.content.Context;

import com.torberel.news360app.model.command.json.JSONV4Command;
import com.torberel.news360app.model.helper.ParseHelper;
import com.torberel.news360app.model.helper.V4ParseHelper;
import com.torberel.news360app.tools.DateTools;

import java.util.Date;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONObject;

public class PinCommand extends JSONV4Command {

    private String pin;
    private int attemptsLeft;
    private Date retryDate;

    public PinCommand() {
    }

    public PinCommand(String pin) {
        this.pin = pin;
    }

    public String getPin() {
        return pin;
    }

    public int getAttemptsLeft() {
        return attemptsLeft;
    }

    public Date getRetryDate() {
        return retryDate;
    }

    @Override
    public String url(Context context) {
        return String.format(Locale.US, "%s/v4/profile/pin", getServer());
    }

    @Override
    public String postData() {
        final JSONObject json = new JSONObject();

        try {
            // A null pin is sent as the literal string "null", not JSON null, so the body always
            // has a "pin" key.
            json.put("pin", pin != null ? pin : "null");
        } catch (Exception e) {
        }

        return json.toString();
    }

    @Override
    public boolean processGetJSON(JSONObject json) {
        final ParseHelper helper = new V4ParseHelper();

        pin = helper.string(json, "pin", true);

        return !helper.hasError();
    }

    @Override
    public boolean shouldProcessHeaders() {
        return true;
    }

    @Override
    public boolean processPostHeaders(Header[] headers, int statusCode) {
        final ParseHelper helper = new V4ParseHelper();

        // Read on every POST reply whatever the status, so a rejected PIN still reports how many
        // tries remain.
        attemptsLeft = helper.integer(headers, "N360-ATTEMPTS-LEFT", true);

        // retryDate changes only on 429; after any other status it keeps its previous value, which
        // is null if no 429 has been seen.
        if(statusCode == 429) {
            final String retryDateString = helper.string(headers, "N360-RETRY-AFTER", true);
            retryDate = DateTools.parseRFC822Date(retryDateString);
        }

        return !helper.hasError();
    }

    @Override
    public boolean processPostData(byte[] data) {
        return true;
    }

    @Override
    public boolean processGetHeaders(Header[] headers, int statusCode) {
        return true;
    }

}
