/*
 * Reformats the field after each edit: it strips everything but digits and puts a space before
 * each group of four after the first. Typing "41111" becomes "4111 1". There is no length limit.
 */
package com.mirotra.customer.core.profile.utils;

import android.text.Editable;
import android.text.TextWatcher;

/** Keeps a card number's digits in groups of four: "4111 1111 1111 1111". */
public class CardNumberTextWatcher implements TextWatcher {

    private boolean formatting;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable text) {
        // Replacing the text fires afterTextChanged again, and this flag makes that nested call
        // return at once.
        if (formatting) {
            return;
        }
        String digits = text.toString().replaceAll("\\D", "");
        StringBuilder grouped = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && i % 4 == 0) {
                grouped.append(' ');
            }
            grouped.append(digits.charAt(i));
        }
        // Rewrites only when the shape differs, so text that is already formatted is left alone
        // and no loop starts.
        if (!grouped.toString().equals(text.toString())) {
            formatting = true;
            text.replace(0, text.length(), grouped);
            formatting = false;
        }
    }
}
