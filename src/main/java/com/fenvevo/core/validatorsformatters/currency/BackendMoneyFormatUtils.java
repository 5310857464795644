package com.fenvevo.core.validatorsformatters.currency;

import com.fenvevo.android.logging.Log;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

public class BackendMoneyFormatUtils {
    private static final int BACKEND_DECIMAL_PLACES = 2;

    /**
     * Locale.US fixes '.' as the decimal separator whatever the device locale is. Grouping is
     * turned off below, so 1234.5 formats as "1234.50".
     */
    private static final NumberFormat NUMBER_FORMAT = NumberFormat.getInstance(Locale.US);
    private static final NumberFormat FIVE_DIGIT_NUMBER_FORMAT = NumberFormat.getInstance(Locale.US);

    static {
        // Minimum and maximum are equal, so output always has exactly two decimals. The default
        // HALF_EVEN rounding turns 0.125 into "0.12".
        NUMBER_FORMAT.setMinimumFractionDigits(BACKEND_DECIMAL_PLACES);
        NUMBER_FORMAT.setMaximumFractionDigits(BACKEND_DECIMAL_PLACES);
        NUMBER_FORMAT.setGroupingUsed(false);

        // Always five decimals, for example 1.5 becomes "1.50000".
        FIVE_DIGIT_NUMBER_FORMAT.setMinimumFractionDigits(5);
        FIVE_DIGIT_NUMBER_FORMAT.setMaximumFractionDigits(5);
        FIVE_DIGIT_NUMBER_FORMAT.setGroupingUsed(false);
    }

    /**
     * When using this methods always convert to BigDecimal to keep the precision.
     * @param inputText input text to convert
     * @return the converted amount
     */
    public static BigDecimal asBigDecimal(String inputText) {
        return BigDecimalUtils.getBigDecimal(inputText);
    }

    @Deprecated
    public static double asDouble(String amountText) {
        double result = 0;

        try {
            // Empty text yields 0. Null text, or text that does not parse, is caught, logged and
            // also yields 0. Parsing stops at the first invalid character, so "12abc" gives 12.
            final String text = amountText.isEmpty() ? "0" : amountText;
            synchronized (NUMBER_FORMAT) {
                result = getStandardNF().parse(text).doubleValue();
            }
        } catch (Exception e) {
            Log.e("Could not convert amount: " + amountText);
        }

        return result;
    }

    /**
     * @param amount amount to format
     * @return the formatted amount
     */
    public static String formatAmount(double amount) {
        synchronized (NUMBER_FORMAT) {
            return getStandardNF().format(amount);
        }
    }

    /**
     * Formats the value using 5 decimal places.
     * @param amount amount to format
     * @return the formatted amount
     */
    public static String formatAmountToHighPrecision(BigDecimal amount) {
        synchronized (FIVE_DIGIT_NUMBER_FORMAT) {
            return getStandard5DigitNF().format(amount);
        }
    }

    /**
     * @return the standard 5 decimal digits number format
     */
    public static NumberFormat getStandard5DigitNF() {
        // Returns the shared instance, so any setting a caller changes affects all later
        // formatting.
        return FIVE_DIGIT_NUMBER_FORMAT;
    }

    /**
     * @return the standard 2 decimal digits number format
     */
    public static NumberFormat getStandardNF() {
        // Shared instance; changing its settings alters every later format and parse here.
        return NUMBER_FORMAT;
    }

    public static Double toDouble(Integer amount) {
        // The Integer is unboxed, so a null amount throws NullPointerException.
        return amount / MathUtils.getFactor(BACKEND_DECIMAL_PLACES);
    }
}
