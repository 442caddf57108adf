/*
 * Rejects any edit that would leave the field holding something other than a decimal number.
 */
package com.mirotra.customer.core.common.misc;

import android.text.InputFilter;
import android.text.Spanned;

/** Lets through only what keeps the field a plain decimal number: digits and at most one point. */
public class DecimalInputFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Builds the text as it would read after the edit. Returning null keeps the edit and ""
        // drops it: "1.2" plus "." gives "1.2.", which is dropped, while an empty field is
        // allowed.
        String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
                + dest.subSequence(dend, dest.length());
        return result.matches("\\d*(\\.\\d*)?") && !result.startsWith(".") ? null : "";
    }
}
