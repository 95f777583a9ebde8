/*
 * Requests the action promo cards for the current user and edition from the V3 server. getUrl
 * builds the address, and headers marks the client as debug on dev builds. processJSON turns each
 * entry of GetCardsResult.Cards into a card through ActionPromoCard.createCardFromJson and keeps
 * the non-null ones in a list that callers read once the command has run.
 */
package com.torberel.news360app.model.deprecated.model.actionpromo;

import android.content.Context;

import com.torberel.news360app.model.command.json.JSONV3Command;
import com.torberel.news360app.settings.GlobalDefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionPromoCardsCommand extends JSONV3Command {
    public static final boolean DEBUG = false;

    private static final String ACTION_PROMO_CARDS_ROOT = "GetCardsResult";
    /**
     * Filled in order with the server base, the user and the edition id. The edition id must be an
     * integral type to satisfy %d.
     */
    private static final String ACTION_PROMO_CARDS_URL = "%s/%s/cards/%d";
    /**
     * The synchronized wrapper locks single add and get calls. Iterating over the list still needs
     * the caller to synchronize on it.
     */
    private final List<ActionPromoCard> actionPromoCards = Collections.synchronizedList(new ArrayList<>());

    private Context context;

    public ActionPromoCardsCommand(Context context) {
        super();

        // Keeps the application context rather than the caller's context, so the command does not
        // hold a shorter-lived one.
        this.context = context.getApplicationContext();
    }

    public List<ActionPromoCard> getActionPromoCards() {
        return actionPromoCards;
    }

    @Override
    public boolean processJSON(JSONObject jsonObject) {
        try {
            JSONObject resultsJSONObject = jsonObject.getJSONObject(ACTION_PROMO_CARDS_ROOT);
            JSONArray actionPromoJSONArray = resultsJSONObject.getJSONArray("Cards");
            for (int i = 0, cnt = actionPromoJSONArray.length(); i < cnt; ++i) {
                ActionPromoCard card = ActionPromoCard.createCardFromJson(actionPromoJSONArray.getJSONObject(i));
                if (card != null) {
                    actionPromoCards.add(card);
                }
            }

            return true;
        } catch (JSONException e) {
        }

        return false;
    }

    @Override
    public String getUrl(Context context) {
        return String.format(Locale.US, ACTION_PROMO_CARDS_URL, GlobalDefs.getV3Server(), getUser(context), getEditionId(context));
    }

    @Override
    public List<Header> headers(Context context) {
        // The list returned by super must be mutable, because a header may be added to it.
        List<Header> headers = super.headers(context);

        if (GlobalDefs.isDevVersion) {
            BasicHeader clientHeader = new BasicHeader("n-clientType", "debug");
            headers.add(clientHeader);
        }

        return headers;
    }

    @Override
    public String getStatisticsAction() {
        return "action promo";
    }
}
