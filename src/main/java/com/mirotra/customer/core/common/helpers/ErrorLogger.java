/*
 * Thin wrappers over android.util.Log. The tagged methods take the caller's tag; the rest use one
 * fixed tag, at levels from info through warning to error.
 */
package com.mirotra.customer.core.common.helpers;

import android.util.Log;

/** Writes failures and diagnostics to the Android log. */
public final class ErrorLogger {

    private static final String TAG = "ErrorLogger";

    private ErrorLogger() {
    }

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logError(String tag, String message) {
        Log.e(tag, message);
    }

    /** Records data that could not be read. */
    public static void logData(String data) {
        Log.w(TAG, "unreadable data: " + data);
    }

    public static void logException(Throwable error) {
        // String.valueOf turns a null message into "null", and the throwable is passed along so
        // its stack trace is logged.
        Log.e(TAG, String.valueOf(error.getMessage()), error);
    }

    /**
     * Subscriptions such as the profile load in AddressSearchController pass ErrorLogger::log as
     * their error handler, which picks this Throwable overload; it logs at warning level, not
     * error.
     */
    public static void log(Throwable error) {
        Log.w(TAG, String.valueOf(error.getMessage()), error);
    }

    public static void logMessage(String message) {
        Log.i(TAG, String.valueOf(message));
    }
}
