/*
 * Action promo card holding soccer matches parsed from the JSON "matches" array. Subclasses can
 * replace the parse helper and the per-match parser by overriding createHelper and
 * parseSoccerMatch. Matches are not written to the Parcel, so a card rebuilt from one starts with
 * an empty list.
 */
package com.torberel.news360app.model.deprecated.model.actionpromo;

import android.os.Parcel;
import android.util.Log;

import com.torberel.news360app.model.entity.soccer.SoccerMatch;
import com.torberel.news360app.model.exception.InvalidServerObjectError;
import com.torberel.news360app.model.helper.V5ParseHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model entity for action promo Soccer Widget.
 */

public class BaseSoccerWidgetCard extends ActionPromoCard {

    /**
     * setMatches replaces this list, and bindFromJson clears it before filling it.
     */
    private List<SoccerMatch> matches = new ArrayList<>();

    protected BaseSoccerWidgetCard(Parcel parcel) {
        super(parcel);
    }

    protected BaseSoccerWidgetCard(ActionPromoType type) {
        super(type);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Only base fields are written; the Parcel constructor reads nothing more, so both sides
        // stay in step.
        super.writeToParcel(parcel, flags);
    }

    public void setMatches(List<SoccerMatch> matches) {
        this.matches = matches;
    }

    public List<SoccerMatch> getMatches() {
        return matches;
    }

    @Override
    public void bindFromJson(JSONObject jsonObject) {
        try {
            // Clearing first makes a second bind replace the matches instead of appending to them.
            matches.clear();
            V5ParseHelper parseHelper = createHelper();

            JSONArray jsonMatches = parseHelper.array(jsonObject, "matches", true);
            if (jsonMatches != null) {
                for (int i = 0; i < jsonMatches.length(); i++) {
                    SoccerMatch match = parseSoccerMatch(parseHelper, jsonMatches.getJSONObject(i));
                    // A match the parser cannot build comes back null and is skipped; errors
                    // recorded by the helper still fail the whole card below.
                    if (match!= null) {
                        matches.add(match);
                    }
                }
            }
            // Helper errors are turned into a JSONException so they take the same path as JSON
            // failures and surface as InvalidServerObjectError.
            if (parseHelper.hasError()) {
                throw new JSONException("Invalid object");
            }

        } catch (JSONException e) {
            Log.e("com.torberel.model", e.getMessage());

            throw new InvalidServerObjectError(e);
        }
    }

    protected V5ParseHelper createHelper() {
        return new V5ParseHelper();
    }

    protected SoccerMatch parseSoccerMatch(V5ParseHelper parseHelper, JSONObject jsonObject) {
        return parseHelper.tryParseWidgetSoccerMatch(jsonObject);
    }
}
