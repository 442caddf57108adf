package com.mirotra.customer.core.common.utils;

import android.content.Context;
import android.view.ContextThemeWrapper;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

/** Themes of the app's dialogs. */
public final class DialogThemeHelper {

    private DialogThemeHelper() {
    }

    /** A context whose date picker dialogs show spinners. */
    public static Context getDatePickerTheme(Context context) {
        return new ContextThemeWrapper(context, R.style.SpinnerDatePickerDialog);
    }

    /** Density-independent pixels in the screen's pixels. */
    public static float dpToPx(Context context, int dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
