/*
 * Pulls a table number from scanned text with a regex anchored at the end.
 */
package com.mirotra.customer.core.common.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Helper {

    private static final Pattern TABLE = Pattern.compile("(?:table[=/:\\s]*)?(\\d+)\\s*$", Pattern.CASE_INSENSITIVE);

    private Helper() {
    }

    /** The table number at the end of a scanned code, e.g. "https://…/table/12" gives "12"; null if none. */
    public static String extractTableNumber(String code) {
        Matcher matcher = TABLE.matcher(code);
        // The table prefix is optional, so any trailing digits match; for example, "order99" gives
        // "99". code must be non-null.
        return matcher.find() ? matcher.group(1) : null;
    }
}
