/*
 * Applies theme subscription changes to the current profile and reports them to statistics and to
 * a listener. toggleTheme moves a theme through add, love, then unlove and remove. The add, remove
 * and love paths each mutate the profile, send a statistics event, then call the listener; unlove
 * only mutates. Context, statistics labels and the two suppress flags all come from the listener,
 * which must be set first.
 */
package com.torberel.news360app.controller.helper;

import android.content.Context;

import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.statistics.N360Statistics;
import com.torberel.news360app.statistics.N360StatisticsDispatcher;

public class ProfileHelper {

    /**
     * Required before any call; every lookup and callback goes through it.
     */
    private Listener listener;

    public N360Statistics getStatisticsDispatcher() {
        return N360StatisticsDispatcher.getProxy(listener.getContext());
    }

    public ProfileHolder getProfileHolder() {
        return GApp.getProfileHolder(listener.getContext());
    }

    public Profile getProfile() {
        return GApp.getProfile(listener.getContext());
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Example cycle: an unsubscribed theme is added; the next toggle loves it; the third unloves
     * and removes it. If suppressLove returns true, a subscribed but unloved theme is removed at
     * once, skipping the love step.
     */
    public void toggleTheme(Theme theme) {
        if (isThemeSubscribed(theme)) {
            if (isThemeLoved(theme) || suppressLove()) {
                unloveTheme(theme);
                removeTheme(theme);
            } else {
                loveTheme(theme);
            }
        } else {
            addTheme(theme);
        }
    }

    public void addTheme(Theme theme) {
        Profile profile = getProfile();
        // With no profile, the change is silently skipped, with no statistics event and no
        // listener call.
        if (profile != null) {
            profile.addTheme(theme);
            onThemeAdded(theme);
        }
    }

    public void removeTheme(Theme theme) {
        Profile profile = getProfile();
        if (profile != null) {
            // The index is taken before removal, while the theme is still in the profile, and
            // handed to the listener.
            int profileIndex = getProfileHolder().getProfileThemeIndex(theme);
            profile.removeTheme(theme);
            onThemeRemoved(theme, profileIndex);
        }
    }

    public void loveTheme(Theme theme) {
        Profile profile = getProfile();
        if (profile != null) {
            profile.loveTheme(theme);
            onThemeLoved(theme);
        }
    }

    public void unloveTheme(Theme theme) {
        Profile profile = getProfile();
        if (profile != null) {
            // Unlike the other three changes, unloving sends no statistics event and no listener
            // callback.
            profile.unloveTheme(theme);
        }
    }

    private void onThemeAdded(Theme theme) {
        trackAddTheme(theme);
        listener.onThemeAdded(theme);
    }

    private void onThemeRemoved(Theme theme, int profileIndex) {
        trackRemoveTheme(theme);
        listener.onThemeRemoved(theme, profileIndex);
    }

    private void onThemeLoved(Theme theme) {
        trackLoveTheme(theme);
        listener.onThemeLoved(theme);
    }

    public boolean isThemeSubscribed(Theme theme) {
        Profile profile = getProfile();
        // Without a profile, every theme counts as unsubscribed, so toggleTheme falls to addTheme,
        // which then does nothing.
        return profile != null ?
                profile.contains(theme) :
                false;
    }

    public boolean isThemeLoved(Theme theme) {
        Profile profile = getProfile();
        return profile != null ?
                profile.isLoved(theme) :
                false;
    }

    private void trackAddTheme(Theme theme) {
        getStatisticsDispatcher().themeAdd(theme.getName(), listener.getStatisticsFrom(theme), listener.getStatisticsPlace());
    }

    private void trackLoveTheme(Theme theme) {
        getStatisticsDispatcher().themeLove(theme.getName(), listener.getStatisticsFrom(theme), listener.getStatisticsPlace());
    }

    private void trackRemoveTheme(Theme theme) {
        // Only the statistics event is skipped; onThemeRemoved still reaches the listener.
        if (!listener.suppressRemoveTracking()) {
            getStatisticsDispatcher().themeDelete(theme.getName(), listener.getStatisticsPlace());
        }
    }

    private boolean suppressLove() {
        return listener.suppressLove();
    }

    public interface Listener {

        Context getContext();

        String getStatisticsFrom(Theme theme);

        N360Statistics.ThemePlace getStatisticsPlace();

        void onThemeAdded(Theme theme);

        void onThemeRemoved(Theme theme, int profileIndex);

        void onThemeLoved(Theme theme);

        boolean suppressLove();

        boolean suppressRemoveTracking();

    }

    /**
     * Gives every Listener method a default that does nothing or returns null or false, so
     * subclasses override only what they use. getContext feeds the profile and statistics lookups,
     * so a subclass is expected to supply it.
     */
    public static abstract class ListenerAdapter implements Listener {

        @Override
        public Context getContext() {
            return null;
        }

        @Override
        public String getStatisticsFrom(Theme theme) {
            return null;
        }

        @Override
        public N360Statistics.ThemePlace getStatisticsPlace() {
            return null;
        }

        @Override
        public void onThemeAdded(Theme theme) {

        }

        @Override
        public void onThemeRemoved(Theme theme, int profileIndex) {

        }

        @Override
        public void onThemeLoved(Theme theme) {

        }

        @Override
        public boolean suppressLove() {
            return false;
        }

        @Override
        public boolean suppressRemoveTracking() {
            return false;
        }

    }

}
