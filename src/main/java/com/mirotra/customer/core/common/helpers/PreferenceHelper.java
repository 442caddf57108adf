/*
 * Opens the app's private preferences file named "app", which is kept apart from the passcode
 * file, and saves strings into it.
 */
package com.mirotra.customer.core.common.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.mirotra.customer.core.common.application.Application;

/** The app's own preferences. */
public final class PreferenceHelper {

    private PreferenceHelper() {
    }

    public static SharedPreferences getPrefs() {
        return Application.getInstance().getSharedPreferences("app", Context.MODE_PRIVATE);
    }

    public static void saveString(String key, String value) {
        // apply writes to disk in the background, yet reads of the same preferences see the new
        // value at once.
        getPrefs().edit().putString(key, value).apply();
    }
}
