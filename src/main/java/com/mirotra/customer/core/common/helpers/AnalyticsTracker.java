/*
 * Shows short toasts and reports screen openings to analytics. The showMessage overloads feed into
 * one another, from a Fragment to its Context and from a string resource to its text, and end in
 * one short Toast.
 */
package com.mirotra.customer.core.common.helpers;

import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import analytics.Analytics;

/** Short messages to the user, and the screens opened that analytics hears of. */
public final class AnalyticsTracker {

    private AnalyticsTracker() {
    }

    /**
     * requireContext throws when the fragment is not attached, so this is only for fragments on
     * screen.
     */
    public static void showMessage(Fragment fragment, int messageRes) {
        showMessage(fragment.requireContext(), messageRes);
    }

    public static void showMessage(Context context, int messageRes) {
        showMessage(context, context.getString(messageRes));
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void trackStoreMapOpened() {
        Analytics.trackScreen("mirotra.customer.order.storeMap");
    }
}
