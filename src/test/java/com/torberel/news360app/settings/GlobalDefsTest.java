/*
 * Checks the static URL helpers of GlobalDefs. The tests set the server, APP_HOST and IMAGE_CDNS
 * directly, and the @After reset clears that shared static state so that nothing carries over into
 * the next test.
 */
package com.torberel.news360app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Test;

public class GlobalDefsTest {

    @After
    public void tearDown() {
        GlobalDefs.reset();
    }

    @Test
    public void serverUrlsFollowTheServiceAndScheme() {
        GlobalDefs.setServer("localhost:8443", "/smart/");
        // Worked case: the host "localhost:8443" and the service "/smart/" give https plus the
        // host, then /v3/ and the service with its slashes dropped. v4 is the bare origin, and v5
        // equals v4.
        assertEquals("https://localhost:8443/v3/smart", GlobalDefs.getV3Server());
        assertEquals("https://localhost:8443", GlobalDefs.getV4Server());
        assertEquals(GlobalDefs.getV4Server(), GlobalDefs.getV5Server());
    }

    @Test
    public void resetServerThrowsUntilSetAgain() {
        GlobalDefs.setServer("localhost:8443", "droid");
        // After reset every server getter must throw until setServer is called again; the message
        // text is checked exactly.
        GlobalDefs.reset();
        try {
            GlobalDefs.getV4Server();
            fail("no server after reset");
        } catch (RuntimeException expected) {
            assertEquals("Server is not specified", expected.getMessage());
        }
    }

    @Test
    public void articleLinkIsAPathOnTheAppHost() {
        GlobalDefs.APP_HOST = "localhost";
        // The article id is appended as a path segment under /article/ on APP_HOST, over https.
        assertEquals("https://localhost/article/1007", GlobalDefs.getArticleUrl(1007).toString());
    }

    @Test
    public void imageCdnMatchesBySubstring() {
        GlobalDefs.IMAGE_CDNS = new String[] {"img.localhost"};
        // A substring test: "img.localhost" occurs inside the first URL; the second has only
        // "localhost:8443", so it does not match.
        assertTrue(GlobalDefs.isImageCDN("https://img.localhost:8443/image/1.png"));
        assertFalse(GlobalDefs.isImageCDN("https://localhost:8443/image/1.png"));
    }
}
