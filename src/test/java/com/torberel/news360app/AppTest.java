/*
 * Base class for the app tests. It starts the local news server once for each test class. It gives
 * the tests polling helpers that run the Robolectric main looper while the app's network threads
 * work, and view-tree searches that only see visible views. startNext and scrolledTo are meant to
 * be called inside waitFor or a similar loop.
 */
package com.torberel.news360app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torberel.news360app.controller.main.MainActivity;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import newsserver.NewsServer;

/**
 * Runs the app under Robolectric against the news server stand-in, which the tests start on this
 * machine.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

    @BeforeClass
    public static void startServer() {
        // Runs once per test class, before any test talks to the server.
        NewsServer.start();
        // Setting the app.log system property streams the app's log to standard output.
        if (Boolean.getBoolean("app.log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
    }

    /**
     * Runs the main looper, while the app's background threads talk to the server, until the
     * condition holds.
     */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // The app.wait system property overrides the 30-second limit, in milliseconds.
        long end = System.currentTimeMillis() + Long.getLong("app.wait", 30000);
        while (System.currentTimeMillis() < end) {
            // Runs whatever was posted to the main looper in the last 50 ms, such as the results
            // that background threads hand back.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            // The pause gives background threads real time to progress between checks.
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /**
     * Starts the next activity of the type that the app started, as Android would; activities of
     * other types started before it are passed over.
     */
    protected static <T extends Activity> T startNext(Activity from, Class<T> type) throws Exception {
        final Activity activity = from;
        final Intent[] next = new Intent[1];
        waitFor(type.getSimpleName() + " to be started", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each call takes the next started intent off the queue, so intents for other
                // activities are used up and skipped.
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null && next[0].getComponent() != null
                        && type.getName().equals(next[0].getComponent().getClassName());
            }
        });
        // setup() takes the activity through create, start and resume.
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    /** Opens the home feed's menu from the action bar, as the reader's tap on its home button does. */
    protected static void openMenu(final MainActivity main) throws Exception {
        shadowOf(main).clickMenuItem(android.R.id.home);
        waitFor("the menu to open", main::isMenuVisible);
    }

    /**
     * Whether the activity shows the text, scrolling its list down a screen when it does not yet.
     */
    protected static boolean scrolledTo(Activity activity, String text) {
        View root = activity.getWindow().getDecorView();
        if (texts(root).contains(text)) {
            return true;
        }
        RecyclerView list = find(root, RecyclerView.class);
        if (list != null) {
            // Scrolls by one list height, so the next check sees the next screen.
            list.scrollBy(0, list.getHeight());
        }
        return false;
    }

    protected static <T extends View> T find(View view, Class<T> type) {
        // Searches depth first and returns the first visible match; hidden views match nothing,
        // though their children are still searched.
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The texts of every shown text view under the root.
     */
    protected static List<String> texts(View root) {
        List<String> result = new ArrayList<>();
        collectTexts(root, result);
        return result;
    }

    private static void collectTexts(View view, List<String> result) {
        // A view that is not visible hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            result.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), result);
            }
        }
    }
}
