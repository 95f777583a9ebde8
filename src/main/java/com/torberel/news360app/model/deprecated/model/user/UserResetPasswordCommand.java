/*
 * Requests a password reset for an e-mail login. postData sends the e-mail encrypted. processJSON
 * stores the integer under RequestAccountRestoreResult, and isSuccess tells whether it equals 1.
 * UserDataHolder hands the finished command to the caller's callback.
 */
package com.torberel.news360app.model.deprecated.model.user;

import android.content.Context;

import com.torberel.news360app.model.command.json.JSONV3Command;
import com.torberel.news360app.tools.Cryptography;

import java.util.Locale;

import org.json.JSONObject;

public class UserResetPasswordCommand extends JSONV3Command {

    private final static String USER_PASSWORD_RESET_URL = "%s/%s/user/password/request";
    private final static String USER_PASSWORD_RESET_ROOT = "RequestAccountRestoreResult";

    /**
     * The only result value that counts as success. Any other, including the 0 that optInt gives
     * for a missing key, is a failure.
     */
    private final static int USER_PASSWORD_RESET_SUCCESS = 1;

    private int result;
    private String email;

    public UserResetPasswordCommand(String email){
        this.email = email;
    }
    @Override
    public String postData() {
        // Starts empty, so a JSON failure sends an empty body.
        String post = "";

        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("login", Cryptography.encryptString(email));
            jsonObject.put("newKey", "true");

            post = jsonObject.toString();
        } catch (Exception exc) {

        }

        return post;
    }

    @Override
    public boolean processJSON(JSONObject jsonObject) {
        result = jsonObject.optInt(USER_PASSWORD_RESET_ROOT);
        // The parse is always reported as handled; the outcome is read only through isSuccess.
        return true;
    }

    @Override
    public String url(Context context) {
        return String.format(Locale.US, USER_PASSWORD_RESET_URL, getServer(), getUser(context));
    }

    public boolean isSuccess(){
        return result == USER_PASSWORD_RESET_SUCCESS;
    }

    public String getEmail(){
        return email;
    }

    @Override
    public String getStatisticsAction() {
        return "user restore password";
    }
}
