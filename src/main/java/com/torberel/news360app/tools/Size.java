/*
 * A pair of integers with no setters that can be parcelled. The copy constructor and the parcel
 * constructor each build a separate instance with the same values.
 */
package com.torberel.news360app.tools;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A width and height in whatever unit the caller counts: grid cells for layout pages, pixels for
 * images.
 */
public class Size implements Parcelable {

    private int width;
    private int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public Size(Size size) {
        this(size.width, size.height);
    }

    /**
     * Reads width before height, the order writeToParcel writes them.
     */
    protected Size(Parcel in) {
        width = in.readInt();
        height = in.readInt();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(width);
        dest.writeInt(height);
    }

    public static final Parcelable.Creator<Size> CREATOR = new Parcelable.Creator<Size>() {
        public Size createFromParcel(Parcel in) {
            return new Size(in);
        }

        public Size[] newArray(int size) {
            return new Size[size];
        }
    };
}
