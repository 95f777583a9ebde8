/*
 * An image whose URL is a partner graphics base URL plus a file name, with smartphones reading
 * from a "smart" subfolder. It carries these two strings through Parcel after the NewsImage state.
 */
package com.torberel.news360app.model.deprecated.model.articles;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.tools.DeviceManager;
import com.torberel.news360app.tools.StringUtil;

import java.util.Locale;

public class PartnerArticleResource extends NewsImage {
    private static final long serialVersionUID = 539109873405660361L;

    private String graphicsUrl;
    private String name;

    public PartnerArticleResource(String graphicsUrl, String name) {
        this.graphicsUrl = graphicsUrl;
        this.name = name;
    }

    public PartnerArticleResource(Parcel in) {
        // Parent state is read first, then graphicsUrl, then name, matching the write order in
        // writeToParcel.
        super(in);
        graphicsUrl = in.readString();
        name = in.readString();
    }

    public static final Parcelable.Creator<PartnerArticleResource> CREATOR = new Parcelable.Creator<PartnerArticleResource>() {
        public PartnerArticleResource createFromParcel(Parcel in) {
            return new PartnerArticleResource(in);
        }

        public PartnerArticleResource[] newArray(int size) {
            return new PartnerArticleResource[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must stay in step with the Parcel constructor, or fields will be read
        // into the wrong slots.
        super.writeToParcel(dest, flags);
        dest.writeString(graphicsUrl);
        dest.writeString(name);
    }

    @Override
    public String getUrl(Context context, boolean use11HPalette) {
        // Base "B" and name "logo.png" give "B/smart/logo.png" on a smartphone and "B/logo.png"
        // elsewhere. use11HPalette does not affect the result.
        String pattern = DeviceManager.getInstance(context).isSmartphone() ?
                "%s/smart/%s" : "%s/%s";
        return String.format(Locale.US, pattern, graphicsUrl, name);
    }

    @Override
    public boolean isValid() {
        // One non-empty value is enough, so a resource with only a name still counts as valid.
        return !StringUtil.isNullOrEmpty(graphicsUrl) || !StringUtil.isNullOrEmpty(name);
    }
}
