/*
 * Bundles a headlines data holder, a list of cache ids and a selected position so they can travel
 * through a Parcel together. The Parcel constructor reads them in the same order that
 * writeToParcel writes them, and the public constructor leaves the selected position at 0 until
 * setSelectedPosition is called.
 */
package com.torberel.news360app.model.deprecated.model.headline;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class HeadlineListRestoreInfo implements Parcelable {

    private HeadlinesDataHolder dataHolder;
    /**
     * Initialised here because readStringList in the Parcel constructor needs an existing list to
     * fill.
     */
    private List<String> cacheIdList = new ArrayList<>();
    private int selectedPosition;

    public HeadlineListRestoreInfo(Parcel parcel) {
        dataHolder = parcel.readParcelable(HeadlinesDataHolder.class.getClassLoader());
        parcel.readStringList(cacheIdList);
        selectedPosition = parcel.readInt();
    }

    /**
     * Keeps the caller's list itself, so later changes to it are visible here.
     */
    public HeadlineListRestoreInfo(HeadlinesDataHolder dataHolder, List<String> cacheIdList) {
        this.dataHolder = dataHolder;
        this.cacheIdList = cacheIdList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(dataHolder, flags);
        dest.writeStringList(cacheIdList);
        dest.writeInt(selectedPosition);
    }

    public static final Creator<HeadlineListRestoreInfo> CREATOR = new Creator<HeadlineListRestoreInfo>() {

        @Override
        public HeadlineListRestoreInfo createFromParcel(Parcel parcel) {
            return new HeadlineListRestoreInfo(parcel);
        }

        @Override
        public HeadlineListRestoreInfo[] newArray(int size) {
            return new HeadlineListRestoreInfo[size];
        }
    };

    public HeadlinesDataHolder getDataHolder() {
        return dataHolder;
    }

    public List<String> getCacheIdList() {
        return cacheIdList;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
}
