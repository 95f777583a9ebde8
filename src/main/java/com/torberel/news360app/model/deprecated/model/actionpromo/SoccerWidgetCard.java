/*
 * Soccer widget card of type SoccerWidget, tagged with "soccer_event", that keeps all of the base
 * card's parsing because it overrides nothing.
 */
package com.torberel.news360app.model.deprecated.model.actionpromo;

import android.os.Parcel;
import android.os.Parcelable;

public class SoccerWidgetCard extends BaseSoccerWidgetCard {
    private static final long serialVersionUID = 7152898783556010564L;

    public static final Parcelable.Creator<SoccerWidgetCard> CREATOR = new Parcelable.Creator<SoccerWidgetCard>() {
        @Override
        public SoccerWidgetCard createFromParcel(Parcel parcel) {
            return new SoccerWidgetCard(parcel);
        }

        @Override
        public SoccerWidgetCard[] newArray(int size) {
            return new SoccerWidgetCard[size];
        }
    };

    public SoccerWidgetCard() {
        super(ActionPromoType.SoccerWidget);

        setTrackingCode("soccer_event");
    }

    /**
     * No fields are added, so reading from a Parcel is left entirely to the base constructor.
     */
    public SoccerWidgetCard(Parcel in) {
        super(in);
    }
}
