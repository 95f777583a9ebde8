/*
 * Runs the app from the splash screen to the main screen, opens the menu and taps the explore
 * cell. It then polls the explore list until a row showing "Markets" appears, taps that row and
 * goes back. Next it polls the server's home for this reader's uid until it holds id 106. Finally
 * it checks that the app's own profile home also has a theme named Markets. The steps only work in
 * this order: the intro is marked finished first, then the activities start, the menu opens and
 * the cell is clicked.
 */
package com.torberel.news360app.controller.recommendations;

import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torberel.news360app.AppTest;
import com.torberel.news360app.R;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.application.SettingsManager;
import com.torberel.news360app.controller.main.MainActivity;
import com.torberel.news360app.controller.menu.ListMenuFragment;
import com.torberel.news360app.controller.splash.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import newsserver.NewsServer;

/**
 * Recommendations: the menu's explore cell opens the personalised theme recommendations (the
 * explorer, as MainActivity picks it while the soccer home is on); a theme added there lands in
 * the home the server keeps.
 */
public class RecommendationsTest extends AppTest {

    @Test
    public void addedRecommendationJoinsTheHome() throws Exception {
        // Set before the splash is built, so that start-up already sees a reader who has finished
        // the intro.
        GApp.instance.setIntroFinished();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final MainActivity main = startNext(splash, MainActivity.class);
        final ListMenuFragment menu = (ListMenuFragment) main.getSupportFragmentManager().findFragmentById(R.id.menu_fragment_container);
        openMenu(main);
        // The cell is fetched with a null argument; the click goes to its root view, which is the
        // view that carries the cell's listener.
        menu.getExplorerCell(null).findViewById(R.id.root).performClick();

        final View explorer = main.findViewById(R.id.explorer_container);
        // A one-element array, because the anonymous Callable cannot assign a captured local; it
        // carries the found row out of the poll.
        final View[] markets = new View[1];
        waitFor("the recommendations", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView list = find(explorer, RecyclerView.class);
                // The list may not be inflated yet; a null list just makes this poll fail, and
                // waitFor tries again. If several rows show Markets, the last one wins.
                for (int i = 0; list != null && i < list.getChildCount(); i++) {
                    if (texts(list.getChildAt(i)).contains("Markets")) {
                        markets[0] = list.getChildAt(i);
                    }
                }
                return markets[0] != null;
            }
        });
        markets[0].performClick();
        main.onBackPressed();

        // The uid is read after the tap, so it is the uid of the reader on screen now.
        final String uid = SettingsManager.getInstance(main).getUID();
        waitFor("the server to keep the added theme", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return NewsServer.home(uid).contains(106L);
            }
        });
        // Every theme is scanned; `|=` keeps true once any name matches, and an empty home leaves
        // it false, which fails the assertion.
        boolean inProfile = false;
        for (com.torberel.news360app.model.entity.profile.theme.Theme theme : GApp.getProfile(main).getHome().getThemes()) {
            inProfile |= "Markets".equals(theme.getName());
        }
        assertTrue(inProfile);
    }
}
