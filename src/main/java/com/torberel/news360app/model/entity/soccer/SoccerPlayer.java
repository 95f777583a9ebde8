/*
 * Holds a player's name, number and position and carries them through a Parcel after the Entity
 * part, in the same order on write and read.
 */
package com.torberel.news360app.model.entity.soccer;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.entity.Entity;

/**
 * There is no equals or hashCode override, so two players with equal fields are still distinct
 * objects.
 */
public class SoccerPlayer extends Entity {

    private static final long serialVersionUID = 2184935064810349721L;

    public static final Parcelable.Creator<SoccerPlayer> CREATOR = new Parcelable.Creator<SoccerPlayer>() {
        @Override
        public SoccerPlayer createFromParcel(Parcel parcel) {
            return new SoccerPlayer(parcel);
        }

        @Override
        public SoccerPlayer[] newArray(int size) {
            return new SoccerPlayer[size];
        }
    };

    /**
     * Starts as an empty string, while position starts null and number starts at 0.
     */
    private String name = "";
    private int number;
    private String position;

    public SoccerPlayer() {

    }

    /**
     * The order name, number, position must match writeToParcel; changing it on one side misreads
     * every later field.
     */
    protected SoccerPlayer(Parcel source) {
        super(source);
        name = source.readString();
        number = source.readInt();
        position = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeInt(number);
        dest.writeString(position);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }
}
