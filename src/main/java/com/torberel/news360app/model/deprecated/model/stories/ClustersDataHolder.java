/*
 * ClustersDataHolder is a headlines holder tied to one Theme, whose clusters are loaded through a
 * ThemeClusterList keyed by that theme's id. The theme is written to the parcel after the base
 * holder's fields and read back in the same order. A restore copy has the theme's sub-collections
 * emptied, for Category and Home themes only.
 */
package com.torberel.news360app.model.deprecated.model.stories;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.deprecated.model.base.AsyncServerCommand;
import com.torberel.news360app.model.deprecated.model.headline.HeadlinesDataHolder;
import com.torberel.news360app.model.entity.profile.theme.Category;
import com.torberel.news360app.model.entity.profile.theme.Home;
import com.torberel.news360app.model.entity.profile.theme.Theme;

public class ClustersDataHolder extends HeadlinesDataHolder {

    private static final long serialVersionUID = -3762333574191419170L;

    public static final Parcelable.Creator<ClustersDataHolder> CREATOR = new Parcelable.Creator<ClustersDataHolder>() {
        @Override
        public ClustersDataHolder createFromParcel(Parcel source) {
            return new ClustersDataHolder(source);
        }

        @Override
        public ClustersDataHolder[] newArray(int size) {
            return new ClustersDataHolder[size];
        }
    };

    protected Theme theme;

    public ClustersDataHolder(Theme theme) {
        super();

        this.theme = theme;
    }

    public ClustersDataHolder(Parcel source) {
        super(source);
        theme = source.readParcelable(Theme.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(theme, flags);
    }

    public Theme getTheme() {
        return theme;
    }

    @Override
    protected ClustersList createClustersList() {
        // A holder without a theme builds a list for id 0.
        return new ThemeClusterList(theme != null ? theme.getId() : 0L);
    }

    /**
     * Replaces the current list with a new, empty one that only carries the error, so any clusters
     * loaded before are dropped.
     */
    public void setErrorType(AsyncServerCommand.ErrorType errorType) {
        clusterList = createClustersList();
        clusterList.setErrorType(errorType);
    }

    @Override
    public HeadlinesDataHolder createRestoreCopy() {
        // The cast requires the copy from the base class to be a ClustersDataHolder. The clearing
        // acts on the copy's theme reference.
        ClustersDataHolder dataHolder = (ClustersDataHolder) super.createRestoreCopy();
        clearThemeInfoForRestore(dataHolder.theme);
        return dataHolder;
    }

    /**
     * Any other Theme type, or null, is left as it is, because both instanceof checks are then
     * false.
     */
    private void clearThemeInfoForRestore(Theme theme) {
        if(theme instanceof Category) {
            ((Category)theme).getThemes().clear();
        }
        if(theme instanceof Home) {
            ((Home)theme).getAttributes().clear();
        }
    }
}
