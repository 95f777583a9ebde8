/*
 * Adds no fields of its own: both constructors pass straight to Entity, so subclasses write and
 * read only their own fields after it.
 */
package com.torberel.news360app.model.entity.attributes;

import android.os.Parcel;

import com.torberel.news360app.model.entity.Entity;

/**
 * Base of the per-theme attribute records that profile and recommendation lists keep beside their
 * themes.
 */
public abstract class ThemeAttributes extends Entity {

    private static final long serialVersionUID = -1957381370431622096L;

    public ThemeAttributes() {
        super();
    }

    public ThemeAttributes(Parcel in) {
        super(in);
    }
}
