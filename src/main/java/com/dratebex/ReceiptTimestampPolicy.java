/*
 * Formats a receipt timestamp as day/month/year hours:minutes in the given time zone, or the
 * default zone when none is given. An original receipt shows the print moment, or the current time
 * when that is null. A duplicate prefers the stored closing time, then the opening time, parsed
 * strictly as a UTC "yyyy-MM-dd HH:mm:ss" string. An unparseable or missing value falls back to
 * the print moment.
 */
package com.dratebex;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Selects and formats the receipt timestamp. */
public final class ReceiptTimestampPolicy {
    private ReceiptTimestampPolicy() { }

    /**
     * Original receipts use the moment of printing.  Duplicate receipts use the
     * recorded closing (or else opening) time when it can be parsed.
     */
    public static String display(boolean duplicate, String closingTimestampUtc, String openingTimestampUtc,
            Date printedAt, TimeZone zone) {
        Date selected = printedAt == null ? new Date() : printedAt;
        if (duplicate) {
            // If the closing value is non-blank but does not parse, the opening value is not
            // tried, and the print moment is used.
            Date recorded = parseSqlUtc(firstNonBlank(closingTimestampUtc, openingTimestampUtc));
            if (recorded != null) selected = recorded;
        }
        // A new formatter is created on each call, so no SimpleDateFormat instance is shared
        // between calls.
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.UK);
        formatter.setTimeZone(zone == null ? TimeZone.getDefault() : zone);
        return formatter.format(selected);
    }

    private static Date parseSqlUtc(String value) {
        if (value == null || value.trim().isEmpty()) return null;
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK);
        // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them into
        // the next year.
        parser.setLenient(false);
        parser.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return parser.parse(value.trim());
        } catch (ParseException ignored) {
            return null;
        }
    }

    private static String firstNonBlank(String first, String second) {
        return first != null && !first.trim().isEmpty() ? first : second;
    }
}
