/*
 * A two-part match clock, regular plus additional, that can be parceled and ordered. Both values
 * are written after Entity's data and read back in the same order. compareTo orders by regular
 * first and uses additional only to break ties.
 */
package com.torberel.news360app.model.entity.soccer;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.entity.Entity;

public class SoccerTime extends Entity implements Comparable<SoccerTime> {

    private static final long serialVersionUID = -3481391870134237103L;

    public static final Parcelable.Creator<SoccerTime> CREATOR = new Parcelable.Creator<SoccerTime>() {
        @Override
        public SoccerTime createFromParcel(Parcel parcel) {
            return new SoccerTime(parcel);
        }

        @Override
        public SoccerTime[] newArray(int size) {
            return new SoccerTime[size];
        }
    };

    private long regular;
    private long additional;

    public SoccerTime() {

    }

    public SoccerTime(Parcel source) {
        super(source);
        regular = source.readLong();
        additional = source.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(regular);
        dest.writeLong(additional);
    }

    /**
     * For example, regular 45 with additional 2 against regular 46 with additional 0 gives -1,
     * because regular decides first. Regular 90 with additional 3 against regular 90 with
     * additional 1 ties on regular and returns 1.
     */
    @Override
    public int compareTo(SoccerTime another) {
        int regularCompare = compareTime(regular, another.regular);
        if (regularCompare == 0) {
            return compareTime(additional, another.additional);
        } else {
            return regularCompare;
        }
    }

    public long getRegular() {
        return regular;
    }

    public void setRegular(long regular) {
        this.regular = regular;
    }

    public long getAdditional() {
        return additional;
    }

    public void setAdditional(long additional) {
        this.additional = additional;
    }

    /**
     * Uses comparisons instead of returning a subtraction cast to int, because a long difference
     * can overflow or lose its sign when narrowed.
     */
    private int compareTime(long lhs, long rhs) {
        if (lhs < rhs) {
            return -1;
        } else if (lhs > rhs) {
            return 1;
        }
        return 0;
    }
}
