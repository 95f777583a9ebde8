/*
 * Checks the app's external entry points in one scenario: a web link to an article while no
 * activity runs, an app link to a topic, and a dynamic shortcut the app published. Each intent
 * goes through launch, which resolves it with the package manager, requires IntentLauncher to take
 * it, and then builds every activity started next until a MainActivity is reached. The
 * intro-finished flag is set first and holds for all three launches. The later launches run while
 * the earlier activities still exist.
 */
package com.torberel.news360app;

import static com.torberel.news360app.Touch.shownText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;

import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.launcher.IntentLauncher;
import com.torberel.news360app.controller.main.MainActivity;
import com.torberel.news360app.ui.view.textcore.WrappingTextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * Links and shortcuts: a web link to an article on a cold start, an app link to a theme while the
 * app runs, and a shortcut the app published, each through the activity Android picks for it.
 */
public class LinkTest extends AppTest {

    @Test
    public void linksAndShortcutsOpenArticlesAndThemes() throws Exception {
        GApp app = (GApp) RuntimeEnvironment.getApplication();
        // a returning user, who went through the intro on an earlier run, so every shortcut is out
        app.setIntroFinished();

        // a web link to an article, with the app not running
        final MainActivity article = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost/article/1007")));
        waitFor("the linked article", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                WrappingTextView text = find(article.getWindow().getDecorView(), WrappingTextView.class);
                return text != null && text.getText().toString().contains("Stock markets ended the day little changed");
            }
        });

        // an app link to a topic
        final MainActivity topic = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("bounce://topic/104")));
        waitFor("the linked topic's headlines", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both the toolbar title and a topic story are needed, so the condition passes
                // only once the topic's headlines have loaded.
                return "Climate".equals(topic.getToolbar().getTitleView().getText().toString())
                        && shownText(topic.getWindow().getDecorView(), "Record heat pushes cities to plant more trees") != null;
            }
        });

        // The home feed's top headline is absent, showing that the screen holds the topic and not
        // the home feed.
        assertTrue(shownText(topic.getWindow().getDecorView(), "New phone chips put language models in your pocket") == null);

        // the saved shortcut
        Intent shortcut = null;
        // The shortcut is matched by the id string resource; if several match, the last one's
        // intent is used.
        for (ShortcutInfo info : app.getSystemService(ShortcutManager.class).getDynamicShortcuts()) {
            if (app.getString(R.string.shortcut_saved_id).equals(info.getId())) {
                shortcut = info.getIntent();
            }
        }
        assertNotNull("the saved shortcut is published", shortcut);
        // launch also adds the browsable category to the shortcut's intent before resolving it.
        final MainActivity saved = launch(shortcut);
        waitFor("the saved screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(saved.getWindow().getDecorView()).contains("Sign in to keep your saved stories on all your devices.");
            }
        });
    }

    /** Hands the intent to the activity Android resolves it to, and follows it to the main screen. */
    private static MainActivity launch(Intent intent) throws Exception {
        // With this category, only activities that accept links from a browser can resolve the
        // intent.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo resolved = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertNotNull(intent.toString(), resolved);
        // Every entry point must land first on IntentLauncher, which then passes control on.
        assertEquals(IntentLauncher.class.getName(), resolved.activityInfo.name);
        Activity activity = Robolectric.buildActivity(IntentLauncher.class, intent).setup().get();
        // Each pass waits for the current activity to start another, checks that it finished
        // itself, and builds the next one from that intent, so the chain can be any length.
        while (!(activity instanceof MainActivity)) {
            final Activity from = activity;
            final Intent[] next = new Intent[1];
            waitFor("the next screen after " + from.getClass().getSimpleName(), new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    next[0] = shadowOf(from).getNextStartedActivity();
                    return next[0] != null;
                }
            });
            assertTrue(from.isFinishing());
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName());
            // The activity is built with the started intent itself, so its extras and data carry
            // over.
            activity = Robolectric.buildActivity(type, next[0]).setup().get();
        }
        return (MainActivity) activity;
    }
}
