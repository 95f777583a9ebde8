/*
 * Declares the app's analytics event surface: one method per user action or lifecycle step, plus
 * enums and screen-name strings. It extends N360StatisticsSynchronous, so that interface's two
 * methods are part of this set too. N360StatisticsDispatcher builds a proxy of this interface that
 * passes each call on to several N360Statistics implementations. The proxy runs those two
 * inherited methods on the caller's thread and queues every other method on a background thread.
 * N360StatisticsBase implements every method as a no-op.
 */
package com.torberel.news360app.statistics;

import android.content.Context;

import java.util.List;

/**
 * Every method returns void, and the dispatcher's proxy answers each call with null, so a method
 * with a primitive return type would fail when unboxed. A method added here must also be
 * implemented in N360StatisticsBase, because that class implements this interface.
 */
public interface N360Statistics extends N360StatisticsSynchronous {

    enum DigestType {NEVER, DAILY, WEEKLY}
    /**
     * UserActionPlace is shared by share, save, like, dislike and mute, so all five report where
     * the action happened with the same value set.
     */
    enum UserActionPlace {Grid, Article, AppWidget, Wear, Push, Settings, Soccer}
    enum SearchType {SearchTypeMenu, SearchTypeLocation, SearchTypeExplorer, SearchTypeIntro}
    enum ColorModeType {DEFAULT, NIGHT, SEPIA}
    enum ArticlePageViewState {INITIAL, EXCERPT, READER, WEB, MORE}
    enum ArticleRelatedType {ArticleRelatedTypePhoto, ArticleRelatedTypeVideo, ArticleRelatedTypeStory}
    enum ArticleOpenEventPlace {GRID, RELATED, SEARCH, MORE_COVERAGE, SAVED, WIDGET, PUSH, SWIPE}
    /**
     * ThemePlace is taken both by the theme events (themeChoose, themeAdd, themeDelete, themeLove)
     * and by the soccer open events, so one value set covers both screen families.
     */
    enum ThemePlace {ThemePlaceActionPromo, ThemePlaceExplore, ThemePlaceIntro, ThemePlaceSoccerHome, ThemePlaceSoccerLeague, ThemePlaceSoccerTeam, ThemePlaceSoccerMatch, ThemePlaceSoccerRecommendations, ThemePlaceSoccerLeagueTeams, ThemePlaceSoccerProfile, ThemePlaceGrid, ThemePlaceSearch, ThemePlaceArticle, ThemePlaceMenu}
    enum ErrorType {ErrorTypeServer, ErrorTypeConnection}
    enum AuthorizeService {FACEBOOK, TWITTER, GOOGLE_PLUS, MAIL}
    enum PersonalizationService {PersonalizationServiceFacebook, PersonalizationServiceTwitter, PersonalizationServiceEvernote, PersonalizationServiceGooglePlus}
    enum PersonalizationPlace {PersonalizationPlaceIntro, PersonalizationPlaceExplore}

    /**
     * These strings are compile-time constants, so their values are copied into each class that
     * reads them; changing one takes effect only where that code is recompiled. Most use the
     * SCREEN_ prefix, and only the five Login* names differ in naming style.
     */
    String SCREEN_INTRO = "Intro";
    String SCREEN_INTROSEARCH = "Intro Search";
    String SCREEN_SIGNUPEMAIL = "Sign Up Email";
    String SCREEN_SIGNIN = "Sign In";
    String SCREEN_SIGNINEMAIL = "Sign In Email";
    String SCREEN_RESETPASSWORD = "Reset Password";
    String SCREEN_GALLERY = "Gallery";
    String SCREEN_EXPLORER = "Explorer";
    String SCREEN_EXPLORER_SEARCH = "Explorer Search";
    String SCREEN_IMAGE_QUALITY = "Image Quality";
    String SCREEN_CONTENT_DENSITY = "Content Density";
    String SCREEN_GRID = "Grid";
    String SCREEN_MENU = "Menu";
    String SCREEN_MENUSEARCH = "Menu Search";
    String SCREEN_NOTIFICATIONS = "Notification";
    String SCREEN_SAVED = "Saved";
    String SCREEN_EDITIONS = "Editions";
    String SCREEN_ARTICLE = "Article";
    String SCREEN_MORECOVERAGE = "More Coverage";
    String SCREEN_SOCCER = "Soccer";
    String SCREEN_SOCCER_FOLLOWING = "Soccer Following";
    String SCREEN_SOCCER_MATCH = "Soccer Match";
    String SCREEN_SOCCER_PROFILE = "Soccer Profile";
    String SCREEN_SOCCER_PROFILE_SEARCH = "Soccer Profile Search";
    String SCREEN_SOCCER_LEAGUE = "Soccer League";
    String SCREEN_SOCCER_TEAM = "Soccer Team";
    String SCREEN_SOCCER_RECOMMENDATIONS = "Soccer Recommendations";
    String SCREEN_SOCCER_RECOMMENDATIONS_SEARCH = "Soccer Recommendations Search";
    String SCREEN_SOCCER_LEAGUE_TEAMS = "Soccer League Teams";
    String SCREEN_SHARING = "Sharing";
    String SCREEN_PROFILE = "Profile";
    String SCREEN_ABOUT = "About";
    String SCREEN_FEEDBACK = "Feedback";
    String SCREEN_SHAREWITHFRIENDS = "Share with friends";
    String SCREEN_PIN_SIGNIN = "PIN Authorization";
    String SCREEN_WEB = "Web";
    String SCREEN_SETTINGS = "Settings";
    String SCREEN_DIGEST_EMAIL = "Digest Email Setup";
    String SCREEN_DIGEST = "Email Digest";
    String SCREEN_MUTE = "Mute";
    String SCREEN_MUTED = "Muted";
    String LoginFacebookScreen = "Login-Facebook";
    String LoginTwitterScreen = "Login-Twitter";
    String LoginGoogleScreen = "Login-Google+";
    String LoginEvernoteScreen = "Login-Evernote";
    String LoginOneNoteScreen = "Login-OneNote";
    String SCREEN_READER = "Reader";
    String SCREEN_LOCAL = "Local";

    /**
     * startTracking and stopTracking take a Context on each call, separate from any Context an
     * implementation keeps from its constructor.
     */
    void startTracking(Context context, boolean editionEn, String trackingIdentifier);
    void stopTracking(Context context, boolean editionEn);
    void startSession(String sessionIdentifier);
    /**
     * dispatch is not declared in N360StatisticsSynchronous, so through the dispatcher proxy it is
     * queued like any other event rather than run on the calling thread.
     */
    void dispatch();

    void firstGuidReceived(String userGuid);

    // Tracking events
    void bannerLoaded();
    void promoSeenImpression();
    void seenImpression();
    void shownImpression();
    void signIn(String type, boolean isNew);
    void signOut(String type);
    void pushNotificationsEnabled(boolean enabled);
    void gridSwipe(String screen);
    void searchTopicsSwipe();
    void refresh();
    void searchArticlesSwipe();
    void categoriesSwipe();
    void menuSwipe();
    void menuOpened();
    /**
     * trackTiming carries its measurement as a long supplied by the caller; the signature fixes no
     * unit.
     */
    void trackTiming(String name, String timingVariable, long timingValue);
    void videoStart();
    void editionChange();
    void share(String url, UserActionPlace place);
    void save(boolean on, UserActionPlace place);
    void like(boolean on, UserActionPlace place);
    void dislike(boolean on, UserActionPlace place);
    void openFullStory(String articleUrl);
    void openPromoArticle();
    void openFullText(ArticlePageViewState state);
    void openRelated(ArticlePageViewState state, ArticleRelatedType type);
    /**
     * openArticle takes a list of article ids alongside a single source, title and link, so one
     * event can cover several ids.
     */
    void openArticle(ArticleOpenEventPlace place, List<String> articleIds, String source, String title, String link);
    void searchWithType(SearchType type);
    void digestChange(DigestType digestType);
    void openSummary();
    void appLink();
    void webViewOpened();
    void startOrientationChange(String screen, boolean preText);
    void stopOrientationChange();
    void showQuickActions();
    void imageQualityChanged(String quality);
    void contentDensityChanged(String newDensity);
    void videoOpened();
    void openExplore();
    void startEdit();
    void updateColorMode(ColorModeType modeType);
    void introStart();
    void introSkip(AuthorizeService service);
    void introStartAP(int apID);
    void personalizeService(PersonalizationService service, PersonalizationPlace place);
    void themeChoose(String title, ThemePlace place);
    void mute(boolean mute, UserActionPlace place, String screenPlace);
    void openSoccerHome(ThemePlace place);
    void openSoccerMatch(ThemePlace place);
    void openSoccerLeague(String title, ThemePlace place);
    void openSoccerTeam(String title, ThemePlace place);
    void themeAdd(String title, String subtitle, ThemePlace place);
    void themeDelete(String title, ThemePlace place);
    void themesRearrange();
    void openSettings();
    /**
     * buildProfile reports only a teams count, while buildPersonalizedProfile reports that count
     * together with a separate personalized count.
     */
    void buildProfile(int teamsCount);
    void buildPersonalizedProfile(int teamsCount, int personalizedTeamsCount);
    void themeLove(String name, String slug, ThemePlace place);
    void trackCompetitionEnrolled();
    void trackCompetitionSession(boolean start);
    void showError(ErrorType type);
    void showActionPromoCard(String slug);
    void showIntroActionPromoCard();
    void timeoutExceeded(String getRefreshTimeoutTitle);
    /**
     * logRevenue pairs a long price with a double quantity, so a fractional quantity is accepted
     * while the price stays integral.
     */
    void logRevenue(long price, double quantity, String productName);
}
