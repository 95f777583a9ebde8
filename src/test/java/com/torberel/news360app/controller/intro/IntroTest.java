/*
 * Follows a new reader from the empty home feed through the intro and back. The set up button
 * starts the intro for a result, the intro is built by hand from the captured intent, a topic
 * found through the toolbar search is picked, and the intro's finish result is handed back to the
 * main activity, which then shows that topic's headlines. Robolectric does not run a started
 * activity by itself, so the test carries the intent and the result between the two activities.
 */
package com.torberel.news360app.controller.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;

import com.torberel.news360app.AppTest;
import com.torberel.news360app.R;
import com.torberel.news360app.controller.main.MainActivity;
import com.torberel.news360app.controller.splash.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

/**
 * The intro: set up the home feed from the menu, find a topic with the search helper, pick it and
 * finish into the home feed, which then shows that topic's headlines.
 */
public class IntroTest extends AppTest {

    @Test
    public void pickedTopicsFillTheHomeFeed() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final MainActivity main = startNext(splash, MainActivity.class);
        waitFor("the home feed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The feed is ready once Set up is among the window's texts.
                return texts(main.getWindow().getDecorView()).contains("Set up");
            }
        });

        main.findViewById(R.id.setup_button).performClick();
        // A one-element array lets the anonymous Callable store the intent it finds for use after
        // the wait.
        final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        waitFor("the intro to be started", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each call takes the next recorded start-for-result from the shadow; the wait
                // ends at the first one found.
                started[0] = shadowOf(main).getNextStartedActivityForResult();
                return started[0] != null;
            }
        });
        assertEquals(43691, started[0].requestCode);
        // The intro is built from the very intent the main activity started, so it sees what the
        // main activity put into it.
        final IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, started[0].intent).setup().get();
        final View root = intro.getWindow().getDecorView();
        waitFor("the intro's recommendations", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(root).contains("Daily Ledger");
            }
        });

        // search for a topic through the toolbar's search field
        Toolbar toolbar = (Toolbar) intro.findViewById(R.id.toolbar);
        MenuItem search = toolbar.getMenu().findItem(R.id.menu_search);
        // The item is expanded before its action view is searched for the field.
        search.expandActionView();
        AutoCompleteTextView field = (AutoCompleteTextView) search.getActionView().findViewById(R.id.search_field);
        field.setText("Markets");
        // Triggers the search as the keyboard's search action would, without a key event.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("the search results", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView shown = find(root, RecyclerView.class);
                return shown != null && texts(shown).contains("Markets");
            }
        });
        RecyclerView list = find(root, RecyclerView.class);
        View cell = null;
        // There is no break: if several children show Markets, the last one is clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains("Markets")) {
                cell = list.getChildAt(i);
            }
        }
        cell.performClick();

        intro.findViewById(R.id.intro_build_button).performClick();
        waitFor("the intro to finish", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return intro.isFinishing();
            }
        });
        // The result code is read from the intro's shadow after it finishes and must be the
        // intro's finish code.
        assertEquals(IntroActivity.FINISH_RESULT_CODE, shadowOf(intro).getResultCode());

        // Delivers that result to the main activity with the original intent and no data, standing
        // in for the platform's return from the intro.
        shadowOf(main).receiveResult(started[0].intent, shadowOf(intro).getResultCode(), null);
        waitFor("the picked topic's headlines", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return scrolledTo(main, "Markets steady as central banks hold rates");
            }
        });
    }
}
