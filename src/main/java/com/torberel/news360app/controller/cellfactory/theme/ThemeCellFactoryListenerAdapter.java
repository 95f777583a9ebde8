/*
 * Abstract base for ThemeCellFactoryListener with default answers, so subclasses override only the
 * callbacks they need. Every boolean query returns false, the network is null, the click and image
 * callbacks do nothing, and localNewsName returns the theme's own name.
 */
package com.torberel.news360app.controller.cellfactory.theme;

import com.torberel.news360app.model.deprecated.social.SocialManager;
import com.torberel.news360app.model.entity.image.ImageCompletion;
import com.torberel.news360app.model.entity.profile.theme.Theme;

abstract public class ThemeCellFactoryListenerAdapter implements ThemeCellFactory.ThemeCellFactoryListener {

    @Override
    public boolean isThemeLarge(Theme theme) {
        return false;
    }

    @Override
    public boolean isThemeSubscribed(Theme theme) {
        return false;
    }

    @Override
    public boolean isThemeLoved(Theme theme) {
        return false;
    }

    @Override
    public boolean isThemeDeleteVisible(Theme theme) {
        return false;
    }

    @Override
    public boolean isThemeDescriptionVisible(Theme theme) {
        return false;
    }

    @Override
    public boolean isThemeSubscribeVisible(Theme theme) {
        return false;
    }

    @Override
    public boolean isThemeSettingsVisible(Theme theme) {
        return false;
    }

    @Override
    public String localNewsName(Theme theme) { return theme.getName(); }

    @Override
    public SocialManager.ServiceType getThemeNetwork(Theme theme) {
        // Null means no social network is tied to the theme by default.
        return null;
    }

    @Override
    public void loadImage(Theme theme, ImageCompletion completion) {

    }

    @Override
    public void onThemeClick(Theme theme) {

    }

    @Override
    public void onThemeSubscribeClick(Theme theme) {

    }

    @Override
    public void onThemeSettingsClick(Theme theme) {

    }

    @Override
    public boolean canHandleLongClick(Theme theme) {
        return false;
    }

    @Override
    public void onThemeLongClick(Theme theme) {

    }

    @Override
    public void onThemeDeleteClick(Theme theme) {

    }
}
