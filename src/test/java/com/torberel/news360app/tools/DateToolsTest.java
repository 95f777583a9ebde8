/*
 * Runs with AppTestRunner so that DateTools can be initialized with the application before each
 * test. It covers parsing /Date(ms±hhmm)/ strings and writing them, and the long and short
 * relative wordings.
 */
package com.torberel.news360app.tools;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import com.torberel.news360app.AppTestRunner;

import java.util.Date;

@RunWith(AppTestRunner.class)
public class DateToolsTest {

    @Before
    public void initialize() {
        DateTools.initialize(RuntimeEnvironment.getApplication());
    }

    @Test
    public void jsonDatesApplyTheirOffset() {
        assertEquals(1000L, DateTools.createIntervalFromJSONDate("/Date(1000)/"));
        // Traced: +0130 is 90 minutes, or 5,400,000 ms, so the result is 5,401,000.
        assertEquals(1000L + 90 * 60 * 1000, DateTools.createIntervalFromJSONDate("/Date(1000+0130)/"));
        // A minus offset subtracts: one hour is 3,600,000 ms.
        assertEquals(1000L - 60 * 60 * 1000, DateTools.createIntervalFromJSONDate("/Date(1000-0100)/"));
        // An unparsable string gives 0 rather than throwing.
        assertEquals(0L, DateTools.createIntervalFromJSONDate("not a date"));
        // Writing a date adds no offset.
        assertEquals("/Date(5)/", DateTools.getJsonUtcDate(5));
    }

    @Test
    public void relativeDatesUseTheDateStringsOfToolsR() {
        long now = System.currentTimeMillis();
        assertEquals("just now", DateTools.createRelativeDate(new Date(now)));
        // The extra second keeps each difference past the whole unit, even though a little time
        // passes before the call.
        assertEquals("1 hour ago", DateTools.createRelativeDate(new Date(now - DateTools.ONE_HOUR_MILLIS - 1000)));
        assertEquals("3 days ago", DateTools.createRelativeDate(new Date(now - 3 * DateTools.ONE_DAY_MILLIS - 1000)));
        assertEquals("in 5 mins", DateTools.createRelativeDate(new Date(now + 5 * DateTools.ONE_MINUTE_MILLIS + 1000)));
        assertEquals("2h", DateTools.createRelativeDateShort(new Date(now - 2 * DateTools.ONE_HOUR_MILLIS - 1000)));
        // A null date gives an empty string.
        assertEquals("", DateTools.createRelativeDate(null));
    }
}
