package com.mirotra.customer.core.common.helpers;

import android.widget.Toast;

import androidx.fragment.app.Fragment;

/** Short messages to the user. */
public final class AnalyticsTracker {

    private AnalyticsTracker() {
    }

    public static void showMessage(Fragment fragment, int messageRes) {
        Toast.makeText(fragment.requireContext(), messageRes, Toast.LENGTH_SHORT).show();
    }
}
