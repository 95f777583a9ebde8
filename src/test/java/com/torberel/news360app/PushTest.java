/*
 * Simulates push delivery by starting the app's FirebaseMessagingService with the fields a push
 * carries. It then reads what was posted through Robolectric's shadow NotificationManager and
 * fires the notifications' action intents. The server's own records, read through NewsServer,
 * confirm saves, dislikes and the push token. startApp runs before each test to bring the app to
 * the main screen and keep the user id the server keys its records by.
 */
package com.torberel.news360app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.torberel.news360app.controller.main.MainActivity;
import com.torberel.news360app.controller.splash.SplashActivity;
import com.torberel.news360app.managers.gcm.FCMManager;
import com.torberel.news360app.settings.SettingsManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import newsserver.NewsServer;

/**
 * Push: a message from the messaging service becomes a notification whose save and dislike
 * actions the server keeps; the push token is registered with the server.
 */
public class PushTest extends AppTest {

    /**
     * Set fresh in startApp before each test.
     */
    private Application app;
    /**
     * Read once the main screen has started, and used to look up this user's push token on the
     * server.
     */
    private String uid;

    @Before
    public void startApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        startNext(splash, MainActivity.class);
        uid = SettingsManager.getInstance(app).getUID();
    }

    @Test
    public void pushBecomesANotificationThatSavesAndDislikes() throws Exception {
        final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Article 1003 comes with an image URL, so the notification can carry a large icon.
        push("1003", "Rover finds layered rocks in Martian crater", "https://localhost:8443/images/a1003-0.png?width=640&height=360");
        waitFor("the notification", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Exactly one, since this is the only push so far.
                return shadowOf(notifications).getAllNotifications().size() == 1;
            }
        });
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Science Courier", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT)).contains("Rover finds layered rocks"));
        assertNotNull(notification.getLargeIcon());
        // Three actions in all; only the first two are checked by title: save first, then dislike.
        assertEquals(3, notification.actions.length);
        assertEquals(app.getString(R.string.notification_action_save_long), notification.actions[0].title.toString());
        assertEquals(app.getString(R.string.notification_action_dislike_long), notification.actions[1].title.toString());

        // Save: the server keeps it and the notification says so.
        notification.actions[0].actionIntent.send();
        waitFor("the server to keep the save", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The save must also update the same single notification in place, its title
                // becoming the saved text, rather than post another one.
                return NewsServer.marked("save").contains(1003L)
                        && shadowOf(notifications).getAllNotifications().size() == 1
                        && app.getString(R.string.notification_title_saved).equals(String.valueOf(
                        shadowOf(notifications).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE)));
            }
        });

        // Dislike on another push: the server keeps it and the notification goes.
        push("1001", "New phone chips put language models in your pocket", null);
        waitFor("the second notification", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // At least two, because the first notification is still posted.
                return shadowOf(notifications).getAllNotifications().size() >= 2;
            }
        });
        Notification second = null;
        // The second push is found by its body text; if none matched, second stays null and the
        // next line throws.
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            if (String.valueOf(n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT)).contains("New phone chips")) {
                second = n;
            }
        }
        // Index 1 is dislike, following the action order checked on the first notification.
        second.actions[1].actionIntent.send();
        waitFor("the server to keep the dislike", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return NewsServer.marked("dislike").contains(1001L);
            }
        });
        // After the dislike, no remaining notification mentions that story, so its notification
        // was removed.
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            assertTrue(!String.valueOf(n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT)).contains("New phone chips"));
        }
    }

    @Test
    public void tokenIsRegisteredAndUnregistered() throws Exception {
        // At start the app registers its own push token with the server.
        final String token = FirebaseInstanceId.getInstance().getToken();
        waitFor("the server to hold the app's token", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The token the server holds for this uid must equal the app's own.
                return token.equals(NewsServer.start().pushToken(uid));
            }
        });
        SettingsManager settings = SettingsManager.getInstance(app);
        assertEquals(token, settings.getPushToken());

        // Push turned off with a token stored: the server gets an empty token.
        settings.setPushEnabled(false);
        // Re-registering with push disabled sends an empty token in place of the stored one.
        FCMManager.getInstance(app).updateRegistration();
        waitFor("the server to drop the token", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "".equals(NewsServer.start().pushToken(uid));
            }
        });
        // The locally stored token is cleared as well.
        assertEquals("", settings.getPushToken());
    }

    /** The messaging service is started with the push's data, as Firebase delivers it. */
    private void push(String articleId, String title, String image) {
        // The intent carries the action Firebase's messaging service handles, with the push data
        // as string extras: articleId, title, body, source and sharingUrl, plus image only when
        // given.
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT")
                .setClass(app, FirebaseMessagingService.class)
                .putExtra("articleId", articleId)
                .putExtra("title", title)
                .putExtra("body", "Read the story")
                .putExtra("source", "Science Courier")
                .putExtra("sharingUrl", "https://localhost:8443/web/articles/" + articleId);
        if (image != null) {
            intent.putExtra("image", image);
        }
        // The service is created and sent one start command with flags 0 and start id 1; idling
        // the main looper then runs work it posted, so callers can look for the notification.
        Robolectric.buildService(FirebaseMessagingService.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
