/*
 * On a tablet layout, checks that the grid menu shows the home's themes in order, then edits it:
 * one theme is moved before another and a third is removed, and the server's home list must end up
 * in the new order. Cells are found by their texts through index, which walks pages and cells, and
 * the grid's names are read in order through themes. The fragment's edit callbacks are called in
 * the order the grid uses: start, reorder drop, reload, remove drop, remove, finish.
 */
package com.torberel.news360app.controller.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.torberel.news360app.AppTest;
import com.torberel.news360app.R;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.application.SettingsManager;
import com.torberel.news360app.controller.main.MainActivity;
import com.torberel.news360app.controller.splash.SplashActivity;
import com.torberel.news360app.model.deprecated.ui.CollectionView;
import com.torberel.news360app.model.deprecated.ui.CollectionView.GridIndex;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import newsserver.NewsServer;

/**
 * The grid menu of themes on a tablet: its cells show the home's themes, and an edit moves one
 * theme and removes another, which the server keeps. Robolectric starts no platform drag, so the
 * drops are handed to the fragment as the grid hands them on.
 */
public class GridMenuTest extends AppTest {

    /**
     * The extra-large landscape qualifier gives the tablet layout, whose menu must be the tablet
     * grid fragment.
     */
    @Test
    @Config(qualifiers = "xlarge-land")
    public void gridMenuShowsReordersAndRemovesThemes() throws Exception {
        // The grid's tutorial card loops its animation for ever; see HomeFeedTest.
        ShadowChoreographer.setPaused(true);
        GApp.instance.setIntroFinished();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final MainActivity main = startNext(splash, MainActivity.class);
        final GridMenuFragment menu = (GridMenuFragment) main.getSupportFragmentManager().findFragmentById(R.id.menu_fragment_container);
        assertTrue(menu instanceof TabletGridMenuFragment);
        final CollectionView grid = menu.getCategoriesGrid();
        // The grid is loaded once its last expected theme, Artificial Intelligence, has a cell.
        waitFor("the menu's themes", () -> index(grid, "Artificial Intelligence") != null);
        assertEquals(Arrays.asList("Technology", "Science", "Sports", "Artificial Intelligence"),
                themes(grid).subList(themes(grid).indexOf("Technology"), themes(grid).size()));

        openMenu(main);

        // edit: a theme cell may be dragged, Home may not
        GridIndex ai = index(grid, "Artificial Intelligence");
        GridIndex science = index(grid, "Science");
        assertTrue(menu.canMoveCell(grid, ai));
        // Index (0, 0), the first cell on the first page, is the Home cell, which may not move.
        assertFalse(menu.canMoveCell(grid, new GridIndex(0, 0)));
        // the long press asks for a platform drag, which Robolectric refuses, so edit mode is
        // started and the drops are passed as the grid would
        grid.getViewAtGridIndex(ai).performLongClick();
        menu.onEditModeStarted(grid);
        menu.onCellDropReorder(grid, ai, science);
        // The grid reloads after the reorder so that Sports is looked up at its new place before
        // it is removed.
        grid.reloadDataWithCleanUp(false);
        GridIndex sports = index(grid, "Sports");
        menu.onCellDropRemove(grid, sports);
        // The fragment hears of the removal first, then the grid drops the cell itself.
        grid.removeCell(sports);
        // Edit mode is finished only after both drops, as the grid would end it.
        menu.onEditModeFinished(grid);
        assertEquals(Arrays.asList("Technology", "Artificial Intelligence", "Science"),
                themes(grid).subList(themes(grid).indexOf("Technology"), themes(grid).size()));

        final String uid = SettingsManager.getInstance(main).getUID();
        // The server's home list for this UID must hold these theme ids in exactly this order.
        waitFor("the server to keep the edit", () -> NewsServer.home(uid).equals(Arrays.asList(11L, 102L, 12L)));
    }

    /**
     * Searches page by page, and within a page cell by cell until no view is there; the first cell
     * whose texts contain the name wins, and null means no cell shows it.
     */
    private static GridIndex index(CollectionView grid, String name) {
        for (int page = 0; page < grid.getPageCount(); page++) {
            for (int cell = 0; grid.getViewAtGridIndex(new GridIndex(page, cell)) != null; cell++) {
                if (texts(grid.getViewAtGridIndex(new GridIndex(page, cell))).contains(name)) {
                    return new GridIndex(page, cell);
                }
            }
        }
        return null;
    }

    /** The names on the grid's cells, in its order. */
    private static List<String> themes(CollectionView grid) {
        // Empty texts are dropped so that only names remain, in the order getAllViews gives the
        // cells.
        List<String> names = new ArrayList<>();
        for (View cell : grid.getAllViews()) {
            for (String text : texts(cell)) {
                if (!text.isEmpty()) {
                    names.add(text);
                }
            }
        }
        return names;
    }
}
