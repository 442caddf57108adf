/*
 * Extends the system date picker dialog only to hide its year field when asked.
 */
package com.mirotra.customer.core.common.helpers;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;

/** A date picker dialog in the context's theme that can leave the year out. */
public class StyledDatePickerDialog extends DatePickerDialog {

    public StyledDatePickerDialog(Context context, OnDateSetListener listener, int year, int month,
                                  int dayOfMonth, boolean hideYear) {
        super(context, listener, year, month, dayOfMonth);
        if (hideYear) {
            // The year field is looked up by the platform's resource id named "year". If that id
            // or view is missing from the picker's layout, the lookup gives null and the year
            // stays visible.
            View yearView = getDatePicker().findViewById(
                    context.getResources().getIdentifier("year", "id", "android"));
            if (yearView != null) {
                yearView.setVisibility(View.GONE);
            }
        }
    }
}
