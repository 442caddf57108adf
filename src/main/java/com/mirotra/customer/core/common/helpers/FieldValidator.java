/*
 * Validates form field text, returning the message to show or null when the value passes.
 */
package com.mirotra.customer.core.common.helpers;

import android.text.TextUtils;

import com.mirotra.customer.core.common.application.Application;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

/** Checks of form fields; each returns the error to show, or null when the value is fine. */
public final class FieldValidator {

    private FieldValidator() {
    }

    public static String validateRequired(String value) {
        // Trimming first makes a value of only spaces count as empty; null and "" give the same
        // message, while " a " passes.
        return TextUtils.isEmpty(value == null ? null : value.trim())
                ? Application.getInstance().getString(R.string.cannot_be_empty) : null;
    }
}
