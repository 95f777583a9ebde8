/*
 * Action promo card listing connected account providers taken from the server JSON, plus
 * authorized social services. bindFromJson fills provider names from "ConnectedAccounts". Both
 * lists go through a Parcel after the base card fields: the providers as strings, the services as
 * a count followed by enum ordinals.
 */
package com.torberel.news360app.model.deprecated.model.actionpromo;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.torberel.news360app.model.deprecated.social.SocialManager;
import com.torberel.news360app.model.exception.InvalidServerObjectError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectAccountsCard extends ActionPromoCard {

    private static final long serialVersionUID = 1482802578339186151L;

    public static final Parcelable.Creator<ConnectAccountsCard> CREATOR = new Parcelable.Creator<ConnectAccountsCard>() {
        public ConnectAccountsCard createFromParcel(Parcel in) {
            return new ConnectAccountsCard(in);
        }

        public ConnectAccountsCard[] newArray(int size) {
            return new ConnectAccountsCard[size];
        }
    };

    /**
     * Provider names in server order; bindFromJson and addConnectedProvider append without
     * checking for duplicates.
     */
    private List<String> connectedProviders = Collections.synchronizedList(new ArrayList<String>());
    /**
     * In this class it is filled only from a Parcel; the getter returns the live list for callers
     * to change.
     */
    private final List<SocialManager.ServiceType> authorizedServices = new ArrayList<SocialManager.ServiceType>();

    protected ConnectAccountsCard(ActionPromoType type) {
        super(type);
    }

    protected ConnectAccountsCard(Parcel in) {
        super(in);

        // Fields are read in the order writeToParcel writes them: providers, service count, then
        // ordinals.
        in.readStringList(connectedProviders);
        // Read authorizedServices
        int[] rawAuthorizedServices = new int[in.readInt()];
        in.readIntArray(rawAuthorizedServices);
        SocialManager.ServiceType[] servicesTypes = SocialManager.ServiceType.values();
        for (int i = 0; i < rawAuthorizedServices.length; i++) {
            // Each ordinal is mapped back through values(), so both sides need the same enum
            // order; an ordinal outside values() throws ArrayIndexOutOfBoundsException.
            authorizedServices.add(servicesTypes[rawAuthorizedServices[i]]);
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);

        parcel.writeStringList(connectedProviders);
        // Write authorized services
        int[] rawAuthorizedServices = new int[authorizedServices.size()];
        // Services are stored as ordinals. Example: services with ordinals 2 and 0 are written as
        // the count 2 followed by [2, 0].
        for (int i = 0; i < rawAuthorizedServices.length; i++) {
            rawAuthorizedServices[i] = authorizedServices.get(i).ordinal();
        }
        // The count goes first so the reader can size its array before readIntArray, which expects
        // the length to match.
        parcel.writeInt(rawAuthorizedServices.length);
        parcel.writeIntArray(rawAuthorizedServices);
    }

    @Override
    protected void bindFromJson(JSONObject jsonObject) {
        super.bindFromJson(jsonObject);

        try {
            JSONArray connectedAccounts = jsonObject.optJSONArray("ConnectedAccounts");
            // A missing ConnectedAccounts array leaves the providers unchanged instead of failing.
            if (connectedAccounts == null){
                return;
            }

            for (int i = 0, length = connectedAccounts.length(); i < length; i++) {
                JSONObject connectedAccount = connectedAccounts.getJSONObject(i);
                // An entry that is not an object or lacks Provider throws JSONException, which
                // fails the card as InvalidServerObjectError; providers added before it stay in
                // the list.
                connectedProviders.add(connectedAccount.getString("Provider"));
            }
        } catch (JSONException e) {
            Log.e("com.torberel.model", e.getMessage());

            throw new InvalidServerObjectError(e);
        }
    }

    /**
     * Returns the live synchronized list, not a copy.
     */
    public List<String> getConnectedProviders() {
        return connectedProviders;
    }

    public void addConnectedProvider(String providerValue) {
        connectedProviders.add(providerValue);
    }

    public List<SocialManager.ServiceType> getAuthorizedServices() {
        return authorizedServices;
    }
}
