/*
 * One queued profile change: a target name, an action, a parameter map and a lifecycle state that
 * starts at WAIT. Profile creates these in update() and moves them on with updateState, dropping
 * COMPLETE entries from its queue. The parcel layout appends these four values after the
 * superclass fields, and the reading constructor must read them in the same order.
 */
package com.torberel.news360app.model.entity.profile;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.entity.Entity;

import java.util.HashMap;

public class ProfileUpdate extends ProfileEntity
{
	private static final long serialVersionUID = -2598018701417073821L;

	public enum State
	{
		WAIT,
		SENT,
		ERROR,
		COMPLETE
	};
	
	private String name;
	private String action;
	private HashMap<String, Object> param;
	/**
	 * Every new update starts waiting to be sent.
	 */
	private State state = State.WAIT;
	
	public ProfileUpdate(String name, String action, HashMap<String, Object> param)
	{
		this.name = name;
		this.action = action;
		this.param = param;
	}

	public String getName() {
		return name;
	}
	private void setName(String name) {
		this.name = name;
	}

	public String getAction() {
		return action;
	}
	private void setAction(String action) {
		this.action = action;
	}

	public HashMap<String, Object> getParam() {
		return param;
	}
	private void setParam(HashMap<String, Object> param) {
		this.param = param;
	}

	public State getState() {
		return state;
	}

	private void setState(State state) {
		this.state = state;
	}
	
	/**
	 * Only public way to change state; the setters are private.
	 */
	public void updateState(State state)
	{
		setState(state);
	}
	
	// Parcelable

	protected ProfileUpdate(Parcel in)
	{
		super(in);

		name = in.readString();
		action = in.readString();
		// The map is read through the shared Entity helper, matching writeMapToParcel in
		// writeToParcel.
		param = (HashMap<String, Object>)Entity.readMapFromParcel(in);
		// State travels as its ordinal, so reordering the enum constants changes how stored values
		// read back; an out-of-range value throws ArrayIndexOutOfBoundsException.
		state = State.values()[in.readInt()];
	}
	
	@Override
	public void writeToParcel(Parcel output, int flags)
	{
		super.writeToParcel(output, flags);

		output.writeString(getName());
		output.writeString(getAction());
		Entity.writeMapToParcel(getParam(), output);
		output.writeInt(getState().ordinal());
	}

	public static final Parcelable.Creator<ProfileUpdate> CREATOR = new Parcelable.Creator<ProfileUpdate>()
	{
		public ProfileUpdate createFromParcel(Parcel in)
		{
			return new ProfileUpdate(in);
		}

		public ProfileUpdate[] newArray(int size)
		{
			return new ProfileUpdate[size];
		}
	};
	
	@Override
	public int describeContents()
	{
		return 0;
	}
}
