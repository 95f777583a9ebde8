/*
 * Holds one theme's branding: a logo image resource, a header colour and a background colour.
 * loadFromJson fills these from a publisher JSON object and adds a display-density suffix to the
 * logo file name. isFullyLoaded reports whether that logo image has finished loading. The fields
 * round-trip through Parcel in a fixed order.
 */
package com.torberel.news360app.model.deprecated.model.articles;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.tools.StringUtil;
import com.torberel.news360app.tools.UIUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourcesContainer implements Parcelable {
    private String graphicsUrl;

    /**
     * Stays 0 when the JSON carries no ArticleBrandBgColor, because it is only assigned for a
     * non-empty value.
     */
    int brandBgColor;
    int brandHeaderColor;
    PartnerArticleResource brandLogo;

    public ResourcesContainer(String graphicsUrl) {
        this.graphicsUrl = graphicsUrl;
    }

    /**
     * The read order must match writeToParcel: graphicsUrl, logo, header colour, background
     * colour.
     */
    public ResourcesContainer(Parcel in) {
        graphicsUrl = in.readString();
        brandLogo = in.readParcelable(PartnerArticleResource.class.getClassLoader());
        brandHeaderColor = in.readInt();
        brandBgColor = in.readInt();
    }

    public static final Parcelable.Creator<ResourcesContainer> CREATOR = new Parcelable.Creator<ResourcesContainer>() {
        public ResourcesContainer createFromParcel(Parcel in) {
            return new ResourcesContainer(in);
        }

        public ResourcesContainer[] newArray(int size) {
            return new ResourcesContainer[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(graphicsUrl);
        dest.writeParcelable(brandLogo, flags);
        dest.writeInt(brandHeaderColor);
        dest.writeInt(brandBgColor);
    }

    public boolean isFullyLoaded() {
        // No logo counts as loaded. Otherwise the logo must be loaded and no longer loading.
        return brandLogo == null ||
                (brandLogo.isLoaded() && !brandLogo.isLoading());
    }

    public void loadFromJson(JSONObject jsonObject) throws JSONException{
        // getString throws JSONException when ArticleBannerLogo is missing, so the logo is
        // required.
        String fileName = getCorrectedJsonString(jsonObject.getString("ArticleBannerLogo"));
        fileName = getNameWithDensity(fileName);

        brandLogo = new PartnerArticleResource(graphicsUrl, fileName);

        String colorHeaderString = getCorrectedJsonString(jsonObject.getString("ArticleHeaderColor"));
        // ArticleHeaderColor is also required. An empty or unparseable colour makes
        // Color.parseColor throw IllegalArgumentException rather than JSONException.
        brandHeaderColor = Color.parseColor(colorHeaderString);

        // optString returns an empty string for a missing key, so the background colour is
        // optional.
        String colorBgString = getCorrectedJsonString(jsonObject.optString("ArticleBrandBgColor"));
        if(!StringUtil.isNullOrEmpty(colorBgString)) {
            brandBgColor = Color.parseColor(colorBgString);
        }
    }

    /**
     * The name is split at its last dot, so "a.b.png" becomes "a.b_<density>.png". A name without
     * a dot is returned unchanged.
     */
    String getNameWithDensity(String fileName) {
        if(fileName.contains(".")) {
            String name = fileName.substring(0, fileName.lastIndexOf("."));
            String type = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
            fileName = String.format("%s_%s.%s", name, UIUtils.getDisplayDensityString(), type);
        }
        return fileName;
    }

    /*
    copies the string parsed from JSON into a new instance; empty for null
     */
    public static String getCorrectedJsonString(String arg){
        if(StringUtil.isNullOrEmpty(arg)) {
            return "";
        } else {
            return new String(arg.toCharArray());
        }
    }
}
