/*
 * A Category subtype that adds no fields of its own. Its parcel form is exactly Category's, and
 * CREATOR rebuilds instances through the protected parcel constructor, which hands the whole read
 * to Category.
 */
package com.torberel.news360app.model.entity.profile.theme;

import android.os.Parcel;
import android.os.Parcelable;

public class GeoCategory extends Category {

	private static final long serialVersionUID = 1116120175501889999L;

	public static final Parcelable.Creator<GeoCategory> CREATOR = new Parcelable.Creator<GeoCategory>() {
		@Override
		public GeoCategory createFromParcel(Parcel parcel) {
			return new GeoCategory(parcel);
		}

		@Override
		public GeoCategory[] newArray(int size) {
			return new GeoCategory[size];
		}
	};

	public GeoCategory() {
		super();
	}

	public GeoCategory(long id, String name) {
		super(id, name);
	}

	protected GeoCategory(Parcel parcel) {
		super(parcel);
	}

	/**
	 * Writes nothing beyond Category's data, so it stays symmetric with the parcel constructor,
	 * which reads nothing extra.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}

}
