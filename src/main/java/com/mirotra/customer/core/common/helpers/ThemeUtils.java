/*
 * Reads string values from the context's current theme.
 */
package com.mirotra.customer.core.common.helpers;

import android.content.Context;
import android.util.TypedValue;

/** Values of the current theme. */
public final class ThemeUtils {

    private ThemeUtils() {
    }

    /** The theme's string attribute, or "" when the theme lacks it. */
    public static String getThemeString(Context context, int attr) {
        TypedValue value = new TypedValue();
        // resolveAttribute follows references because of the true flag. An attribute that resolves
        // to something other than a string leaves value.string null, and that gives "" as well.
        return context.getTheme().resolveAttribute(attr, value, true) && value.string != null ? value.string.toString() : "";
    }
}
