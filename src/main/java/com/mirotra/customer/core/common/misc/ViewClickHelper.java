/*
 * Small view helpers: one switches a text view between a few lines and all of them, the other
 * drops repeated clicks.
 */
package com.mirotra.customer.core.common.misc;

import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

/** Keeps quick repeated taps on a view from running its action twice. */
public final class ViewClickHelper {

    private static final long INTERVAL_MS = 1000;

    private ViewClickHelper() {
    }

    /** Shows all of the text, or (when shown) only its first lines again. */
    public static void toggleExpand(TextView view, int collapsedLines) {
        // Any max other than collapsedLines, including the unlimited one, collapses the text.
        view.setMaxLines(view.getMaxLines() == collapsedLines ? Integer.MAX_VALUE : collapsedLines);
    }

    /** From now on the view runs the listener at most once a second. */
    public static void debounceClick(View view, View.OnClickListener listener) {
        // The one-element array lets the lambda update the time. Starting it at now also drops
        // taps in the first second after the listener is set.
        long[] last = {SystemClock.elapsedRealtime()};
        view.setOnClickListener(v -> {
            long now = SystemClock.elapsedRealtime();
            // elapsedRealtime never goes back, so changing the wall clock does not affect the gap.
            if (now - last[0] >= INTERVAL_MS) {
                last[0] = now;
                listener.onClick(v);
            }
        });
    }
}
