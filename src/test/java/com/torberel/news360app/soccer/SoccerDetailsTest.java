/*
 * Goes from the home feed's schedule card to a league, then to one of its teams, then to one of
 * that team's matches, checking what each details screen shows. loaded waits until the fragment in
 * fragment_container is a SoccerDetailsFragment that has loaded an entity of the wanted type, and
 * then runs pending main-looper work. page finds a tab's view among the details screen's child
 * fragments. clickText and findText locate a visible TextView by its exact text and click its
 * nearest clickable ancestor. The package-visible helpers are shared with the other soccer tests.
 */
package com.torberel.news360app.soccer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torberel.news360app.AppTest;
import com.torberel.news360app.R;
import com.torberel.news360app.controller.main.MainActivity;
import com.torberel.news360app.controller.soccer.details.SoccerDetailsFragment;
import com.torberel.news360app.controller.soccer.details.comments.SoccerCommentsFragment;
import com.torberel.news360app.controller.soccer.details.matches.SoccerMatchesFragment;
import com.torberel.news360app.controller.soccer.details.squad.SoccerSquadFragment;
import com.torberel.news360app.controller.soccer.details.standings.SoccerStandingsFragment;
import com.torberel.news360app.controller.splash.SplashActivity;
import com.torberel.news360app.model.entity.soccer.SoccerLeague;
import com.torberel.news360app.model.entity.soccer.SoccerMatch;
import com.torberel.news360app.model.entity.soccer.SoccerTeam;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

/**
 * The soccer schedule card on the home feed opens a league's details; from there a team and a match.
 */
public class SoccerDetailsTest extends AppTest {

    @Test
    public void scheduleCardOpensLeagueTeamAndMatchDetails() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final MainActivity main = startNext(splash, MainActivity.class);
        // Waits until the league's name is reached on the feed before tapping it.
        waitFor("the schedule card's league", () -> scrolledTo(main, "Premier Division"));
        clickText(main.getWindow().getDecorView(), "Premier Division");

        // The league: its matches (a finished one with its score, the live one with its minute)
        // and its table.
        SoccerDetailsFragment league = loaded(main, SoccerLeague.class);
        List<String> shown = texts(league.getView());
        System.out.println("The league shows: " + shown);
        // "2 - 1" is the finished match's score.
        assertTrue(shown.toString(), shown.contains("2 - 1") && shown.contains("Eastfield Athletic"));
        // The pattern accepts minutes 45 to 89 with an apostrophe: "67'" matches, while "44'" and
        // "90'" do not.
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.matches("(4[5-9]|[5-8]\\d)'")));

        // A row of the table opens the team with its squad.
        clickText(page(league, SoccerStandingsFragment.class), "Harbor City FC");
        SoccerDetailsFragment team = loaded(main, SoccerTeam.class);
        // The team screen's title is the team, and its subtitle is the league it was opened from.
        assertEquals("Harbor City FC", team.getActionBarTitle());
        assertEquals("Premier Division", team.getActionBarSubtitle());
        waitFor("the squad", () -> texts(page(team, SoccerSquadFragment.class)).containsAll(Arrays.asList("Dan Moss", "Ian Wolfe")));

        // One of the team's results opens the match with its commentary.
        clickText(page(team, SoccerMatchesFragment.class, 1), "Eastfield Athletic");
        SoccerDetailsFragment match = loaded(main, SoccerMatch.class);
        waitFor("the commentary", () -> texts(page(match, SoccerCommentsFragment.class)).containsAll(Arrays.asList(
                "Full time: Harbor City FC 1-1 Eastfield Athletic.", "Red card for Luke Byrne (Harbor City FC).", "70'")));
        System.out.println("The match shows: " + texts(match.getView()));
    }

    /** The top soccer details screen once it has loaded an entity of the type. */
    private SoccerDetailsFragment loaded(final MainActivity main, final Class<?> type) throws Exception {
        // The fragment is looked up again on every check, because each navigation replaces it and
        // its holder may not exist yet.
        waitFor(type.getSimpleName() + " details", () -> {
            SoccerDetailsFragment details = detailsFragment(main);
            return details != null && details.getDetailsHolder() != null && details.getDetailsHolder().isLoaded()
                    && type.isInstance(details.getEntity());
        });
        // Runs posted main-thread work so that the returned screen's tabs are in place.
        shadowOf(Looper.getMainLooper()).idle();
        return detailsFragment(main);
    }

    private static View page(SoccerDetailsFragment details, Class<? extends Fragment> type) {
        return page(details, type, 0);
    }

    /** The view of the details screen's tab of the type: the first (0), the second (1). */
    private static View page(SoccerDetailsFragment details, Class<? extends Fragment> type, int index) {
        for (Fragment fragment : details.getChildFragmentManager().getFragments()) {
            // The index is decremented only when the type matches: with index 1 the first match
            // sees 1, and the second sees 0 and is returned.
            if (type.isInstance(fragment) && index-- == 0) {
                return fragment.getView();
            }
        }
        // Reached when fewer fragments of the type exist than the index asks for.
        throw new AssertionError("no " + type.getSimpleName());
    }

    static SoccerDetailsFragment detailsFragment(MainActivity main) {
        // null unless the top fragment in the container is a details screen.
        Fragment fragment = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return fragment instanceof SoccerDetailsFragment ? (SoccerDetailsFragment) fragment : null;
    }

    /** Clicks the nearest clickable view holding the text. */
    static void clickText(View root, String text) {
        View view = findText(root, text);
        assertTrue("no " + text, view != null);
        // Climbs from the label to its first clickable ancestor, such as the row that holds it.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    static View findText(View view, String text) {
        // A view that is not VISIBLE hides its whole subtree, so a hidden copy of the text is
        // never found.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The text must be equal in full, not just contained.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth-first in child order; the first match wins.
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
