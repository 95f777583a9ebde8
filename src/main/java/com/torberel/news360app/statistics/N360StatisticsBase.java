/*
 * Implements every N360Statistics event as an empty method, including the two inherited from
 * N360StatisticsSynchronous, so an instance accepts any call and records nothing. A subclass needs
 * to override only the events it reports and inherits the rest as no-ops. The only state is an
 * application Context captured at construction and exposed through getContext. The class is
 * package-private, so only code in this package can name or extend it.
 */
package com.torberel.news360app.statistics;

import android.app.Activity;
import android.content.Context;

import java.util.List;

/**
 * The class is not abstract, so it can be instantiated directly; every call on such an instance
 * returns without effect.
 */
class N360StatisticsBase implements N360Statistics {

    /**
     * Holds the application context rather than the one passed in, so keeping this object does not
     * keep an Activity alive.
     */
    private Context context;

    public N360StatisticsBase(Context context) {
        // Calling getApplicationContext dereferences the argument, so a null context fails here
        // with NullPointerException before the field is set.
        this.context = context.getApplicationContext();
    }

    /**
     * The context parameter is per call and is not stored; it is distinct from the field set by
     * the constructor.
     */
    @Override
    public void startTracking(Context context, boolean editionEn, String analyticsKey) {}

    @Override
    public void stopTracking(Context context, boolean editionEn) {}

    @Override
    public void startSession(String sessionIdentifier) {}

    public void dispatch() {}

    @Override
    public void firstGuidReceived(String userGuid) {}

    @Override
    public void bannerLoaded() {}

    @Override
    public void promoSeenImpression() {}

    @Override
    public void seenImpression() {}

    @Override
    public void shownImpression() {}

    @Override
    public void signIn(String type, boolean isNew) {}

    @Override
    public void signOut(String type) {}

    @Override
    public void pushNotificationsEnabled(boolean enabled) {}

    @Override
    public void gridSwipe(String screen) {}

    @Override
    public void searchTopicsSwipe() {}

    @Override
    public void refresh() {}

    @Override
    public void searchArticlesSwipe() {}

    @Override
    public void categoriesSwipe() {}

    @Override
    public void menuSwipe() {}

    @Override
    public void menuOpened() {}

    @Override
    public void trackTiming(String name, String timingVariable, long timingValue) {}

    @Override
    public void videoStart() {}

    @Override
    public void editionChange() {}

    @Override
    public void share(String url, UserActionPlace place) {}

    @Override
    public void save(boolean on, UserActionPlace place) {}

    @Override
    public void like(boolean on, UserActionPlace place) {}

    @Override
    public void dislike(boolean on, UserActionPlace place) {}

    @Override
    public void openFullStory(String articleUrl) {}

    @Override
    public void openPromoArticle() {}

    @Override
    public void openFullText(ArticlePageViewState state) {}

    @Override
    public void openRelated(ArticlePageViewState state, ArticleRelatedType type) {}

    @Override
    public void openArticle(ArticleOpenEventPlace place, List<String> articleIds, String source, String title, String link) {}

    @Override
    public void searchWithType(SearchType type) {}

    @Override
    public void digestChange(DigestType digestType) {}

    @Override
    public void openSummary() {}

    @Override
    public void appLink() {}

    @Override
    public void webViewOpened() {}

    @Override
    public void startOrientationChange(String screen, boolean preText) {}

    @Override
    public void stopOrientationChange() {}

    @Override
    public void showQuickActions() {}

    @Override
    public void imageQualityChanged(String quality) {}

    @Override
    public void contentDensityChanged(String newDensity) {}

    @Override
    public void videoOpened() {}

    @Override
    public void openExplore() {}

    @Override
    public void startEdit() {}

    @Override
    public void updateColorMode(ColorModeType modeType) {}

    @Override
    public void introStart() {}

    @Override
    public void introSkip(AuthorizeService service) {}

    public void introStartAP(int apID) {}

    @Override
    public void personalizeService(PersonalizationService service, PersonalizationPlace place) {}

    @Override
    public void themeChoose(String title, ThemePlace place) {}

    @Override
    public void mute(boolean mute, UserActionPlace place, String screenPlace) {}

    @Override
    public void openSoccerHome(ThemePlace place) {}

    @Override
    public void openSoccerMatch(ThemePlace place) {}

    @Override
    public void openSoccerLeague(String title, ThemePlace place) {}

    @Override
    public void openSoccerTeam(String title, ThemePlace place) {}

    @Override
    public void themeAdd(String title, String subtitle, ThemePlace place) {}

    @Override
    public void themeDelete(String title, ThemePlace place) {}

    @Override
    public void themesRearrange() {}

    @Override
    public void openSettings() {}

    @Override
    public void buildProfile(int teamsCount) {}

    @Override
    public void buildPersonalizedProfile(int teamsCount, int personalizedTeamsCount) {}

    @Override
    public void themeLove(String name, String slug, ThemePlace place) {}

    @Override
    public void trackCompetitionEnrolled() {}

    @Override
    public void trackCompetitionSession(boolean start) {}

    @Override
    public void showError(ErrorType type) {}

    @Override
    public void showActionPromoCard(String slug) {}

    @Override
    public void showIntroActionPromoCard() {}

    @Override
    public void timeoutExceeded(String getRefreshTimeoutTitle) {}

    @Override
    public void logRevenue(long price, double quantity, String productName) {}

    /**
     * The parameter names differ from those in N360StatisticsSynchronous (message, file, critical
     * versus className, errorMsg, fatal). Only types and order bind an override, so the arguments
     * arrive in the interface's order: the first String is what the interface calls className.
     */
    @Override
    public void logError(String message, String file, Exception e, boolean critical) {}

    /**
     * This is one of the two methods that N360StatisticsDispatcher runs on the caller's thread;
     * that dispatcher queues every other event.
     */
    @Override
    public void trackScreen(Activity activity, String screenName) {}

    /**
     * Returns the application context stored at construction, never a Context passed to
     * startTracking or stopTracking.
     */
    public Context getContext() {
        return context;
    }

}
