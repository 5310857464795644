package com.dratebex;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

/**
 * The currencies a till can trade in: GBP, USD and EUR, each with two minor units. Codes are
 * matched after trimming and upper-casing, so " usd " is USD.
 */
public final class CurrencyProfile {
    private static final int MINOR_UNITS = 2;

    private CurrencyProfile() {
    }

    /**
     * A supported code comes back trimmed and upper-cased. Any other code, blank or null becomes
     * GBP, so a stored "eur" reads as EUR and "JPY" as GBP.
     */
    public static String normalize(String currencyCode) {
        String code = code(currencyCode);
        return isSupported(code) ? code : "GBP";
    }

    public static boolean isSupported(String currencyCode) {
        String code = code(currencyCode);
        return "GBP".equals(code) || "USD".equals(code) || "EUR".equals(code);
    }

    /**
     * Both codes must be supported and equal, ignoring case and outer whitespace. A blank or
     * unknown code never matches, not even GBP, although normalize would turn it into GBP.
     */
    public static boolean sameSupportedCurrency(String first, String second) {
        return isSupported(first) && code(first).equals(code(second));
    }

    /**
     * The symbol of the normalized code, so an unknown code shows the pound sign.
     */
    public static String symbol(String currencyCode) {
        switch (normalize(currencyCode)) {
            case "USD":
                return "$";
            case "EUR":
                return "\u20ac";
            default:
                return "\u00a3";
        }
    }

    /**
     * Rounds half up to pence before the sign is taken, with no thousands separator: 1234.5 in
     * GBP gives "£1234.50", -2.005 gives "-£2.01" and -0.001 gives "£0.00". A value that is not
     * finite, such as JSONObject.optDouble for a missing key, shows as 0.00 instead of throwing.
     */
    public static String format(double value, String currencyCode) {
        BigDecimal amount = BigDecimal.valueOf(Double.isFinite(value) ? value : 0d)
                .setScale(MINOR_UNITS, RoundingMode.HALF_UP);
        return (amount.signum() < 0 ? "-" : "") + symbol(currencyCode) + amount.abs().toPlainString();
    }

    private static String code(String value) {
        return value == null ? "" : value.trim().toUpperCase(Locale.UK);
    }
}
