/*
 * Watches a text field that holds a points amount and clamps what is typed to the maximum.
 */
package com.mirotra.customer.core.common.misc;

import android.text.Editable;
import android.text.TextWatcher;

import rx.functions.Action1;

/**
 * Keeps a points input at most the maximum: a larger number typed is handed to the callback
 * clamped, for it to write back.
 */
public class PointsTextWatcher implements TextWatcher {

    private final int max;
    private final Action1<Integer> onClamped;
    private int points;

    public PointsTextWatcher(int max, Action1<Integer> onClamped) {
        this.max = max;
        this.onClamped = onClamped;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String digits = s.toString().replaceAll("\\D", "");
        // Non-digits are dropped. More than nine digits count as Long.MAX_VALUE, so parseLong
        // never gets a number too long for a long. For example, max 500 and "1200" give 500
        // points.
        long typed = digits.isEmpty() ? 0 : digits.length() > 9 ? Long.MAX_VALUE : Long.parseLong(digits);
        points = (int) Math.min(typed, max);
        // Only an over-max value calls back. The clamped text written back then equals max, so the
        // next pass makes no further call.
        if (typed > max) {
            onClamped.call(points);
        }
    }
}
