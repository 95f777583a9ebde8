/*
 * Adds a JSON content-type header after the v5 user agent and stored headers, and parses each
 * response body into a JSONObject for a per-method hook. Each process*Data method passes the
 * object from the inherited parseJSON to the matching process*JSON only when it is not null, and
 * returns false otherwise. All hooks here return false, so a subclass overrides the ones its
 * request needs.
 */
package com.torberel.news360app.model.command.json;

import android.content.Context;

import com.torberel.news360app.model.command.V5Command;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

/**
 * Common JSON V5 Command.
 */
public class JSONV5Command extends V5Command {

    @Override
    public List<Header> headers(Context context) {
        List<Header> headers = new ArrayList<Header>(super.headers(context));
        headers.add(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));

        return headers;
    }

    @Override
    public boolean processData(byte[] data) {

        // The && short-circuit means hooks never receive null.
        JSONObject json = parseJSON(data);
        return json != null && processJSON(json);

    }

    @Override
    public boolean processGetData(byte[] data) {

        JSONObject json = parseJSON(data);
        return json != null && processGetJSON(json);

    }

    @Override
    public boolean processPostData(byte[] data) {
        JSONObject json = parseJSON(data);
        return json != null && processPostJSON(json);
    }

    @Override
    public boolean processPutData(byte[] data) {
        JSONObject json = parseJSON(data);
        return json != null && processPutJSON(json);
    }

    @Override
    public boolean processDeleteData(byte[] data) {
        JSONObject json = parseJSON(data);
        return json != null && processDeleteJSON(json);
    }

    public boolean processGetJSON(JSONObject json) {
        return false;
    }

    public boolean processJSON(JSONObject json) {
        return false;
    }

    public boolean processPostJSON(JSONObject json) {
        return false;
    }

    public boolean processPutJSON(JSONObject json) {
        return false;
    }

    public boolean processDeleteJSON(JSONObject json) {
        return false;
    }
}
