/*
 * Opens the rover article from the feed and runs its toolbar actions in order, each followed by
 * waitForServer. waitForServer waits until the news server's marks for that kind agree with the
 * expected state and, when a message is given, until the screen shows it. The share step goes
 * further: it picks the mail app registered by installMailApp from the chooser dialog and checks
 * the intent that was started.
 */
package com.torberel.news360app.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ListView;

import com.torberel.news360app.AppTest;
import com.torberel.news360app.R;
import com.torberel.news360app.controller.article.ArticlePagerFragment;
import com.torberel.news360app.controller.main.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import newsserver.NewsServer;

/**
 * The article's actions: save and unsave, like, dislike and share, kept by the server and told on
 * the screen.
 */
public class ArticleActionsTest extends AppTest {

    /**
     * The id the news server records in its marks when the rover article is saved, liked, disliked
     * or shared.
     */
    private static final long ROVER = 1003;

    @Test
    public void articleActionsReachTheServer() throws Exception {
        installMailApp();
        final MainActivity main = ArticleTest.openFeed();
        ArticleTest.tap(main, "Rover finds layered rocks in Martian crater");
        waitFor("the article", () -> ArticleTest.shown(main).contains("finely layered rocks"));

        action(main, R.id.action_save);
        waitForServer(main, "save", true, "Saved. Find your saved stories in the menu.");
        action(main, R.id.action_save);
        // The second click on save clears the mark, and no message is required for it.
        waitForServer(main, "save", false, null);

        action(main, R.id.action_like);
        waitForServer(main, "like", true, "Liked. You will see more stories like this.");
        action(main, R.id.action_dislike);
        waitForServer(main, "dislike", true, "Not interested? Mute the topic.");
        // Disliking also clears the earlier like, so both marks are checked.
        waitForServer(main, "like", false, null);

        action(main, R.id.action_share);
        final Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(ArticleTest.shown(share.getWindow().getDecorView()).contains("Share via"));
        ListView providers = (ListView) share.findViewById(R.id.listview);
        // getView builds a fresh row for position 0 instead of reading a laid-out child, and that
        // same row is passed to the click.
        View mail = providers.getAdapter().getView(0, null, providers);
        assertTrue(ArticleTest.shown(mail).contains("Mail"));
        providers.performItemClick(mail, 0, 0);
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Rover finds layered rocks in Martian crater", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text is read as a CharSequence and only needs to contain the sign-off, not any fixed
        // whole text.
        assertTrue(sent.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Shared via"));
        waitForServer(main, "share", true, null);
    }

    /** A mail app that takes shared text, as a phone has. */
    private static void installMailApp() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.mail";
        info.activityInfo.name = "com.example.mail.ComposeActivity";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = "com.example.mail";
        info.nonLocalizedLabel = "Mail";
        // The literal is the same action as Intent.ACTION_SEND, and with type text/plain it
        // matches the send intent asserted later.
        Intent send = new Intent("android.intent.action.SEND");
        send.setType("text/plain");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send, info);
    }

    private static void action(MainActivity main, int id) {
        // The click goes to the article fragment the pager currently shows, so it acts on the open
        // article rather than a neighbouring page.
        ArticlePagerFragment pager = (ArticlePagerFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        pager.getCurrentArticleFragment().getView().findViewById(id).performClick();
    }

    private static void waitForServer(final MainActivity main, final String kind, final boolean kept,
            final String message) throws Exception {
        waitFor(kind + " " + kept, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // kept is compared with membership, so false waits for the mark to disappear, and
                // a null message skips the screen check.
                return NewsServer.marked(kind).contains(ROVER) == kept
                        && (message == null || ArticleTest.shown(main).contains(message));
            }
        });
    }
}
