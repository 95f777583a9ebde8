/*
 * A league's standings: one SoccerLeague and an ordered list of SoccerStage entries. Parceling
 * writes them after Entity's data, the league as a Parcelable and the stages as a typed list, and
 * reads them back in that order.
 */
package com.torberel.news360app.model.entity.soccer;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.entity.Entity;

import java.util.ArrayList;
import java.util.List;

public class SoccerStandings extends Entity {

	private static final long serialVersionUID = 9078722601668317900L;

	public static final Parcelable.Creator<SoccerStandings> CREATOR = new Parcelable.Creator<SoccerStandings>() {
        @Override
        public SoccerStandings createFromParcel(Parcel parcel) {
            return new SoccerStandings(parcel);
        }

        @Override
        public SoccerStandings[] newArray(int size) {
            return new SoccerStandings[size];
        }
    };
    
    private SoccerLeague league;
    /**
     * Non-null at declaration so the parcel constructor has a list to pass to readTypedList.
     */
    private List<SoccerStage> stages = new ArrayList<SoccerStage>();
    
    public SoccerStandings() {
    	
	}
	
	protected SoccerStandings(Parcel source) {
		super(source);
		// Uses SoccerLeague's class loader to resolve the nested Parcelable. The league can come
		// back null if a null league was written.
		league = source.readParcelable(SoccerLeague.class.getClassLoader());
		// Fills the existing stages list in written order, creating each element through
		// SoccerStage.CREATOR.
		source.readTypedList(stages, SoccerStage.CREATOR);
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeParcelable(league, flags);
		dest.writeTypedList(stages);
	}
    
	public SoccerLeague getLeague() {
		return league;
	}
	
	public void setLeague(SoccerLeague league) {
		this.league = league;
	}
	
	public List<SoccerStage> getStages() {
		return stages;
	}
	
	/**
	 * Replaces the list reference, so the caller's list becomes the one that is parceled and
	 * returned by getStages.
	 */
	public void setStages(List<SoccerStage> stages) {
		this.stages = stages;
	}	
}
