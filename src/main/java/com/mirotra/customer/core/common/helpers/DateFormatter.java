package com.mirotra.customer.core.common.helpers;

import java.text.DateFormat;
import java.util.Date;

/** Formats dates, times and values for display in the device's locale. */
public final class DateFormatter {

    private DateFormatter() {
    }

    public static String formatDate(Date date) {
        return formatDate(date, false);
    }

    /** The date, with the time of day after it when {@code withTime} is set. */
    public static String formatDate(Date date, boolean withTime) {
        DateFormat format = withTime
                ? DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
                : DateFormat.getDateInstance(DateFormat.MEDIUM);
        return format.format(date);
    }

    /** Coordinates as degrees with five decimals, e.g. "55.75580, 37.61730". */
    public static String formatCoordinates(double latitude, double longitude) {
        return String.format(java.util.Locale.US, "%.5f, %.5f", latitude, longitude);
    }
}
