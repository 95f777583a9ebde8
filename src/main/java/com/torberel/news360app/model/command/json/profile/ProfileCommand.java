/*
 * Fetches the user's profile with GET and syncs pending local profile changes by POST to a
 * separate sync URL, and both paths build a fresh Profile from the reply. postData turns each
 * update on the current profile that is not COMPLETE into a JSON entry and marks it SENT. A POST
 * reply first completes those updates, then parses, and a failure marks them errored instead. The
 * N360-VIEW header tells the server whether the intro or the menu view is asking. parseProfile
 * fills every Profile field through one V4ParseHelper, whose accumulated error decides the result.
 */
package com.torberel.news360app.model.command.json.profile;

import android.content.Context;

import com.torberel.news360app.model.command.json.JSONV4Command;
import com.torberel.news360app.model.entity.Location;
import com.torberel.news360app.model.entity.Network;
import com.torberel.news360app.model.entity.PushGroup;
import com.torberel.news360app.model.entity.User;
import com.torberel.news360app.model.entity.attributes.ProfileThemeAttributes;
import com.torberel.news360app.model.entity.profile.Attitude;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.model.entity.profile.ProfileUpdate;
import com.torberel.news360app.model.entity.profile.theme.Home;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.helper.V4ParseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileCommand extends JSONV4Command {

    /**
     * current is the local profile whose pending updates are posted; postData and processUpdates
     * dereference it without a null check, so it must be set before a POST.
     */
    protected Profile current;
    /**
     * Chooses the N360-VIEW header value: true sends "intro", false sends "menu".
     */
    protected boolean intro;
    protected Profile profile;

    public ProfileCommand(Profile current, boolean intro) {
        this.current = current;
        this.intro = intro;
    }

    protected boolean isIntro() {
        return intro;
    }

    protected void setIntro(boolean intro) {
        this.intro = intro;
    }

    @Override
    public String getUrl(Context context) {
        return String.format(Locale.US, "%s/v4/profile", getServer());
    }

    public Profile getCurrent() {
        return current;
    }

    protected void setCurrent(Profile current) {
        this.current = current;
    }

    public Profile getProfile() {
        return profile;
    }

    protected void setProfile(Profile profile) {
        this.profile = profile;
    }

    @Override
    public String postUrl(Context context) {
        return String.format(Locale.US, "%s/v4/profile/sync", getServer());
    }

    @Override
    public List<Header> headers(Context context) {
        String view = isIntro() ? "intro" : "menu";

        List<Header> headers = super.headers(context);

        headers.add(new BasicHeader("N360-VIEW", view));

        return headers;
    }

    @Override
    public String postData() {
        // For example, an update with name "theme", action "add" and param {id: 5} becomes
        // [{"object":"theme","action":"add","data":{"id":5}}].
        JSONArray data = new JSONArray();

        // Any update not COMPLETE is included, including one already SENT by an earlier call, so
        // it is sent again until a reply completes it.
        for (ProfileUpdate update : getCurrent().getUpdatesCopy()) {
            if (update.getState() != ProfileUpdate.State.COMPLETE) {
                JSONObject object = jsonObjectFromProfileUpdate(update);
                if (object != null) {
                    data.put(object);
                    // Sending state is set while the body is built, so merely calling postData
                    // changes the updates' state.
                    update.updateState(ProfileUpdate.State.SENT);
                }
            }
        }

        return data.toString();
    }

    /**
     * A JSONException is rethrown unchecked, so one bad update stops the whole body from being
     * built rather than being skipped.
     */
    private JSONObject jsonObjectFromProfileUpdate(ProfileUpdate update) {
        try {
            JSONObject object = new JSONObject();
            object.put("object", update.getName());
            object.put("action", update.getAction());
            object.put("data", jsonObjectFromMap(update.getParam()));

            return object;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Each entry is copied as is. With org.json, a null value leaves its key out, and the param
     * map itself must not be null.
     */
    private JSONObject jsonObjectFromMap(Map<String, Object> param) {
        JSONObject object = new JSONObject();

        for (String key : param.keySet()) {
            try {
                object.put(key, param.get(key));
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }

        return object;
    }

    @Override
    public boolean processGetJSON(JSONObject json) {
        return parseProfile(json);
    }

    @Override
    public boolean processDeleteJSON(JSONObject json) {
        // DELETE replies are accepted without reading their body.
        return true;
    }

    @Override
    public boolean processPostJSON(JSONObject json) {
        // Updates are completed before parsing, so they count as delivered even if parseProfile
        // then returns false.
        processUpdates();
        return parseProfile(json);
    }

    @Override
    public boolean processError(Exception e) {
        errorUpdates();
        return true;
    }

    public void processUpdates() {
        getCurrent().completeUpdates();
    }

    public void errorUpdates() {
        // This is the only path that allows a null current, so an error before current is set does
        // not throw.
        if (getCurrent() != null) {
            getCurrent().errorUpdates();
        }
    }

    boolean parseProfile(JSONObject json) {
        Profile profile = new Profile();

        V4ParseHelper helper = new V4ParseHelper();

        profile.setVersion(helper.integer(json, "version", true));
        profile.setEdition(helper.edition(json, "edition", true));
        profile.setIntro(helper.bool(json, "intro", false));
        profile.setMuted(helper.themes(json, "muted", false));
        // parseDigest calls equals on this string, so it must not be null.
        profile.setDigest(parseDigest(helper.string(json, "digest", true)));
        profile.setDigestEmail(helper.string(json, "digestEmail", false));
        profile.setUser(parseUser(json, helper));
        profile.setHome(parseHome(json, helper));
        profile.setNetworks(parseNetworks(json, helper));
        profile.setPushes(parsePushGoups(json, helper));
        profile.setLocation(parseLocation(json, helper));

        // The new profile is stored before the error check, so getProfile returns it even when
        // this method returns false.
        setProfile(profile);

        return !helper.hasError();
    }

    private Location parseLocation(JSONObject json, V4ParseHelper helper) {
        Location location = null;

        JSONObject locationObject = helper.dictionary(json, "location", false);
        if (locationObject != null) {
            location = new Location();
            location.setId(helper.integer(locationObject, "id", true));
            location.setName(helper.string(locationObject, "name", true));

            double lat = helper.doubleValue(locationObject, "latitude", true);
            double lng = helper.doubleValue(locationObject, "longitude", true);

            // A (0, 0) pair is treated as no coordinates and leaves the location unset. A pair
            // such as (0, 12.5) is still applied.
            if (lat != 0 || lng != 0) {
                location.setLocation(lat, lng);
            }
        }

        return location;
    }

    private List<PushGroup> parsePushGoups(JSONObject json, V4ParseHelper helper) {
        List<PushGroup> pushes = new ArrayList<>();

        // optJSONArray gives null when "push" is missing or is not an array, which yields an empty
        // list. Elements that are not objects are skipped.
        JSONArray array = json.optJSONArray("push");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                if (object != null) {
                    PushGroup news360Push = new PushGroup();

                    String groupName = helper.string(object, "groupName", true);
                    String current = helper.string(object, "current", true);

                    news360Push.setName(groupName);

                    // "auto" maps to AUTO and "always" to ALWAYS. Any other value, such as "never"
                    // or an unknown word, maps to NEVER, and a null value throws.
                    if (current.equals("auto")) {
                        news360Push.setState(PushGroup.State.AUTO);
                    } else if (current.equals("always")) {
                        news360Push.setState(PushGroup.State.ALWAYS);
                    } else {
                        news360Push.setState(PushGroup.State.NEVER);
                    }

                    pushes.add(news360Push);
                }
            }
        }

        return pushes;
    }

    private List<Network> parseNetworks(JSONObject json, V4ParseHelper helper) {
        List<Network> networks = new ArrayList<>();
        JSONArray array = json.optJSONArray("network");

        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                if (object != null) {
                    Network network = new Network();

                    String name = helper.string(object, "name", true);
                    String state = helper.string(object, "state", true);

                    network.setName(name);
                    // "connected" and "disconnected" map to their states. Any other non-null value
                    // maps to INVALID.
                    if (state.equals("connected")) {
                        network.setState(Network.State.CONNECTED);
                    } else if (state.equals("disconnected")) {
                        network.setState(Network.State.DISCONNECTED);
                    } else {
                        network.setState(Network.State.INVALID);
                    }

                    networks.add(network);
                }
            }
        }

        return networks;
    }

    private Home parseHome(JSONObject json, V4ParseHelper helper) {
        Home home = new Home();
        JSONObject object = helper.dictionary(json, "home", true);
        home.setImages(helper.images(object, "images", false));
        home.setThemes(helper.themes(object, "tags", false));

        // Tag attributes come from the same "home" object as the themes, keyed by tag id.
        fillHomeAttributes(home, parseAttributes(object, helper));

        return home;
    }

    /**
     * Every home theme gets an entry. For example, with themes 3 and 7 and attributes listed only
     * for 7, theme 3 gets a default ProfileThemeAttributes.
     */
    private void fillHomeAttributes(Home home, Map<Long, ProfileThemeAttributes> idAttributes) {
        Map<Theme, ProfileThemeAttributes> attributes = new HashMap<>();

        for (Theme theme : home.getThemes()) {
            ProfileThemeAttributes attr = idAttributes.get(theme.getId());
            if (attr == null) {
                attr = new ProfileThemeAttributes();
            }

            attributes.put(theme, attr);
        }

        home.setAttributes(attributes);
    }

    private Map<Long, ProfileThemeAttributes> parseAttributes(JSONObject json, V4ParseHelper helper) {

        // If an id appears twice in "tagAttributes", the later entry replaces the earlier one,
        // because put overwrites.
        JSONArray object = helper.array(json, "tagAttributes", false);

        Map<Long, ProfileThemeAttributes> attributes = new HashMap<>();

        if (object != null) {
            for (int i = 0; i < object.length(); i++) {
                JSONObject attributeJson = object.optJSONObject(i);

                if (attributeJson != null) {
                    long id = helper.longValue(attributeJson, "id", true);
                    ProfileThemeAttributes attribute = parseAttribute(attributeJson, helper);
                    attributes.put(id, attribute);
                }
            }
        }

        return attributes;
    }

    /**
     * Only "attitude" is read. When the "attributes" object is missing, the defaults from the
     * ProfileThemeAttributes constructor remain.
     */
    private ProfileThemeAttributes parseAttribute(JSONObject object, V4ParseHelper helper) {
        JSONObject attributesDict = helper.dictionary(object, "attributes", true);
        ProfileThemeAttributes attributes = new ProfileThemeAttributes();

        if (attributesDict != null) {
            attributes.setAttitude(getAttitude(helper.string(attributesDict, "attitude", false)));
        }

        return attributes;
    }

    private Attitude getAttitude(String attitude) {
        Attitude attitudeValue = Attitude.UNDEFINED;
        // Only "loved" gives LOVED; null or any other value stays UNDEFINED.
        if ("loved".equals(attitude)) {
            attitudeValue = Attitude.LOVED;
        }

        return attitudeValue;
    }

    /**
     * User fields are read from the top level of the profile reply, not from a nested object.
     */
    private User parseUser(JSONObject json, V4ParseHelper helper) {
        User user = new User();

        user.setName(helper.string(json, "name", false));
        user.setFullName(helper.string(json, "fullname", false));
        user.setAvatars(helper.images(json, "avatar", false));
        user.setEmail(helper.string(json, "email", false));

        return user;
    }

    /**
     * "daily" and "weekly" map to their values. Anything else, including an empty string, falls
     * back to NEVER.
     */
    private Profile.Digest parseDigest(String digest) {
        Profile.Digest d = Profile.Digest.NEVER;

        if (digest.equals("daily")) {
            d = Profile.Digest.DAILY;
        } else if (digest.equals("weekly")) {
            d = Profile.Digest.WEEKLY;
        }

        return d;
    }

    @Override
    public String getStatisticsAction() {
        return "profile";
    }
}
