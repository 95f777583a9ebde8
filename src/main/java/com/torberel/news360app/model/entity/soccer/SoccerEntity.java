/*
 * An abstract Entity base for soccer objects that can be linked to a profile Theme. Each subclass
 * decides how that link is stored or returned.
 */
package com.torberel.news360app.model.entity.soccer;

import android.os.Parcel;

import com.torberel.news360app.model.entity.Entity;
import com.torberel.news360app.model.entity.profile.theme.Theme;

public abstract class SoccerEntity extends Entity {

	private static final long serialVersionUID = -3558648869711700423L;

	protected SoccerEntity(Parcel source) {
		super(source);
	}
	
	protected SoccerEntity() {
		super();
	}
	
	public abstract Theme getConnectedTheme();
	public abstract void setConnectedTheme(Theme theme);	
}
