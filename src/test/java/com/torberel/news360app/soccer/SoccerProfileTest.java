/*
 * From a league's details, it taps the toolbar title to open its menu, then the soccer cog, to
 * reach SoccerProfileFragment. In the profile's search field, "Zzz" must show the empty message,
 * and "Lake" must list Lakeside Town but not Port Albany. Tapping that result follows it, and the
 * profile lists it once the query is cleared. "Add more" must start SoccerRecommendationsActivity,
 * and after back the server's home for this uid must contain 308L. The test reuses clickText and
 * detailsFragment from SoccerDetailsTest.
 */
package com.torberel.news360app.soccer;

import static com.torberel.news360app.soccer.SoccerDetailsTest.clickText;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.torberel.news360app.AppTest;
import com.torberel.news360app.R;
import com.torberel.news360app.controller.main.MainActivity;
import com.torberel.news360app.controller.soccer.details.SoccerDetailsFragment;
import com.torberel.news360app.controller.soccer.profile.SoccerProfileFragment;
import com.torberel.news360app.controller.soccer.recommendations.SoccerRecommendationsActivity;
import com.torberel.news360app.controller.splash.SplashActivity;
import com.torberel.news360app.model.entity.soccer.SoccerLeague;

import com.torberel.news360app.settings.SettingsManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import newsserver.NewsServer;

/**
 * From the schedule card to a league, its title menu's cog to the soccer profile; soccer
 * search there follows a team, which the profile then lists; the profile opens the teams and leagues.
 */
public class SoccerProfileTest extends AppTest {

    @Test
    public void profileSearchesAndFollowsATeam() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final MainActivity main = startNext(splash, MainActivity.class);
        waitFor("the schedule card", () -> scrolledTo(main, "Premier Division"));
        clickText(main.getWindow().getDecorView(), "Premier Division");
        waitFor("the league", () -> {
            SoccerDetailsFragment details = SoccerDetailsTest.detailsFragment(main);
            return details != null && details.getEntity() instanceof SoccerLeague && details.getDetailsHolder().isLoaded();
        });

        main.getToolbar().getTitleView().performClick();
        // The title menu is the latest popup window the application has shown.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Waits until the cog is present in the menu's content.
        waitFor("the title menu", () -> menu.findViewById(R.id.soccer_cog) != null);
        menu.findViewById(R.id.soccer_cog).performClick();
        waitFor("the soccer profile", () -> profile(main) != null && profile(main).getView() != null);
        // The profile's view is read once and searched by every later check, so the profile must
        // keep showing its results in this same view.
        View screen = profile(main).getView();

        EditText search = find(screen, EditText.class);
        // A query that matches nothing.
        search.setText("Zzz");
        waitFor("the empty search message", () -> texts(screen).contains(main.getString(R.string.soccer_recommendations_search_empty)));
        search.setText("Lake");
        waitFor("the search result", () -> texts(screen).contains("Lakeside Town"));
        assertFalse(texts(screen).toString(), texts(screen).contains("Port Albany"));
        clickText(screen, "Lakeside Town");
        // Clearing the query brings back the list of followed teams.
        search.setText("");
        waitFor("the followed team in the profile", () -> texts(screen).contains("Lakeside Town"));
        System.out.println("The soccer profile shows: " + texts(screen));

        clickText(screen, "Add more");
        // peek leaves the intent in the queue; the null check keeps the wait from failing before
        // anything has started.
        waitFor("the teams and leagues", () -> SoccerRecommendationsActivity.class.getName().equals(
                shadowOf(main).peekNextStartedActivity() == null ? null
                        : shadowOf(main).peekNextStartedActivity().getComponent().getClassName()));

        // Leaving the profile sends the followed team to the server.
        main.onBackPressed();
        String uid = SettingsManager.getInstance(main).getUID();
        // Polled, because the team is sent only after back and then reaches the server.
        waitFor("the server to keep the followed team", () -> NewsServer.home(uid).contains(308L));
    }

    private static SoccerProfileFragment profile(MainActivity main) {
        Fragment fragment = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // null whenever another fragment is on top.
        return fragment instanceof SoccerProfileFragment ? (SoccerProfileFragment) fragment : null;
    }
}
