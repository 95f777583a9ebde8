/*
 * Builds the form-encoded POST that exchanges a Google authorization code for tokens and parses
 * the JSON reply into Credentials. GoogleService posts it through a loader and reads
 * getCredentials once the request completes.
 */
package com.torberel.news360app.model.deprecated.social.google;

import android.content.Context;

import com.torberel.news360app.model.deprecated.social.Credentials;
import com.torberel.news360app.network.command.Command;
import com.torberel.news360app.tools.StringUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleAccessTokenRequest extends Command
{
    private String token;
    private Type type;
    private Credentials credentials;

    public enum Type
    {
        Authorization,
        Refresh
    }

    /**
     * For the Authorization type, token is the authorization code, which is URL encoded into the
     * body.
     */
    public GoogleAccessTokenRequest(String token, Type type)
    {
        this.token = token;
        this.type = type;
    }

    @Override
    public List<Header> headers(Context context)
    {
        List<Header> headers = new ArrayList<Header>();

        headers.add(new BasicHeader("Content-Type", "application/x-www-form-urlencoded"));

        return headers;
    }

    @Override
    public String url(Context context)
    {
        return "https://accounts.google.com/o/oauth2/token";
    }

    @Override
    public String postData()
    {
        // Only the Authorization type builds a body; for Refresh the switch matches nothing and
        // null is returned.
        String result = null;
        switch (type)
        {
            case Authorization:
                // The code and the callback address are URL encoded, so a code containing '&' or
                // '=' stays a single form field.
                result = String.format("grant_type=authorization_code&code=%s&redirect_uri=%s&client_id=%s&client_secret=%s", URLEncoder.encode(token), URLEncoder.encode(GoogleService.CALLBACK_URL), GoogleService.CONSUMER_KEY_WEBAUTH, GoogleService.CLIENT_SECRET_WEBAUTH);
                break;
        }

        return result;
    }

    @Override
    public boolean processData(byte[] bytes) {
        // A null parse result fails the command without setting credentials.
        JSONObject json = parseJSON(bytes);
        return json != null && processJSON(json);
    }

    /**
     * access_token is required: if it is absent, getString throws, the stack trace is printed and
     * false is returned. A missing expires_in reads as 0, making expirePeriod the current time;
     * with expires_in 3600 it is now plus 3,600,000 ms. A missing refresh_token reads as an empty
     * string.
     */
    public boolean processJSON(JSONObject json)
    {
        try
        {
            credentials = new Credentials(getCorrectedJsonString(json.getString("access_token")), "");
            credentials.expirePeriod = System.currentTimeMillis() + json.optLong("expires_in") * 1000;
            credentials.refreshToken = getCorrectedJsonString(json.optString("refresh_token")); // optional_field
            return true;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return false;
    }

    // Returns "" for null or empty input, otherwise a copy of the string
    private static String getCorrectedJsonString(String tokenString)
    {
        return StringUtil.isNullOrEmpty(tokenString) ? "" : new String(tokenString.toCharArray());
    }

    public String getToken()
    {
        return token;
    }

    public Type getType()
    {
        return type;
    }

    public Credentials getCredentials()
    {
        return credentials;
    }

    @Override
    public String getStatisticsAction()
    {
        return "google access token";
    }
}
