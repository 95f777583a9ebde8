/*
 * Turns incoming FCM messages into notifications. onMessage routes each message to the Flurry SDK,
 * to the Facebook notifications library, or else treats it as an article push that needs an
 * articleId and a title. Article pushes load an optional image, then post a notification with
 * open, save, dislike and share actions plus wearable actions. Save and dislike broadcast to
 * NotificationReceiver with the notification id. On Nougat and later, article notifications share
 * one group, and a summary with a fixed id is shown or cancelled by counting active notifications.
 */
package com.torberel.news360app;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spanned;

import com.facebook.notifications.NotificationsManager;
import com.flurry.android.marketing.messaging.FlurryMessaging;
import com.flurry.android.marketing.messaging.FlurryMessagingListener;
import com.flurry.android.marketing.messaging.notification.FlurryMessage;
import com.google.firebase.messaging.RemoteMessage;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.application.SettingsManager;
import com.torberel.news360app.controller.launcher.IntentLauncher;
import com.torberel.news360app.controller.notification.NotificationReceiver;
import com.torberel.news360app.model.command.binary.ImageCommand;
import com.torberel.news360app.model.deprecated.model.articles.Article;
import com.torberel.news360app.model.deprecated.model.base.AsyncCommandArguments;
import com.torberel.news360app.model.entity.image.Image;
import com.torberel.news360app.model.entity.image.ImageCompletion;
import com.torberel.news360app.model.loader.ImageLoader;
import com.torberel.news360app.tools.Constants;
import com.torberel.news360app.utils.OneLinkBuilder;

import java.util.Map;

public class MessagingHelper {

    /**
     * Group key shared by article notifications and the summary, so the system bundles them
     * together on Nougat and later.
     */
    private final static String GROUP_NAME = "Article";

    /**
     * Fixed id for the group summary: posting again replaces the single summary, and cancel with
     * this id removes it.
     */
    public static final int SUMMARY_NOTIFICATION_ID = 1;

    /**
     * Copies every FCM data pair into a Bundle as strings, so the other handlers can read push
     * fields by key. An empty data map gives an empty bundle, which fails isValidArticleBundle and
     * is dropped.
     */
    private Bundle getMessageExtras(RemoteMessage message) {
        Map<String, String> data = message.getData();
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> e : data.entrySet()) {
            bundle.putString(e.getKey(), e.getValue());
        }
        return bundle;
    }

    public void onMessage(Context context, RemoteMessage message) {
        Bundle bundle = getMessageExtras(message);

        // Order matters: a Flurry message is never checked against the Facebook test, and only a
        // message neither library claims is treated as an article.
        if (FlurryMessaging.isFlurryMessage(message)) {
            onFlurryMessage(context, message);
        } else if (NotificationsManager.canPresentCard(bundle)) {
            onFacebookMessage(context, bundle);
        } else {
            onArticleMessage(context, bundle);
        }
    }

    private void onFlurryMessage(Context context, RemoteMessage message) {
        FlurryMessage flurryMessage = FlurryMessaging.convertFcmMessageToFlurryMessage(message);
        FlurryMessaging.logNotificationReceived(flurryMessage);
        FlurryMessaging.showNotification(context, flurryMessage);
    }

    public FlurryMessagingListener createFlurryListener(final Context context) {
        return new FlurryMessagingListener() {
            @Override
            public boolean onNotificationClicked(FlurryMessage message) {
                Map<String, String> appData = message.getAppData();
                // Only a "deeplink" entry in the app data is acted on. Without it, or when no
                // activity resolves the URI, the listener returns false and the click is reported
                // as not handled.
                if (appData != null && appData.containsKey("deeplink")) {
                    String deeplink = appData.get("deeplink");
                    Intent launchIntent = new Intent(Intent.ACTION_VIEW);
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    launchIntent.setData(Uri.parse(deeplink));
                    // The Flurry message is attached to the launch intent's extras before the
                    // start, so the launched screen receives it.
                    FlurryMessaging.addFlurryMessageToIntentExtras(launchIntent, message);
                    if (launchIntent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(launchIntent);
                        return true;
                    }
                }
                return false;
            }

            @Override
            public boolean onNotificationReceived(FlurryMessage message) {
                return false;
            }

            @Override
            public void onTokenRefresh(String token) {
            }

            @Override
            public void onNonFlurryNotificationReceived(Object o) {
            }

            @Override
            public void onNotificationCancelled(FlurryMessage message) {
            }
        };
    }

    private void onFacebookMessage(final Context context, Bundle bundle) {
        NotificationsManager.presentNotification(context, bundle, new Intent(context, IntentLauncher.class), new NotificationsManager.NotificationExtender() {
            @Override
            public Notification.Builder extendNotification(Notification.Builder builder) {
                String channelIdToSendNotification = context.getString(R.string.news_channel_id);
                // Notification.Builder.setChannelId exists only from API 26, so the news channel
                // is set only when SUPPORT_OREO holds.
                if (Constants.SUPPORT_OREO) {
                    builder.setChannelId(channelIdToSendNotification);
                }
                builder.setSmallIcon(getIconRes());
                return builder;
            }
        });
    }

    /**
     * Requires a non-null "title" and the presence of an "articleId" key. For example, {articleId:
     * "42"} with no title is rejected, while {title: "X", articleId: "42"} passes. The articleId
     * value itself is not checked here.
     */
    private boolean isValidArticleBundle(Bundle bundle) {
        String title = null;
        boolean isValid = false;
        if (bundle != null) {
            if (bundle.containsKey("title")) {
                title = bundle.getString("title");
            }
            if (bundle.containsKey("articleId") && title != null) {
                isValid = true;
            }
        }
        return isValid;
    }

    private void onArticleMessage(final Context context, final Bundle extras) {
        if (!isValidArticleBundle(extras)) {
            return;
        }

        // The exception is not inspected: the message is posted with whatever bitmap the
        // completion receives, which may be null.
        retrieveImage(extras, new ImageCompletion() {
            @Override
            public void invoke(final Bitmap image, Exception exception) {
            showMessage(context, extras, image);
            }
        });
    }

    /**
     * Entry point for replacing an article notification with its saved-state version. It uses the
     * same validation and image path as incoming article pushes.
     */
    public void onUpdateSavedNotification(final Context context, final Bundle extras) {
        if (!isValidArticleBundle(extras)) {
            return;
        }

        retrieveImage(extras, new ImageCompletion() {

            @Override
            public void invoke(final Bitmap image, Exception exception) {
                showSavedNotification(context, extras, image);
            }
        });
    }

    private void showMessage(final Context context, final Bundle extras, final Bitmap image) {
        // articleId must parse as a long at this point, since the validation only checks that the
        // key exists. The id is stored as the last push article before the notification is built.
        final long articleId = Long.valueOf(extras.getString("articleId"));
        SettingsManager.getInstance(context).setLastPushArticleId(articleId);
        String source = extras.getString("source");
        String title = extras.getString("title");
        String body = extras.getString("body");
        // Title and body are joined as HTML with the title in bold and the body on the next line.
        // Markup inside either field is therefore interpreted too.
        Spanned text = Html.fromHtml("<b>" + title + "</b><br>" + body);

        Article article = createArticle(articleId, title, extras.getString("sharingUrl"));
        // The article's hash code becomes the notification id, and every save and dislike intent
        // carries it so the receiver can address this exact notification.
        final int notificationId = article.hashCode();
        PendingIntent saveWearableIntent = getSaveIntent(context, extras, true, notificationId);
        PendingIntent likePushWearableIntent = getDislikePushIntent(context, extras, true, notificationId);
        NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender();
        // The wearable gets its own save and dislike actions (fromWear true) and uses the pushed
        // image as its background. The phone actions are built separately with fromWear false.
        wearableExtender
                .addAction(new NotificationCompat.Action(R.drawable.wear_action_save_dark, context.getString(R.string.notification_action_save_wearable), saveWearableIntent))
                .addAction(new NotificationCompat.Action(R.drawable.wear_action_dislike_dark, context.getString(R.string.notification_action_dislike_wearable), likePushWearableIntent))
                .setBackground(image);

        PendingIntent saveMobileIntent = getSaveIntent(context, extras, false, notificationId);
        PendingIntent dislikePushMobileIntent = getDislikePushIntent(context, extras, false, notificationId);
        PendingIntent shareIntent = getShareIntent(context, article);

        PendingIntent openArticleIntent = getArticleIntent(context, article, extras);

        NotificationCompat.Builder builder = createNotificationBuilder(context, extras, image);
        builder.setContentTitle(source)
                .setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(source).bigText(text))
                .setContentIntent(openArticleIntent)
                .addAction(0, getSaveText(context), saveMobileIntent)
                .addAction(0, getDislikeText(context), dislikePushMobileIntent)
                .addAction(0, getShareText(context), shareIntent)
                .extend(wearableExtender);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify(notificationId, builder.build());

        // Runs after notify so the active-notification count includes the one just posted.
        updateSummaryNotification(context);
    }

    private String getSaveText(Context context) {
        return context.getString(getSaveTextResource());
    }

    private String getDislikeText(Context context) {
        return context.getString(getDislikeTextResource());
    }

    private String getShareText(Context context) {
        return context.getString(getShareTextResource());
    }

    private int getSaveTextResource() {
        // Nougat and later show action labels in a wider layout, so the longer strings are chosen
        // there. The dislike and share resource pickers below follow the same rule.
        return Constants.SUPPORT_NOUGAT ? R.string.notification_action_save_long : R.string.notification_action_save;
    }

    private int getDislikeTextResource() {
        return Constants.SUPPORT_NOUGAT ? R.string.notification_action_dislike_long :
                R.string.notification_action_dislike;
    }

    private int getShareTextResource() {
        return Constants.SUPPORT_NOUGAT ? R.string.notification_action_share_long : R.string.notification_action_share;
    }

    /**
     * Public counterpart of the cancel branch in updateSummaryNotification. It never posts a
     * summary and only removes it once one or no notifications remain active.
     */
    public static void removeSummaryNotificationIfNeeded(Context context) {
        if (Constants.SUPPORT_NOUGAT) {
            if (!shouldShowSummaryNotification(context)) {
                NotificationManagerCompat.from(context).cancel(SUMMARY_NOTIFICATION_ID);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static boolean shouldShowSummaryNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Counts all of this app's active notifications, the summary included. With one article
        // notification the length is 1, so there is no summary. With two it is 2, so a summary is
        // shown, and that summary then makes the count 3.
        return notificationManager.getActiveNotifications().length > 1;
    }

    private void updateSummaryNotification(Context context) {
        if (Constants.SUPPORT_NOUGAT) {
            if (shouldShowSummaryNotification(context)) {
                showSummaryNotification(context);
            } else {
                NotificationManagerCompat.from(context).cancel(SUMMARY_NOTIFICATION_ID);
            }
        }
    }

    private void showSummaryNotification(Context context) {
        // The summary carries only the small icon and an inbox summary line. It is marked as group
        // summary under GROUP_NAME so it stands in for the grouped article notifications.
        NotificationCompat.Builder groupSummary = createNotificationBuilder(context)
                .setStyle(new NotificationCompat.InboxStyle())
                .setSmallIcon(getIconRes())
                .setStyle(new NotificationCompat.InboxStyle().setSummaryText
                        (context.getString(R.string.push_breaking_news)))
                .setGroupSummary(true)
                .setGroup(GROUP_NAME);
        if (Constants.SUPPORT_NOUGAT) {
            groupSummary.setColor(ContextCompat.getColor(context, R.color.primary_color));
        }
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify(SUMMARY_NOTIFICATION_ID, groupSummary.build());
    }

    /**
     * Every builder here targets the news channel id read from resources. The one-argument form is
     * the base for both the summary and the article notifications.
     */
    private NotificationCompat.Builder createNotificationBuilder(Context context) {
        String channelIdToSendNotification = context.getString(R.string.news_channel_id);
        return new NotificationCompat.Builder(context, channelIdToSendNotification);
    }

    protected void showSavedNotification(Context context, Bundle extras, Bitmap image) {
        // Bundle.getInt returns 0 when "notificationId" is absent. When the extras carry the id
        // stored by getActionIntent, notify replaces that earlier article notification in place.
        int notificationId = extras.getInt("notificationId");
        long articleId = Long.valueOf(extras.getString("articleId"));
        Article article = createArticle(articleId);
        PendingIntent openArticlePendingIntent = getArticleIntent(context, article, extras);

        NotificationCompat.Builder notificationBuilder = createNotificationBuilder(context, extras, image);
        notificationBuilder.setContentTitle(context.getString(R.string.notification_title_saved))
                .setContentIntent(openArticlePendingIntent);
        NotificationManagerCompat.from(context).notify(notificationId, notificationBuilder.build());
    }

    /**
     * Shared base for article-style notifications: bold title as content text, image as large
     * icon, auto-cancel on tap. On Nougat and later it also sets the group and the accent color.
     */
    protected NotificationCompat.Builder createNotificationBuilder(Context context, Bundle extras, Bitmap image) {
        String title = extras.getString("title");
        Spanned smallContent = Html.fromHtml("<b>" + title + "</b>");
        NotificationCompat.Builder builder = createNotificationBuilder(context)
                .setSmallIcon(getIconRes())
                .setContentText(smallContent)
                .setAutoCancel(true)
                .setLargeIcon(image);
        if (Constants.SUPPORT_NOUGAT) {
            builder.setGroup(GROUP_NAME);
            builder.setColor(ContextCompat.getColor(context, R.color.notification_accent_color));
        }
        return builder;
    }

    private Article createArticle(long articleId) {
        return createArticle(articleId, null, null);
    }

    /**
     * The anonymous arguments answer the same articleId for every class asked and give no tracking
     * code. Title and sharing URL may be null, as in the saved-notification path.
     */
    private Article createArticle(final long articleId, String title, String sharingUrl) {
        Article article = new Article(new AsyncCommandArguments() {
            @Override
            public long getIdArg(Class<?> clazz) {
                return articleId;
            }

            @Override
            public String getTrackingCode() {
                return null;
            }
        });
        article.setTitle(title);
        article.setSharingUrl(sharingUrl);
        return article;
    }

    private PendingIntent getArticleIntent(Context context, Article article, Bundle extras) {
        Intent intent = new Intent(context, IntentLauncher.class);
        intent.putExtra("PARAM_HEADLINE", (Parcelable) article);
        intent.putExtra("PARAM_FROM_PUSH_NOTIFICATION", true);
        // All push extras are copied onto the launch intent next to the article and the from-push
        // flag, so IntentLauncher sees the original fields.
        intent.putExtras(extras);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // The request code comes from the intent's hash code. FLAG_UPDATE_CURRENT makes a matching
        // existing PendingIntent take these new extras.
        return PendingIntent.getActivity(context.getApplicationContext(), intent.hashCode(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent getSaveIntent(Context context, Bundle extras, boolean fromWear, int notificationId) {
        return getActionIntent(context, extras, "ng.bounce.save", fromWear, notificationId);
    }

    private PendingIntent getDislikePushIntent(Context context, Bundle extras, boolean fromWear, int notificationId) {
        return getActionIntent(context, extras, "ng.bounce.dislikepush", fromWear, notificationId);
    }

    private PendingIntent getShareIntent(Context context, Article article) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, article.getTitle());
        shareIntent.putExtra(Intent.EXTRA_TEXT, getSharingUrl(context, article));
        shareIntent.setType("text/plain");
        // The send intent is wrapped in a chooser with no title, so tapping Share asks the user
        // which app to share with.
        return PendingIntent.getActivity(context, shareIntent.hashCode(), Intent.createChooser(shareIntent, null), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private String getSharingUrl(Context context, Article article) {
        // When GApp says a OneLink is needed, the share text is a generated article link tagged
        // "share_push". Otherwise it is the sharing URL from the push, which may be null.
        return GApp.instance.needShareOneLink() ? OneLinkBuilder.createArticleLink(context, article, "share_push", null) : article.getSharingUrl();
    }

    /**
     * Save and dislike both broadcast to NotificationReceiver with the given action string. Each
     * carries the full push extras plus notificationId and a fromWear flag, so the receiver can
     * tell phone taps from wearable taps.
     */
    private PendingIntent getActionIntent(Context context, Bundle extras, String action, boolean fromWear, int notificationId) {
        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.setAction(action);
        intent.putExtras(extras);
        intent.putExtra("notificationId", notificationId);
        intent.putExtra("fromWear", fromWear);
        return PendingIntent.getBroadcast(context, intent.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    protected void loadImage(Image image, ImageCommand.ImageSize imageSize, final ImageCompletion completion) {
        ImageCommand command = new ImageCommand(image, imageSize);
        // Each load has a loader of its own, which it destroys when done.
        // Destroy runs after the completion has used the bitmap.
        final ImageLoader loader = new ImageLoader();
        loader.loadImage(command, new ImageCompletion() {
            @Override
            public void invoke(Bitmap bitmap, Exception e) {
                completion.invoke(bitmap, e);
                loader.destroy();
            }
        });
    }

    /**
     * Only an "image" key triggers a load, always at SMALL size. Without it the completion is
     * invoked at once with a null bitmap and null exception, so the notification is still posted
     * without an image.
     */
    protected void retrieveImage(final Bundle extras, final ImageCompletion completion) {
        Image image = null;
        if (extras.containsKey("image")) {
            String url = extras.getString("image");
            image = new Image();
            image.setUrl(url);
        }
        if (image != null) {
            loadImage(image, ImageCommand.ImageSize.SMALL, completion);
        } else if (completion != null) {
            completion.invoke(null, null);
        }
    }

    private int getIconRes() {
        return R.drawable.statusbar_notify_icon;
    }
}
