/*
 * ThemeClusterList is the category feed list that also asks for a soccer card, when a resource
 * flag allows it, and reads the requested tag as a Theme. getUrl calls addAdditionIncludeTypes,
 * which appends the card type that fits the device. loadFromJSON parses the theme only on a
 * first-page load, so later pages keep the first page's theme. The theme is written to the parcel
 * after the base fields.
 */
package com.torberel.news360app.model.deprecated.model.stories;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.deprecated.R;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.helper.V5ParseHelper;
import com.torberel.news360app.tools.DeviceManager;

import org.json.JSONObject;

public class ThemeClusterList extends ClustersList {

	private static final long serialVersionUID = 974521698058484349L;

	public static final Parcelable.Creator<ThemeClusterList> CREATOR = new Parcelable.Creator<ThemeClusterList>() {
		public ThemeClusterList createFromParcel(Parcel source) {
			return new ThemeClusterList(source);
		}

		public ThemeClusterList[] newArray(int size) {
			return new ThemeClusterList[size];
		}
	};

	protected Theme theme = null;

	public ThemeClusterList(long categoryId) {
		super(categoryId);
	}

	public ThemeClusterList(Parcel source) {
		super(source);

		theme = source.readParcelable(Theme.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeParcelable(theme, flags);
	}

	@Override
	protected String addAdditionIncludeTypes(Context context, String urlPropertyStr) {

		// With the flag on, a smartphone requests
		// "include_types=article,promo_article,soccer_schedule_card" and other devices request
		// soccer_card. Both names match item types that ClustersList.loadFromJSON parses.
		if (context.getResources().getBoolean(R.bool.soccer_card_enabled)) {
			urlPropertyStr += "," + soccerCardName(context);
		}

		return urlPropertyStr;
	}

	private String soccerCardName(Context context) {
		return DeviceManager.getInstance(context).isSmartphone() ? "soccer_schedule_card" : "soccer_card";
	}

	@Override
	public void loadFromJSON(JSONObject jsonObject) {
		super.loadFromJSON(jsonObject);

		// On a first-page load the theme is replaced, so a response without requested_tag sets it
		// to null.
		if (!isNextClustersList()) {
			theme = parseTheme(jsonObject);
		}
	}

	private Theme parseTheme(JSONObject jsonObject) {

		// optJSONObject returns null both when the key is missing and when its value is not an
		// object; either way no theme is parsed.
		JSONObject themeData = jsonObject.optJSONObject("requested_tag");
		if (themeData != null) {
			V5ParseHelper parseHelper = new V5ParseHelper();
			return parseHelper.theme(themeData);
		}

		return null;
	}

	public Theme getTheme() {
		return theme;
	}
}
