/*
 * A theme that holds an ordered list of subthemes and carries them through a Parcel after the
 * Theme fields, so a whole tree of categories and tags travels as one object.
 */
package com.torberel.news360app.model.entity.profile.theme;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Theme that groups other themes, which may be categories themselves.
 */
public class Category extends Theme {

    private static final long serialVersionUID = 3305541957468014227L;

    /**
     * Starts empty; setThemes stores the given list itself.
     */
    private List<Theme> themes = new ArrayList<Theme>();

    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel parcel) {
            return new Category(parcel);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    public Category() {
        super();
    }

    public Category(long id, String name) {
        super(id, name);
    }

    protected Category(Parcel parcel) {
        super(parcel);
        // Subthemes are of mixed classes, so each is written with its class name and read back
        // through its own CREATOR.
        themes = new ArrayList<Theme>(Arrays.asList(getThemes(parcel.readParcelableArray(Theme.class.getClassLoader()))));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Each element is written with its class name, so a nested Category writes its own
        // subthemes in turn; every element must be Parcelable.
        dest.writeParcelableArray(themes.toArray(new Parcelable[themes.size()]), flags);
    }

    public List<Theme> getThemes() {
        return themes;
    }

    public void setThemes(List<Theme> themes) {
        this.themes = themes;
    }
}
