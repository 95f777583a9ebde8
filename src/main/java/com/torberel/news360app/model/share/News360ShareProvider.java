/*
 * Base for share targets built into the app, each tied to a SocialManager service type; the sized
 * icon ignores size.
 */
package com.torberel.news360app.model.share;

import android.graphics.drawable.Drawable;

import com.torberel.news360app.model.deprecated.social.SocialManager;

public abstract class News360ShareProvider implements ShareProvider {

    public abstract SocialManager.ServiceType getServiceType();

    @Override
    public Drawable getIcon(int size) {
        return getIcon();
    }
}
