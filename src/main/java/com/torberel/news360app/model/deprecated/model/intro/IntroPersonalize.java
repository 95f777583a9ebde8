/*
 * Requests a page of personalization tags for the intro screen from the V3 server, using a
 * social-service token pair. postData builds the request body from the constructor's service type,
 * token, secret and page size. url fills the intro personalize template with server, user and
 * edition. processJSON turns the reply into a list of Tag objects plus a flag for further pages.
 * getElements and isNextResultAvailable only carry reply values after processJSON has run; before
 * that the list is null and the flag false.
 */
package com.torberel.news360app.model.deprecated.model.intro;

import android.content.Context;
import android.util.Log;

import com.torberel.news360app.model.command.json.JSONV3Command;
import com.torberel.news360app.model.deprecated.social.SocialManager;
import com.torberel.news360app.model.entity.profile.theme.Tag;
import com.torberel.news360app.model.helper.V3ParseHelper;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.tools.Cryptography;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntroPersonalize extends JSONV3Command {


    /**
     * Replaced by a fresh list on each processJSON call. If a parse error happens partway through
     * the items, it keeps the tags added before the error.
     */
    protected List<Tag> elements;
    private final SocialManager.ServiceType serviceType;

    private final String token;
    private final String secret;


    /**
     * Comes from the reply's IsNextResultAvailable field; a reply without that field makes
     * processJSON return false.
     */
    private boolean isNextResultAvailable;

    private final int pageSize;

    public IntroPersonalize(SocialManager.ServiceType serviceType,
                            String token, String tokenSecret,
                            int pageSize){

        this.serviceType = serviceType;
        this.token = token;
        this.secret = tokenSecret;
        this.pageSize = pageSize;
    }

    @Override
    public boolean processJSON(JSONObject reply) {
        try {

            elements = new ArrayList<>();

            // getJSONObject and getBoolean throw when the root object or the flag is absent, which
            // lands in the catch and returns false, whereas Items is optional and may be missing.
            JSONObject object  = reply.getJSONObject(GET_INTRO_PERSONALIZE_ROOT);
            isNextResultAvailable = object.getBoolean("IsNextResultAvailable");


            V3ParseHelper helper = new V3ParseHelper();


            JSONArray items = object.optJSONArray("Items");
            if (items != null) {

                for (int i = 0, size = items.length(); i < size; i++) {
                    JSONObject itemObject = items.getJSONObject(i);
                    // Items the helper does not turn into a Tag come back null and are skipped, so
                    // the list can be shorter than Items.
                    Tag source = helper.tag(itemObject);

                    if (source != null) {
                        elements.add(source);
                    }
                }
            }


            return true;

        } catch (JSONException ex) {
            Log.e("com.torberel.model", ex.getMessage());
        }

        return false;
    }

    @Override
    public String postData() {
        try {

            JSONObject object = new JSONObject();
            object.put("token",  Cryptography.encryptString(token));
            object.put("secret", Cryptography.encryptString(secret));
            // The checksum is an MD5 of the plain token and secret joined together, not of the
            // encrypted values sent beside it.
            object.put("sum", Cryptography.getMD5Hash(token+secret));

            object.put("newKey", "true");


            String provider = "";
            String authTokenType = "";

            // A service type not listed here leaves provider and authTokenType as empty strings,
            // and those are still sent.
            switch (serviceType) {
                case Evernote:
                    provider = "evernote";
                    authTokenType = "1";
                    break;
                case Twitter:
                    provider = "twitter";
                    authTokenType = "1";
                    break;
                case Facebook:
                    provider = "facebook";
                    authTokenType = "2";
                    break;
                case Google:
                    provider = "google";
                    authTokenType = "2";
                    break;

                default:
                    break;
            }

            object.put("provider", provider);
            object.put("authTokenType", authTokenType);
            // The same page size goes into the result count and both seen bounds, so a pageSize of
            // 20 sends 20 in all three fields, along with an empty seen list.
            object.put("resultsCount", pageSize);
            object.put("minSeenEC", pageSize);
            object.put("maxSeenEC", pageSize);
            object.put("seenItems", new JSONArray());

            // Any exception while building the body makes the method return an empty string
            // instead of a partial body.
            return object.toString();

        } catch (Exception e) {
        }

        return "";
    }

    @Override
    public String getStatisticsAction() {
        return "personalize intro";
    }

    @Override
    public String url(Context context) {

        // Locale.US keeps the %d edition id in ASCII digits whatever the device locale; server S,
        // user U and edition 5 give S/U/intro/personalize/5.
        return String.format(Locale.US, GET_INTRO_PERSONALIZE_URL,
                GlobalDefs.getV3Server(),
                getUser(context),
                getEditionId(context));
    }


    public SocialManager.ServiceType getType(){
        return this.serviceType;
    }

    public List<Tag> getElements(){
        return this.elements;
    }

    public Boolean isNextResultAvailable(){

        return isNextResultAvailable;
    }


    // Template
    private static final String GET_INTRO_PERSONALIZE_URL = "%s/%s/intro/personalize/%d";
    private static final String GET_INTRO_PERSONALIZE_ROOT = "GetIntroPersonalizedItemsResult";
}
