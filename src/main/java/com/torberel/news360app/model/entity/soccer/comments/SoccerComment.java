/*
 * Holds one match commentary entry (its text, time, team, the players involved and the kind of
 * event) and passes it between Android components as a Parcelable, layered on the base Entity
 * state. The parcel constructor reads the superclass part first and then each field in exactly the
 * order writeToParcel writes them. A mismatch would shift every later field.
 */
package com.torberel.news360app.model.entity.soccer.comments;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.entity.Entity;
import com.torberel.news360app.model.entity.soccer.SoccerPlayer;
import com.torberel.news360app.model.entity.soccer.SoccerTime;

public class SoccerComment extends Entity {

    private static final long serialVersionUID = -6433440371408219303L;

    /**
     * The Android framework calls this to rebuild comments from a parcel through the Parcel
     * constructor; newArray only allocates an empty typed array.
     */
    public static final Parcelable.Creator<SoccerComment> CREATOR = new Parcelable.Creator<SoccerComment>() {

        @Override
        public SoccerComment createFromParcel(Parcel source) {
            return new SoccerComment(source);
        }

        @Override
        public SoccerComment[] newArray(int size) {
            return new SoccerComment[size];
        }
    };

    private String id;
    private String teamId;
    private SoccerTime time;
    private String text;
    private SoccerPlayer player;
    /**
     * Nothing here checks which of player, inPlayer and outPlayer is filled for a given type; any
     * of them may be null and is parceled as such.
     */
    private SoccerPlayer inPlayer;
    private SoccerPlayer outPlayer;
    private SoccerComment.Type type;

    /**
     * Text starts as an empty string, so a freshly built comment never has null text; all other
     * fields stay null until set.
     */
    public SoccerComment() {
        this.text = "";
    }

    public SoccerComment(Parcel parcel) {
        super(parcel);

        this.id = parcel.readString();
        this.text = parcel.readString();
        // Each nested object is read with its own class's loader so the framework can locate that
        // class's CREATOR.
        this.time = parcel.readParcelable(SoccerTime.class.getClassLoader());
        this.teamId = parcel.readString();
        this.player = parcel.readParcelable(SoccerPlayer.class.getClassLoader());
        this.inPlayer = parcel.readParcelable(SoccerPlayer.class.getClassLoader());
        this.outPlayer = parcel.readParcelable(SoccerPlayer.class.getClassLoader());
        // A negative value marks a null type, matching the -1 written below. Any other value
        // indexes Type.values(), so reordering or removing constants changes what already-parceled
        // comments decode to.
        int typeOrdinal = parcel.readInt();
        this.type = typeOrdinal < 0 ? null : SoccerComment.Type.values()[typeOrdinal];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(this.id);
        dest.writeString(this.text);
        dest.writeParcelable(this.time, flags);
        dest.writeString(this.teamId);
        dest.writeParcelable(this.player, flags);
        dest.writeParcelable(this.inPlayer, flags);
        dest.writeParcelable(this.outPlayer, flags);
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public SoccerTime getTime() {
        return time;
    }

    public void setTime(SoccerTime time) {
        this.time = time;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public SoccerPlayer getPlayer() {
        return player;
    }

    public void setPlayer(SoccerPlayer player) {
        this.player = player;
    }

    public SoccerPlayer getInPlayer() {
        return inPlayer;
    }

    public void setInPlayer(SoccerPlayer inPlayer) {
        this.inPlayer = inPlayer;
    }

    public SoccerPlayer getOutPlayer() {
        return outPlayer;
    }

    public void setOutPlayer(SoccerPlayer outPlayer) {
        this.outPlayer = outPlayer;
    }

    public SoccerComment.Type getType() {
        return type;
    }

    public void setType(SoccerComment.Type type) {
        this.type = type;
    }

    public enum Type {
        Start,
        End,
        Goal,
        YellowCard,
        SecondYellowCard,
        RedCard,
        Substitution,
        Injury,
        Other
    }
}
