/*
 * Launches the app through the splash screen, starts the local news server and checks three kinds
 * of request the server counts: the screen view, the promoted headline's tracking call and the
 * impression for item 1010. The order matters. The promo's tracking is checked only after the
 * promo has been scrolled onto the screen, and the impressions only after the main looper's clock
 * has been pushed past the sending timer.
 */
package com.torberel.news360app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torberel.news360app.controller.main.MainActivity;
import com.torberel.news360app.controller.splash.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.concurrent.Callable;

import newsserver.NewsServer;

/**
 * Statistics: the home feed's screen view reaches the audience measurement beacon, the headlines
 * shown are sent to the server as impressions, and a promoted headline's tracking link is called.
 */
public class StatisticsTest extends AppTest {

    @Test
    public void homeFeedSendsScreenViewImpressionsAndPromoTracking() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final MainActivity main = startNext(splash, MainActivity.class);
        final NewsServer server = NewsServer.start();

        waitFor("the screen view at the measurement beacon", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.count("em:Grid") > 0;
            }
        });

        // The promoted headline, once on screen, calls its impression tracking link.
        waitFor("the promoted headline", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return scrolledTo(main, "Get the week in technology in one newsletter");
            }
        });
        waitFor("the promo's tracking link to be called", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.count("track-impression:1010") > 0;
            }
        });

        // The impressions gathered are sent on the app's 30 second timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // The idle for 31 seconds just above runs every main-looper task due within that span, one
        // second past the timer, so the send has already happened before this wait starts.
        waitFor("the impressions at the server", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.count("impression:1010") > 0;
            }
        });
    }
}
