/*
 * Wraps a source Tag as an entity headlines data holder and adds nothing beyond the base class
 * except its own Parcelable creator. The Tag constructor builds a fresh holder. The Parcel
 * constructor, reached through CREATOR, rebuilds one from parceled data by delegating to the base
 * class.
 */
package com.torberel.news360app.model.deprecated.model.media;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.deprecated.model.entity.EntityHeadlinesDataHolder;
import com.torberel.news360app.model.entity.profile.theme.Tag;

/**
 * Source data holder.
 */
public class SourceDataHolder extends EntityHeadlinesDataHolder {
	/**
	 * Serial version UID.
	 */
	private static final long serialVersionUID = -4950827101831190601L;

	/**
	 * Creator.
	 */
	public static final Parcelable.Creator<SourceDataHolder> CREATOR = new Parcelable.Creator<SourceDataHolder>() {

	      // Reading depends entirely on the parcel layout the base class writes.
	      public SourceDataHolder createFromParcel(Parcel sourceObjectData) {

	    	  return new SourceDataHolder(sourceObjectData);
	    	  
	      }

	      public SourceDataHolder[] newArray(int size) {

	          return new SourceDataHolder[size];
	          
	      }
	      
	};

	/**
	 * Constructor.
	 */
    public SourceDataHolder(Tag source) {
    	super(source);
    }
    
	/**
	 * Constructor.
	 */
	public SourceDataHolder(Parcel sourceObjectData) {
		super(sourceObjectData);
	}
    
}
