/*
 * Drives a theme's own feed and checks what it leaves in the server's stored profile. Both tests
 * start from openHome and act on the screen by clicking views found by their text. They then read
 * the profile back over HTTPS through serverProfile, whose JSON arrays home, loved and ids turn
 * into lists of theme ids to compare with SCIENCE and MARS. Each read makes a new request, so a
 * check run again and again inside waitFor sees the server's state at that moment.
 */
package com.torberel.news360app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.article.MuteDialog;
import com.torberel.news360app.controller.headline.HeadlineFragment;
import com.torberel.news360app.controller.main.MainActivity;
import com.torberel.news360app.controller.splash.SplashActivity;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.entity.profile.theme.Tag;
import com.torberel.news360app.settings.SettingsManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

/**
 * A theme's own feed, opened from the menu, and what adding, loving and muting it leave on the
 * server.
 */
public class ThemeFeedTest extends AppTest {

    /**
     * Theme ids as they appear in the server profile's arrays: SCIENCE is the theme the first test
     * opens, and MARS the one the second test mutes.
     */
    private static final long SCIENCE = 12;
    private static final long MARS = 301;

    private static MainActivity openHome() throws Exception {
        // A reader past the intro, whose menu is open to use.
        GApp.instance.setIntroFinished();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final MainActivity main = startNext(splash, MainActivity.class);
        // Both tests go on to look up views in this feed, so at least one headline must have
        // loaded first.
        waitFor("the home feed", () -> HomeFeedTest.headlines(main).getHeadlinesCount() > 0);
        return main;
    }

    /** The nearest view at or above the given one that handles clicks. */
    private static View clickable(View view) {
        // Walks up the parents until it reaches a view with a click listener; the loop has no
        // other stop, so the given view or one of its ancestors must have one.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The profile the server keeps for the app's user. */
    private static JSONObject serverProfile(MainActivity main) throws Exception {
        HttpsURLConnection connection = (HttpsURLConnection) new URL("https://localhost:8443/v4/profile").openConnection();
        // The server finds the profile by this header, whose value is the UID that SettingsManager
        // keeps for the app.
        connection.setRequestProperty("N360-ACCESS-TOKEN", SettingsManager.getInstance(main).getUID());
        // The whole body is read as UTF-8 on the calling thread and parsed as one JSON object.
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    private static List<Long> ids(JSONArray themes) throws Exception {
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < themes.length(); i++) {
            // Each array element is an object whose id field is read as a long, and the array's
            // order is kept.
            ids.add(themes.getJSONObject(i).getLong("id"));
        }
        return ids;
    }

    private static List<Long> home(MainActivity main) throws Exception {
        // The theme ids in the profile's home tags; loved reads the home's tagAttributes instead,
        // each with its own request.
        return ids(serverProfile(main).getJSONObject("home").getJSONArray("tags"));
    }

    private static List<Long> loved(MainActivity main) throws Exception {
        return ids(serverProfile(main).getJSONObject("home").getJSONArray("tagAttributes"));
    }

    @Test
    public void themeFromTheMenuShowsItsHeadlinesAndAddCyclesLoveRemoveAddOnTheServer() throws Exception {
        final MainActivity main = openHome();
        // The menu item's text may sit in a child view, so clickable climbs to the view that
        // actually takes the click.
        clickable(HomeFeedTest.view(main.getWindow().getDecorView(), "Science")).performClick();
        final HeadlineFragment feed = HomeFeedTest.headlines(main);
        // The check needs both the fragment's current theme and a Science headline on screen, so
        // it passes only once the new feed has loaded, not while the old one still shows.
        waitFor("the Science feed", () -> feed.getCurrentTheme() != null && "Science".equals(feed.getCurrentTheme().getName())
                && scrolledTo(main, "Record heat pushes cities to plant more trees"));
        // A technology headline from the home feed must not appear in the theme feed's view.
        assertFalse(texts(feed.getView()).contains("New phone chips put language models in your pocket"));

        // Science is in the home the edition gave: add loves it, then removes it, then adds it.
        View add = HomeFeedTest.view(main.getWindow().getDecorView(), "Add");
        add.performClick();
        waitFor("Science loved on the server", () -> loved(main).contains(SCIENCE));
        add.performClick();
        waitFor("Science removed on the server", () -> !home(main).contains(SCIENCE));
        // Removing the theme must also drop its love, not only its place in home.
        assertFalse(loved(main).contains(SCIENCE));
        add.performClick();
        waitFor("Science added on the server", () -> home(main).contains(SCIENCE));
    }

    @Test
    public void themeMutedInTheMuteDialogIsKeptByTheServerAndLeavesTheFeed() throws Exception {
        final MainActivity main = openHome();
        final String rover = "Rover finds layered rocks in Martian crater";
        waitFor("a Mars story", () -> scrolledTo(main, rover));
        final HeadlineFragment feed = HomeFeedTest.headlines(main);

        // A long press on the story opens its actions; dislike offers to mute its themes.
        View cell = HomeFeedTest.view(feed.getView(), rover);
        while (!(cell.getParent() instanceof RecyclerView)) {
            cell = (View) cell.getParent();
        }
        // Only a down event is sent, at (10, 10) inside the cell and with no up, so the finger
        // stays held on the story.
        cell.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
        final View story = cell;
        waitFor("the story's actions", () -> story.findViewById(R.id.dislike) != null && story.findViewById(R.id.dislike).isShown());
        story.findViewById(R.id.dislike).performClick();
        // One-element arrays let the lambdas store what they find, since a lambda can capture only
        // effectively final locals.
        final View[] offer = new View[1];
        waitFor("the mute offer", () -> (offer[0] = muteAction(main.getWindow().getDecorView())) != null);
        offer[0].performClick();

        final MuteDialog[] dialog = new MuteDialog[1];
        waitFor("the mute dialog", () -> (dialog[0] = (MuteDialog) feed.getChildFragmentManager().findFragmentByTag("MuteDialog")) != null
                && dialog[0].getView() != null);
        ListView themes = dialog[0].getView().findViewById(R.id.list_view);
        for (int i = 0; i < themes.getAdapter().getCount(); i++) {
            // Every entry named Mars is clicked, each through a freshly made row view for its
            // position, with the position also used as the id.
            if ("Mars".equals(((Tag) themes.getAdapter().getItem(i)).getName())) {
                themes.performItemClick(themes.getAdapter().getView(i, null, themes), i, i);
            }
        }
        dialog[0].getView().findViewById(R.id.done).performClick();

        // The server keeps mutes in a top-level muted array, not under home.
        waitFor("Mars muted on the server", () -> ids(serverProfile(main).getJSONArray("muted")).contains(MARS));
        // Later answers leave out the muted theme's stories, not only the disliked one.
        HomeFeedTest.view(main.getWindow().getDecorView(), "Refresh").performClick();
        // The refresh counts as done once a technology story is on screen again.
        waitFor("the refreshed feed", () -> feed.getHeadlinesCount() > 0 && scrolledTo(main, "Foldable screens get tougher and cheaper"));
        assertFalse(titles(feed).toString(), titles(feed).contains(rover));
        assertFalse(titles(feed).toString(), titles(feed).contains("What the new Mars samples could tell us"));
    }

    /** The snackbar's shown "Mute" action. */
    private static View muteAction(View view) {
        // isShown is false when this view or any of its ancestors is hidden, so a whole hidden
        // branch is skipped.
        if (!view.isShown()) {
            return null;
        }
        // A view with the action id is taken to be a TextView, and its text must read Mute.
        if (view.getId() == R.id.action && "Mute".equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = muteAction(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> titles(HeadlineFragment feed) {
        List<String> titles = new ArrayList<>();
        // Reads the fragment's data holder rather than the screen, so headlines that are not laid
        // out still count.
        for (Headline headline : feed.getDataHolder().getHeadlines()) {
            titles.add(headline.getTitle());
        }
        return titles;
    }
}
