/*
 * Promo card of type SoccerMatch that holds one SoccerMatch, given through setMatch. It sends the
 * match through a Parcel after the base card's fields.
 */
package com.torberel.news360app.model.deprecated.model.actionpromo;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.entity.soccer.SoccerMatch;

public class SoccerMatchCard extends ActionPromoCard {
    private static final long serialVersionUID = 7862459066768510402L;

    public static final Parcelable.Creator<SoccerMatchCard> CREATOR = new Parcelable.Creator<SoccerMatchCard>() {
        @Override
        public SoccerMatchCard createFromParcel(Parcel parcel) {
            return new SoccerMatchCard(parcel);
        }

        @Override
        public SoccerMatchCard[] newArray(int size) {
            return new SoccerMatchCard[size];
        }
    };

    private SoccerMatch match;

    public SoccerMatchCard() {
        super(ActionPromoType.SoccerMatch);
    }

    protected SoccerMatchCard(Parcel in) {
        super(in);

        // SoccerMatch's class loader lets the Parcel rebuild the match, and a null match comes
        // back as null. This read has to stay after super(in) to match the order in which
        // writeToParcel writes.
        match = in.readParcelable(SoccerMatch.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeParcelable(match, flags);
    }

    public SoccerMatch getMatch() {
        return match;
    }

    public void setMatch(SoccerMatch match) {
        this.match = match;
    }
}
