/*
 * Keeps the lock passcode and autolock interval as static fields, loaded from the private
 * "passcode" preferences file the first time the class is used. Callers change the fields directly
 * and must call save to persist them; until then the change lives only in memory. The enum lists
 * the intervals a user can pick, each with its label and its length in milliseconds.
 */
package com.mirotra.customer.core.common.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.mirotra.customer.core.common.application.Application;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

/** The app lock's passcode and autolock interval, kept in the app's preferences. */
public final class PasscodeSettings {

    private static final String PREFS = "passcode";

    /** The passcode; empty while the lock is off. */
    public static String passcode;
    public static long autolockIntervalMs;

    static {
        // Runs once, on first access to the class, so the Application instance must already exist.
        SharedPreferences prefs = prefs();
        passcode = prefs.getString("passcode", "");
        // Defaults to fifteen minutes (900,000 ms) when nothing has been saved yet.
        autolockIntervalMs = prefs.getLong("autolockIntervalMs", AutolockInterval.FIFTEEN_MINUTES.msValue);
    }

    private PasscodeSettings() {
    }

    public static void save() {
        // Writes both fields in one edit, asynchronously through apply.
        prefs().edit()
                .putString("passcode", passcode)
                .putLong("autolockIntervalMs", autolockIntervalMs)
                .apply();
    }

    private static SharedPreferences prefs() {
        return Application.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The choices of how long the app may stay in the background before it locks. */
    public enum AutolockInterval {
        ONE_MINUTE(R.string.autolock_one_minute, 60_000L),
        FIVE_MINUTES(R.string.autolock_five_minutes, 300_000L),
        FIFTEEN_MINUTES(R.string.autolock_fifteen_minutes, 900_000L),
        ONE_HOUR(R.string.autolock_one_hour, 3_600_000L);

        public final int labelRes;
        public final long msValue;

        AutolockInterval(int labelRes, long msValue) {
            this.labelRes = labelRes;
            this.msValue = msValue;
        }

        /** The interval of that length, or null when none matches. */
        public static AutolockInterval getByMsInterval(long msInterval) {
            // Only an exact millisecond match counts, so a stored length outside the list, such as
            // 120,000, gives null.
            for (AutolockInterval interval : values()) {
                if (interval.msValue == msInterval) {
                    return interval;
                }
            }
            return null;
        }
    }
}
