/*
 * A standings division: a name plus an ordered list of SoccerRanking entries. The object travels
 * as a Parcelable, with the name and rankings written after Entity's data and read back in that
 * same order.
 */
package com.torberel.news360app.model.entity.soccer;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.entity.Entity;

import java.util.ArrayList;
import java.util.List;

public class SoccerDivision extends Entity {

	private static final long serialVersionUID = 3930468274521097492L;

	public static final Parcelable.Creator<SoccerDivision> CREATOR = new Parcelable.Creator<SoccerDivision>() {
        @Override
        public SoccerDivision createFromParcel(Parcel parcel) {
            return new SoccerDivision(parcel);
        }

        @Override
        public SoccerDivision[] newArray(int size) {
            return new SoccerDivision[size];
        }
    };
    
    private String name;
    /**
     * Initialised at declaration so the parcel constructor has a list for readTypedList to fill.
     * Field initialisers run after super(source) and before the constructor body.
     */
    private List<SoccerRanking> rankings = new ArrayList<SoccerRanking>();
    
    public SoccerDivision() {
    	
	}
	
	protected SoccerDivision(Parcel source) {
		super(source);
		name = source.readString();
		// Adds to the existing rankings list instead of replacing it, building each element with
		// SoccerRanking.CREATOR. The list order matches writeTypedList's.
		source.readTypedList(rankings, SoccerRanking.CREATOR);
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(name);
		dest.writeTypedList(rankings);
	}
    
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}	
	
	public List<SoccerRanking> getRankings() {
		return rankings;
	}
	
	/**
	 * Replaces the list reference, and later parceling writes whatever list was set here.
	 */
	public void setRankings(List<SoccerRanking> rankings) {
		this.rankings = rankings;
	}
}
