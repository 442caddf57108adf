package com.mirotra.customer.core.common.helpers;

import android.telephony.PhoneNumberUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Formats dates, times and values for display in the device's locale. */
public final class DateFormatter {

    private DateFormatter() {
    }

    /** Day and month of a year-less date such as a birthday, in UTC. */
    public static String format(Date date) {
        return yearless().format(date);
    }

    /** Reads a date; {@code yearless} text is day and month as {@link #format} writes it. Null if unreadable. */
    public static Date parse(String text, boolean yearless) {
        try {
            return (yearless ? yearless() : DateFormat.getDateInstance(DateFormat.MEDIUM)).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    private static SimpleDateFormat yearless() {
        SimpleDateFormat format = new SimpleDateFormat("d MMMM", Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /** A phone number in the international form of its country, or as given when it can't be read. */
    public static String formatPhone(String phone) {
        String formatted = PhoneNumberUtils.formatNumber(phone, Locale.getDefault().getCountry());
        return formatted != null ? formatted : phone;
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
}
