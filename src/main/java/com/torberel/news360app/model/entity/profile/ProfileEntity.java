/*
 * Adds no state: its protected constructors only pass through to Entity, so only subclasses create
 * instances and parcel their own fields.
 */
package com.torberel.news360app.model.entity.profile;

import android.os.Parcel;

import com.torberel.news360app.model.entity.Entity;

/**
 * Base of the profile and its queued updates.
 */
public abstract class ProfileEntity extends Entity {

    private static final long serialVersionUID = 2740983167251003841L;

    protected ProfileEntity() {
        super();
    }

    protected ProfileEntity(Parcel in) {
        super(in);
    }
}
