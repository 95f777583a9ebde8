/*
 * Holds one image's url, kind, size, faces and background colour and carries them through a
 * Parcel, writing them after the Entity part in the order the parcel constructor reads them.
 * Because equality and hashing use only the url, two Image objects with one url but different
 * sizes or faces count as one in sets and as map keys.
 */
package com.torberel.news360app.model.entity.image;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.entity.Entity;
import com.torberel.news360app.tools.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * A server image: its url, kind, size in pixels when known, the faces found on it (as fractions of
 * the image, nearest the centre first) and its background colour. An image is identified by its
 * url, so equals and hashCode use the url alone.
 */
public class Image extends Entity {

    private static final long serialVersionUID = 1906248418340652530L;

    public enum Type {
        UNDEFINED,
        LOGO
    }

    private String url;
    /**
     * UNDEFINED unless set, and parcelled by ordinal, so the order of the Type constants is part
     * of the parcel format.
     */
    private Type type = Type.UNDEFINED;
    /**
     * Width and height are 0 until set; nothing here checks them against the image at the url.
     */
    private int width;
    private int height;
    /**
     * Starts empty; the parcel constructor fills it through the RectF CREATOR.
     */
    private List<RectF> faces = new ArrayList<RectF>();
    /**
     * A colour int, stored and parcelled as given.
     */
    private int background;

    public Image() {
    }

    protected Image(Parcel parcel) {
        super(parcel);
        url = parcel.readString();
        type = Type.values()[parcel.readInt()];
        width = parcel.readInt();
        height = parcel.readInt();
        parcel.readTypedList(faces, RectF.CREATOR);
        background = parcel.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(url);
        dest.writeInt(type.ordinal());
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeTypedList(faces);
        dest.writeInt(background);
    }

    public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        public Image[] newArray(int size) {
            return new Image[size];
        }
    };

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public List<RectF> getFaces() {
        return faces;
    }

    public void setFaces(List<RectF> faces) {
        this.faces = faces;
    }

    public int getBackground() {
        return background;
    }

    public void setBackground(int background) {
        this.background = background;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Image)) {
            return false;
        }
        String another = ((Image) o).url;
        // Two null urls are equal, a null url never equals a set one, and no other field is
        // compared.
        return url != null ? url.equals(another) : another == null;
    }

    @Override
    public int hashCode() {
        // A null url hashes to 0, which matches equals treating all null-url images as equal.
        return url != null ? url.hashCode() : 0;
    }
}
