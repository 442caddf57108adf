/*
 * Rewrites the field after each edit to at most four digits, with a slash after the second digit,
 * and puts the cursor at the end. The EditText is kept only for that cursor move.
 */
package com.mirotra.customer.core.profile.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/** Shapes a card's expiry as MM/YY: digits only, the slash after the month, five characters at most. */
public class ExpiryDateTextWatcher implements TextWatcher {

    private final EditText editText;
    private boolean formatting;

    public ExpiryDateTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable text) {
        // Returns at once from the nested call that text.replace triggers.
        if (formatting) {
            return;
        }
        String digits = text.toString().replaceAll("\\D", "");
        if (digits.length() > 4) {
            digits = digits.substring(0, 4);
        }
        // The slash appears only from the third digit: "12" stays "12", "123" becomes "12/3", and
        // "12345" is cut to "12/34".
        String shaped = digits.length() > 2 ? digits.substring(0, 2) + "/" + digits.substring(2) : digits;
        if (!shaped.equals(text.toString())) {
            formatting = true;
            text.replace(0, text.length(), shaped);
            // Puts the cursor after the last character of the rewritten text.
            editText.setSelection(shaped.length());
            formatting = false;
        }
    }
}
