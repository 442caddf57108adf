package com.mirotra.customer.core.common.helpers;

import com.mirotra.customer.core.store.network.dtos.StoreFullDto;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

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

    /** The price in the currency of the store's chain, e.g. "$12.50"; without a store, the bare number. */
    public static String formatPrice(BigDecimal price, StoreFullDto store) {
        return formatPrice(price, store != null && store.tenant != null ? store.tenant.currency : null);
    }

    /** The price in the currency of the ISO code, e.g. "$12.50"; without a code, the bare number. */
    public static String formatPrice(BigDecimal price, String code) {
        BigDecimal amount = price.setScale(2, RoundingMode.HALF_UP);
        if (code == null) {
            return amount.toPlainString();
        }
        java.text.NumberFormat format = java.text.NumberFormat.getCurrencyInstance(Locale.US);
        format.setCurrency(Currency.getInstance(code));
        return format.format(amount);
    }

    /** The time of day; {@code withDate} puts the date before it. */
    public static String formatTime(Date date, boolean withDate) {
        return (withDate ? DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
                : DateFormat.getTimeInstance(DateFormat.SHORT)).format(date);
    }

    /** The time span from the time to the interval's end, e.g. "12:30 - 12:45". */
    public static String formatApproximateTime(Date from, Integer intervalMinutes) {
        if (intervalMinutes == null || intervalMinutes <= 0) {
            return formatTime(from, false);
        }
        Calendar to = Calendar.getInstance();
        to.setTime(from);
        to.add(Calendar.MINUTE, intervalMinutes);
        return formatTime(from, false) + " - " + formatTime(to.getTime(), false);
    }

    /** The icon of a saved card, by the card network its name starts with. */
    public static int iconResourceFor(String alias) {
        return alias.toLowerCase(Locale.ROOT).startsWith("visa") ? R.drawable.ic_payment_visa
                : R.drawable.ic_payment_card;
    }
}
