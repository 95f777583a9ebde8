/*
 * Holds one edition's id, name and images and carries them through a Parcel, writing the Entity
 * part first and reading the fields back in the same order.
 */
package com.torberel.news360app.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.entity.image.Image;

import java.util.ArrayList;
import java.util.List;

/**
 * A regional edition of the news.
 */
public class Edition extends Entity {

    private static final long serialVersionUID = 7320496861209542273L;

    private long id;
    private String name;
    /**
     * Starts empty so getImage works before setImages is called; the parcel constructor fills this
     * list.
     */
    private List<Image> images = new ArrayList<Image>();

    public Edition() {
    }

    /**
     * Reads the Entity part, then id, name and images, the order writeToParcel uses; changing one
     * side alone misreads every later field.
     */
    protected Edition(Parcel parcel) {
        super(parcel);
        id = parcel.readLong();
        name = parcel.readString();
        parcel.readTypedList(images, Image.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeTypedList(images);
    }

    public static final Parcelable.Creator<Edition> CREATOR = new Parcelable.Creator<Edition>() {
        public Edition createFromParcel(Parcel in) {
            return new Edition(in);
        }

        public Edition[] newArray(int size) {
            return new Edition[size];
        }
    };

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Stores the given list itself, so later changes to that list show through getImage.
     */
    public void setImages(List<Image> images) {
        this.images = images;
    }

    /**
     * The first image, or null when the edition has none.
     */
    public Image getImage() {
        return !images.isEmpty() ? images.get(0) : null;
    }
}
