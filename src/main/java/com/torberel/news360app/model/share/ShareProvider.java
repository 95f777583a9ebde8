/*
 * Contract for a share target: an id, a label, icons and a tell-friends flag.
 */
package com.torberel.news360app.model.share;

import android.graphics.drawable.Drawable;

public interface ShareProvider {

    String getShareId();
    String getLabel();

    Drawable getIcon();
    Drawable getIcon(int size);

    boolean isTellFriends();
}
