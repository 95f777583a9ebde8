package com.torberel.news360app.soccer;

import static com.torberel.news360app.soccer.SoccerDetailsTest.clickText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;

import com.torberel.news360app.AppTest;
import com.torberel.news360app.controller.main.MainActivity;
import com.torberel.news360app.controller.soccer.recommendations.SoccerRecommendationsActivity;
import com.torberel.news360app.controller.soccer.recommendations.league.SoccerLeagueFragment;
import com.torberel.news360app.controller.splash.SplashActivity;
import com.torberel.news360app.settings.SettingsManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import newsserver.NewsServer;

/**
 * Picking teams and leagues: the popular teams by league, a league's teams, and Done, which sends
 * the picked team to the server.
 */
public class SoccerRecommendationsTest extends AppTest {

    @Test
    public void picksATeamAndSendsIt() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final MainActivity main = startNext(splash, MainActivity.class);
        // What the soccer profile's "Add more" asks of the main screen.
        main.showTeamsAndLeagues();
        final SoccerRecommendationsActivity picker = startNext(main, SoccerRecommendationsActivity.class);
        final View screen = picker.getWindow().getDecorView();
        waitFor("the popular teams", () -> texts(screen).contains("Northbridge United"));
        assertTrue(texts(screen).toString(), texts(screen).contains("Premier Division"));
        clickText(screen, "Northbridge United");

        waitFor("the league's More", () -> scrolledTo(picker, "More"));
        // at a person's pace: the app refuses a second action within 300 ms of opening the picker
        Thread.sleep(400);
        clickText(screen, "More");
        waitFor("the league's teams", () -> "Premier Division".equals(picker.getToolbar().getTitle().toString())
                && texts(screen).contains("Eastfield Athletic"));
        // the league's own row names it, with what it is below
        View[] league = new View[1];
        for (Fragment fragment : picker.getSupportFragmentManager().getFragments()) {
            league[0] = fragment instanceof SoccerLeagueFragment ? fragment.getView() : league[0];
        }
        View[] kind = new View[1];
        waitFor("the league's row", () -> (kind[0] = SoccerDetailsTest.findText(league[0], "League")) != null);
        assertEquals(Arrays.asList("Premier Division", "League"), texts((View) kind[0].getParent()));
        picker.onBackPressed();
        waitFor("the popular teams again", () -> picker.getToolbar().getTitle().toString().equals("Pick teams and leagues"));

        clickText(screen, "Done");
        String uid = SettingsManager.getInstance(main).getUID();
        waitFor("the server to keep the picked team", () -> NewsServer.home(uid).contains(302L));
        waitFor("the picker to finish", picker::isFinishing);
        assertEquals(SoccerRecommendationsActivity.FINISH_INTRO_RESULT_CODE, shadowOf(picker).getResultCode());
    }
}
