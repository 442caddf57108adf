/*
 * Sets up an AppCompat auto-complete field to start filtering suggestions after one typed
 * character.
 */
package com.mirotra.customer.core.common.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/** A suggesting text field that shows its suggestions from the first letter on. */
public class ClearableAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    public ClearableAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // AutoCompleteTextView's default threshold is 2 characters.
        setThreshold(1);
    }
}
