/*
 * Extends the platform rectangle with Java serialization of its four edges, so it can be
 * serialized, for example by ObjectUtil. It also provides a Parcelable creator that returns this
 * subclass rather than the base type.
 */
package com.torberel.news360app.tools;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class RectF extends android.graphics.RectF implements Serializable {
    public RectF() {
        super();
    }

    public RectF(float left, float top, float right, float bottom) {
        super(left, top, right, bottom);
    }

    private static final long serialVersionUID = -2746689270338415366L;

    /**
     * Writes left, top, right and bottom in that order, and readObject must read them in the same
     * order.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeFloat(left);
        out.writeFloat(top);
        out.writeFloat(right);
        out.writeFloat(bottom);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        left = in.readFloat();
        top = in.readFloat();
        right = in.readFloat();
        bottom = in.readFloat();
    }

    public static final Parcelable.Creator<RectF> CREATOR = new Parcelable.Creator<RectF>() {
        // Fills the new rectangle through the inherited readFromParcel, which reads what the base
        // class's writeToParcel wrote.
        public RectF createFromParcel(Parcel in) {
            RectF r = new RectF();
            r.readFromParcel(in);
            return r;
        }

        public RectF[] newArray(int size) {
            return new RectF[size];
        }
    };
}
