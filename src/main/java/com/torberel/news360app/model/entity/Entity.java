/*
 * Base for model objects that are both Parcelable and Serializable. The base parcel constructor
 * and writeToParcel read and write nothing. Subclasses therefore call super first and then handle
 * their own fields in matching order. The two static helpers carry a String-keyed map through a
 * parcel by way of a Bundle.
 */
package com.torberel.news360app.model.entity;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract class Entity implements Parcelable, Serializable
{
	private static final long serialVersionUID = 8462184223743894194L;
	
	protected Entity() {}
	
	protected Entity(Parcel in) {}
	
	public static void writeMapToParcel (HashMap<String, Object> map, Parcel parcel)
	{
		Bundle bundle = new Bundle ();

		Iterator<Map.Entry<String, Object>> iterator = map.entrySet ().iterator ();
		while (iterator.hasNext ())
		{
			Map.Entry<String, Object> entry = iterator.next ();
			String key = entry.getKey ();
			Object o = entry.getValue ( );

			// Only Integer, Short, Float, Double, Boolean and String values are copied; entries of
			// any other type or with a null value are dropped without error.
			if (o instanceof Integer)
			{
				bundle.putInt (key, ((Integer) o).intValue ());
			}
			else if (o instanceof Short)
			{
				bundle.putShort (key, ((Short) o).shortValue ());
			}
			else if (o instanceof Float)
			{
				bundle.putFloat (key, ((Float) o).floatValue ());
			}
			else if (o instanceof Double)
			{
				bundle.putDouble (key, ((Double) o).doubleValue ());
			}
			else if (o instanceof Boolean)
			{
				bundle.putBoolean (key, ((Boolean) o).booleanValue ());
			}
			else if (o instanceof String)
			{
				bundle.putString (key, (String) o);
			}
		}
		// A Bundle is written even for an empty map, so readMapFromParcel returns an empty map
		// rather than null.
		parcel.writeBundle (bundle);
	}

	public static HashMap<String, Object> readMapFromParcel (Parcel parcel)
	{
		Bundle bundle = parcel.readBundle ();
		// A null bundle in the parcel yields null rather than an empty map.
		if (bundle == null)
			return null;

		HashMap<String, Object> map = new HashMap<String, Object> ();
		Set<String> set = bundle.keySet ();
		Iterator<String> iterator = set.iterator ();

		while (iterator.hasNext ())
		{
			String key = iterator.next();
			// Values come back as the boxed types the Bundle stored.
			map.put (key, bundle.get (key));
		}
		return map;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
    public void writeToParcel(Parcel parcel, int i) {}
}
