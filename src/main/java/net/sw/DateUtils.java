/*
 * Tests whether a date is at or after a non-null millisecond start.
 */
package net.sw;

import java.util.Date;

public final class DateUtils {

    public static boolean isAfter(final Date date, final Long startMillis) {
        return date.getTime() >= startMillis;
    }
}
