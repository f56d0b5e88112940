/*
 * Packs a Calendar into one decimal yyyyMMddHHmmss long and unpacks it again, each field owning
 * its own pair of digits. It also turns a millisecond duration into hour, minute and second text.
 */
package com.mivoria.wifikill.util;

import java.util.Calendar;

/**
 * Converts moments to and from the yyyyMMddHHmmss numbers stored in the database, and durations
 * to text.
 */
public class DateTime {

    /**
     * The moment as yyyyMMddHHmmss, e.g. 20261215173005. The number grows with time, so stored
     * values can be compared and ordered.
     */
    public long getDateTimeIntegerRepresentation(Calendar c) {
        // Calendar.MONTH counts from 0, hence the +1. Each field sits two decimal digits above the
        // next, so 2026, month 12, day 15, 17:30:05 adds up to 2026·10^10 + 12·10^8 + 15·10^6 +
        // 17·10^4 + 30·10^2 + 5.
        return c.get(Calendar.YEAR) * 10000000000L
                + (c.get(Calendar.MONTH) + 1) * 100000000L
                + c.get(Calendar.DAY_OF_MONTH) * 1000000L
                + c.get(Calendar.HOUR_OF_DAY) * 10000L
                + c.get(Calendar.MINUTE) * 100L
                + c.get(Calendar.SECOND);
    }

    /**
     * The inverse of getDateTimeIntegerRepresentation, in the default time zone, to the second.
     */
    public Calendar getCalendarDateTimeRepresentation(long value) {
        Calendar c = Calendar.getInstance();
        // Clears the milliseconds too, which the number does not hold.
        c.clear();
        // Each field is taken by dividing down to its pair of digits and keeping the remainder by
        // 100, and the month is shifted back to count from 0.
        c.set((int) (value / 10000000000L),
                (int) (value / 100000000L % 100) - 1,
                (int) (value / 1000000L % 100),
                (int) (value / 10000L % 100),
                (int) (value / 100L % 100),
                (int) (value % 100));
        return c;
    }

    /**
     * A duration for people, e.g. 90000 gives "1 min 30 sec"; hours lead only when there are any.
     */
    public String getFriendlyTime(long millis) {
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        // Integer division drops part seconds, and the minutes are taken mod 60 so hours are not
        // counted twice. For example, 3725000 ms is 3725 s, which gives "1 hr 2 min 5 sec".
        String text = (seconds / 60 % 60) + " min " + (seconds % 60) + " sec";
        return hours > 0 ? hours + " hr " + text : text;
    }
}
