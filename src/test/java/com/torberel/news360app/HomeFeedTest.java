/*
 * Runs the home feed under Robolectric against the local news server. The class setup first adds
 * twenty older briefs to the server's data and restarts the server, so the feed has a second page.
 * Each test opens the home screen through openHome, which goes from splash to main and waits for
 * the first headlines. Views are then found with headlines, which picks the HeadlineFragment, and
 * with view and hasServerImage, which search the visible view tree. The tests cover paging on and
 * refreshing the phone list, the tablet grid with its images, the editions dialog across
 * recreation, and the intro card's Set up button.
 */
package com.torberel.news360app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberel.news360app.controller.actionpromo.ActionPromoEditionsDialog;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.headline.HeadlineFragment;
import com.torberel.news360app.controller.headline.ListHeadlineFragment;
import com.torberel.news360app.controller.headline.TabletGridHeadlineFragment;
import com.torberel.news360app.controller.intro.IntroActivity;
import com.torberel.news360app.controller.main.MainActivity;
import com.torberel.news360app.controller.splash.SplashActivity;
import com.torberel.news360app.model.deprecated.model.actionpromo.ActionPromoCard;
import com.torberel.news360app.model.deprecated.model.actionpromo.EditionsCard;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import newsserver.NewsServer;

/**
 * The home feed beyond its first load: paging on with the server's cursor, refresh, the grid
 * layout with the server's images, and a promo card's action.
 */
public class HomeFeedTest extends AppTest {

    /**
     * Title of the feed's top story; seeing it shows the feed is at its start.
     */
    private static final String FIRST = "New phone chips put language models in your pocket";
    /**
     * Number of briefs added; "AI brief 20", the last one, shows only once the second page has
     * loaded.
     */
    private static final int BRIEFS = 20;

    /**
     * The stand-in's data has one page of home stories; the server restarts with twenty older
     * briefs on a home topic, which give the feed a second page.
     */
    @BeforeClass
    public static void serveTwoPages() throws Exception {
        // The path is relative, so the test must run from the project root.
        String data = new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8);
        StringBuilder briefs = new StringBuilder();
        for (int i = 1; i <= BRIEFS; i++) {
            // For brief i, the id is 5000 + i, the story is 500 + i and the hours are 40 + i.
            // Brief 1, for example, gets id 5001, story 501 and hours 41. Each entry ends with a
            // comma so it sits before the articles already in the array.
            briefs.append(String.format("{\"id\": %d, \"story\": %d, \"source\": 202, \"tags\": [102], \"hours\": %d,"
                    + " \"images\": [[640, 360]], \"title\": \"AI brief %d\", \"text\": [\"Brief number %d.\"]},",
                    5000 + i, 500 + i, 40 + i, i, i));
        }
        Path file = Files.createTempFile("feed-data", ".json");
        // The temp file is removed when the JVM exits.
        file.toFile().deleteOnExit();
        // Puts the briefs right after the opening bracket of "articles". replace changes every
        // match, and if the exact text is missing nothing is added and the feed keeps one page.
        Files.write(file, data.replace("\"articles\": [", "\"articles\": [" + briefs).getBytes(StandardCharsets.UTF_8));
        // The property is set before the restart so the server starts again reading the new file.
        System.setProperty("newsserver.data", file.toString());
        NewsServer.stop();
        NewsServer.start();
    }

    /** The home feed once its first page has arrived, unscrolled. */
    private static MainActivity openHome() throws Exception {
        // setup() takes the splash screen through create, start and resume; startNext then follows
        // it to MainActivity.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final MainActivity main = startNext(splash, MainActivity.class);
        // Only at least one headline is required here; the first page's exact count is checked by
        // the test that needs it.
        waitFor("the home feed", () -> headlines(main).getHeadlinesCount() > 0);
        return main;
    }

    /**
     * Returns the first HeadlineFragment the fragment manager holds, or throws AssertionError if
     * there is none.
     */
    static HeadlineFragment headlines(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HeadlineFragment) {
                return (HeadlineFragment) fragment;
            }
        }
        throw new AssertionError("no headline fragment");
    }

    /** The shown view with the given text or content description. */
    static View view(View view, String label) {
        // Searches depth first, children in order. A view that isn't VISIBLE is skipped with
        // everything under it, so hidden copies of a label are never returned.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if ((view instanceof TextView && label.equals(((TextView) view).getText().toString()))
                || label.equals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = view(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean hasServerImage(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        // Only an ImageView holding a BitmapDrawable counts; other kinds of drawable do not.
        if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasServerImage(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void listPagesOnWithTheServersCursorAndRefreshes() throws Exception {
        final MainActivity main = openHome();
        final HeadlineFragment feed = headlines(main);
        // With the default phone configuration, the feed is the list layout.
        assertTrue(feed instanceof ListHeadlineFragment);
        // Six stories and the promoted article, then fourteen briefs, make the first page.
        assertEquals(21, feed.getHeadlinesCount());

        // Reaching the last brief loads the second page: 21 + (20 − 14) = 27 headlines.
        waitFor("the second page", () -> scrolledTo(main, "AI brief " + BRIEFS));
        assertEquals(27, feed.getHeadlinesCount());

        // Finds Refresh by its text or content description anywhere in the window.
        view(main.getWindow().getDecorView(), "Refresh").performClick();
        // The refresh drops the second page, which brings the count back to 21.
        waitFor("the refreshed first page", () -> feed.getHeadlinesCount() == 21);
        waitFor("the first page from its top", () -> scrolledTo(main, FIRST));
        // Only visible text is searched, and the last brief, which is on page two, is no longer
        // among it.
        assertFalse(texts(main.getWindow().getDecorView()).contains("AI brief " + BRIEFS));
    }

    /**
     * The xlarge-land qualifiers make the feed use the tablet grid.
     */
    @Test
    @Config(qualifiers = "xlarge-land")
    public void gridLaysOutHeadlinesWithTheServersImages() throws Exception {
        // The grid's tutorial card loops its animation for ever; frames then run only as the
        // clock moves on, not within each idle.
        ShadowChoreographer.setPaused(true);
        final MainActivity main = openHome();
        assertTrue(headlines(main) instanceof TabletGridHeadlineFragment);
        // Waits until the grid both shows the top story's title and holds at least one bitmap
        // image.
        waitFor("the headlines with their images", () -> texts(headlines(main).getView()).contains(FIRST)
                && hasServerImage(headlines(main).getView()));
    }

    @Test
    public void editionsCardDialogClosesWhenTheScreenIsRecreated() throws Exception {
        final MainActivity main = openHome();
        // The server's editions card, behind its other cards here, asks to change the edition.
        final EditionsCard[] card = new EditionsCard[1];
        // The card list is null until the server's promo cards arrive.
        waitFor("the server's cards", () -> GApp.instance.getActionPromoDataHolder().getActionPromoCards() != null);
        // Keeps the last EditionsCard in the list; if there is none, card[0] stays null.
        for (ActionPromoCard promo : GApp.instance.getActionPromoDataHolder().getActionPromoCards()) {
            card[0] = promo instanceof EditionsCard ? (EditionsCard) promo : card[0];
        }
        main.onChangeEditionPressed(card[0]);
        // The dialog is added under the empty tag "".
        waitFor("the editions dialog", () -> main.getSupportFragmentManager().findFragmentByTag("") instanceof ActionPromoEditionsDialog);

        // The system recreates the screen; the dialog, whose card was not kept, closes.
        main.recreate();
        // recreate() builds a new activity, so the current one is taken from GApp rather than from
        // main.
        final MainActivity recreated = (MainActivity) GApp.instance.getCurrentActivity();
        waitFor("the dialog to close", () -> recreated.getSupportFragmentManager().findFragmentByTag("") == null);
    }

    @Test
    public void introCardSetUpOpensThePersonalizedIntro() throws Exception {
        final MainActivity main = openHome();
        // Set up is the button text on the intro card in the feed.
        view(headlines(main).getView(), "Set up").performClick();
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so it is kept in the array for the
        // assertion below.
        waitFor("the intro to be started", () -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(IntroActivity.class.getName(), next[0].getComponent().getClassName());
    }
}
