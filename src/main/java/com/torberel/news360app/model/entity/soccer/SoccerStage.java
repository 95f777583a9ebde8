/*
 * Holds a soccer competition stage (an id, a name and its divisions) and moves it between Android
 * components as a Parcelable. The parcel constructor reads the fields in the same order that
 * writeToParcel writes them, after the Entity part handled by super, so the two methods must
 * change together.
 */
package com.torberel.news360app.model.entity.soccer;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.entity.Entity;

import java.util.ArrayList;
import java.util.List;

public class SoccerStage extends Entity {

    private static final long serialVersionUID = -4412890233786115040L;

    /**
     * Android rebuilds stages from a parcel through this creator, which calls the protected parcel
     * constructor.
     */
    public static final Parcelable.Creator<SoccerStage> CREATOR = new Parcelable.Creator<SoccerStage>() {
        @Override
        public SoccerStage createFromParcel(Parcel parcel) {
            return new SoccerStage(parcel);
        }

        @Override
        public SoccerStage[] newArray(int size) {
            return new SoccerStage[size];
        }
    };

    private String id = "";
    private String name = "";
    /**
     * Starts as an empty list, so a new stage has no divisions rather than null.
     */
    private List<SoccerDivision> divisions = new ArrayList<SoccerDivision>();

    public SoccerStage() {

    }

    protected SoccerStage(Parcel source) {
        super(source);
        id = source.readString();
        name = source.readString();
        // readTypedList fills the list that the field initializer already created, because
        // initializers run before this constructor body.
        source.readTypedList(divisions, SoccerDivision.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(id);
        dest.writeString(name);
        dest.writeTypedList(divisions);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<SoccerDivision> getDivisions() {
        return divisions;
    }

    public void setDivisions(List<SoccerDivision> divisions) {
        this.divisions = divisions;
    }
}
