/*
 * Author model with an id and a name, loaded from v3 or v5 JSON and moved between components as a
 * Parcelable or by Java serialization.
 */
package com.torberel.news360app.model.deprecated.model.media;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.deprecated.model.base.ModelObject;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Author of an article, read from the "authors" of a v5 headline or the "Authors" of a v3 one.
 */
public class Author implements Parcelable, Serializable {

	private static final long serialVersionUID = -2885326318069738127L;

	public static final Parcelable.Creator<Author> CREATOR = new Parcelable.Creator<Author>() {
		public Author createFromParcel(Parcel in) {
			return new Author(in);
		}

		public Author[] newArray(int size) {
			return new Author[size];
		}
	};

	private long id;
	private String name;

	public Author(long id) {
		this.id = id;
	}

	/**
	 * The field order must match writeToParcel: the long id first, then the name.
	 */
	protected Author(Parcel in) {
		id = in.readLong();
		name = in.readString();
	}

	/**
	 * v5 keys are lower case ("id", "name"), v3 keys capitalised ("Id", "Name"); an absent id keeps
	 * the current one.
	 */
	public void loadFromJSON(JSONObject json, int apiVersion) {
		boolean v5 = apiVersion == ModelObject.API_V5;
		// The current id is passed as the fallback. For example, an Author(42) whose JSON lacks
		// the id key keeps 42.
		id = json.optLong(v5 ? "id" : "Id", id);
		// Unlike the id, a missing name is not kept; optString's fallback replaces it.
		name = json.optString(v5 ? "name" : "Name");
	}

	public String getName() {
		return name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(name);
	}
}
