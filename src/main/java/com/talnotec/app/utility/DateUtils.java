package com.talnotec.app.utility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Parts of a date (milliseconds since the epoch) as text.
 */
public final class DateUtils {

    private DateUtils() {
    }

    /**
     * The day of the month without a leading zero, e.g. "1" or "21".
     */
    public static String dayOfMonthDeletion(long milliseconds) {
        return format("d", milliseconds);
    }

    /**
     * The month's full name, e.g. "March".
     */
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
