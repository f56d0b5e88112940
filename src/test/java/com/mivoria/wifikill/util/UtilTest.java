/*
 * Checks DateTime's packed date numbers and friendly durations, and LocationHelper's location
 * check, under Robolectric. value() sets a Calendar field by field and packs it, so the tests can
 * compare packed numbers across day, month and year ends. The round trip unpacks a number,
 * inspects the Calendar fields and packs it back.
 */
package com.mivoria.wifikill.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    private final DateTime mDateTime = new DateTime();

    private long value(int year, int month, int day, int hour, int minute, int second) {
        // getInstance starts from the current time. set() does not change the milliseconds, and
        // the exact match below shows that the packed form ignores them.
        Calendar c = Calendar.getInstance();
        c.set(year, month, day, hour, minute, second);
        return mDateTime.getDateTimeIntegerRepresentation(c);
    }

    @Test
    public void dateTimeValuesGrowWithTimeAcrossBoundaries() {
        // The digits are year, month, day, hour, minute and second, each padded to two places
        // after the year. The month is counted from 1, so Calendar.DECEMBER (11) packs as 12.
        assertEquals(20261215173005L, value(2026, Calendar.DECEMBER, 15, 17, 30, 5));
        // Ordering holds across the end of a month, a year and a day because the fields run from
        // most to least significant.
        assertTrue(value(2026, Calendar.MARCH, 1, 0, 0, 0) > value(2026, Calendar.FEBRUARY, 28, 23, 59, 59));
        assertTrue(value(2027, Calendar.JANUARY, 1, 0, 0, 0) > value(2026, Calendar.DECEMBER, 31, 23, 59, 59));
        assertTrue(value(2026, Calendar.DECEMBER, 16, 0, 0, 0) > value(2026, Calendar.DECEMBER, 15, 23, 59, 59));
    }

    @Test
    public void dateTimeRoundTripsToTheSecond() {
        Calendar c = mDateTime.getCalendarDateTimeRepresentation(20261231235958L);
        assertEquals(2026, c.get(Calendar.YEAR));
        assertEquals(Calendar.DECEMBER, c.get(Calendar.MONTH));
        assertEquals(31, c.get(Calendar.DAY_OF_MONTH));
        assertEquals(23, c.get(Calendar.HOUR_OF_DAY));
        assertEquals(59, c.get(Calendar.MINUTE));
        assertEquals(58, c.get(Calendar.SECOND));
        // Unpacking sets the milliseconds to zero, so packing again gives back exactly the same
        // number.
        assertEquals(0, c.get(Calendar.MILLISECOND));
        assertEquals(20261231235958L, mDateTime.getDateTimeIntegerRepresentation(c));
    }

    @Test
    public void friendlyTimeShowsHoursOnlyWhenThereAreAny() {
        assertEquals("1 min 30 sec", mDateTime.getFriendlyTime(90000));
        // 999 ms truncates to 0 sec rather than rounding up. 7205000 ms is 7200000 + 5000, that is
        // 2 h and 5 s, and only that case shows hours.
        assertEquals("0 min 0 sec", mDateTime.getFriendlyTime(999));
        assertEquals("2 hr 0 min 5 sec", mDateTime.getFriendlyTime(7205000));
    }

    @Test
    public void locationIsEnabledWhenAProviderIs() {
        Context context = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // With location off, no provider counts. With it on, the network provider alone is enough
        // even though GPS is off.
        shadowOf(lm).setLocationEnabled(false);
        assertFalse(LocationHelper.isLocationEnabled(context));
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        assertTrue(LocationHelper.isLocationEnabled(context));
    }
}
