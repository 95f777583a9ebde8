/*
 * Carries out the buttons on the app's news widget. Each button intent names an action and a
 * headline id. handleCustomAction looks up the matching cluster in the widget's current model and
 * routes it to open, share, save, like or dislike. Save, like and dislike are toggles decided from
 * AppStorage state, and each change is also reported to the statistics proxy with the widget as
 * the place of action.
 */
package com.torberel.news360app.controller.appwidget;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.launcher.IntentLauncher;
import com.torberel.news360app.model.appwidget.WidgetModel;
import com.torberel.news360app.model.deprecated.model.articles.Article;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.deprecated.model.stories.Cluster;
import com.torberel.news360app.model.deprecated.storage.AppStorage;
import com.torberel.news360app.model.deprecated.storage.ArticleStorage;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.statistics.N360Statistics;
import com.torberel.news360app.statistics.N360StatisticsDispatcher;

public class WidgetReceiver extends WidgetReceiverBase{

    /**
     * handleCustomAction compares these action strings against the intent action.
     * PARAM_HEADLINE_ID carries the headline id as a long extra.
     */
    public static final String ACTION_OPEN_ARTICLE = "ACTION_OPEN_ARTICLE";
    public static final String ACTION_SHARE = "ACTION_SHARE";
    public static final String ACTION_SAVE = "ACTION_SAVE";
    public static final String ACTION_LIKE = "ACTION_LIKE";
    public static final String ACTION_DISLIKE = "ACTION_DISLIKE";
    public static final String PARAM_HEADLINE_ID = "PARAM_HEADLINE_ID";

    /**
     * Always returns false, so every non-custom intent carrying a widget id falls through to the
     * default AppWidgetProvider handling.
     */
    @Override
    protected boolean handleOtherSystemAction(Context context, WidgetUpdateManagerBase widgetsUpdateManager, int widgetId, Intent intent) {
        return false;
    }

    @Override
    protected void handleCustomAction(Context context, WidgetUpdateManagerBase widgetsUpdateManager, int widgetId, Intent intent) {
        // A value of -1 marks a missing id. Either that or a widget without a loaded model ends
        // handling silently. A headline no longer in the model, or an action not listed below,
        // also does nothing.
        long headlineId = intent.getLongExtra(PARAM_HEADLINE_ID, -1);

        WidgetModel widgetModel = widgetsUpdateManager.getWidgetModel(widgetId);
        if (headlineId == -1 || widgetModel == null){
            return;
        }

        Cluster article =  widgetModel.getClusterWithId(headlineId);

        if (article != null){
            if (ACTION_OPEN_ARTICLE.equals(intent.getAction())) {
                showArticle(context, article);
            } else if (ACTION_SHARE.equals(intent.getAction())) {
                shareArticle(context, article);
            } else if (ACTION_SAVE.equals(intent.getAction())) {
                saveArticle(context, article);
            } else if (ACTION_LIKE.equals(intent.getAction())){
                likeArticle(context, article);
            } else if (ACTION_DISLIKE.equals(intent.getAction())){
                dislikeArticle(context, article);
            }
        }
    }

    private void showArticle(Context context, Headline headline) {
        // The receiver has no activity, so the launch needs FLAG_ACTIVITY_NEW_TASK. CLEAR_TOP
        // drops any activities above an existing IntentLauncher. The headline is wrapped in a new
        // Article before being sent as a parcel.
        Intent intent = new Intent(context.getApplicationContext(), IntentLauncher.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("PARAM_HEADLINE", (Parcelable) new Article(headline));
        intent.putExtra("PARAM_FROM_APPWIDGET", true);
        context.getApplicationContext().startActivity(intent);
    }

    private void shareArticle(Context context, Headline article) {
        Intent intent = new Intent(context.getApplicationContext(), WidgetShareActivity.class);
        intent.putExtra("PARAM_HEADLINE", (Parcelable) article);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.getApplicationContext().startActivity(intent);
    }

    /**
     * Toggle: an article that is already saved, or still being saved, is unsaved; otherwise it is
     * saved. A second tap while a save is in progress therefore unsaves instead of saving again.
     */
    private void saveArticle(Context context, final Headline article) {
        long headlineId = article.getId();
        boolean articleSaved = AppStorage.getInstance(context).isArticleSaved(headlineId, ArticleStorage.SyncType.Saved);
        boolean savingArticle = AppStorage.getInstance(context).isSavingArticle(headlineId, ArticleStorage.SyncType.Saved);

        if(articleSaved || savingArticle){
            unsave(context, article);
        }else{
            save(context, article);
        }
    }

    private N360Statistics getsStatisticsDispatcher(Context context){
        return N360StatisticsDispatcher.getProxy(context);
    }

    private void save(Context context, Headline article){
        // The metadata carries the tracking code, and the publish time is passed in as epoch
        // milliseconds.
        AppStorage.ArticleSavingMetadata savingMetadata = new AppStorage.ArticleSavingMetadata(article.getId());
        savingMetadata.trackingCode = article.getTrackingCode();

        AppStorage.getInstance(context).saveArticle(
                this, savingMetadata,
                false, ArticleStorage.SyncType.Saved,
                article.getPublishDate().getTime());

        N360Statistics statisticsDispatcher = getsStatisticsDispatcher(context);
        statisticsDispatcher.save(true, N360Statistics.UserActionPlace.AppWidget);
    }

    private void unsave(Context context, Headline article) {
        long headlineId = article.getId();

        AppStorage.getInstance(context).deleteArticle(this, headlineId, ArticleStorage.SyncType.Saved);

        N360Statistics statisticsDispatcher = getsStatisticsDispatcher(context);
        statisticsDispatcher.save(false, N360Statistics.UserActionPlace.AppWidget);
    }

    /**
     * The same toggle as saving, but checked against the Liked sync type.
     */
    private void likeArticle(Context context, Headline article) {
        long headlineId = article.getId();
        boolean articleLiked = AppStorage.getInstance(context).isArticleSaved(headlineId, ArticleStorage.SyncType.Liked);
        boolean likingInProgress = AppStorage.getInstance(context).isSavingArticle(headlineId, ArticleStorage.SyncType.Liked);

        if(articleLiked || likingInProgress){
            unlike(context, article);
        }else{
            like(context, article);
        }
    }

    /**
     * Liking also clears any dislike and unmutes the article's source theme, so a like replaces an
     * earlier dislike.
     */
    private void like(Context context, Headline article){
        AppStorage.ArticleSavingMetadata savingMetadata = new AppStorage.ArticleSavingMetadata(article.getId());
        savingMetadata.trackingCode = article.getTrackingCode();

        AppStorage.getInstance(context).saveArticle(
                this, savingMetadata,
                false, ArticleStorage.SyncType.Liked,
                article.getPublishDate().getTime());

        AppStorage.getInstance(context).setArticleDisliked(article.getId(), false, article.getTrackingCode(), true);
        Profile profile = GApp.getProfile(context);
        if(profile != null && profile.isThemeMuted(article.getSource())){
            profile.removeMutedTheme(article.getSource());
        }

        N360Statistics statisticsDispatcher = getsStatisticsDispatcher(context);
        statisticsDispatcher.like(true, N360Statistics.UserActionPlace.AppWidget);
    }

    private void unlike(Context context, Headline article){
        long headlineId = article.getId();

        AppStorage.getInstance(context).deleteArticle(this, headlineId, ArticleStorage.SyncType.Liked);

        N360Statistics statisticsDispatcher = getsStatisticsDispatcher(context);
        statisticsDispatcher.like(false, N360Statistics.UserActionPlace.AppWidget);
    }

    /**
     * Toggles only the disliked flag. Unlike save and like, there is no in-progress state to
     * check.
     */
    private void dislikeArticle(Context context, Headline article) {
        long headlineId = article.getId();
        boolean dislined = AppStorage.getInstance(context).isArticleDisliked(headlineId);

        if(!dislined){
            dislike(context, article);
        }else{
            undislike(context, article);
        }
    }

    /**
     * Disliking also removes the article from the Liked set, which mirrors like() clearing the
     * dislike.
     */
    private void dislike(Context context, Headline article){
        AppStorage.getInstance(context).setArticleDisliked(article.getId(), true, article.getTrackingCode(), true);
        AppStorage.getInstance(context).deleteArticle(this, article.getId(), ArticleStorage.SyncType.Liked);

        N360Statistics statisticsDispatcher = getsStatisticsDispatcher(context);
        statisticsDispatcher.dislike(true, N360Statistics.UserActionPlace.AppWidget);
    }

    /**
     * Undoing a dislike also unmutes the source theme if the profile has it muted. A null profile
     * skips that step.
     */
    private void undislike(Context context, Headline article){
        AppStorage.getInstance(context).setArticleDisliked(article.getId(), false, article.getTrackingCode(), true);

        Profile profile = GApp.getProfile(context);
        if(profile != null && profile.isThemeMuted(article.getSource())){
            profile.removeMutedTheme(article.getSource());
        }

        N360Statistics statisticsDispatcher = getsStatisticsDispatcher(context);
        statisticsDispatcher.dislike(false, N360Statistics.UserActionPlace.AppWidget);
    }
}
