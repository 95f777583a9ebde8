/*
 * Builds a server request that validates a user's social-network login and reads back the user's
 * identity. The constructor fixes the HTTP settings and builds the JSON body once. getUrl puts the
 * uid to validate into the request path. loadFromJSON fills userName, uid and loginNetwork from
 * the response, which the getters and getSignInType then expose.
 */
package com.torberel.news360app.model.deprecated.model.user;

import android.content.Context;
import android.util.Log;

import com.torberel.news360app.model.deprecated.model.base.LoadableModelObjectBase;
import com.torberel.news360app.model.exception.InvalidServerObjectError;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.settings.SettingsManager;
import com.torberel.news360app.tools.Cryptography;
import com.torberel.news360app.tools.DeviceManager;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UserValidate extends LoadableModelObjectBase {

	private static final long serialVersionUID = 3846276132724359375L;

	private static final String VALIDATE_ROOT = "ValidateUserResult";
	private static final String VALIDATE_URL = "%s/%s/user/validate";

	private String network;
	private String token;
	private String secret;

	/**
	 * Uid placed in the request path; separate from uid, which holds the value the server returns.
	 */
	private String uidToValidate;

	private String userName;
	private String uid;
	private String loginNetwork;

	public UserValidate(Context context, String uid, String network, String token, String secret) {
		this.uidToValidate = uid;
		this.network = network;
		this.token = token;
		this.secret = secret;

        setRequestMethod(2);
		setContentType("application/json");
		setCharset("UTF-8");
		// The body is built once, here, from the token and secret passed in, and reused for every
		// send of this request.
		setHttpBody(initHttpBody(context));
	}

	public String getUid() {
		return uid;
	}

	public String getUserName() {
		return userName;
	}

	public String getLoginNetwork() {
		return loginNetwork;
	}

	/**
	 * Maps the network string from the response to a sign-in type; any other value, or a response
	 * without LoginNetwork, gives NONE.
	 */
	public SettingsManager.SignIn getSignInType() {
		if ("twitter".equals(loginNetwork)) {
			return SettingsManager.SignIn.TWITTER;
		}
		if ("facebook".equals(loginNetwork)) {
			return SettingsManager.SignIn.FACEBOOK;
		}
		return SettingsManager.SignIn.NONE;
	}

	@Override
	public void loadFromJSON(JSONObject data) {

		// Only a missing or non-object root throws; the three fields use optString, so absent ones
		// become empty strings. A JSONException is logged and rethrown as
		// InvalidServerObjectError.
		try {
			// parse root
			JSONObject validateRoot = data.getJSONObject(VALIDATE_ROOT);

			userName = validateRoot.optString("Name");
			uid = validateRoot.optString("Uid");
			loginNetwork = validateRoot.optString("LoginNetwork");

			Log.d(VALIDATE_ROOT, data.toString());
		} catch (JSONException e) {
			Log.e("com.torberel.model", e.getMessage());
			throw new InvalidServerObjectError(e);
		}
	}

	@Override
	public String getUrl(Context context) {
		// With a server base S and uid 42, the URL is S/42/user/validate.
		return String.format(Locale.US, VALIDATE_URL, GlobalDefs.getV3Server(), uidToValidate);
	}

	/**
	 * Device and installation data go in as they are. Token and secret each pass through
	 * Cryptography.encryptString, and sum is Cryptography.getMD5Hash of token followed by secret.
	 * Any exception while building gives an empty body instead of propagating out of the
	 * constructor.
	 */
	private String initHttpBody(Context context) {
		try {
			DeviceManager deviceManager = DeviceManager.getInstance(context);

			JSONObject bodyJson = new JSONObject();
			bodyJson.put("udid", SettingsManager.getInstance(context).getInstallationId());
			bodyJson.put("model", deviceManager.model);
			bodyJson.put("appName", deviceManager.os);
			bodyJson.put("appVersion", deviceManager.osVersion);
			bodyJson.put("version", deviceManager.appVersionName);
			bodyJson.put("network", network);
			bodyJson.put("token", Cryptography.encryptString(token));
			bodyJson.put("secret", Cryptography.encryptString(secret));
			bodyJson.put("sum", Cryptography.getMD5Hash(token + secret));
			bodyJson.put("newKey", "true");

			return bodyJson.toString();
		} catch (Exception e) {
            return "";
		}
	}
}
