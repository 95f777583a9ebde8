/*
 * Holds the user's name, full name, avatars and email and carries them through a Parcel; the
 * constructor reads them in the order writeToParcel writes them, after the Entity part.
 */
package com.torberel.news360app.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.entity.image.Image;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user as the profile reports it.
 */
public class User extends Entity {

    private static final long serialVersionUID = -5146245216806440562L;

    private String name;
    private String fullName;
    /**
     * Starts empty so getAvatar works before setAvatars is called; the parcel constructor fills
     * this list.
     */
    private List<Image> avatars = new ArrayList<Image>();
    /**
     * Read and written last, so a new field must take the same place on both the writing and the
     * reading side.
     */
    private String email;

    public User() {
    }

    protected User(Parcel parcel) {
        super(parcel);
        name = parcel.readString();
        fullName = parcel.readString();
        parcel.readTypedList(avatars, Image.CREATOR);
        email = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(fullName);
        dest.writeTypedList(avatars);
        dest.writeString(email);
    }

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        public User[] newArray(int size) {
            return new User[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    /**
     * Stores the given list itself; getAvatar then reads that list's first element.
     */
    public void setAvatars(List<Image> avatars) {
        this.avatars = avatars;
    }

    /**
     * The first avatar, or null when the user has none.
     */
    public Image getAvatar() {
        return !avatars.isEmpty() ? avatars.get(0) : null;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
