/*
 * Turns dates, times, prices, weights, promo fields and phone numbers into display text. Most date
 * methods use java.text DateFormat styles of the default locale and time zone; the yearless pair
 * and formatDateTime fix their own pattern. Prices and coordinates are formatted in Locale.US so
 * digits and separators never change with the device. Every method builds its formatter on each
 * call, so no formatter is shared between threads.
 */
package com.mirotra.customer.core.common.helpers;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.util.SparseArray;

import com.mirotra.customer.core.promo.network.dto.PromoDetailsDto;
import com.mirotra.customer.core.store.network.dtos.StoreFullDto;
import com.mirotra.customer.core.common.utils.StringResources;
import com.mirotra.customer.core.store.network.dtos.Uom;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

/** Formats dates, times and values for display in the device's locale. */
public final class DateFormatter {

    private DateFormatter() {
    }

    /** Day and month of a year-less date such as a birthday, in UTC. */
    public static String format(Date date) {
        // The formatter reads the date in UTC, so a date stored at midnight UTC shows the same day
        // in every time zone.
        return yearless().format(date);
    }

    /** Reads a date; {@code yearless} text is day and month as {@link #format} writes it. Null if unreadable. */
    public static Date parse(String text, boolean yearless) {
        try {
            // Yearless text carries no year, so SimpleDateFormat fills in 1970: "5 March" parses
            // to 5 March 1970 00:00 UTC. Full dates are read in the default time zone instead.
            return (yearless ? yearless() : DateFormat.getDateInstance(DateFormat.MEDIUM)).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    private static SimpleDateFormat yearless() {
        // Month names are in the default locale's language, so text parsed here must be in that
        // language too.
        SimpleDateFormat format = new SimpleDateFormat("d MMMM", Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /** A phone number in the international form of its country, or as given when it can't be read. */
    public static String formatPhone(String phone) {
        // The default locale's country decides the numbering plan; formatNumber gives null when it
        // cannot format, and the raw input is returned then.
        String formatted = PhoneNumberUtils.formatNumber(phone, Locale.getDefault().getCountry());
        return formatted != null ? formatted : phone;
    }

    public static String formatDate(Date date) {
        return formatDate(date, false);
    }

    /** The date, with the time of day after it when {@code withTime} is set; no date gives "". */
    public static String formatDate(Date date, boolean withTime) {
        DateFormat format = withTime
                ? DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
                : DateFormat.getDateInstance(DateFormat.MEDIUM);
        return date == null ? "" : format.format(date);
    }

    /**
     * The periods' hours by Calendar weekday (1 = Sunday), each as "start–end", earliest first;
     * a day without periods has no entry.
     */
    public static SparseArray<List<String>> groupByDay(List<PromoDetailsDto.TimePeriodDto> periods) {
        // The sort runs on a copy, so the caller's list keeps its order.
        List<PromoDetailsDto.TimePeriodDto> sorted = new ArrayList<>(periods);
        // startTime values compare by their own compareTo, and since the list is sorted once
        // before grouping, each day's entries keep that order: Monday 12:00–14:00 then Monday
        // 09:00–11:00 give under key 2 the list "09:00–11:00", "12:00–14:00".
        Collections.sort(sorted, (a, b) -> a.startTime.compareTo(b.startTime));
        SparseArray<List<String>> days = new SparseArray<>();
        for (PromoDetailsDto.TimePeriodDto period : sorted) {
            // The first period of a day creates its list; later periods of the same day append to
            // it.
            if (days.get(period.dayOfWeek) == null) {
                days.put(period.dayOfWeek, new ArrayList<>());
            }
            days.get(period.dayOfWeek).add(period.startTime + "\u2013" + period.endTime);
        }
        return days;
    }

    /** The kind of the promo's award, or an empty text for a kind the app doesn't know. */
    public static String getAwardTypeName(PromoDetailsDto promo, Context context) {
        // Comparing from the constant's side lets a null awardType fall through to "".
        if ("DISCOUNT".equals(promo.awardType)) {
            return context.getString(R.string.promo_award_discount);
        } else if ("POINTS".equals(promo.awardType)) {
            return context.getString(R.string.promo_award_points);
        } else if ("GIFT".equals(promo.awardType)) {
            return context.getString(R.string.promo_award_gift);
        }
        return "";
    }

    /** What the award gives: the discount's percent, the points, or the gift. */
    public static String getAwardDescription(PromoDetailsDto promo, Context context) {
        if ("DISCOUNT".equals(promo.awardType)) {
            // awardValue becomes the format argument of the resource text; the gift text takes
            // none.
            return context.getString(R.string.promo_award_discount_description, promo.awardValue);
        } else if ("POINTS".equals(promo.awardType)) {
            return context.getString(R.string.promo_award_points_description, promo.awardValue);
        } else if ("GIFT".equals(promo.awardType)) {
            return context.getString(R.string.promo_award_gift_description);
        }
        return "";
    }

    /** "from – to", or only the end or the start where the other is open; empty when both are. */
    public static String formatValidDates(Date from, Date to, Context context) {
        if (from != null && to != null) {
            // Both ends go through formatDate, so each uses the locale's medium date style.
            return context.getString(R.string.promo_valid_between, formatDate(from), formatDate(to));
        } else if (to != null) {
            return context.getString(R.string.promo_valid_until, formatDate(to));
        } else if (from != null) {
            return context.getString(R.string.promo_valid_from, formatDate(from));
        }
        return "";
    }

    /** The address as one line; none gives "". */
    public static String formatAddress(String address) {
        return address == null ? "" : address.trim();
    }

    /** "120 points". */
    public static String formatPoints(int points, Context context) {
        return context.getResources().getQuantityString(R.plurals.point_with_digit, points, points);
    }

    /** Coordinates as degrees with five decimals, e.g. "55.75580, 37.61730". */
    public static String formatCoordinates(double latitude, double longitude) {
        // Locale.US forces a dot as decimal mark on every device, and %.5f rounds: 55.7558 gives
        // "55.75580".
        return String.format(java.util.Locale.US, "%.5f, %.5f", latitude, longitude);
    }

    /** The price in the currency of the store's chain, e.g. "$12.50"; without a store, the bare number. */
    public static String formatPrice(BigDecimal price, StoreFullDto store) {
        // No store, or a store without a tenant, gives the bare-number form.
        return formatPrice(price, store != null && store.tenant != null ? store.tenant.currency : null);
    }

    /** With {@code withCurrency}, as {@link #formatPrice(BigDecimal, String)}; else the bare number. */
    public static String formatPrice(BigDecimal price, String code, boolean withCurrency) {
        return formatPrice(price, withCurrency ? code : null);
    }

    /** What a modifier adds, e.g. "+$1.50". */
    public static String formatModifierPrice(BigDecimal price, String code, boolean withCurrency) {
        return "+" + formatPrice(price, code, withCurrency);
    }

    /** "Cheese (3 pcs)": the name with the stock in its unit. */
    public static String formatWithStopList(String name, int quantity, int unitRes) {
        return name + " (" + quantity + " " + StringResources.getString(unitRes) + ")";
    }

    /** "0.5 kg"; no amount gives "". */
    public static String formatWeight(Context context, BigDecimal amount, Uom uom) {
        // signum is 0 for zero at any scale, so 0.000 also gives "".
        if (amount == null || amount.signum() == 0) {
            return "";
        }
        // stripTrailingZeros then toPlainString turns 0.500 into "0.5" and 10.00 into "10",
        // without the "1E+1" form stripTrailingZeros alone would print.
        return amount.stripTrailingZeros().toPlainString() + (uom == null ? "" : " " + context.getString(uom.abbreviationRes));
    }

    /** The date and time, e.g. "Mar 5, 2026 18:30". */
    public static String formatDateTime(Date date) {
        // Month abbreviations are always English and the hour is 24-hour, in the default time
        // zone.
        return new SimpleDateFormat("MMM d, yyyy HH:mm", Locale.US).format(date);
    }

    /** The price in the currency of the ISO code, e.g. "$12.50"; without a code, the bare number. */
    public static String formatPrice(BigDecimal price, String code) {
        // Rounds to two decimals, halves up: 12.345 becomes 12.35 and 12.5 becomes 12.50.
        BigDecimal amount = price.setScale(2, RoundingMode.HALF_UP);
        if (code == null) {
            // The bare form keeps both decimals, e.g. "12.50".
            return amount.toPlainString();
        }
        java.text.NumberFormat format = java.text.NumberFormat.getCurrencyInstance(Locale.US);
        // Currency.getInstance throws IllegalArgumentException for a code that is not an ISO 4217
        // currency.
        format.setCurrency(Currency.getInstance(code));
        return format.format(amount);
    }

    /** The time of day; {@code withDate} puts the date before it. */
    public static String formatTime(Date date, boolean withDate) {
        return (withDate ? DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
                : DateFormat.getTimeInstance(DateFormat.SHORT)).format(date);
    }

    public static boolean isSameDay(Calendar first, Calendar second) {
        // Only year and day-of-year are compared, each in its own Calendar's time zone; the time
        // of day is ignored.
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }

    /** The time span from the time to the interval's end, e.g. "12:30 - 12:45". */
    public static String formatApproximateTime(Date from, Integer intervalMinutes) {
        // With no interval, or a zero or negative one, only the start time is given.
        if (intervalMinutes == null || intervalMinutes <= 0) {
            return formatTime(from, false);
        }
        Calendar to = Calendar.getInstance();
        to.setTime(from);
        // Calendar.add carries into hours and days, so 23:50 plus 15 minutes gives "23:50 -
        // 00:05".
        to.add(Calendar.MINUTE, intervalMinutes);
        return formatTime(from, false) + " - " + formatTime(to.getTime(), false);
    }

    /** The icon of a saved card, by the card network its name starts with. */
    public static int iconResourceFor(String alias) {
        // Locale.ROOT keeps lowercasing independent of the device language; a null alias throws.
        return alias.toLowerCase(Locale.ROOT).startsWith("visa") ? R.drawable.ic_payment_visa
                : R.drawable.ic_payment_card;
    }
}
