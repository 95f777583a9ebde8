/*
 * Sends the app's usage analytics to Flurry by turning each callback from N360StatisticsBase into
 * a Flurry event name plus an optional map of string parameters. Enum arguments such as
 * UserActionPlace, ThemePlace, ArticleOpenEventPlace or PersonalizationService are turned into
 * fixed strings by private switch helpers, and when a helper gives null the calling method usually
 * logs nothing. Most events pass through logEvent, which picks the Flurry overload by whether a
 * map exists, copies the event to DeveloperLog under FLURRY_TAG and catches any exception.
 * startTracking and stopTracking open and close the Flurry session, and the two orientation events
 * are timed: each new one first ends both of them.
 */
package com.torberel.news360app.statistics;

import android.app.Activity;
import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.torberel.news360app.tools.DeveloperLog;
import com.torberel.news360app.tools.DeviceManager;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class N360FlurryStatistics extends N360StatisticsBase {

    /**
     * Tag for every DeveloperLog line written here, so the copies of the Flurry calls can be
     * filtered out of the developer log.
     */
    private static final String FLURRY_TAG = "Flurry_news360";

    /**
     * The context goes to the base class; firstGuidReceived later reads it back through
     * getContext() to reach DeviceManager.
     */
    public N360FlurryStatistics(Context context) {
        super(context);
    }

    /**
     * Starts the Flurry session for the given context; isDebug and startEvent have no effect on
     * this call. It is paired with stopTracking, which ends the session with a context.
     */
    @Override
    public void startTracking(Context context, boolean isDebug, String startEvent) {
        FlurryAgent.onStartSession(context);
    }

    /**
     * Logs "App Launch" with startEvent stored under the "version" key, so startSession("5.1")
     * sends {version=5.1}.
     */
    @Override
    public void startSession(String startEvent) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("version", startEvent);
        logEvent("App Launch", params);
    }

    /**
     * Ends the Flurry session that startTracking opened; isDebug has no effect here.
     */
    @Override
    public void stopTracking(Context context, boolean isDebug) {
        FlurryAgent.onEndSession(context);
    }

    /**
     * Makes two Flurry calls: onPageView for Flurry's own page-view count, then a "Page View"
     * event with the screen name under "Page", e.g. {Page=Settings}.
     */
    @Override
    public void trackScreen(Activity act, String screenName) {
        FlurryAgent.onPageView();
        Map<String, String> params = new HashMap<String, String>();
        params.put("Page", screenName);
        logEvent("Page View", params);
    }

    /**
     * Builds the "First App Launch" parameters from DeviceManager and the guid, adding only the
     * values that are not null, so a device with no OS version sends the event without an "OS" key
     * rather than with a null value.
     */
    @Override
    public void firstGuidReceived(String guid) {
        DeviceManager deviceManager = DeviceManager.getInstance(getContext());
        Map<String, String> eventParams = new HashMap<String, String>();
        if (deviceManager.appVersionName != null) {
            eventParams.put("version", deviceManager.appVersionName);
        }
        if (deviceManager.osVersion != null) {
            eventParams.put("OS", deviceManager.osVersion);
        }
        if (guid != null) {
            eventParams.put("UID", guid);
        }
        // getFullModelName() is called twice, once to test for null and once to store the value.
        if (deviceManager.getFullModelName() != null) {
            eventParams.put("Device", deviceManager.getFullModelName());
        }
        logEvent("First App Launch", eventParams);
    }

    /**
     * Needs both a share service and a place that getStringFromPlace can name; for example a share
     * from UserActionPlace.Wear maps to null and is not logged at all.
     */
    @Override
    public void share(String shareService, UserActionPlace actionPlace) {
        // actionPlace must not be null, because getStringFromPlace switches on it and a switch on
        // a null enum throws NullPointerException.
        String actionPlaceString = getStringFromPlace(actionPlace);
        if (shareService != null && actionPlaceString != null) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("from", actionPlaceString);
            params.put("Destination", shareService);
            logEvent("Share", params);
        }
    }

    /**
     * Turning save on goes through the place-aware logAction, so it can become "Wear Save" or
     * "Save" with a "from" value; turning it off logs a bare "Unsave" and ignores actionPlace.
     */
    @Override
    public void save(boolean active, UserActionPlace actionPlace) {
        if (active) {
            logAction("Save", actionPlace);
        } else {
            logAction("Unsave");
        }
    }

    /**
     * Same pattern as save: like(true, Grid) sends "Like" with {from=quick action}, like(true,
     * Wear) sends "Wear Like" with no parameters, and like(false, any place) sends just "Unlike".
     */
    @Override
    public void like(boolean active, UserActionPlace actionPlace) {
        if (active) {
            logAction("Like", actionPlace);
        } else {
            logAction("Unlike");
        }
    }

    /**
     * Same pattern as like, using the "Dislike" and "Undislike" event names.
     */
    @Override
    public void dislike(boolean active, UserActionPlace actionPlace) {
        if (active) {
            logAction("Dislike", actionPlace);
        } else {
            logAction("Undislike");
        }
    }

    /**
     * Turning mute on logs "Mute" with the place and the muted name only when the place maps to a
     * string, so a Wear mute is dropped; turning it off logs a bare "Unmute". A null name is still
     * put into the map under "name".
     */
    @Override
    public void mute(boolean active, UserActionPlace actionPlace, String name) {
        if (active) {
            String actionPlaceString = getStringFromPlace(actionPlace);
            if (actionPlaceString != null) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("from", actionPlaceString);
                params.put("name", name);
                logEvent("Mute", params);
            }
        } else {
            logAction("Unmute");
        }
    }

    /**
     * Wear is checked before the string lookup because getStringFromPlace has no case for it and
     * would return null. Wear actions are sent as a separate event name with the "Wear " prefix
     * and no parameters; other places need a mapped string or the action is dropped.
     */
    private void logAction(String actionName, UserActionPlace actionPlace) {
        if (actionPlace == UserActionPlace.Wear) {
            logEvent("Wear " + actionName, null);
        } else {
            String actionPlaceString = getStringFromPlace(actionPlace);
            if (actionPlaceString != null) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("from", actionPlaceString);
                logEvent(actionName, params);
            }
        }
    }

    /**
     * Overload for actions with no place: logs the name with no parameters and no "Wear " prefix.
     */
    private void logAction(String actionName) {
        logEvent(actionName, null);
    }

    /**
     * Maps a UserActionPlace to the "from" value sent with actions, e.g. Grid to "quick action".
     * Any place without a case here, Wear among them, gives null, and callers read that as "do not
     * log".
     */
    private String getStringFromPlace(UserActionPlace actionPlace) {
        String actionPlaceString = null;
        switch (actionPlace) {
            case Grid:
                actionPlaceString = "quick action";
                break;
            case Article:
                actionPlaceString = "article";
                break;
            case AppWidget:
                actionPlaceString = "widget";
                break;
            case Push:
                actionPlaceString = "push";
                break;
            case Settings:
                actionPlaceString = "settings";
                break;
            default:
                break;
        }
        return actionPlaceString;
    }

    /**
     * This and the other no-argument callbacks below each log one fixed event name with no
     * parameters.
     */
    @Override
    public void showQuickActions() {
        logEvent("Quick Action Bar", null);
    }

    @Override
    public void refresh() {
        logEvent("Refresh", null);
    }

    @Override
    public void videoOpened() {
        logEvent("Video Opened", null);
    }


    @Override
    public void webViewOpened() {
        logEvent("Webview Opened", null);
    }

    @Override
    public void openPromoArticle() {
        logEvent("Promo Article Opened", null);
    }


    /**
     * The event name depends only on where the article was opened; a null name from
     * openArticleEventForPlace means no event. Only a GRID open with a non-null article carries a
     * "Section name" parameter, so RELATED opens send the same "Article Opened" event but with no
     * parameters.
     */
    @Override
    public void openArticle(ArticleOpenEventPlace openEventPlace, List<String> themes, String article, String source, String foreground) {
        String openArticleEvent = openArticleEventForPlace(openEventPlace);
        if (openArticleEvent != null) {
            Map<String, String> params = null;
            if (openEventPlace == ArticleOpenEventPlace.GRID && article != null) {
                params = new HashMap<String, String>();
                params.put("Section name", article);
            }
            logEvent(openArticleEvent, params);
        }
    }


    /**
     * GRID and RELATED share the "Article Opened" name through the fall-through case; any place
     * without a case returns null, and openArticle then logs nothing.
     */
    private String openArticleEventForPlace(ArticleOpenEventPlace place) {
        String openArticleEvent = null;
        switch (place) {
            case GRID:
            case RELATED:
                openArticleEvent = "Article Opened";
                break;
            case SEARCH:
                openArticleEvent = "Article Opened From Search";
                break;
            case MORE_COVERAGE:
                openArticleEvent = "Opened From More";
                break;
            case SAVED:
                openArticleEvent = "Open Saved";
                break;
            case PUSH:
                openArticleEvent = "Opened From Push";
                break;
            case WIDGET:
                openArticleEvent = "Opened From Widget";
                break;
            case SWIPE:
                openArticleEvent = "Article Opened With Swipe";
                break;
            default:
                break;
        }
        return openArticleEvent;
    }


    /**
     * The event is always logged: a view state or related type with no case keeps the empty
     * string, so a call from an unmapped state still sends {from=, content type=photo} for a
     * photo.
     */
    @Override
    public void openRelated(ArticlePageViewState viewState, ArticleRelatedType relatedType) {
        // Starts as "" rather than null so the "from" parameter always holds a string.
        String viewStateString = "";
        switch (viewState) {
            case EXCERPT:
                viewStateString = "exerpt";
                break;
            case READER:
                viewStateString = "reader";
                break;
            default:
                break;
        }

        String contentType = "";
        switch (relatedType) {
            case ArticleRelatedTypePhoto:
                contentType = "photo";
                break;
            case ArticleRelatedTypeVideo:
                contentType = "video";
                break;
            case ArticleRelatedTypeStory:
                contentType = "story";
                break;
            default:
                break;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("from", viewStateString);
        params.put("content type", contentType);
        logEvent("Related opened", params);
    }

    /**
     * Only READER and WEB are logged, as "reader" or "webview" under "destination"; any other view
     * state, such as EXCERPT, leaves the string null and sends nothing.
     */
    @Override
    public void openFullText(ArticlePageViewState viewState) {
        String viewStateString = null;
        switch (viewState) {
            case READER:
                viewStateString = "reader";
                break;
            case WEB:
                viewStateString = "webview";
                break;
            default:
                break;
        }
        if (viewStateString != null) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("destination", viewStateString);
            logEvent("Fulltext Opened", params);
        }
    }

    /**
     * Uses the same "Fulltext Opened" event name as openFullText but with a "section name" key
     * instead of "destination", so the source of the event shows in which key is present. A null
     * source sends nothing.
     */
    @Override
    public void openFullStory(String source) {
        if (source != null) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("section name", source);
            logEvent("Fulltext Opened", params);
        }
    }

    /**
     * Always logs "Color Mode"; the scheme value comes from getColorModeName, e.g. NIGHT gives
     * {scheme=night}.
     */
    @Override
    public void updateColorMode(ColorModeType modeType) {
        String modeName = getColorModeName(modeType);
        Map<String, String> params = new HashMap<String, String>();
        params.put("scheme", modeName);
        logEvent("Color Mode", params);
    }

    /**
     * Returns null for any mode without a case, and updateColorMode then stores that null under
     * "scheme".
     */
    private String getColorModeName(ColorModeType mode) {
        String modeName = null;
        switch (mode) {
            case DEFAULT:
                modeName = "default";
                break;
            case NIGHT:
                modeName = "night";
                break;
            case SEPIA:
                modeName = "sepia";
                break;
            default:
                break;
        }
        return modeName;
    }

    /**
     * Goes through the one-argument logAction, so it is logged as "Summary opened" with no
     * parameters.
     */
    @Override
    public void openSummary() {
        logAction("Summary opened");
    }


    /**
     * The four soccer callbacks send the screen's place through getThemePlaceName, which always
     * returns a string, so "Place" is never missing; for example ThemePlaceGrid is sent as "feed".
     */
    @Override
    public void openSoccerLeague(String leagueName, ThemePlace place) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Name", leagueName);
        params.put("Place", getThemePlaceName(place));
        logEvent("Open Soccer League", params);
    }

    @Override
    public void openSoccerTeam(String teamName, ThemePlace place) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Name", teamName);
        params.put("Place", getThemePlaceName(place));
        logEvent("Open Soccer Team", params);
    }

    @Override
    public void openSoccerHome(ThemePlace place) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Place", getThemePlaceName(place));
        logEvent("Open Soccer Home", params);
    }

    @Override
    public void openSoccerMatch(ThemePlace place) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Place", getThemePlaceName(place));
        logEvent("Open Soccer Match", params);
    }

    @Override
    public void appLink() {
        logEvent("AppLink Launch", null);
    }

    @Override
    public void videoStart() {
        logEvent("Video", null);
    }

    /**
     * Logs "Action Promo" with the card name under "card".
     */
    @Override
    public void showActionPromoCard(String cardName) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("card", cardName);
        logEvent("Action Promo", params);
    }


    @Override
    public void showIntroActionPromoCard() {
        logEvent("AP Intro Showed", null);
    }


    /**
     * Logs only when the service has a name and the place is Intro ("Personalize In Intro") or
     * Explore ("Personalize"); any other place sends nothing even though the parameters were
     * built.
     */
    @Override
    public void personalizeService(PersonalizationService service, PersonalizationPlace place) {
        String serviceName = getServiceName(service);
        if (serviceName != null) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("Account", serviceName);
            if (place == PersonalizationPlace.PersonalizationPlaceIntro) {
                logEvent("Personalize In Intro", params);
            } else if (place == PersonalizationPlace.PersonalizationPlaceExplore) {
                logEvent("Personalize", params);
            }
        }
    }

    /**
     * Maps a personalization service to its "Account" value, e.g. PersonalizationServiceGooglePlus
     * to "google+"; a service without a case gives null and personalizeService logs nothing.
     */
    private String getServiceName(PersonalizationService service) {
        String serviceName = null;
        switch (service) {
            case PersonalizationServiceFacebook:
                serviceName = "facebook";
                break;
            case PersonalizationServiceTwitter:
                serviceName = "twitter";
                break;
            case PersonalizationServiceEvernote:
                serviceName = "evernote";
                break;
            case PersonalizationServiceGooglePlus:
                serviceName = "google+";
                break;
            default:
                break;
        }
        return serviceName;
    }

    @Override
    public void menuSwipe() {
        logEvent("Swipe In Menu", null);
    }

    @Override
    public void menuOpened() {
        logEvent("Menu Opened", null);
    }


    /**
     * A null section name is replaced with "" so the "section name" parameter is always present.
     */
    @Override
    public void gridSwipe(String sectionName) {
        if (sectionName == null) {
            sectionName = "";
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("section name", sectionName);
        logEvent("Swipe", params);
    }

    @Override
    public void categoriesSwipe() {
        logEvent("Swipe Categories", null);
    }

    @Override
    public void shownImpression() {
        logEvent("Shown Impression", null);
    }

    @Override
    public void seenImpression() {
        logEvent("Seen Impression", null);
    }

    @Override
    public void promoSeenImpression() {
        logEvent("Promo Seen Impression", null);
    }

    @Override
    public void bannerLoaded() {
        logEvent("Advertisement Loaded", null);
    }

    /**
     * The intro search has its own event with no parameters and is checked first. The menu and
     * explorer searches share "Search" and differ in "from", and any other type sends nothing.
     * type must not be null, or the comparison passes and the switch throws.
     */
    @Override
    public void searchWithType(SearchType type) {
        if (type == SearchType.SearchTypeIntro) {
            logEvent("Search In Intro", null);
        } else {
            String eventTypeName = null;
            switch (type) {
                case SearchTypeMenu:
                    eventTypeName = "menu";
                    break;
                case SearchTypeExplorer:
                    eventTypeName = "explorer";
                    break;
                default:
                    break;
            }
            if (eventTypeName != null) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("from", eventTypeName);
                logEvent("Search", params);
            }
        }
    }

    @Override
    public void searchTopicsSwipe() {
        logEvent("Swipe Topics In Search", null);
    }

    @Override
    public void searchArticlesSwipe() {
        logEvent("Swipe Articles In Search", null);
    }

    @Override
    public void themesRearrange() {
        logEvent("Rearrange", null);
    }


    /**
     * Only isSignUp decides the event, "Sign Up" when true and "Sign In" when false, and it is
     * sent with no parameters.
     */
    @Override
    public void signIn(String service, boolean isSignUp) {
        String eventType = (isSignUp) ? "Sign Up" : "Sign In";
        logEvent(eventType, null);
    }

    /**
     * Logs "Sign Out" with no parameters; the username is not included in the event.
     */
    @Override
    public void signOut(String username) {
        logEvent("Sign Out", null);
    }


    @Override
    public void startEdit() {
        logEvent("Edit Pressed", null);
    }

    /**
     * Only the deleted section name is sent, under "deleted"; the place is not part of this event.
     */
    @Override
    public void themeDelete(String themeName, ThemePlace place) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("deleted", themeName);
        logEvent("Section Deleted", params);
    }


    /**
     * The event name comes from the place, e.g. ThemePlaceSearch gives "Added From Search", and a
     * place without a name such as ThemePlaceMenu logs nothing. The caller's "from" is added only
     * for Explore and Intro.
     */
    @Override
    public void themeAdd(String themeName, String from, ThemePlace place) {
        String eventName = themeAddEventForPlace(place);
        if (eventName != null) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("Section name", themeName);
            if ((place==ThemePlace.ThemePlaceExplore || place==ThemePlace.ThemePlaceIntro)) {
                params.put("from", from);
            }
            logEvent(eventName, params);
        }
    }


    /**
     * Mirrors themeAdd with the "Loved From ..." names, including the rule that "from" is kept
     * only for Explore and Intro.
     */
    @Override
    public void themeLove(String themeName, String from, ThemePlace place) {
        String eventName = themeLoveEventForPlace(place);
        if (eventName != null) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("Section name", themeName);
            if ((place==ThemePlace.ThemePlaceExplore || place==ThemePlace.ThemePlaceIntro)) {
                params.put("from", from);
            }
            logEvent(eventName, params);
        }
    }

    /**
     * Public so callers can read the add event name directly. It has a case for every place named
     * in getThemePlaceName except ThemePlaceMenu, which, like any other unlisted value, returns
     * null.
     */
    public String themeAddEventForPlace(ThemePlace place) {
        String eventName = null;
        switch (place) {
            case ThemePlaceActionPromo:
                eventName = "Added From Action Promo";
                break;
            case ThemePlaceExplore:
                eventName = "Added From Explore";
                break;
            case ThemePlaceIntro:
                eventName = "Added From Intro";
                break;
            case ThemePlaceSoccerHome:
                eventName = "Added From Soccer Home";
                break;
            case ThemePlaceSoccerLeague:
                eventName = "Added From Soccer League";
                break;
            case ThemePlaceSoccerTeam:
                eventName = "Added From Soccer Team";
                break;
            case ThemePlaceSoccerMatch:
                eventName = "Added From Soccer Match";
                break;
            case ThemePlaceSoccerRecommendations:
                eventName = "Added From Soccer Recommendations";
                break;
            case ThemePlaceSoccerLeagueTeams:
                eventName = "Added From Soccer League Teams";
                break;
            case ThemePlaceSoccerProfile:
                eventName = "Added From Soccer Profile";
                break;
            case ThemePlaceGrid:
                eventName = "Added From Grid";
                break;
            case ThemePlaceArticle:
                eventName = "Added From Article";
                break;
            case ThemePlaceSearch:
                eventName = "Added From Search";
                break;
            default:
                break;
        }
        return eventName;
    }

    /**
     * Same place coverage as themeAddEventForPlace, with "Loved From" names; ThemePlaceMenu and
     * any other unlisted value give null.
     */
    public String themeLoveEventForPlace(ThemePlace place) {
        String eventName = null;
        switch (place) {
            case ThemePlaceActionPromo:
                eventName = "Loved From Action Promo";
                break;
            case ThemePlaceExplore:
                eventName = "Loved From Explore";
                break;
            case ThemePlaceIntro:
                eventName = "Loved From Intro";
                break;
            case ThemePlaceSoccerHome:
                eventName = "Loved From Soccer Home";
                break;
            case ThemePlaceSoccerLeague:
                eventName = "Loved From Soccer League";
                break;
            case ThemePlaceSoccerTeam:
                eventName = "Loved From Soccer Team";
                break;
            case ThemePlaceSoccerMatch:
                eventName = "Loved From Soccer Match";
                break;
            case ThemePlaceSoccerRecommendations:
                eventName = "Loved From Soccer Recommendations";
                break;
            case ThemePlaceSoccerLeagueTeams:
                eventName = "Loved From Soccer League Teams";
                break;
            case ThemePlaceSoccerProfile:
                eventName = "Loved From Soccer Profile";
                break;
            case ThemePlaceGrid:
                eventName = "Loved From Grid";
                break;
            case ThemePlaceArticle:
                eventName = "Loved From Article";
                break;
            case ThemePlaceSearch:
                eventName = "Loved From Search";
                break;
            default:
                break;
        }
        return eventName;
    }

    /**
     * getThemePlaceName falls back to "undefined", so this logs "Section Chosen" for every place,
     * e.g. {section name=World, from=feed} for the grid.
     */
    @Override
    public void themeChoose(String themeName, ThemePlace place) {
        String placeName = getThemePlaceName(place);
        if (placeName != null) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("section name", themeName);
            params.put("from", placeName);
            logEvent("Section Chosen", params);
        }
    }

    /**
     * Returns the place string used as the "Place" or "from" parameter. Unlike the other helpers
     * it never returns null: ThemePlaceGrid reads "feed", ThemePlaceMenu has its own case, and any
     * other value gives "undefined".
     */
    private String getThemePlaceName(ThemePlace place) {
        switch (place) {
            case ThemePlaceActionPromo:
                return "action_promo";
            case ThemePlaceExplore:
                return "explore";
            case ThemePlaceIntro:
                return "intro";
            case ThemePlaceSoccerHome:
                return "soccer_home";
            case ThemePlaceSoccerLeague:
                return "soccer_league";
            case ThemePlaceSoccerTeam:
                return "soccer_team";
            case ThemePlaceSoccerMatch:
                return "soccer_match";
            case ThemePlaceSoccerRecommendations:
                return "soccer_recommendations";
            case ThemePlaceSoccerLeagueTeams:
                return "soccer_league_teams";
            case ThemePlaceSoccerProfile:
                return "soccer_profile";
            case ThemePlaceGrid:
                return "feed";
            case ThemePlaceArticle:
                return "article";
            case ThemePlaceSearch:
                return "search";
            case ThemePlaceMenu:
                return "menu";
            default:
                break;
        }
        return "undefined";
    }

    @Override
    public void openSettings() {
        logEvent("Settings", null);
    }

    /**
     * Sends the new switch state as text, "on" for true and "off" for false, under "switch".
     */
    @Override
    public void pushNotificationsEnabled(boolean enabled) {
        String eventValueText = enabled ? "on" : "off";
        Map<String, String> params = new HashMap<String, String>();
        params.put("switch", eventValueText);
        logEvent("Notifications Settings", params);
    }

    /**
     * A null density sends nothing; otherwise the value is passed through unchanged under "set".
     */
    @Override
    public void contentDensityChanged(String density) {
        if (density != null) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("set", density);
            logEvent("Set Content Density", params);
        }
    }

    /**
     * Same rule as contentDensityChanged: null sends nothing, any other value goes under "set".
     */
    @Override
    public void imageQualityChanged(String imageQuality) {
        if (imageQuality != null) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("set", imageQuality);
            logEvent("Set Image Quality", params);
        }
    }


    @Override
    public void introStart() {
        logEvent("Intro Started", null);
    }

    /**
     * Flurry parameters are strings, so the count is converted, e.g. 3 sessions gives
     * {sessions=3}.
     */
    @Override
    public void introStartAP(int sessions) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sessions", Integer.toString(sessions));
        logEvent("Intro Started AP", params);
    }

    @Override
    public void buildProfile(int sectionsCount) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Section count", Integer.toString(sectionsCount));
        logEvent("Build News360", params);
    }

    /**
     * Sends both counts as decimal strings, e.g. (12, 4) gives {Section count=12, Loved count=4}.
     */
    @Override
    public void buildPersonalizedProfile(int sectionsCount, int sectionsLoveCount) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Section count", Integer.toString(sectionsCount));
        params.put("Loved count", Integer.toString(sectionsLoveCount));
        logEvent("Build News360 Personalized", params);
    }

    /**
     * Sends the skip method from getAuthorizeServiceName, so MAIL is reported as "news360"; a
     * service without a case puts null under "method".
     */
    @Override
    public void introSkip(AuthorizeService service) {
        String authorizeServiceName = getAuthorizeServiceName(service);
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", authorizeServiceName);
        logEvent("Intro Skiped", params);
    }

    private String getAuthorizeServiceName(AuthorizeService service) {
        String serviceName = null;
        switch (service) {
            case FACEBOOK:
                serviceName = "facebook";
                break;
            case TWITTER:
                serviceName = "twitter";
                break;
            case GOOGLE_PLUS:
                serviceName = "google+";
                break;
            case MAIL:
                serviceName = "news360";
                break;
            default:
                break;
        }
        return serviceName;
    }

    /**
     * Replaces a null message or errorId with "Error" before reporting, then sends the error
     * through Flurry's onError rather than logEvent. Anything thrown inside the try, whether by
     * Flurry or by building the log line from e, is caught and written to DeveloperLog so it does
     * not reach the caller.
     */
    @Override
    public void logError(String message, String errorId, Exception e, boolean crashed) {
        if (message == null) {
            message = "Error";
        }
        if (errorId == null) {
            errorId = "Error";
        }
        try {
            FlurryAgent.onError(message, errorId, e);
            DeveloperLog.i(FLURRY_TAG, String.format(Locale.US, "Flurry.error title: %s\n\tmessage: %s\n\texception: %s", message, errorId, e.toString()));
        } catch (Exception ex) {
            DeveloperLog.e(FLURRY_TAG, "!!!ACHTUNG!!! !!!ACHTUNG!!! !!!ACHTUNG!!! Statistics exception", ex);
        }
    }


    /**
     * A null class name sends nothing; otherwise the class name goes under "Class name".
     */
    @Override
    public void timeoutExceeded(String className) {
        if (className != null) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("Class name", className);
            logEvent("Timeout Exceeded", params);
        }
    }

    /**
     * Ends any open orientation timer before starting a new timed event named after the
     * orientation, so at most one of the two is running. Without that stop, a switch from portrait
     * to landscape would leave the portrait timer running.
     */
    @Override
    public void startOrientationChange(String screenName, boolean isLandscape) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Current screen", screenName);
        stopOrientationChange();
        logEvent(getOrientationName(isLandscape), params, true);
    }


    /**
     * Ends both timers because the current orientation is not stored; ending the one that is not
     * running is part of normal use when startOrientationChange calls this.
     */
    @Override
    public void stopOrientationChange() {
        stopTimedEvent(getOrientationName(true));
        stopTimedEvent(getOrientationName(false));
    }


    @Override
    public void editionChange() {
        logEvent("Editions change", null);
    }

    /**
     * Always logs "Digest change" with the target type under "to", e.g. DAILY gives {to=daily}.
     */
    @Override
    public void digestChange(DigestType to) {
        String toString = digestTypeToString(to);
        Map<String, String> params = new HashMap<String, String>();
        params.put("to", toString);
        logEvent("Digest change", params);
    }

    /**
     * Maps a digest type to its "to" value; a type without a case keeps "".
     */
    private String digestTypeToString(DigestType type) {
        String value = "";
        switch (type) {
            case NEVER:
                value = "never";
                break;
            case DAILY:
                value = "daily";
                break;
            case WEEKLY:
                value = "weekly";
            default:
                break;
        }
        return value;
    }

    /**
     * Only the connection error type is reported as "connection"; every other type, including
     * null, is reported as "server".
     */
    @Override
    public void showError(ErrorType type) {
        String eventType = type == ErrorType.ErrorTypeConnection ? "connection" : "server";
        Map<String, String> params = new HashMap<>();
        params.put("message", eventType);
        logEvent("Show Error", params);
    }

    /**
     * Shortcut for a normal, untimed event; the timed form is used only for the orientation
     * events.
     */
    private void logEvent(String eventName, Map<String, String> params) {
        logEvent(eventName, params, false);
    }

    /**
     * A null map selects the Flurry overload without parameters, so callers pass null for events
     * with no parameters. Any exception from Flurry or from building the log line is caught and
     * written to DeveloperLog, so an analytics failure never breaks the screen that called it.
     */
    private void logEvent(String eventName, Map<String, String> params, boolean isTimer) {
        try {
            if (params != null) {
                FlurryAgent.logEvent(eventName, params, isTimer);
                DeveloperLog.i(FLURRY_TAG, String.format(Locale.US, "Flurry event: %s\n\tparams: %s", eventName, params.toString()));
            } else {
                FlurryAgent.logEvent(eventName, isTimer);
                DeveloperLog.i(FLURRY_TAG, String.format(Locale.US, "Flurry event: %s", eventName));
            }
        } catch (Exception ex) {
            DeveloperLog.e(FLURRY_TAG, "!!!ACHTUNG!!! !!!ACHTUNG!!! !!!ACHTUNG!!! Statistics exception", ex);
        }
    }

    /**
     * Ends a timed event by name. It has no try/catch, so unlike logEvent an exception here
     * reaches the caller, stopOrientationChange.
     */
    private void stopTimedEvent(String eventName) {
        FlurryAgent.endTimedEvent(eventName);
        DeveloperLog.i(FLURRY_TAG, String.format(Locale.US, "Flurry event stopped: %s", eventName));
    }

    /**
     * Gives the two timed event names; the same strings must be used to start and end a timer, so
     * both sides call this helper.
     */
    private String getOrientationName(boolean isLandscape) {
        return isLandscape ? "Landscape Orientation" : "Portrait Orientation";
    }

}
