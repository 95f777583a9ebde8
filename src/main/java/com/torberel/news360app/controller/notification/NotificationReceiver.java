/*
 * Handles the save and dislike actions sent from article push notifications, including ones
 * flagged as coming from a wearable. onReceive reads the article id, wear flag and notification id
 * from the intent extras. It then either saves the article and updates the saved notification, or
 * cancels the notification and sends a dislike. Both paths record a statistics event tagged with
 * where the action came from.
 */
package com.torberel.news360app.controller.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;

import com.torberel.news360app.MessagingHelper;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.model.deprecated.storage.AppStorage;
import com.torberel.news360app.model.deprecated.storage.ArticleStorage;
import com.torberel.news360app.statistics.N360Statistics;
import com.torberel.news360app.statistics.N360StatisticsDispatcher;

public class NotificationReceiver extends BroadcastReceiver {

    public static final String ACTION_DISLIKE_PUSH = "ng.bounce.dislikepush";
    public static final String ACTION_SAVE = "ng.bounce.save";

    public static final String PARAM_ARTICLE_ID = "articleId";
    public static final String PARAM_NOTIFICATION_ID = "notificationId";
    public static final String PARAM_FROM_WEAR = "fromWear";

    public NotificationReceiver() {}

    @Override
    public void onReceive(Context context, Intent intent) {

        // Without an article id nothing is done. An id that is present but not numeric makes
        // parseLong throw NumberFormatException.
        String articleIdString = intent.getStringExtra(PARAM_ARTICLE_ID);
        if (articleIdString == null)
            return;

        long articleId = Long.parseLong(articleIdString);
        boolean fromWear = intent.getBooleanExtra(PARAM_FROM_WEAR, false);
        // 0 is the default and means there is no notification to cancel; see removeNotification.
        int notificationId = intent.getIntExtra(PARAM_NOTIFICATION_ID, 0);

        // Actions other than the two constants are ignored.
        if (intent.getAction().equals(ACTION_SAVE)) {

            saveArticle(context, articleId, fromWear);

            // The whole extras bundle is passed to the messaging helper, not just the parsed
            // values.
            showSavedNotification(context, intent.getExtras());

        } else if (intent.getAction().equals(ACTION_DISLIKE_PUSH)) {

            // The notification is cancelled before the dislike is sent.
            removeNotification(context, notificationId);

            dislikeArticle(context, articleId, fromWear);

        }
    }

    /**
     * Skips the save when the article is already saved or a save is in progress. This way repeated
     * taps don't start duplicate saves or duplicate statistics events.
     */
    private void saveArticle(final Context context, long articleId, boolean fromWear) {

        boolean isSaving = AppStorage.getInstance(context).isSavingArticle(articleId, ArticleStorage.SyncType.Saved);
        boolean isAlreadySaved = AppStorage.getInstance(context).isArticleSaved(articleId, ArticleStorage.SyncType.Saved);
        if (!isAlreadySaved && !isSaving) {
            save(context, articleId, fromWear);
        }
    }

    private void save(Context context, long articleId, boolean fromWear) {

        AppStorage.getInstance(context).saveArticle(this, new AppStorage.ArticleSavingMetadata(articleId), false,
                ArticleStorage.SyncType.Saved, System.currentTimeMillis());

        // The place is Wear when the intent says fromWear, otherwise Push; dislikeArticle uses the
        // same rule.
        N360Statistics.UserActionPlace place = fromWear ? N360Statistics.UserActionPlace.Wear : N360Statistics.UserActionPlace.Push;
        N360StatisticsDispatcher.getProxy(context).save(true, place);
    }

    private void dislikeArticle(Context context, long articleId, boolean fromWear) {
        // The dislike goes through the global application instance rather than the passed context.
        GApp.instance.sendPushDislike(articleId);

        N360Statistics.UserActionPlace place = fromWear ? N360Statistics.UserActionPlace.Wear : N360Statistics.UserActionPlace.Push;
        N360StatisticsDispatcher.getProxy(context).dislike(true, place);
    }

    private void removeNotification(Context context, int notificationId) {
        // Id 0 is skipped, so the summary check runs only after a real cancel.
        if (notificationId != 0) {
            // Remove the desired one
            NotificationManagerCompat.from(context).cancel(notificationId);

            // Drop the summary notification if it is no longer needed
            MessagingHelper.removeSummaryNotificationIfNeeded(context);
        }
    }

    private void showSavedNotification(Context context, Bundle extra) {
        MessagingHelper messagingHelper = new MessagingHelper();
        messagingHelper.onUpdateSavedNotification(context, extra);
    }
}
