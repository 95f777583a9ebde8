/*
 * Model of one credited name, filled from JSON of either API version and moved between components
 * as a Parcelable or by Java serialization.
 */
package com.torberel.news360app.model.deprecated.model.media;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.deprecated.model.base.ModelObject;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Agency or outlet an article is credited to, read from the "attributions" of a v5 headline or the
 * "Attributions" of a v3 one.
 */
public class Attribution implements Parcelable, Serializable {

	private static final long serialVersionUID = 4113875592014687460L;

	public static final Parcelable.Creator<Attribution> CREATOR = new Parcelable.Creator<Attribution>() {
		public Attribution createFromParcel(Parcel in) {
			return new Attribution(in);
		}

		public Attribution[] newArray(int size) {
			return new Attribution[size];
		}
	};

	private String name;

	/**
	 * Leaves name null until loadFromJSON runs.
	 */
	public Attribution() {
	}

	protected Attribution(Parcel in) {
		// Reads exactly what writeToParcel wrote, which is one string.
		name = in.readString();
	}

	/**
	 * v5 uses the key "name", v3 "Name".
	 */
	public void loadFromJSON(JSONObject json, int apiVersion) {
		// Any version other than API_V5 is read with the v3 key. When the key is missing,
		// optString returns its fallback, so name is overwritten rather than left as it was.
		name = json.optString(apiVersion == ModelObject.API_V5 ? "name" : "Name");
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
		dest.writeString(name);
	}
}
