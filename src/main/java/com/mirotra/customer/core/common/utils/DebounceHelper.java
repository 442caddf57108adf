/*
 * Debounces actions on the main thread by posting each one under a key token and dropping any
 * earlier post under the same key.
 */
package com.mirotra.customer.core.common.utils;

import android.os.Handler;
import android.os.Looper;

/** Runs an action once its calls with the same key have paused for the delay. */
public final class DebounceHelper {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private DebounceHelper() {
    }

    public static void debounce(Runnable action, long delayMs, Object key) {
        // The key serves as the message token; a null key would clear every pending action on this
        // handler.
        HANDLER.removeCallbacksAndMessages(key);
        HANDLER.postAtTime(action, key, android.os.SystemClock.uptimeMillis() + delayMs);
    }

    /** Drops the action still waiting under the key. */
    public static void cancel(Object key) {
        HANDLER.removeCallbacksAndMessages(key);
    }
}
