/*
 * Promo card that adds two flags, whether it is on the saved screen and whether it marks a first
 * save, and carries them through a Parcel after the base card's fields.
 */
package com.torberel.news360app.model.deprecated.model.actionpromo;

import android.os.Parcel;
import android.os.Parcelable;

public class SavedCard extends ActionPromoCard {
    private static final long serialVersionUID = 2164491512213811332L;

    private boolean isSavedScreen;
    private boolean isFirstSave;

    public SavedCard(ActionPromoType type) {
        super(type);
    }

    public SavedCard(Parcel in) {
        super(in);

        // Read in the same order that writeToParcel writes them, each as one byte. writeToParcel
        // writes only 1 or 0, and any nonzero byte reads back as true.
        isSavedScreen = in.readByte() != 0;
        isFirstSave = in.readByte() != 0;
    }

    public static final Parcelable.Creator<SavedCard> CREATOR = new Parcelable.Creator<SavedCard>() {
        @Override
        public SavedCard createFromParcel(Parcel parcel) {
            return new SavedCard(parcel);
        }

        @Override
        public SavedCard[] newArray(int size) {
            return new SavedCard[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);

        parcel.writeByte((byte) (isSavedScreen ? 1 : 0));
        parcel.writeByte((byte) (isFirstSave ? 1 : 0));
    }

    public boolean isSavedScreen() {
        return isSavedScreen;
    }

    public void setSavedScreen(boolean savedScreen) {
        isSavedScreen = savedScreen;
    }

    public boolean isFirstSave() {
        return isFirstSave;
    }

    public void setFirstSave(boolean firstSave) {
        isFirstSave = firstSave;
    }
}
