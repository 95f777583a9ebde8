/*
 * Built-in share target with a fixed label and fixed id, an icon loaded from a drawable selector
 * resource on every call, and service type OneNote.
 */
package com.torberel.news360app.model.share;

import android.graphics.drawable.Drawable;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.model.deprecated.social.SocialManager;

public class OneNoteShareProvider extends News360ShareProvider {

    @Override
    public Drawable getIcon() {
        return GApp.instance.getResources().getDrawable(R.drawable.share_onenote_icon_selector);
    }

    @Override
    public SocialManager.ServiceType getServiceType() {
        return SocialManager.ServiceType.OneNote;
    }

    @Override
    public String getLabel() {
        return "OneNote";
    }

    @Override
    public String getShareId() {
        return "news360_onenote";
    }

    @Override
    public boolean isTellFriends() {
        // Never a tell-friends target, like the VIEW-based external entries.
        return false;
    }
}
