package com.torberel.news360app.controller.localsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;

import com.torberel.news360app.AppTest;
import com.torberel.news360app.R;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.application.SettingsManager;
import com.torberel.news360app.controller.main.MainActivity;
import com.torberel.news360app.controller.menu.MenuTest;
import com.torberel.news360app.controller.menu.ListMenuFragment;
import com.torberel.news360app.controller.splash.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Map;

import newsserver.NewsServer;

/**
 * Local news: the menu's local theme, opened before the profile has a location, asks for one; the
 * reader, without location permission, searches a city, picks it and confirms; the menu cell then
 * names the city, the server's profile keeps it, and the theme opens.
 */
public class LocalSettingsTest extends AppTest {

    @Test
    public void localNewsAsksForTheCity() throws Exception {
        GApp.instance.setIntroFinished();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final MainActivity main = startNext(splash, MainActivity.class);
        final ListMenuFragment menu = (ListMenuFragment) main.getSupportFragmentManager().findFragmentById(R.id.menu_fragment_container);

        // the local news theme, added from the menu's recommendations, opens the location dialog
        openMenu(main);
        menu.getExplorerCell(null).findViewById(R.id.root).performClick();
        final View explorer = main.findViewById(R.id.explorer_container);
        final View[] local = new View[1];
        waitFor("the recommendations", () -> (local[0] = MenuTest.cell(find(explorer, RecyclerView.class), "Local News")) != null);
        local[0].performClick();
        main.onBackPressed();
        waitFor("the menu's local news", () -> (local[0] = MenuTest.cell(menu.getRecyclerView(), "Local News")) != null);
        Thread.sleep(400);
        local[0].performClick();
        final LocalSettingsDialog[] dialog = new LocalSettingsDialog[1];
        waitFor("the location dialog", () -> (dialog[0] = (LocalSettingsDialog) main.getSupportFragmentManager().findFragmentByTag("LocalSettings")) != null);

        // the reader turns the location permission down: the dialog offers the city search
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        final AutoCompleteTextView search = dialog[0].getView().findViewById(R.id.search);
        View confirm = dialog[0].getView().findViewById(R.id.search_confirm);
        assertTrue(search.isShown());
        assertFalse(confirm.isEnabled());

        // typing suggests the server's cities, a name beyond Latin-1 too; the picked one, confirmed,
        // names the menu cell
        search.setText("\u0141\u00f3d\u017a");
        waitFor("the city suggestion", () -> search.getAdapter().getCount() == 1
                && "\u0141\u00f3d\u017a, Poland".equals(search.getAdapter().getItem(0)));
        search.setText("Manch");
        final String city = "Manchester, England, United Kingdom";
        waitFor("the city suggestions", () -> search.getAdapter().getCount() == 1 && city.equals(search.getAdapter().getItem(0)));
        search.setText(city);
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        confirm.performClick();
        waitFor("the menu cell to name the city", () -> (local[0] = MenuTest.cell(menu.getRecyclerView(), city)) != null);

        final String uid = SettingsManager.getInstance(main).getUID();
        waitFor("the server to keep the city", () -> NewsServer.profileOf(uid).get("location") != null);
        Map<?, ?> location = (Map<?, ?>) NewsServer.profileOf(uid).get("location");
        assertEquals(Arrays.asList(3L, city, 53.4808, -2.2426),
                Arrays.asList(location.get("id"), location.get("name"), location.get("latitude"), location.get("longitude")));

        // with a location, the theme opens: its feed has no local stories yet
        Thread.sleep(400);
        local[0].performClick();
        waitFor("the local feed", () -> texts(main.getWindow().getDecorView()).contains(main.getString(R.string.base_empty_error)));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("LocalSettings"));
    }
}
