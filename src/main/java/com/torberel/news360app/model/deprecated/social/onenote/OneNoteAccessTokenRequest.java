/*
 * Builds the form-encoded POST that trades an authorization code or a refresh token for a OneNote
 * access token at the Microsoft login endpoint, and parses the JSON reply into Credentials. The
 * caller picks the grant with Type, posts the command, then reads getCredentials, which stays null
 * until processJSON succeeds.
 */
package com.torberel.news360app.model.deprecated.social.onenote;

import android.content.Context;

import com.torberel.news360app.model.deprecated.social.Credentials;
import com.torberel.news360app.network.command.Command;
import com.torberel.news360app.tools.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class OneNoteAccessTokenRequest extends Command {

    private static final long serialVersionUID = -1159957181631324311L;

    /**
     * Selects the grant postData sends: Authorization treats token as an authorization code,
     * Refresh treats it as a refresh token.
     */
    public enum Type {
        Authorization,
        Refresh;
    }

    private String token;
    private Type type;
    private Credentials credentials;

    public OneNoteAccessTokenRequest(String token, Type type) {
        this.token = token;
        this.type = type;
    }

    @Override
    public List<Header> headers(Context context) {
        List<Header> headers = new ArrayList<Header>();
        headers.add(new BasicHeader("Content-Type", "application/x-www-form-urlencoded"));
        return headers;
    }

    @Override
    public String url(Context context) {
        return "https://login.live.com/oauth20_token.srf";
    }

    @Override
    public String postData() {
        String body = null;
        // type must be non-null, since switching on a null enum throws NullPointerException; both
        // grants send the same client id, redirect URI and secret and differ only in the token
        // field and grant_type.
        switch(type) {
            case Authorization: {
                // Values are URL encoded, so a token containing '&' or '=' stays a single form field.
                body = String.format("client_id=%s&redirect_uri=%s&client_secret=%s&code=%s&grant_type=authorization_code", encode(OneNoteService.CLIENT_ID), 
                        encode(OneNoteService.CALLBACK_URL), encode(OneNoteService.SECRET_KEY), encode(token));       
            } break;
            case Refresh: {
                body = String.format("client_id=%s&redirect_uri=%s&client_secret=%s&refresh_token=%s&grant_type=refresh_token", encode(OneNoteService.CLIENT_ID), 
                        encode(OneNoteService.CALLBACK_URL), encode(OneNoteService.SECRET_KEY), encode(token));    
            } break;
        }
        return body;
    }

    @Override
    public boolean processData(byte[] data) {
        JSONObject json = parseJSON(data);
        // A reply that parseJSON cannot turn into an object counts as failure and leaves
        // credentials untouched.
        return json != null ? processJSON(json) : false;
    }

    public boolean processJSON(JSONObject json) {
        boolean result = false;
        try {
            // getString throws JSONException when access_token is absent, so such a reply leaves
            // result false; the later fields are optional.
            String token = getCorrectedJsonString(json.getString("access_token"));
            credentials = new Credentials(token, null);
            // expires_in is in seconds and optLong yields 0 when it is absent: 3600 gives an
            // expiry 3,600,000 ms from now, a missing value an expiry of now.
            credentials.expirePeriod = System.currentTimeMillis() + json.optLong("expires_in") * 1000;
            // optString returns an empty string for a missing refresh token, which stays empty.
            credentials.refreshToken = getCorrectedJsonString(json.optString("refresh_token"));

            result = true;
        } catch(JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    private static String getCorrectedJsonString(String value) {
        // Values StringUtil.isNullOrEmpty accepts become the empty string; anything else comes
        // back as a new String built from its characters.
        return StringUtil.isNullOrEmpty(value) ? "" : new String(value.toCharArray());
    }

    public String getToken() {
        return token;
    }

    public Type getType() {
        return type;
    }

    public Credentials getCredentials() {
        return credentials;
    }

    @Override
    public String getStatisticsAction() {
        return "onenote access token";
    }

}
