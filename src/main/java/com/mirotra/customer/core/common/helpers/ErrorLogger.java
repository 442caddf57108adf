package com.mirotra.customer.core.common.helpers;

import android.util.Log;

/** Writes failures and diagnostics to the Android log. */
public final class ErrorLogger {

    private static final String TAG = "ErrorLogger";

    private ErrorLogger() {
    }

    public static void logException(Throwable error) {
        Log.e(TAG, String.valueOf(error.getMessage()), error);
    }
}
