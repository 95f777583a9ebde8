/*
 * Holds a promo card that carries a list of editions parsed from the server's "Editions" JSON
 * array, plus an in-memory updated flag. bindFromJson fills the list after the base card binds its
 * own fields. writeToParcel and the parcel constructor move the list after the base fields, in the
 * same order. getDetectedEdition picks the list entry whose id matches the card's
 * "DetectedEditionId" text.
 */
package com.torberel.news360app.model.deprecated.model.actionpromo;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.torberel.news360app.model.entity.Edition;
import com.torberel.news360app.model.exception.InvalidServerObjectError;
import com.torberel.news360app.model.helper.V3ParseHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditionsCard extends ActionPromoCard {
    private static final long serialVersionUID = 7362442529507861270L;

    /**
     * Field initializers run right after super(parcel) returns, so editions is already an empty
     * list when readTypedList fills it. The list has to be read after the base fields because
     * writeToParcel writes it last.
     */
    protected EditionsCard(Parcel parcel) {
        super(parcel);
        parcel.readTypedList(editions, Edition.CREATOR);
    }

    public static final Parcelable.Creator<EditionsCard> CREATOR = new Parcelable.Creator<EditionsCard>() {
        @Override
        public EditionsCard createFromParcel(Parcel parcel) {
            return new EditionsCard(parcel);
        }

        @Override
        public EditionsCard[] newArray(int size) {
            return new EditionsCard[size];
        }
    };

    private List<Edition> editions = new ArrayList<>();

    /**
     * Not written by writeToParcel, so a card rebuilt from a Parcel starts with false.
     */
    private boolean isUpdated;

    protected EditionsCard(ActionPromoType type) {
        super(type);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeTypedList(editions);
    }

    @Override
    protected void bindFromJson(JSONObject json) {
        super.bindFromJson(json);

        try {
            // getJSONArray throws when "Editions" is missing or is not an array; that error is
            // logged and rethrown as InvalidServerObjectError, as is one from a bad element.
            // Parsed editions are appended without clearing, so binding twice doubles the list.
            JSONArray editionsArray = json.getJSONArray("Editions");

            int len = editionsArray.length();

            V3ParseHelper parseHelper = new V3ParseHelper();
            for (int i = 0; i < len; i++) {
                Edition edition = parseHelper.edition(editionsArray.getJSONObject(i));
                editions.add(edition);
            }

        } catch (JSONException e) {
            Log.e("com.torberel.model", e.getMessage());
            throw new InvalidServerObjectError(e);
        }
    }

    public List<Edition> getEditions() {
        return editions;
    }

    /**
     * Returns null when the text is absent or no edition matches. The loop does not stop at the
     * first hit, so with duplicate ids the last match wins. A non-numeric id makes Integer.valueOf
     * throw NumberFormatException.
     */
    public Edition getDetectedEdition() {
        Edition edition = null;

        String id = getText("DetectedEditionId");
        if(id != null) {
            long detectedEditionId = Integer.valueOf(getText("DetectedEditionId"));

            for (Edition element : editions) {
                if (element.getId() == detectedEditionId) {
                    edition = element;
                }
            }
        }

        return edition;
    }

    public boolean isUpdated() {
        return isUpdated;
    }

    public void setUpdated(boolean updated) {
        isUpdated = updated;
    }
}
