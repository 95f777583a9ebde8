/*
 * Asks the server for theme recommendations by POSTing the user's primary, displayed, selected and
 * liked themes plus a query type, then turns the reply into a list of themes and a social network
 * attribute for each theme. postUrl and postData together define the request, and
 * getCacheIdentifier hashes both so each distinct request gets its own cache entry.
 * processPostJSON runs parseThemes before parseAttributes because the attribute map is keyed by
 * the themes just parsed. getResult and getAttributes are filled only after that call.
 */
package com.torberel.news360app.model.command.json.recommendation;

import android.content.Context;

import com.torberel.news360app.model.command.json.JSONV4Command;
import com.torberel.news360app.model.entity.attributes.RecommendationThemeAttributes;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.helper.V4ParseHelper;
import com.torberel.news360app.model.holder.PersonalizedRecommendationHolder;
import com.torberel.news360app.tools.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonalizedRecommendationCommand extends JSONV4Command {

    private PersonalizedRecommendationHolder.Type type;
    private Theme primaryTheme;
    /**
     * The constructor stores these lists as given, without copying them, so changes the caller
     * makes later show up in the next postData call.
     */
    private List<Theme> displayed;
    private List<Theme> selected;
    private List<Theme> liked;
    private int count;
    
    /**
     * Null until processPostJSON has parsed a reply.
     */
    private List<Theme> result;
    /**
     * Maps each returned theme to the attributes parsed for its id, or to null when the reply had
     * no matching tag object.
     */
    private Map<Theme, RecommendationThemeAttributes> attributes;

    /**
     * Leaves every input null and count zero, so postData sends empty tag arrays and, because
     * typeString cannot switch on a null type, no QueryType.
     */
    public PersonalizedRecommendationCommand() {}

    public PersonalizedRecommendationCommand(PersonalizedRecommendationHolder.Type type,
                                             Theme primaryTheme,
                                             List<Theme> displayed,
                                             List<Theme> selected,
                                             List<Theme> liked,
                                             int count) {
        this.type = type;
        this.primaryTheme = primaryTheme;
        this.displayed = displayed;
        this.selected = selected;
        this.liked = liked;
        this.count = count;
    }
    
    @Override
    public String postUrl(Context context) {
        // The count goes into the path, not the body; for example, count 10 gives
        // <server>/v4/recommendations/tags/10.
        return String.format(Locale.US, "%s/v4/recommendations/tags/%d", getServer(), getCount());
    }

    @Override
    public String getCacheIdentifier(Context context) {

        // Hashing the URL plus the body means two requests that differ only in count or in any tag
        // list are cached apart; the body is rebuilt on every call.
        return StringUtil.md5(postUrl(context) + postData());
    }

    @Override
    public String postData() {
        return postData(new JSONObject());
    }

    /**
     * Fields are added in a fixed order inside one try, so if a step throws, the exception is
     * printed and the body still carries the fields added before it. With a null type, for
     * example, typeString throws NullPointerException and the body goes out without QueryType.
     */
    protected String postData(JSONObject json)  {
        try {
            addPrimaryToJson(json);
            addDisplayedToJson(json);
            addSelectedToJson(json);
            addLikedToJson(json);
            addTypeToJson(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    protected void addPrimaryToJson(JSONObject json) throws Exception {
        // PrimaryTag is left out entirely when there is no primary theme, while the three tag
        // arrays are always present, even when empty.
        if (getPrimaryTheme() != null) {
            json.put("PrimaryTag", getPrimaryTheme().getId());
        }
    }

    protected void addDisplayedToJson(JSONObject json) throws Exception {
        json.put("DisplayedTags", getTrackingCodesFromThemes(getDisplayed()));
    }

    protected void addSelectedToJson(JSONObject json) throws Exception {
        json.put("SelectedTags", getTrackingCodesFromThemes(getSelected()));
    }

    protected void addLikedToJson(JSONObject json) throws Exception {
        json.put("LikedTags", getTrackingCodesFromThemes(getLiked()));
    }

    protected void addTypeToJson(JSONObject json) throws Exception {
        json.put("QueryType", typeString(type));
    }

    /**
     * A null list yields an empty array, and themes with no tracking code are skipped; for
     * example, three themes where one lacks a code give a two-element array.
     */
    protected JSONArray getTrackingCodesFromThemes(List<Theme> themes) {

        JSONArray ids = new JSONArray();

        if (themes != null) {
            for (Theme theme : themes) {
                if (theme.getTrackingCode() != null) {
                    ids.put(theme.getTrackingCode());
                }
            }
        }

        return ids;
    }

    /**
     * Any type other than EXPLORE and AP maps to intro.
     */
    String typeString(PersonalizedRecommendationHolder.Type type) {
        
        String res;
    
        switch (type) {
            case EXPLORE:
                res = "explore";
                break;
            case AP:
                res = "ap";
                break;
            default:
                res = "intro";    
                break;
        }

        return res;
    }

    @Override
    public boolean processPostJSON(JSONObject json) {
    
        V4ParseHelper parseHelper = createParseHelper();
        
        parseThemes(json, parseHelper);
        parseAttributes(json, parseHelper);
        
        boolean hasError = parseHelper.hasError();

        // An empty theme list counts as failure even when the helper reports no parse error.
        return result.size() == 0 ? false : !hasError;
    }

    private void parseThemes(JSONObject json, V4ParseHelper parseHelper) {
    
        result = parseHelper.themes(json, "tags", true);
    }
    
    private void parseAttributes(JSONObject json, V4ParseHelper parseHelper) {
        
        // Reads the same tags array a second time to pick up each entry's id and social network
        // name. Entries that are not JSON objects are skipped, and a later entry with the same id
        // replaces an earlier one.
        JSONArray jsonArray = parseHelper.array(json, "tags", false);
        
        Map<Long, RecommendationThemeAttributes> attrMap = new HashMap<Long, RecommendationThemeAttributes>();
        
        if (jsonArray != null) {
            for(int i = 0; i < jsonArray.length(); i++) {
                JSONObject tagJo = jsonArray.optJSONObject(i);
                if (tagJo != null) {
                    long tagId = parseHelper.longValue(tagJo, "id", true);
                    String networkName = parseHelper.string(tagJo, "socialNetworkName", false);
                    
                    PersonalizedRecommendationHolder.Network network = getNetwork(networkName);
                    
                    RecommendationThemeAttributes attrs = new RecommendationThemeAttributes(network);
                    
                    attrMap.put(tagId, attrs);
                }
            }
        }
        
        attributes = new HashMap<Theme, RecommendationThemeAttributes>();
        
        // A theme whose id had no tag object in the array still gets a key, with a null value.
        for(Theme theme : result) {
            attributes.put(theme, attrMap.get(theme.getId()));
        }
        
    }
    
    /**
     * Matching is exact and case-sensitive, so null, Facebook with a capital or any unknown name
     * all give Network.None.
     */
    PersonalizedRecommendationHolder.Network getNetwork(String s) {
        
        PersonalizedRecommendationHolder.Network ns = PersonalizedRecommendationHolder.Network.None;
        
        if (s != null) {

            switch (s) {
                case "facebook":
                    ns = PersonalizedRecommendationHolder.Network.Facebook;
                    break;

                case "google":
                    ns = PersonalizedRecommendationHolder.Network.Google;
                    break;

                case "twitter":
                    ns = PersonalizedRecommendationHolder.Network.Twitter;
                    break;

                case "evernote":
                    ns = PersonalizedRecommendationHolder.Network.Evernote;
                    break;

                default:
                    break;
            }
        }
        
        return ns;
    }

    /**
     * Protected so a subclass can supply a different helper; a new helper is created for every
     * processPostJSON call.
     */
    protected V4ParseHelper createParseHelper() {
        return new V4ParseHelper();
    }

    @Override
    public float getCacheInterval() {
        // The same figure the soccer commands write as 30*60.
        return 1800;
    }

    @Override
    public boolean isPostCache() {
        return true;
    }
    
    public PersonalizedRecommendationHolder.Type getType() {
        return type;
    }

    public Theme getPrimaryTheme() {
        return primaryTheme;
    }

    public List<Theme> getDisplayed() {
        return displayed;
    }

    public List<Theme> getSelected() {
        return selected;
    }

    public List<Theme> getLiked() {
        return liked;
    }

    public int getCount() {
        return count;
    }

    public List<Theme> getResult() {
        return result;
    }

    public Map<Theme, RecommendationThemeAttributes> getAttributes() {
        return attributes;
    }
}
