/*
 * Sends app events to Firebase Analytics. Screen changes go to setCurrentScreen, and every other
 * callback becomes a named event built through logEvent, usually with a Bundle that holds a
 * "place" value. Three switch helpers turn theme, action and article-open place enums into
 * lowercase names and fall back to "undefined". The personalization service helper returns null
 * for services it does not map, and personalizeService then sends no event. logEvent sends the
 * event first and then writes it to the developer log.
 */
package com.torberel.news360app.statistics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.torberel.news360app.tools.DeveloperLog;

import java.util.List;
import java.util.Locale;

public class N360FirebaseStatistics extends N360StatisticsBase {
    private static final String FIREBASE_TAG = "Firebase_news360";

    private FirebaseAnalytics firebase;

    public N360FirebaseStatistics(Context context) {
        super(context);

        firebase = FirebaseAnalytics.getInstance(context);
    }

    @Override
    public void trackScreen(Activity activity, String screenName) {
        // The null third argument leaves the screen class override unset.
        firebase.setCurrentScreen(activity, screenName, null);
    }

    @Override
    public void signIn(String guid, boolean isNewUser) {
        // A new user gives "sign_up", and a returning one gives "sign_in"; neither event carries
        // the guid.
        logEvent(isNewUser ? "sign_up" : "sign_in", null);
    }

    @Override
    public void signOut(String guid) {
        logEvent("sign_out", null);
    }

    @Override
    public void themeDelete(String themeName, N360Statistics.ThemePlace place) {
        trackThemeAction("delete_theme", place);
    }

    @Override
    public void themeAdd(String themeName, String themeUrl, N360Statistics.ThemePlace place) {
        trackThemeAction("add_theme", place);
    }

    @Override
    public void themeLove(String themeName, String themeUrl, N360Statistics.ThemePlace place) {
        trackThemeAction("love_theme", place);
    }

    /**
     * Shared by delete, add and love; only the place is sent, not the theme name or URL.
     */
    private void trackThemeAction(String action, N360Statistics.ThemePlace place) {
        String placeName = getThemePlaceName(place);
        Bundle params = new Bundle();
        params.putString("place", placeName);
        logEvent(action, params);
    }

    private String getThemePlaceName(N360Statistics.ThemePlace place) {
        String placeName;
        // place must be non-null, since a switch on a null enum throws NullPointerException; the
        // same holds for the other place helpers.
        switch (place) {
            case ThemePlaceActionPromo: placeName = "action_promo"; break;
            case ThemePlaceExplore: placeName = "explore"; break;
            case ThemePlaceIntro: placeName = "intro"; break;
            case ThemePlaceSoccerHome: placeName = "soccer_home"; break;
            case ThemePlaceSoccerLeague: placeName = "soccer_league"; break;
            case ThemePlaceSoccerTeam: placeName = "soccer_team"; break;
            case ThemePlaceSoccerMatch: placeName = "soccer_match"; break;
            case ThemePlaceSoccerRecommendations: placeName = "soccer_recommendations"; break;
            case ThemePlaceSoccerLeagueTeams: placeName = "soccer_league_teams"; break;
            case ThemePlaceSoccerProfile: placeName = "soccer_profile";break;
            // The grid is reported as "feed", matching the names used for user actions and article
            // opens.
            case ThemePlaceGrid: placeName = "feed"; break;
            case ThemePlaceSearch: placeName = "search"; break;
            case ThemePlaceArticle: placeName = "article"; break;
            case ThemePlaceMenu: placeName = "menu"; break;
            // Enum constants not listed above are reported as "undefined".
            default: placeName = "undefined"; break;
        }
        return placeName;
    }

    @Override
    public void shownImpression() {
        logEvent("shown_impression", null);
    }

    @Override
    public void seenImpression() {
        logEvent("seen_impression", null);
    }

    @Override
    public void promoSeenImpression() {
        logEvent("promo_seen_impression", null);
    }

    @Override
    public void share(String itemName, N360Statistics.UserActionPlace place) {
        // A share without a service name is dropped without logging anything.
        if (itemName == null) return;

        String placeName = getActionPlaceName(place);

        Bundle params = new Bundle();
        params.putString("place", placeName);
        params.putString("service", itemName);
        logEvent("share", params);
    }

    @Override
    public void save(boolean save, N360Statistics.UserActionPlace place) {
        // The flag picks the event name; e.g. save(false, Grid) logs "unsave" with place "feed".
        if (save) {
            logHeadlineAction("save", place);
        } else {
            logHeadlineAction("unsave", place);
        }
    }

    @Override
    public void like(boolean like, N360Statistics.UserActionPlace place) {
        if (like) {
            logHeadlineAction("like", place);
        } else {
            logHeadlineAction("unlike", place);
        }
    }

    @Override
    public void dislike(boolean dislike, N360Statistics.UserActionPlace place) {
        if (dislike) {
            logHeadlineAction("dislike", place);
        } else {
            logHeadlineAction("undislike", place);
        }
    }

    /**
     * Only the place is sent; topic is not included in the event.
     */
    @Override
    public void mute(boolean mute, N360Statistics.UserActionPlace place, String topic) {
        String placeName = getActionPlaceName(place);
        Bundle params = new Bundle();
        params.putString("place", placeName);

        if (mute) {
            logEvent("mute", params);
        } else {
            logEvent("unmute", params);
        }
    }

    /**
     * Used by save, like and dislike, so all headline actions carry only a "place" parameter.
     */
    private void logHeadlineAction(String action, N360Statistics.UserActionPlace place) {
        String placeName = getActionPlaceName(place);
        Bundle params = new Bundle();
        params.putString("place", placeName);
        logEvent(action, params);
    }

    private String getActionPlaceName(N360Statistics.UserActionPlace place) {
        String placeName;
        switch (place) {
            case Grid: placeName = "feed"; break;
            case Article: placeName = "article"; break;
            case AppWidget: placeName = "widget"; break;
            case Push: placeName = "push"; break;
            case Settings: placeName = "settings"; break;
            case Wear: placeName = "wear"; break;
            case Soccer: placeName = "soccer"; break;
            default: placeName = "undefined"; break;
        }
        return placeName;
    }

    @Override
    public void showQuickActions() {
        logEvent("open_action_menu", null);
    }

    @Override
    public void openPromoArticle() {
        logEvent("promo_article_opened", null);
    }

    @Override
    public void openArticle(N360Statistics.ArticleOpenEventPlace place, List<String> topics,
                            String articleId, String articleUrl, String articleTitle) {
        // Only the place is sent; topics, id, URL and title are not included.
        String placeName = getArticleOpenPlaceName(place);
        Bundle params = new Bundle();
        params.putString("place", placeName);

        logEvent("article_opened", params);
    }

    private String getArticleOpenPlaceName(N360Statistics.ArticleOpenEventPlace place) {
        String placeName;
        switch (place) {
            case GRID: placeName = "feed"; break;
            case RELATED: placeName = "related"; break;
            case SEARCH: placeName = "search"; break;
            case MORE_COVERAGE: placeName = "more_coverage"; break;
            case SAVED: placeName = "saved"; break;
            case WIDGET: placeName = "widget"; break;
            case PUSH: placeName = "push"; break;
            case SWIPE: placeName = "swipe"; break;
            default: placeName = "undefined"; break;
        }
        return placeName;
    }

    /**
     * Sends the league name together with the same theme place names used for theme actions.
     */
    @Override
    public void openSoccerLeague(String league, N360Statistics.ThemePlace place) {
        Bundle params = new Bundle();
        params.putString("name", league);
        params.putString("place", getThemePlaceName(place));
        logEvent("open_soccer_league", params);
    }

    @Override
    public void openSoccerTeam(String team, N360Statistics.ThemePlace place) {
        Bundle params = new Bundle();
        params.putString("name", team);
        params.putString("place", getThemePlaceName(place));
        logEvent("open_soccer_team", params);
    }

    @Override
    public void openSoccerHome(N360Statistics.ThemePlace place) {
        Bundle params = new Bundle();
        params.putString("place", getThemePlaceName(place));
        logEvent("open_soccer_home", params);
    }

    @Override
    public void openSoccerMatch(N360Statistics.ThemePlace place) {
        Bundle params = new Bundle();
        params.putString("place", getThemePlaceName(place));
        logEvent("open_soccer_match", params);
    }

    @Override
    public void showActionPromoCard(String promoType) {
        Bundle params = new Bundle();
        params.putString("type", promoType);
        logEvent("shown_action_promo", params);
    }

    @Override
    public void personalizeService(N360Statistics.PersonalizationService service, N360Statistics.PersonalizationPlace place) {
        String name = getServiceName(service);
        // Services that map to null produce no event at all.
        if (name != null) {
            Bundle params = new Bundle();
            // Any place other than PersonalizationPlaceIntro, null included, is reported as
            // "explore".
            String placeName = place == N360Statistics.PersonalizationPlace.PersonalizationPlaceIntro ? "intro" : "explore";
            params.putString("account", name);
            params.putString("place", placeName);
            logEvent("personalize", params);
        }
    }

    private String getServiceName(N360Statistics.PersonalizationService service) {
        String name;
        switch (service) {
            case PersonalizationServiceFacebook: name = "facebook"; break;
            case PersonalizationServiceTwitter: name = "twitter"; break;
            case PersonalizationServiceEvernote: name = "evernote"; break;
            case PersonalizationServiceGooglePlus: name = "google+"; break;
            default: name = null; break;
        }
        return name;
    }

    @Override
    public void introStart() {
        logEvent("intro_started", null);
    }

    @Override
    public void buildProfile(int sections) {
        Bundle params = new Bundle();
        // The count is sent as a string, e.g. 5 becomes "5".
        params.putString("section_count", Integer.toString(sections));
        logEvent("build_news360", params);
    }

    /**
     * A null Bundle sends the event without parameters, and the developer log line then leaves out
     * the params part.
     */
    private void logEvent(String eventName, Bundle eventValue) {
        firebase.logEvent(eventName, eventValue);

        if (eventValue != null) {
            DeveloperLog.i(FIREBASE_TAG, String.format(Locale.US, "Firebase event: %s\n\tparams: %s", eventName, eventValue.toString()));
        } else {
            DeveloperLog.i(FIREBASE_TAG, String.format(Locale.US, "Firebase event: %s", eventName));
        }
    }
}
