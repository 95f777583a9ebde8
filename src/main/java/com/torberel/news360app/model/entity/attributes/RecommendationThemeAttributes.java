/*
 * Theme attributes tied to a Network value from PersonalizedRecommendationHolder. The network
 * travels through a parcel as its ordinal after the base ThemeAttributes data. It is rebuilt with
 * Network.networkFromIndex, so writing and reading must stay paired in that order.
 */
package com.torberel.news360app.model.entity.attributes;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.holder.PersonalizedRecommendationHolder.Network;

public class RecommendationThemeAttributes extends ThemeAttributes {

    private static final long serialVersionUID = 8959652599016772472L;

    public static final Parcelable.Creator<RecommendationThemeAttributes> CREATOR = new Parcelable.Creator<RecommendationThemeAttributes>() {
        public RecommendationThemeAttributes createFromParcel(Parcel in) {
            return new RecommendationThemeAttributes(in);
        }

        public RecommendationThemeAttributes[] newArray(int size) {
            return new RecommendationThemeAttributes[size];
        }
    };

    private Network network;

    /**
     * Only the network is set here; the base attributes get whatever the ThemeAttributes
     * no-argument constructor gives them.
     */
    public RecommendationThemeAttributes(Network network) {
        this.network = network;
    }

    public RecommendationThemeAttributes(Parcel in) {
        super(in);

        this.network = Network.networkFromIndex(in.readInt());
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);

        // network must be non-null when parcelling, because ordinal() is called on it; the parcel
        // constructor passes this int to networkFromIndex.
        parcel.writeInt(this.network.ordinal());
    }

    public Network getNetwork() {
        return network;
    }

    public void setNetwork(Network network) {
        this.network = network;
    }

}
