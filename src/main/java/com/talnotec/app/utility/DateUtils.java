/*
 * Formats epoch milliseconds into single date fields using the default locale and time zone. A new
 * SimpleDateFormat is built on each call, so no formatter instance is shared between threads.
 */
package com.talnotec.app.utility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateUtils {

    private DateUtils() {
    }

    public static String dayOfMonthDeletion(long milliseconds) {
        // Pattern d has no leading zero, so the 5th gives 5, not 05.
        return format("d", milliseconds);
    }

    public static String month(long milliseconds) {
        return format("MMMM", milliseconds);
    }

    public static String year(long milliseconds) {
        return format("yyyy", milliseconds);
    }

    private static String format(String pattern, long milliseconds) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(milliseconds));
    }
}
