/*
 * Sign-in request for a network or mail account, optionally creating a new user. The constructor
 * keeps the credentials and captures the installation ID and device manager. When the request is
 * sent, postData builds the JSON body and headers adds an optional view name. processJSON reads
 * the SignInResult object into the UID, result network, new and upgraded flags, and user name.
 * UserDataHolder then uses isSuccessful and getSignInType to update stored sign-in state, and may
 * set the mail account error flag after a failure.
 */
package com.torberel.news360app.model.deprecated.model.user;

import android.content.Context;
import android.util.Log;

import com.torberel.news360app.model.command.json.JSONV3Command;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.settings.SettingsManager;
import com.torberel.news360app.tools.Cryptography;
import com.torberel.news360app.tools.DeviceManager;

import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

public class UserSignIn extends JSONV3Command {

    private static final String SIGN_IN_URL = "%s/%s/user/signin";
    private static final String SIGN_IN_ROOT = "SignInResult";

    /**
     * Response fields stay null or false until processJSON finds a SignInResult object.
     */
    private String loginNetwork;
    private String uid;
    private boolean isNew;

    /**
     * Request inputs set by the constructor and read later by postData and headers.
     */
    private String network;
    private String token;
    private String secret;
    private boolean createUser;
    private String installationId;
    private String inputUserName;
    private String refreshToken;
    private DeviceManager deviceManager;
    private String viewName;
    private boolean upgraded;
    private boolean isSuccessful;
    /**
     * Not filled from the response. UserDataHolder sets it when the request ends with a
     * ServerError whose code is 403.
     */
    private boolean isMailAccountError;
    private String emailUserName;

    public UserSignIn(Context context, String network, String inputUserName, String token, String secret, String refreshToken, boolean createUser, String viewName) {
        super();

        this.network = network;
        this.token = token;
        this.secret = secret;
        this.createUser = createUser;
        this.inputUserName = inputUserName;
        this.refreshToken = refreshToken;
        this.viewName = viewName;

        installationId = SettingsManager.getInstance(context).getInstallationId();
        deviceManager = DeviceManager.getInstance(context);
    }

    public String getUid() {
        return uid;
    }

    public String getResultNetwork() {
        return loginNetwork;
    }

    public boolean isCreateUser() {
        return createUser;
    }

    /**
     * Maps the requested network, not the server's LoginNetwork, to a stored sign-in type. For
     * example, "google" gives GOOGLE_ID. Any value outside the four mapped constants, including
     * null, gives NONE, because each constant is on the left of equals.
     */
    public SettingsManager.SignIn getSignInType() {
        if (UserDataHolder.TWITTER_NETWORK.equals(getNetwork())) {
            return SettingsManager.SignIn.TWITTER;
        } else if (UserDataHolder.FACEBOOK_NETWORK.equals(getNetwork())) {
            return SettingsManager.SignIn.FACEBOOK;
        } else if (UserDataHolder.GOOGLE_ID_NETWORK.equals(getNetwork())) {
            return SettingsManager.SignIn.GOOGLE_ID;
        } else if (UserDataHolder.MAIL_NETWORK.equals(getNetwork())) {
            return SettingsManager.SignIn.MAIL;
        }

        return SettingsManager.SignIn.NONE;
    }

    public boolean isSuccessful() {
        return isSuccessful;
    }

    public boolean isMailAccountError() {
        return isMailAccountError;
    }

    public void setMailAccountError(boolean isMailAccountError) {
        this.isMailAccountError = isMailAccountError;
    }

    public String getNetwork() {
        return network;
    }

    public boolean isNew() {
        return isNew;
    }

    public boolean isUpgraded() {
        return upgraded;
    }

    public String getEmailUserName() {
        return emailUserName;
    }

    @Override
    public boolean processJSON(JSONObject jsonObject) {
        Log.d(SIGN_IN_ROOT, jsonObject.toString());

        // optJSONObject returns null when the key is missing or not an object, which leaves every
        // result field unset.
        JSONObject resultObj = jsonObject.optJSONObject(SIGN_IN_ROOT);

        if (resultObj != null) {
            // optString gives an empty string for a missing key, so these are never null once a
            // result object exists.
            uid = new String(resultObj.optString("Uid").toCharArray());
            loginNetwork = new String(resultObj.optString("LoginNetwork").toCharArray());
            isNew = resultObj.optBoolean("IsNew");
            upgraded = resultObj.optBoolean("Upgraded");
            emailUserName = new String(resultObj.optString("UserName").toCharArray());
        }

        // Success means only that the result object was present; its contents are not checked.
        isSuccessful = resultObj != null;
        return true;
    }

    @Override
    public String url(Context context) {
        return String.format(Locale.US, SIGN_IN_URL, GlobalDefs.getV3Server(), getUser(context));
    }

    @Override
    public String postData() {
        String post = "";

        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("network", network);
            jsonObject.put("token", Cryptography.encryptString(token));
            jsonObject.put("secret", Cryptography.encryptString(secret));
            // "sum" is the MD5 of the plain token followed directly by the plain secret.
            jsonObject.put("sum", Cryptography.getMD5Hash(token + secret));
            jsonObject.put("udid", installationId);
            jsonObject.put("model", deviceManager.model);
            jsonObject.put("appName", deviceManager.os);
            jsonObject.put("appVersion", deviceManager.osVersion);
            jsonObject.put("version", deviceManager.appVersionName);
            jsonObject.put("createUser", createUser);
            jsonObject.put("newKey", "true");
            jsonObject.put("copySaved", 1);
            if (inputUserName != null) {
                // The user name is trimmed of surrounding whitespace and left out when null. The
                // refresh token is likewise left out when null.
                jsonObject.put("userName", inputUserName.trim());
            }
            if (refreshToken != null) {
                jsonObject.put("refreshToken", refreshToken);
            }

            post = jsonObject.toString();
        } catch (Exception e) {

        }

        return post;
    }

    @Override
    public List<Header> headers(Context context) {
        // The NView header is appended to the list from the base class, so that list must accept
        // additions.
        List<Header> headers = super.headers(context);

        if (viewName != null) {
            headers.add(new BasicHeader("NView", viewName));
        }

        return headers;
    }

    @Override
    public String getStatisticsAction() {
        return "user signin";
    }

}
