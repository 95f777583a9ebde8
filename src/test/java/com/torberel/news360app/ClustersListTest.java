/*
 * Tests how ThemeClusterList parses feed pages, using JSON pages fetched from the local test
 * server and JSON written inline. A fresh list builds its URL without a cursor. After one page is
 * loaded, setNextClustersList(true) makes the URL carry the server's cursor, and the next page is
 * added to the clusters already held, while the theme is kept. The second test checks the edge
 * cases: an empty page, an item type the parser doesn't know, a topic with an unknown soccer kind,
 * integer face edges, and a page with no items, which the parser refuses.
 */
package com.torberel.news360app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.torberel.news360app.model.deprecated.model.stories.ThemeClusterList;
import com.torberel.news360app.model.exception.InvalidServerObjectError;
import com.torberel.news360app.model.helper.V3ParseHelper;
import com.torberel.news360app.tools.RectF;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The feed page parser on the server's answers: paging by cursor, the requested theme, and the
 * pages it refuses or ends on.
 */
public class ClustersListTest extends AppTest {

    /**
     * Reads the whole body of the local HTTPS server's answer for the path as UTF-8 and parses it
     * as one JSON object; any network or parse failure is thrown and fails the test.
     */
    private static JSONObject get(String path) throws Exception {
        return new JSONObject(new String(new URL("https://localhost:8443" + path).openStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    @Test
    public void pagesOnByTheServersCursorUntilTheLastPage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ThemeClusterList science = new ThemeClusterList(12);
        // The URL itself is the assertion message, so a failure shows the URL that was built.
        assertFalse(science.getUrl(context), science.getUrl(context).contains("cursor="));

        science.loadFromJSON(get("/v5/feed/12?user_id=reader&count=1"));
        assertEquals("Science", science.getTheme().getName());
        assertEquals("Rover finds layered rocks in Martian crater", science.getClusters().get(0).getTitle());
        assertTrue(science.isNextResultAvailable());

        // Must come before getUrl: only then does the URL carry the cursor from the page just
        // loaded, which the server gave as "1".
        science.setNextClustersList(true);
        assertTrue(science.getUrl(context), science.getUrl(context).endsWith("&cursor=1"));
        science.loadFromJSON(get("/v5/feed/12?user_id=reader&count=1&cursor=1"));
        // Index 1 is checked because the second page's cluster is added after the first page's
        // cluster; the list is not replaced.
        assertEquals("Record heat pushes cities to plant more trees", science.getClusters().get(1).getTitle());
        assertEquals("Science", science.getTheme().getName());
        // The second page ends the feed, so there is no next page.
        assertFalse(science.isNextResultAvailable());
    }

    @Test
    public void emptyUnknownAndMalformedPages() throws Exception {
        ThemeClusterList empty = new ThemeClusterList(12);
        // The page claims has_next_page with cursor 5, but it has no items, so the list reports no
        // next page and counts as invalid; paging can't keep asking for empty pages.
        empty.loadFromJSON(new JSONObject("{\"items\": [], \"has_next_page\": true, \"cursor\": \"5\"}"));
        assertFalse(empty.isNextResultAvailable());
        assertFalse(empty.isValid());

        ThemeClusterList unknown = new ThemeClusterList(12);
        // An item of the unknown type "banner" is dropped without an error, which leaves the list
        // empty.
        unknown.loadFromJSON(new JSONObject("{\"items\": [{\"item_type\": \"banner\"}], \"has_next_page\": false}"));
        assertTrue(unknown.getClusters().isEmpty());

        // a story with no source, whose topic is a soccer kind the app doesn't know, still parses
        ThemeClusterList plain = new ThemeClusterList(12);
        plain.loadFromJSON(new JSONObject("{\"items\": [{\"item_type\": \"article\", \"id\": 5, \"title\": \"Chess final\","
                + " \"published\": \"2020-01-02T03:04:05Z\", \"tags\": [{\"type\": \"topic\", \"id\": 3, \"name\": \"Chess\","
                + " \"soccer\": {\"type\": \"player\"}}]}], \"has_next_page\": false}"));
        assertEquals("Chess final", plain.getClusters().get(0).getTitle());

        // an image's face whose edges are whole numbers, which JSON gives as integers, is read
        V3ParseHelper faces = new V3ParseHelper();
        // Left 0, Top 0 and Width 1 come as JSON integers and Height 0.5 as a decimal; all four
        // must be read into the expected RectF(0, 0, 1, 0.5f).
        assertEquals(new RectF(0, 0, 1, 0.5f), faces.parseSortedFaces(new JSONObject(
                "{\"Faces\": [{\"Left\": 0, \"Top\": 0, \"Width\": 1, \"Height\": 0.5}]}")).get(0));
        // Reading integer edges must not set the helper's error flag.
        assertFalse(faces.hasError());

        try {
            // An object without "items" must throw InvalidServerObjectError; fail() runs only if
            // nothing is thrown, and its AssertionError is not caught by the catch below.
            new ThemeClusterList(12).loadFromJSON(new JSONObject("{\"has_next_page\": true}"));
            fail("a page without items was taken");
        } catch (InvalidServerObjectError expected) {
            // the parser refuses it
        }
    }
}
