/*
 * Static wrappers around android.util.Log at debug, warning and error levels, passing the tag
 * through unchanged.
 */
package com.talnotec.app.logs;

import android.util.Log;

public final class TalnoTecLogger {

    private TalnoTecLogger() {
    }

    public static void d(String tag, String message) {
        // String.valueOf turns a null message into the text null, because Log rejects a null
        // message.
        Log.d(tag, String.valueOf(message));
    }

    public static void d(String tag, String message, Throwable throwable) {
        Log.d(tag, String.valueOf(message), throwable);
    }

    public static void w(String tag, String message, Throwable throwable) {
        Log.w(tag, String.valueOf(message), throwable);
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
    }
}
