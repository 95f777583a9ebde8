/*
 * Tests search for a returning user. One test goes from splash to the main screen and opens the
 * search field from the menu. It types a prefix, reads the theme suggestions from the field's
 * adapter, replays what picking a suggestion does, and opens a found article. The other test gives
 * ArticlesSearchCommand a reply holding only an error and expects processJSON to report failure.
 * suggestions lists the adapter's items as strings in adapter order.
 */
package com.torberel.news360app;

import static com.torberel.news360app.Touch.shownText;
import static com.torberel.news360app.Touch.tap;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;
import android.widget.ListAdapter;

import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.main.MainActivity;
import com.torberel.news360app.controller.splash.SplashActivity;
import com.torberel.news360app.model.deprecated.model.search.ArticlesSearchCommand;
import com.torberel.news360app.model.deprecated.ui.News360SearchView;
import com.torberel.news360app.ui.view.textcore.WrappingTextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Search from the menu: themes suggested while typing, a suggestion searched for themes and
 * articles, an article opened from the results.
 */
public class SearchTest extends AppTest {

    private static final String MARKETS = "Markets steady as central banks hold rates";

    @Test
    public void searchSuggestsThemesFindsArticlesAndOpensOne() throws Exception {
        // a returning user, who went through the intro on an earlier run: the menu is not blocked
        ((GApp) RuntimeEnvironment.getApplication()).setIntroFinished();
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final Intent[] next = new Intent[1];
        waitFor("MainActivity to be started", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(splash).getNextStartedActivity();
                return next[0] != null;
            }
        });
        // The window gets focus here so the search field can take focus when it opens.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().windowFocusChanged(true).get();
        waitFor("the home feed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return scrolledTo(main, "Rover finds layered rocks in Martian crater");
            }
        });

        // the menu's search button opens the search field
        main.getToolbar().getNavigationIconView().performClick();
        waitFor("the search button", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View button = main.getToolbar().findViewById(R.id.menu_search);
                return button != null && button.isShown();
            }
        });
        Thread.sleep(400);
        main.getToolbar().findViewById(R.id.menu_search).performClick();
        // The field comes from the News360SearchView inside the toolbar.
        final AutoCompleteTextView field = find(main.getToolbar(), News360SearchView.class).getSearchField();
        waitFor("the search field", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Shown, laid out with a width, and focused: only then is the field ready for
                // typing.
                return field.isShown() && field.getWidth() > 0 && field.hasFocus();
            }
        });

        // typing suggests themes from the server, in the field's drop-down list (Robolectric
        // gives the window no visibility, so the list's popup itself does not show)
        field.setText("Mar");
        waitFor("theme suggestions", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return suggestions(field).contains("Markets");
            }
        });
        // The prefix "Mar" matches more than one theme, so both Markets and Mars must be offered.
        assertTrue(suggestions(field).toString(), suggestions(field).contains("Mars"));

        // picking one puts it in the field and searches for it: themes and articles
        int picked = suggestions(field).indexOf("Markets");
        // The field's text is set to the filter's string for the picked item, as a real pick would
        // do. The item-click listener is then called with null parent and view, so it must work
        // from the position alone.
        field.setText(((Filterable) field.getAdapter()).getFilter().convertResultToString(field.getAdapter().getItem(picked)));
        field.getOnItemClickListener().onItemClick(null, null, picked, picked);
        waitFor("the found article", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shownText(main.getWindow().getDecorView(), MARKETS) != null;
            }
        });
        List<String> shown = texts(main.getWindow().getDecorView());
        // Results hold a Topics section listing Markets and a Stories section.
        assertTrue(shown.toString(), shown.contains("Topics") && shown.contains("Markets") && shown.contains("Stories"));

        // and a found article opens
        tap(main, shownText(main.getWindow().getDecorView(), MARKETS));
        waitFor("the article's text", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                WrappingTextView text = find(main.getWindow().getDecorView(), WrappingTextView.class);
                return text != null && text.getText().toString().contains("Stock markets ended the day little changed");
            }
        });
    }

    @Test
    public void aReplyWithoutResultsIsAFailedSearch() throws Exception {
        // A reply with only an Error key and no results must make processJSON return false.
        assertFalse(new ArticlesSearchCommand("markets", 1, 20).processJSON(new JSONObject("{\"Error\": \"busy\"}")));
    }

    /**
     * Each adapter item becomes its String.valueOf form, in adapter order, so indexes here match
     * adapter positions.
     */
    private static List<String> suggestions(AutoCompleteTextView field) {
        List<String> result = new ArrayList<>();
        ListAdapter adapter = field.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            result.add(String.valueOf(adapter.getItem(i)));
        }
        return result;
    }
}
