/*
 * Launches the splash screen, follows it to the main activity and waits until a known headline has
 * been scrolled into view. It then prints every text in the main window and requires more than
 * three of them.
 */
package com.torberel.news360app;

import static org.junit.Assert.assertTrue;

import com.torberel.news360app.controller.main.MainActivity;
import com.torberel.news360app.controller.splash.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * The start command: the launcher through to the home feed, printing what the screen shows.
 */
public class StartTest extends AppTest {

    @Test
    public void launcherOpensTheHomeFeed() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final MainActivity main = startNext(splash, MainActivity.class);
        waitFor("the home feed's headlines", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return scrolledTo(main, "Rover finds layered rocks in Martian crater");
            }
        });
        List<String> shown = texts(main.getWindow().getDecorView());
        System.out.println("The home feed shows: " + shown);
        // The failure message is the list itself, so a failed run shows what the screen held.
        assertTrue(shown.toString(), shown.size() > 3);
    }
}
