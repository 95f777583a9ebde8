/*
 * On a phone, checks the list menu of themes: it lists the home's themes, opens one into its
 * headlines, and in edit mode a drag moves one theme and a delete button removes another, after
 * which the server's home list must follow. Gestures are real MotionEvents sent to the
 * RecyclerView, with Robolectric's main looper clock advanced between them by idle so that long
 * press timing and animations run. cell is public so other tests, such as LocalSettingsTest, can
 * find a menu row by its text.
 */
package com.torberel.news360app.controller.menu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.torberel.news360app.AppTest;
import com.torberel.news360app.R;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.application.SettingsManager;
import com.torberel.news360app.controller.main.MainActivity;
import com.torberel.news360app.controller.splash.SplashActivity;
import com.torberel.news360app.view.theme.ThemeCell;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import newsserver.NewsServer;

/**
 * The menu of themes on a phone (the list menu): it lists the home's themes, opens one, and in
 * edit mode reorders them by dragging and removes one with its delete button.
 */
public class MenuTest extends AppTest {

    @Test
    public void menuListsOpensReordersAndRemovesThemes() throws Exception {
        GApp.instance.setIntroFinished();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final MainActivity main = startNext(splash, MainActivity.class);
        final ListMenuFragment menu = (ListMenuFragment) main.getSupportFragmentManager().findFragmentById(R.id.menu_fragment_container);
        final RecyclerView list = menu.getRecyclerView();
        waitFor("the menu's themes", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cell(list, "Artificial Intelligence") != null;
            }
        });
        // Home is itself a theme cell, so it heads the list.
        assertEquals(Arrays.asList("Home", "Technology", "Science", "Sports", "Artificial Intelligence"), themes(list));

        // open a theme from the menu
        openMenu(main);
        cell(list, "Sports").performClick();
        waitFor("the theme's headlines", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return scrolledTo(main, "Lakeside Town climb to the top of the Coastal League");
            }
        });

        // edit: drag Artificial Intelligence onto Science, delete Sports, leave edit mode, go home
        main.onBackPressed();
        drag(list, cell(list, "Artificial Intelligence"), cell(list, "Science"));
        // Dropped onto Science, Artificial Intelligence takes its place and Science moves down
        // one.
        assertEquals(Arrays.asList("Home", "Technology", "Artificial Intelligence", "Science", "Sports"), themes(list));
        ((ThemeCell) cell(list, "Sports")).getDeleteButton().performClick();
        // Lets the main looper run 100 ms so the deletion lands before the list is read.
        idle(100);
        assertEquals(Arrays.asList("Home", "Technology", "Artificial Intelligence", "Science"), themes(list));
        main.findViewById(android.support.v7.appcompat.R.id.action_mode_close_button).performClick();
        cell(list, "Home").performClick();

        final String uid = SettingsManager.getInstance(main).getUID();
        waitFor("the server to keep the edit", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The server's home list for this UID must hold these theme ids in exactly this
                // order.
                return NewsServer.home(uid).equals(Arrays.asList(11L, 102L, 12L));
            }
        });
    }

    /** A long press on the cell, then a move onto the target and a release, as a finger does. */
    private static void drag(RecyclerView list, View from, View to) {
        // Every event shares this down time; the later ones carry the current clock as their event
        // time.
        long down = SystemClock.uptimeMillis();
        float x = from.getLeft() + from.getWidth() / 2f;
        float y = from.getTop() + from.getHeight() / 2f;
        float toX = to.getLeft() + to.getWidth() / 2f;
        // a little past the target's middle, as the helper swaps once the cell passes its edge
        float toY = to.getTop() + to.getHeight() / 2f + Math.signum(to.getTop() - from.getTop()) * to.getHeight() / 4f;
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // A second of looper time passes with the finger down, enough for the press to count as a
        // long press before any move.
        idle(1000);
        for (int step = 1; step <= 10; step++) {
            // Ten even steps from start to end: step 5 is exactly halfway, and step 10 lands on
            // toX, toY, where the release follows.
            float px = x + (toX - x) * step / 10;
            float py = y + (toY - y) * step / 10;
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, px, py, 0));
            idle(50);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, toY, 0));
        // Half a second of looper time lets the drop settle before the caller reads the list.
        idle(500);
    }

    private static void idle(long millis) {
        // Advances the main looper's clock and runs whatever falls due in that span, instead of
        // sleeping in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The list's cell that shows the name; none while the list is not there yet. */
    public static View cell(RecyclerView list, String name) {
        // Only the list's attached children are searched, so a cell out of view is not found; a
        // null list also gives null.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The names on the theme cells, in the menu's order. */
    private static List<String> themes(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            // Positions with no bound holder are skipped, and only theme-cell rows add names, so
            // rows of other types never count.
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            if (holder != null && holder.getItemViewType() == ListMenuAdapter.THEME_CELL_TYPE) {
                for (String text : texts(holder.itemView)) {
                    if (!text.isEmpty()) {
                        names.add(text);
                    }
                }
            }
        }
        return names;
    }
}
