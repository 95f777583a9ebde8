/*
 * Server command that links a network login to the current user. The constructor stores the
 * credentials and serialises them into the JSON request body at once, so later field changes would
 * not reach the request. getUrl fills in the v3 server address and the user's UID when the request
 * is sent.
 */
package com.torberel.news360app.model.deprecated.model.user;

import android.content.Context;

import com.torberel.news360app.model.deprecated.model.base.AsyncServerCommand;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.tools.Cryptography;

import java.util.Locale;

import org.json.JSONObject;

public class UserAttachNetworkAction extends AsyncServerCommand {

    /**
     * Filled in order: server, then UID.
     */
    private static final String ATTACH_NETWORK_URL = "%s/%s/user/network";

    private static final long serialVersionUID = 3162996113306624936L;

    private String network;
    private String token;
    private String secret;
    private String refreshToken;
    private String oAuthVersion;
    private String authCode;

    public UserAttachNetworkAction(String network, String token, String secret, String refreshToken, String oAuthVersion, String authCode) {
        this.network = network;
        this.token = token;
        this.secret = secret;
        this.refreshToken = refreshToken;
        this.oAuthVersion = oAuthVersion;
        this.authCode = authCode;
        setRequestMethod(2);
        setContentType("application/json");
        setCharset("UTF-8");
        // The body is built last because initHttpBody reads every field assigned above.
        setHttpBody(initHttpBody());
    }

    @Override
    public String getUrl(Context context) {
        return String.format(Locale.US, ATTACH_NETWORK_URL, GlobalDefs.getV3Server(), getUID(context));
    }

    private String initHttpBody() {
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("network", network);
            // The token and secret go out encrypted, and "sum" is the MD5 of the plain token
            // followed directly by the plain secret.
            jsonObject.put("token", Cryptography.encryptString(token));
            jsonObject.put("secret", Cryptography.encryptString(secret));
            jsonObject.put("sum", Cryptography.getMD5Hash(token + secret));

            // The refresh token and auth code are optional and are added, encrypted, only when
            // non-null.
            if (refreshToken != null) {
                jsonObject.put("refreshToken", Cryptography.encryptString(refreshToken));
            }

            if (authCode != null) {
                jsonObject.put("authCode", Cryptography.encryptString(authCode));
            }

            jsonObject.put("authTokenType", oAuthVersion);
            jsonObject.put("newKey", "true");

            return jsonObject.toString();
        } catch (Exception exc) {

        }

        // Reached only when building the JSON threw, so the request body is then an empty string.
        return "";
    }

}
