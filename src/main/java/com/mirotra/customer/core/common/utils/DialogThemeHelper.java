/*
 * Gathers small UI helpers: dp conversion, a tablet check, a themed context for date pickers and a
 * build flag. The last two are read from the app's resources.
 */
package com.mirotra.customer.core.common.utils;

import android.content.Context;
import android.view.ContextThemeWrapper;

import com.mirotra.customer.core.common.application.Application;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

/** Themes of the app's dialogs. */
public final class DialogThemeHelper {

    private DialogThemeHelper() {
    }

    public static float dpToPx(Context context, int dp) {
        // Returns an unrounded float; for example, 10 dp at density 2.625 gives 26.25 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /** Whether the device is a tablet: its smallest width is 600dp or more. */
    public static boolean isTablet() {
        return Application.getInstance().getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** A context whose date picker dialogs show spinners. */
    public static Context getDatePickerTheme(Context context) {
        // Keeps the caller's context but overlays the SpinnerDatePickerDialog style for dialogs
        // built from it.
        return new ContextThemeWrapper(context, R.style.SpinnerDatePickerDialog);
    }

    /** Whether this build lets the customer choose among the chain's tenants (a build setting). */
    public static boolean isTenantSelectionEnabled() {
        return Application.getInstance().getResources().getBoolean(R.bool.tenant_selection_enabled);
    }
}
