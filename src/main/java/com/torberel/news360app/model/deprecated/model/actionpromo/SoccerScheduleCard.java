/*
 * Soccer widget card of type SoccerSchedule, tagged with the "soccer_event" tracking code, whose
 * match parsing goes through V5ParseHelper.parseSoccerMatch.
 */
package com.torberel.news360app.model.deprecated.model.actionpromo;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.entity.soccer.SoccerMatch;
import com.torberel.news360app.model.helper.V5ParseHelper;

import org.json.JSONObject;

public class SoccerScheduleCard extends BaseSoccerWidgetCard {
    private static final long serialVersionUID = -1251768146381065303L;

    public static final Parcelable.Creator<SoccerScheduleCard> CREATOR = new Parcelable.Creator<SoccerScheduleCard>() {
        @Override
        public SoccerScheduleCard createFromParcel(Parcel parcel) {
            return new SoccerScheduleCard(parcel);
        }

        @Override
        public SoccerScheduleCard[] newArray(int size) {
            return new SoccerScheduleCard[size];
        }
    };

    public SoccerScheduleCard() {
        super(ActionPromoType.SoccerSchedule);

        setTrackingCode("soccer_event");
    }

    /**
     * Adds no fields, so its parcel layout is exactly the base card's. The tracking code is set
     * only by the no-argument constructor.
     */
    public SoccerScheduleCard(Parcel in) {
        super(in);
    }

    @Override
    protected SoccerMatch parseSoccerMatch(V5ParseHelper parseHelper, JSONObject json) {
        return parseHelper.parseSoccerMatch(json);
    }
}
