/*
 * Static access to one private preferences file opened by name. clear empties it with apply, which
 * updates the in-memory copy at once and writes to disk in the background.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.mirotra.customer.core.common.application.Application;

/** Small values the app keeps between runs, such as the venue ids of stores. */
public final class LocalStorage {

    private LocalStorage() {
    }

    public static SharedPreferences getPreferences() {
        return Application.getInstance().getSharedPreferences("local_storage", Context.MODE_PRIVATE);
    }

    public static void clear() {
        getPreferences().edit().clear().apply();
    }
}
