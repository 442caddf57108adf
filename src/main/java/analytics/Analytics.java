package analytics;

import android.util.Log;

/** The app's analytics: screens and events go to the Android log. */
public final class Analytics {

    private static final String TAG = "Analytics";

    private Analytics() {
    }

    public static void trackScreen(String screenName) {
        Log.i(TAG, "screen " + screenName);
    }

    public static void logEvent(String event) {
        Log.i(TAG, "event " + event);
    }

    public static void logPromoOpened(String promoName) {
        logEvent("promo opened " + promoName);
    }
}
