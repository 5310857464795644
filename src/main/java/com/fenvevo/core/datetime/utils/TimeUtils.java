/*
 * Converts between Date values and text. It parses ISO-style GMT timestamps with or without
 * milliseconds, and formats dates through fixed US-pattern formatters or through locale-dependent
 * formatters held in static fields. The static initializer sets the GMT formatters to the GMT zone
 * and to lenient mode once. The locale formatters stay null until configChanged runs, either
 * directly or through the constructor. Every locale-based format method and the two formatter
 * getters therefore need it to have been called first.
 */
package com.fenvevo.core.datetime.utils;

import com.fenvevo.android.logging.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    public static final SimpleDateFormat DAY_MONTH_YEAR_FORMAT = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
    /**
     * Emits a numeric zone such as +0000. It serves getCurrentDateAndTime and getGMTDateAndTime,
     * and it is the seconds-only fallback when parsing.
     */
    public static final SimpleDateFormat GMT_FORMAT_FULL = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
    public static final SimpleDateFormat GMT_FORMAT_FULL_MILLI = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZ", Locale.US);
    public static final long SECONDS_TO_MILLISECONDS = 1000L;

    private static final String GMT_POSITIVE_OFFSET_FORMAT = "GMT+%02d:%02d";
    private static final String GMT_NEGATIVE_OFFSET_FORMAT = "GMT-%02d:%02d";
    private static final SimpleDateFormat GMT_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    private static SimpleDateFormat sLocaleMonthYearFormat;
    private static SimpleDateFormat sLocaleWeekNameFormat;
    private static SimpleDateFormat sLocaleDayMonthNameFormat;

    private static DateFormat sLocaleTimeFormat;
    private static DateFormat sLocaleDateFormat;
    private static DateFormat sLocaleShortDateFormat;

    static {
        GMT_FORMAT_FULL.setTimeZone(TimeZone.getTimeZone("GMT"));
        GMT_FORMAT_FULL.setLenient(true);

        GMT_FORMAT_FULL_MILLI.setTimeZone(TimeZone.getTimeZone("GMT"));
        GMT_FORMAT_FULL_MILLI.setLenient(true);

        GMT_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
        GMT_FORMAT.setLenient(true);
    }

    public TimeUtils() {
        configChanged();
    }

    /**
     * Null or empty input returns the current time instead of failing. Every "Z" is rewritten to
     * "+0000" so the numeric zone pattern can read it; for example, a value ending ".678Z" becomes
     * ".678+0000". Parsing tries the millisecond pattern first and then the seconds-only pattern.
     * If both fail, the result is again the current time, so an unparseable input and an empty one
     * give the same kind of result.
     */
    public static Date asDateWithMs(String date) {
        if (date == null || date.isEmpty()) {
            return new Date();
        }

        if (date.contains("Z")) {
            date = date.replace("Z", "+0000");
        }

        try {
            return GMT_FORMAT_FULL_MILLI.parse(date);
        } catch (Exception e) {
            Log.d("Failed to parse " + date + ". Trying without the milliseconds");
            try {
                return GMT_FORMAT_FULL.parse(date);
            } catch (Exception fallbackException) {
                Log.e("asDateWithMs could not parse the input value: " + date, e);
                return new Date();
            }
        }
    }

    /**
     * Rebuilds all six locale formatters. The three DateFormat instances take the JVM default
     * locale at call time, and the three patterns use loc, so calling this after the default
     * locale changes refreshes all locale-based output.
     */
    public static void configChanged() {
        Locale loc = Locale.getDefault();
        sLocaleShortDateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        sLocaleDateFormat = DateFormat.getDateInstance(DateFormat.LONG);
        sLocaleTimeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        sLocaleMonthYearFormat = new SimpleDateFormat("MMMM yyyy", loc);
        sLocaleWeekNameFormat = new SimpleDateFormat("EEE ", loc);
        sLocaleDayMonthNameFormat = new SimpleDateFormat("dd MMM", loc);
    }

    public static String formatDate(Date date) {
        return sLocaleDateFormat.format(date);
    }

    public static String formatDateDayMonthName(Date date) {
        return sLocaleDayMonthNameFormat.format(date);
    }

    /**
     * Builds a fresh formatter on each call using the default locale. An IllegalArgumentException
     * while formatting gives an empty string instead of propagating.
     */
    public static String formatDateIn12HrFormat(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy, hh:mm aa", Locale.getDefault());
        try {
            return sdf.format(date);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    public static String formatDateShort(Date date) {
        return formatDateShort(date, null);
    }

    public static String formatDateWeekName(Date date) {
        return sLocaleWeekNameFormat.format(date);
    }

    public static String formatDateWithoutDays(Date date) {
        return sLocaleMonthYearFormat.format(date);
    }

    public static String formatDateWithoutTime(Date date) {
        return DATE_FORMAT.format(date);
    }

    public static String formatDayMonthYear(Date date) {
        return DAY_MONTH_YEAR_FORMAT.format(date);
    }

    public static String formatTime(Date date) {
        return sLocaleTimeFormat.format(date);
    }

    /**
     * Gives the current instant in GMT to seconds precision, in the same form that asDateWithMs
     * accepts as its fallback.
     */
    public static String getCurrentDateAndTime() {
        return GMT_FORMAT_FULL.format(new Date());
    }

    public static SimpleDateFormat getFormatterDateDayMonthName() {
        return sLocaleDayMonthNameFormat;
    }

    public static SimpleDateFormat getFormatterDateWeekName() {
        return sLocaleWeekNameFormat;
    }

    /**
     * Takes the default zone's offset at this instant, so daylight saving is included. The offset
     * is turned from milliseconds into minutes and split into absolute hours and minutes, and the
     * sign picks the template. For example, -19800000 ms becomes -330 minutes, which gives h = 5
     * and m = 30 and the text "GMT-05:30".
     */
    public static String getGMT() {
        int offset = TimeZone.getDefault().getOffset(new Date().getTime());
        offset = offset / 1000 / 60;

        int h = Math.abs(offset / 60);
        int m = Math.abs(offset % 60);

        return String.format(Locale.ENGLISH,
                offset < 0 ? GMT_NEGATIVE_OFFSET_FORMAT : GMT_POSITIVE_OFFSET_FORMAT,
                h, m);
    }

    public static String getGMTDateAndTime(long date) {
        return getGMTDateAndTime(new Date(date));
    }

    /**
     * A null timeZone leaves the formatter's zone as it is. A non-null zone is set on the shared
     * formatter and stays for later calls, including calls through the one-argument overload.
     */
    public static String formatDateShort(Date date, TimeZone timeZone) {
        if (timeZone != null) {
            sLocaleShortDateFormat.setTimeZone(timeZone);
        }
        return sLocaleShortDateFormat.format(date);
    }

    public static String getGMTDateAndTime(Date date) {
        return GMT_FORMAT_FULL.format(date);
    }
}
