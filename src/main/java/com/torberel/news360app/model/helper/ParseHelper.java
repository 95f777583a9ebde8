/*
 * Provides typed accessors that read fields from org.json objects and HTTP headers, for subclasses
 * that build model entities. Each accessor returns a fallback (null, false or 0) instead of
 * throwing, and records problems in one shared error flag. A missing or JSON-null value is an
 * error only when required, while a value of the wrong type is an error even for an optional
 * field. Callers parse a whole entity and then check hasError once; these accessors only ever set
 * the flag, never clear it, so one instance covers one parse.
 */
package com.torberel.news360app.model.helper;

import com.torberel.news360app.tools.DateTools;
import com.torberel.news360app.tools.DeveloperLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ParseHelper
{
	private boolean error = false;

	protected void setError(boolean error)
	{
		this.error = error;
		// Logs the current stack on every call, including setError(false).
		DeveloperLog.printStackTrace("Parsing Error", Thread.currentThread());
	}

	public boolean hasError()
	{
		return error;
	}

	public Object object(JSONObject aJson, String key, boolean required)
	{
		Object object = aJson != null ? aJson.opt(key) : null;
		// A JSON null is treated the same as an absent key.
		if (object == JSONObject.NULL)
		{
			object = null;
		}
		if (object == null && required)
		{
			setError(true);
		}
		return object;
	}

	public String string(JSONObject aJson, String key, boolean required)
	{
		Object object = object(aJson, key, required);
		String value = object instanceof String ? (String) object : null;
		// A value that is present but not a string, such as a number, is an error even when
		// optional.
		if (value == null && (required || object != null))
		{
			setError(true);
		}
		return value;
	}

	public String string(Header[] headers, String key, boolean required)
	{
		String result = null;
		if (headers != null)
		{
			for (Header header : headers)
			{
				if (key.equals(header.getName()))
				{
					result = header.getValue();
					break;
				}
			}
		}
		if (result == null && required)
		{
			setError(true);
		}
		return result;
	}

	public boolean bool(JSONObject aJson, String key, boolean required)
	{
		Object object = object(aJson, key, required);
		// Any non-Boolean value, including the string "true", reads as false.
		boolean value = object instanceof Boolean ? (Boolean) object : false;
		if (!(object instanceof Boolean) && (required || object != null))
		{
			setError(true);
		}
		return value;
	}

	public float floatValue(JSONObject aJson, String key, boolean required)
	{
		Object object = object(aJson, key, required);
		// Only a Float instance is accepted; any other type gives 0 and, when present, sets the
		// error flag.
		float value = object instanceof Float ? (Float) object : 0;
		if (!(object instanceof Float) && (required || object != null))
		{
			setError(true);
		}
		return value;
	}

	public double doubleValue(JSONObject aJson, String key, boolean required)
	{
		Object object = object(aJson, key, required);
		// Any JSON number counts, so a whole number such as 0, which parses as an Integer, is read
		// too.
		double value = object instanceof Number ? ((Number) object).doubleValue() : 0;
		if (!(object instanceof Number) && (required || object != null))
		{
			setError(true);
		}
		return value;
	}

	public int integer(JSONObject aJson, String key, boolean required)
	{
		Object object = object(aJson, key, required);
		// Numbers of other types, such as a Long or a Double, give 0 and set the error flag.
		int value = object instanceof Integer ? (Integer) object : 0;
		if (!(object instanceof Integer) && (required || object != null))
		{
			setError(true);
		}
		return value;
	}

	public int integer(Header[] headers, String key, boolean required)
	{
		String valueString = string(headers, key, required);
		int value = 0;
		if (valueString != null)
		{
			try
			{
				value = Integer.parseInt(valueString);
			} catch (Exception e)
			{
				// A header that is present but not a valid integer gives 0, and is an error only
				// when required, unlike the JSON accessors.
				if (required)
				{
					setError(true);
				}
			}
		}
		return value;
	}

	public long longValue(JSONObject aJson, String key, boolean required)
	{
		Object object = object(aJson, key, required);
		boolean result = true;
		long value = 0;
		// Accepts both Long and Integer, so values small enough to arrive as Integer still read;
		// e.g. 42 gives 42L.
		if (object instanceof Long)
		{
			value = (Long) object;
		} else if (object instanceof Integer)
			value = (Integer) object;
		else
		{
			result = false;
		}
		if (!result && (required || object != null))
		{
			setError(true);
		}
		return value;
	}

	public JSONArray array(JSONObject aJson, String key, boolean required)
	{
		Object object = object(aJson, key, required);
		JSONArray array = object instanceof JSONArray ? (JSONArray) object : null;
		if (array == null && (required || object != null))
		{
			setError(true);
		}
		return array;
	}

	public JSONObject dictionary(JSONObject aJson, String key, boolean required)
	{
		Object object = object(aJson, key, required);
		JSONObject json = object instanceof JSONObject ? (JSONObject) object : null;
		if (json == null && (required || object != null))
		{
			setError(true);
		}
		return json;
	}

	public Date date(JSONObject aJson, String key, boolean required)
	{
		String dateString = string(aJson, key, required);
		Date date = null;
		if (dateString != null)
		{
			date = DateTools.createDateFromJSONDate(dateString);
			// A date string that cannot be parsed is an error even for an optional field, and the
			// result is null.
			if (date == null)
			{
				setError(true);
			}
		}
		return date;
	}

	public <T> List<T> objects(JSONObject aJson, String key, boolean required, ParsingCallback<T> callback)
	{
		List<T> result = new ArrayList<T>();
		JSONArray array = array(aJson, key, required);
		if (array != null)
		{
			for (int i = 0, size = array.length(); i < size; i++)
			{
				// A non-object element reaches the callback as null, and any null result is
				// dropped, so the list can be shorter than the array. A missing optional array
				// gives an empty list, never null.
				T object = callback.parse(array.optJSONObject(i));
				if (object != null)
				{
					result.add(object);
				}
			}
		}
		return result;
	}

	public <T> T object(JSONObject aJson, String key, boolean required, ParsingCallback<T> callback)
	{
		JSONObject dictionary = dictionary(aJson, key, required);
		// The callback runs only when the key holds a JSON object; otherwise this returns null.
		return dictionary != null ? callback.parse(dictionary) : null;
	}

	public static interface ParsingCallback<T>
	{
		public T parse(JSONObject json);
	}

}
