/*
 * Sends promo card events (show, click, hide, open) to the server as a JSON body. Five parallel
 * lists hold one entry per event, and the body is rebuilt whenever entries are added, so events
 * can be merged with addDataFrom and sent in a single request. The body pairs an array of tracking
 * codes with an array of attribute strings at the same index.
 */
package com.torberel.news360app.model.deprecated.model.actionpromo;

import android.content.Context;

import com.torberel.news360app.model.deprecated.model.base.AsyncServerCommand;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.tools.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActionPromoImpressions extends AsyncServerCommand {

    private static final String ACTION_PROMO_IMPRESSION_URL = "%s/%s/impressions";

    /**
     * Action ids that may be passed as actionId. A negative id leaves the "Ac" part out of the
     * body.
     */
    public static final int ACTION_ID_SHOW = 0;
    public static final int ACTION_ID_CLICK = 1;
    public static final int ACTION_ID_HIDE = 2;
    public static final int ACTION_ID_OPEN = 3;

    private static final long serialVersionUID = -3322287262419246538L;
    /**
     * Index i across all five lists describes one event. The lists must stay the same length,
     * because initHttpBody indexes the others up to trackingCodes' size.
     */
    private List<ActionPromoCard.ActionPromoType> actionPromoTypes = Collections.synchronizedList(new ArrayList<ActionPromoCard.ActionPromoType>());
    private List<String> trackingCodes = Collections.synchronizedList(new ArrayList<String>());
    private List<Integer> actionIds = Collections.synchronizedList(new ArrayList<Integer>());
    private List<String> tokens = Collections.synchronizedList(new ArrayList<String>());
    private List<Integer> counts = Collections.synchronizedList(new ArrayList<Integer>());

    public ActionPromoImpressions(ActionPromoCard.ActionPromoType actionPromoType, String trackingCode, Integer actionId,
                                  String token, Integer count) {
        super();

        actionPromoTypes.add(actionPromoType);
        trackingCodes.add(trackingCode);
        actionIds.add(actionId);
        tokens.add(token);
        counts.add(count);
        setRequestMethod(2);
        setContentType("application/json");
        setCharset("UTF-8");
        setHttpBody(initHttpBody());
    }

    /**
     * The five lists must have equal lengths, for the same indexing reason as the fields.
     */
    public ActionPromoImpressions(List<ActionPromoCard.ActionPromoType> actionPromoTypes, List<String> trackingCodes,
                                  List<Integer> actionIds, List<String> tokens, List<Integer> counts) {
        super();

        this.actionPromoTypes.addAll(actionPromoTypes);
        this.trackingCodes.addAll(trackingCodes);
        this.actionIds.addAll(actionIds);
        this.tokens.addAll(tokens);
        this.counts.addAll(counts);
        setRequestMethod(2);
        setContentType("application/json");
        setCharset("UTF-8");
        setHttpBody(initHttpBody());
    }

    @Override
    public String getUrl(Context context) {
        return String.format(Locale.US, ACTION_PROMO_IMPRESSION_URL, GlobalDefs.getV3Server(), getUID(context));
    }

    /**
     * Builds one attribute string per event. For example, actionId 1, token "t" and count 3 give
     * "Ac:1;Tokens:t;Count:3". With actionId -1, an empty token and count 0 the string is
     * "Count:0", and when all three parts are skipped it is "". Any exception while building turns
     * the whole body into an empty string.
     */
    protected String initHttpBody() {
        try {
            JSONObject RootJSONObject = new JSONObject();
            JSONObject ResultsJSONObject = new JSONObject();
            ResultsJSONObject.put("Codes", new JSONArray(trackingCodes));

            List<String> attributes = new ArrayList<String>();

            for (int i = 0; i < trackingCodes.size(); i++) {
                StringBuilder attr = new StringBuilder();
                // A negative value means "not set". The ";" separators are added only between
                // parts that are present.
                if (actionIds.get(i) >= 0) {
                    attr.append("Ac:" + String.valueOf(actionIds.get(i)));
                }
                if (!StringUtil.isNullOrEmpty(tokens.get(i))) {
                    if (attr.length() > 0) {
                        attr.append(";");
                    }
                    attr.append("Tokens:" + tokens.get(i));
                }
                if (counts.get(i) >= 0) {
                    if (attr.length() > 0) {
                        attr.append(";");
                    }
                    attr.append("Count:" + String.valueOf(counts.get(i)));
                }
                attributes.add(attr.toString());
            }
            ResultsJSONObject.put("Attributes", new JSONArray(attributes));
            RootJSONObject.put("impressions", ResultsJSONObject);

            return RootJSONObject.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Matches on card type only, across every event already gathered.
     */
    public boolean contains(ActionPromoCard.ActionPromoType cardType) {
        return actionPromoTypes.contains(cardType);
    }

    /**
     * Appends the other command's events after this one's and keeps duplicates. The body is then
     * rebuilt so it covers both sets.
     */
    public void addDataFrom(ActionPromoImpressions impressions) {
        this.actionPromoTypes.addAll(impressions.actionPromoTypes);
        this.trackingCodes.addAll(impressions.trackingCodes);
        this.actionIds.addAll(impressions.actionIds);
        this.tokens.addAll(impressions.tokens);
        this.counts.addAll(impressions.counts);
        setHttpBody(initHttpBody());
    }
}
