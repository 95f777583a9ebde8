/*
 * Partner branding for an article: an optional logo resource plus header and background colors for
 * each of the default, night and sepia color schemes, together with a broken flag.
 * ArticlesDataHolder loads every logo from getAllResources, checks isReady after each one, and
 * marks the metadata broken when any load fails. Readers then pick values by color scheme, falling
 * back to the default container.
 */
package com.torberel.news360app.model.deprecated.model.articles;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.settings.ColorScheme;

import java.util.ArrayList;
import java.util.List;

public class PartnerArticleMetadata implements Parcelable {

    /**
     * Set when the metadata request or any logo load failed; broken metadata counts as ready.
     */
    private boolean isBroken;

    private ResourcesContainer defaultContainer;
    private ResourcesContainer nightContainer;
    private ResourcesContainer sepiaContainer;

    public void setDefaultContainer(ResourcesContainer defaultContainer) {
        this.defaultContainer = defaultContainer;
    }

    public void setNightContainer(ResourcesContainer nightContainer) {
        this.nightContainer = nightContainer;
    }

    public void setSepiaContainer(ResourcesContainer sepiaContainer) {
        this.sepiaContainer = sepiaContainer;
    }

    public void setBroken(boolean broken) {
        isBroken = broken;
    }

    public boolean isBroken() {
        return isBroken;
    }

    public boolean isReady() {
        return isBroken || isFullyLoaded();
    }

    /**
     * A missing container counts as loaded, so metadata with no containers is fully loaded.
     */
    public boolean isFullyLoaded() {
        return (defaultContainer == null || defaultContainer.isFullyLoaded()) &&
                (nightContainer == null || nightContainer.isFullyLoaded()) &&
                (sepiaContainer == null || sepiaContainer.isFullyLoaded());
    }

    public PartnerArticleResource getLogo(ColorScheme colorScheme) {
        ResourcesContainer container = getResourcesContainer(colorScheme);
        return container != null ? container.brandLogo : null;
    }

    /**
     * Returns 0 when there is no container for the scheme and no default container.
     */
    public int getHeaderColor(ColorScheme colorScheme) {
        ResourcesContainer container = getResourcesContainer(colorScheme);
        return container != null ? container.brandHeaderColor : 0;
    }

    public int getBackgroundColor(ColorScheme colorScheme) {
        ResourcesContainer container = getResourcesContainer(colorScheme);
        return container != null ? container.brandBgColor : 0;
    }

    /**
     * Collects only logos, at most one per container, in default, night, sepia order; colors need
     * no loading.
     */
    public List<PartnerArticleResource> getAllResources() {
        List<PartnerArticleResource> result = new ArrayList<>();

        if(defaultContainer != null) {
            if(defaultContainer.brandLogo != null) {
                result.add(defaultContainer.brandLogo);
            }
        }

        if(nightContainer != null) {
            if(nightContainer.brandLogo != null) {
                result.add(nightContainer.brandLogo);
            }
        }

        if(sepiaContainer != null) {
            if(sepiaContainer.brandLogo != null) {
                result.add(sepiaContainer.brandLogo);
            }
        }

        return result;
    }

    /**
     * Dark maps to night and Sepia to sepia. Any other scheme, or a scheme whose container is
     * null, falls back to the default container, which may itself be null.
     */
    private ResourcesContainer getResourcesContainer(ColorScheme colorScheme) {
        ResourcesContainer container = null;
        switch (colorScheme) {
            case Dark: {
                container = nightContainer;
                break;
            }
            case Sepia: {
                container = sepiaContainer;
                break;
            }
        }

        return container != null ? container : defaultContainer;
    }

    public PartnerArticleMetadata() {

    }

    /*
    * Parcelable implementation
    * */

    public PartnerArticleMetadata(Parcel in) {
        // Reads in the order writeToParcel writes: the flag as 0 or 1, then the default, night and
        // sepia containers.
        isBroken = in.readInt() != 0;

        defaultContainer = in.readParcelable(ResourcesContainer.class.getClassLoader());
        nightContainer = in.readParcelable(ResourcesContainer.class.getClassLoader());
        sepiaContainer = in.readParcelable(ResourcesContainer.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(isBroken ? 1 : 0);

        dest.writeParcelable(defaultContainer, flags);
        dest.writeParcelable(nightContainer, flags);
        dest.writeParcelable(sepiaContainer, flags);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PartnerArticleMetadata> CREATOR =
            new Parcelable.Creator<PartnerArticleMetadata>() {
                public PartnerArticleMetadata createFromParcel(Parcel in) {
                    return new PartnerArticleMetadata(in);
                }

                public PartnerArticleMetadata[] newArray(int size) {
                    return new PartnerArticleMetadata[size];
                }
            };
}
