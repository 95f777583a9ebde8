/*
 * Holds the state that all match events share, the time and the team id, and writes it to a parcel
 * after the Entity fields. A subclass calls the parcel constructor first and then reads its own
 * fields. Those fields must be in the same order that its writeToParcel appends them after this
 * one.
 */
package com.torberel.news360app.model.entity.soccer.events;

import android.os.Parcel;

import com.torberel.news360app.model.entity.Entity;
import com.torberel.news360app.model.entity.soccer.SoccerTime;

/**
 * Base of the match events: when it happened and for which team.
 */
public abstract class SoccerEvent extends Entity {

    private static final long serialVersionUID = 7466912370853261738L;

    private SoccerTime time;
    private String teamId;

    public SoccerEvent() {

    }

    public SoccerEvent(Parcel parcel) {
        super(parcel);
        // Read in the same order writeToParcel writes them: time first, then teamId.
        this.time = parcel.readParcelable(SoccerTime.class.getClassLoader());
        this.teamId = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.time, flags);
        dest.writeString(this.teamId);
    }

    public SoccerTime getTime() {
        return time;
    }

    public void setTime(SoccerTime time) {
        this.time = time;
    }

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }
}
