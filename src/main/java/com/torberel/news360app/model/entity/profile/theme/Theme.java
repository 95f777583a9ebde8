/*
 * Base for profile themes: holds id, name, caption, tracking code, images and an optional soccer
 * entity, and parcels them after the Entity part. Subclasses read their own fields after this
 * constructor, in the same order they write them. getImage gives null when there are no images,
 * and getDefaultColor then gives a stable colour picked by id.
 */
package com.torberel.news360app.model.entity.profile.theme;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.entity.Entity;
import com.torberel.news360app.model.entity.image.Image;
import com.torberel.news360app.model.entity.soccer.SoccerEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every profile theme (categories, topics, sources, objects). Themes are keyed by id, so
 * equals and hashCode use the id alone. Subclasses write their fields after calling super and read
 * them back in the same order.
 */
public abstract class Theme extends Entity {

    private static final long serialVersionUID = -4620563281407212738L;

    /**
     * The same four colours headlines fall back on when they have no image.
     */
    private static final int[] defaultColorArray = new int[]{
            0xFF4E6160,
            0xFF594B5F,
            0xFF6C5E4A,
            0xFF3F5266
    };

    private long id;
    private String name;
    private String caption;
    private String trackingCode;
    /**
     * Starts empty so getImage works before setImages is called; the parcel constructor fills it.
     */
    private List<Image> images = new ArrayList<Image>();
    /**
     * Optional; it is written with its class name, so null comes back as null and a subclass comes
     * back as that subclass.
     */
    private SoccerEntity soccerEntity;

    public Theme() {
        super();
    }

    public Theme(long id) {
        super();
        this.id = id;
    }

    public Theme(long id, String name) {
        this(id);
        this.name = name;
    }

    /**
     * Reads straight into the fields, in the order writeToParcel writes them, so values that an
     * override of getId or getName gave when writing land in these fields.
     */
    protected Theme(Parcel parcel) {
        super(parcel);
        id = parcel.readLong();
        name = parcel.readString();
        caption = parcel.readString();
        trackingCode = parcel.readString();
        parcel.readTypedList(images, Image.CREATOR);
        soccerEntity = parcel.readParcelable(SoccerEntity.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Home overrides getId and getName, so the fields are written through the getters.
        dest.writeLong(getId());
        dest.writeString(getName());
        dest.writeString(caption);
        dest.writeString(trackingCode);
        dest.writeTypedList(images);
        dest.writeParcelable(soccerEntity, flags);
    }

    /**
     * Copies a Parcelable[] read from a parcel into a Theme[]; every element must be a Theme.
     */
    public static Theme[] getThemes(Parcelable[] parcelables) {
        // Keeps length and order; an element that is not a Theme throws ClassCastException.
        Theme[] themes = new Theme[parcelables.length];
        for (int i = 0; i < parcelables.length; i++) {
            themes[i] = (Theme) parcelables[i];
        }
        return themes;
    }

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

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getTrackingCode() {
        return trackingCode;
    }

    public void setTrackingCode(String trackingCode) {
        this.trackingCode = trackingCode;
    }

    public void setImages(List<Image> images) {
        this.images = images;
    }

    /**
     * The first image, or null when the theme has none.
     */
    public Image getImage() {
        return !images.isEmpty() ? images.get(0) : null;
    }

    /**
     * Colour shown in place of a missing image; picked by id, so a theme always gets the same one.
     */
    public int getDefaultColor() {
        // Index is the id modulo 4: id 10 gives 10 % 4 = 2, the third colour, which ids 2 and 6
        // share. getId is used, so an override counts.
        return defaultColorArray[(int) (getId() % defaultColorArray.length)];
    }

    public SoccerEntity getSoccerEntity() {
        return soccerEntity;
    }

    public void setSoccerEntity(SoccerEntity soccerEntity) {
        this.soccerEntity = soccerEntity;
    }

    // java.lang.Object is spelled out: this package has its own Object theme.
    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Theme)) {
            return false;
        }
        // Any two themes with the same id are equal even across subclasses, so a Topic and a
        // Category with one id match in sets.
        return getId() == ((Theme) o).getId();
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int as Long.hashCode does: id 2^32 + 5 gives (2^32 + 5) ^ 1,
        // whose low 32 bits are 4.
        return (int) (getId() ^ (getId() >>> 32));
    }
}
