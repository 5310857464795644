package com.fenvevo.core.validatorsformatters.currency

import com.fenvevo.core.validatorsformatters.text.replaceNonBreakingSpaceForSpaceString
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

object LocalMoneyFormatUtils {

    const val ISO_CODE_USD = "USD"
    const val ISO_CODE_EUR = "EUR"
    const val ISO_CODE_GBP = "GBP"
    const val ISO_CODE_PLN = "PLN"
    const val ISO_CODE_SEK = "SEK" // Swedish Krona
    const val ISO_CODE_NOK = "NOK" // Norwegian Krone
    const val ISO_CODE_DKK = "DKK" // Danish Krone
    const val ISO_CODE_BRL = "BRL" // Brazilian Real
    const val ISO_CODE_CZK = "CZK" // Czech Koruna
    const val ISO_CODE_CLP = "CLP" // Chilean Peso
    const val ISO_CODE_BGN = "BGN" // Bulgarian Lev
    const val ISO_CODE_HUF = "HUF" // Hungarian Forint
    const val ISO_CODE_HRK = "HRK" // Croatian Kuna
    const val ISO_CODE_RON = "RON" // Romanian Leu
    const val ISO_CODE_ISK = "ISK" // Icelandic krona
    const val ISO_CODE_JPY = "JPY" // Japanese Yen
    const val ISO_CODE_COP = "COP" // Colombian Peso
    const val ISO_CODE_KRW = "KRW" // Korean Won
    const val ISO_CODE_VND = "VND" // Vietnamese Dong
    const val ISO_CODE_BIF = "BIF" // Burundi Franc
    const val ISO_CODE_PYG = "PYG" // Paraguayan Guarani
    const val ISO_CODE_UGX = "UGX" // Uganda Shilling
    const val ISO_CODE_DJF = "DJF" // Djibouti Franc
    const val ISO_CODE_GNF = "GNF" // Guinea Franc
    const val ISO_CODE_MGA = "MGA" // Madagascar Ariary
    const val ISO_CODE_RWF = "RWF" // Rwanda Franc
    const val ISO_CODE_XOF = "XOF" // Communauté Financière Africaine (BCEAO) Franc, a CFA coin
    const val ISO_CODE_XAF = "XAF" // Communauté Financière Africaine (BEAC) Franc, a CFA coin
    const val ISO_CODE_KMF = "KMF" // Comoro Franc
    const val ISO_CODE_XPF = "XPF" // Comptoirs Français du Pacifique Franc
    const val ISO_CODE_VUV = "VUV" // Vanuatu Vatu

    /**
     * Formatters are cached per ISO code exactly as passed, so "eur" and "EUR" get separate
     * entries. Each entry uses the default locale at first request and is not rebuilt if the
     * locale later changes. Callers that change digits or symbols must clone first, because every
     * caller shares the cached instance.
     */
    val CURRENCY_MAP = ConcurrentHashMap<String, NumberFormat>()

    /**
     * Clones of CURRENCY_MAP entries with an empty currency symbol, built lazily by
     * formatLongAmountInCents.
     */
    val CURRENCY_WITHOUT_SYMBOL_MAP = ConcurrentHashMap<String, NumberFormat>()

    private const val DECIMAL_PLACES = 2

    private const val NO_DECIMAL_PLACES = 0

    /**
     * Converts a [BigDecimal] instance to a [Long] instance, according to the currency specified,
     * formatted to the minor currency units. For instance, USD 10.20 is converted to 1020,
     * CZK 731.51 is converted to 73151, PLN 168.50 is converted to 16850. In case the
     * specified currency do not have minor units (e.g. JPY), a no operation conversion is
     * performed, and the numeric value of the amount passed is returned.
     *
     * @param amount           A [BigDecimal] representing an amount of the currency
     * specified in its standard units (dollars, euros,
     * zloties etc.)
     * @param currencyIsoCode  An ISO 4217 alphabetic currency code (3 capital letters, e.g. EUR, JPY, USD, CZK, GBP, PLN)
     *
     * @return The numeric amount multiplied by the minor factor of the currency
     *
     * @throws NullPointerException if you pass a null [BigDecimal] instance
     */
    @JvmStatic
    fun convertBigDecimalToMinorUnits(amount: BigDecimal, currencyIsoCode: String): Long {
        // The digit count is the lower of the cached formatter's and getNumberOfMinorDigits. So
        // CLP, HUF, COP and the currencies listed there count here as having no minor units.
        val minorUnitFactor = MathUtils.getFactor(
            minOf(getNumberFormat(currencyIsoCode).minimumFractionDigits, getNumberOfMinorDigits(currencyIsoCode))
        ).toLong()
        // toLong drops any fraction left after scaling. With factor 100, 10.205 becomes 1020.5 and
        // then 1020.
        return amount.multiply(minorUnitFactor.toBigDecimal()).toLong()
    }

    /**
     * Converts a [Long] instance to a [BigDecimal]
     * instance, according to the currency specified. For instance, USD 1020 is converted to
     * 10.20, CZK 73151 is converted to 731.51, PLN 16850 is converted to 168.50.
     * In case the specified currency do not have minor units (e.g. JPY), a no operation
     * conversion is performed, and the numeric value of the amount passed is returned formatted
     * as a [BigDecimal] instance.
     *
     * @param amount          The currency amount expressed in the currency minor units.
     * @param currencyIsoCode A [String] representing the ISO 4217 code of the currency
     * given.
     *
     * @return The amount, expressed in the standard currency unit (dollar, euro,
     * zloty etc.), divided by the factor of the currency
     */
    @JvmStatic
    fun convertMinorUnitToBigDecimal(amount: Long, currencyIsoCode: String): BigDecimal {
        val minorUnitFactor = MathUtils.getFactor(
            minOf(getNumberFormat(currencyIsoCode).minimumFractionDigits, getNumberOfMinorDigits(currencyIsoCode))
        ).toLong()
        // Scale 2 is passed whatever the currency's digit count.
        return BigDecimalUtils.divide(
            amount.toBigDecimal(),
            minorUnitFactor.toBigDecimal(),
            DECIMAL_PLACES
        )
    }

    /**
     * Formats a currency value to a number according to the specified ISO code and current
     * locale. The currency symbol will be displayed, for example:
     *
     * - 1234.32, EUR = 1234,32 €
     * - 1234.32, CZK = 1234,32 Kč
     *
     * If the business country does not support dual currency, only the ISO currency code will be used to
     * get the format of the amount. The amount is possible to divide in lines separated by
     * custom separator when multiple values need to be presented
     *
     * - 1,234.32 EUR will be printed as: 1,234,320 //1st row
     * 1,514.81 USD //2nd row
     *
     * @param amount              The value to be formatted
     * @param isoCurrencyCode     ISO Code of the investigated currency
     * @param businessCountryCode The ISO 3166 Alpha 2 of the country
     * @param separator           The characters used to separate amount by countries in dual currency
     *
     * @return Formatted String representing the passed amount.
     */
    @Suppress("MagicNumber")
    @JvmStatic
    fun formatAmount(
        amount: BigDecimal?,
        isoCurrencyCode: String,
        businessCountryCode: String? = null,
        separator: String? = null
    ): String {
        // A null amount formats as zero and a null separator becomes a newline.
        val safeAmount = amount ?: BigDecimal.ZERO
        val safeSeparator = separator ?: "\n"
        // Dual display depends on the business country, not on the currency code.
        return if (LocalDualCurrencyMoneyUtils.supportsDualCurrency(businessCountryCode)) {
            formatAmountWithDualCurrencySupport(safeAmount, isoCurrencyCode, safeSeparator)
        } else {
            formatAmount(safeAmount, isoCurrencyCode)
        }
    }

    /**
     * Formats a currency value to a number according to the specified ISO code and current
     * locale. The currency symbol will be displayed, for example:
     *
     * - 1234.32, EUR = 1234,32 €
     * - 1234.32, CZK = 1234,32 Kč
     *
     * @param amount          The value to be formatted
     * @param isoCurrencyCode ISO Code of the investigated currency
     *
     * @return Formatted String representing the passed amount.
     */
    @JvmStatic
    fun formatAmount(amount: BigDecimal?, isoCurrencyCode: String): String =
        formatAmount(amount?.toDouble() ?: 0.0, isoCurrencyCode)

    /**
     * Formats a currency value to a number according to the specified ISO code and current
     * locale with display of native currency and converted value.
     * The currency symbol will be displayed, for example:
     *
     * - 1234.32, EUR = 1234,32 €
     * - 1234.32, EUR = 5613.62 Kč
     *
     * @param amount          The value to be formatted
     * @param isoCurrencyCode ISO Code of the investigated currency
     *
     * @return Formatted String representing the passed amount.
     */
    @JvmStatic
    fun formatAmountWithDualCurrencySupport(
        amount: BigDecimal?,
        isoCurrencyCode: String,
        separator: String = "\n"
    ): String {
        val safeAmount = amount ?: BigDecimal.ZERO
        val formattedOriginal = formatAmount(safeAmount.toDouble(), isoCurrencyCode)
        val exchangeCurrency = LocalDualCurrencyMoneyUtils.getExchangeCurrency(isoCurrencyCode)
        // first is the converted amount and second is the ISO code used to format it.
        val dualCurrencyAmount = LocalDualCurrencyMoneyUtils.convertAmountByExchangeRate(
            safeAmount,
            exchangeCurrency
        )
        val formattedDualCurrencyAmount = formatAmount(
            dualCurrencyAmount.first.toDouble(),
            dualCurrencyAmount.second
        )
        // The original amount comes first, then the separator, then the converted amount.
        return formattedOriginal + separator + formattedDualCurrencyAmount
    }

    /**
     * Formats a currency value to a number according to the specified ISO code, the current locale
     * and number of decimal places. The currency symbol will be displayed, for example:
     *
     * - 1234.32, EUR = 1234,32 €
     * - 1234.32, CZK = 1234,32 Kč
     *
     * @param amount          The value to be formatted
     * @param isoCurrencyCode ISO Code of the investigated currency
     *
     * @return Formatted String representing the passed amount.
     */
    @JvmStatic
    fun formatAmountWithoutTrailingZeros(
        amount: BigDecimal,
        isoCurrencyCode: String
    ): String {
        val strippedAmount = amount.stripTrailingZeros()
        // Zero is forced to 0 digits whatever scale stripTrailingZeros leaves on it. For 12.50 the
        // stripped value is 12.5 with scale 1, so one digit shows. For 100.00 the stripped scale
        // is -2, which the formatter raises to 0.
        val fractionDigits =
            if (BigDecimalUtils.equals(strippedAmount, BigDecimal.ZERO)) 0 else strippedAmount.scale()
        // A clone keeps the digit change below from leaking into the shared cached formatter.
        val numberFormat = getNumberFormat(isoCurrencyCode).clone() as NumberFormat
        numberFormat.minimumFractionDigits = fractionDigits
        numberFormat.maximumFractionDigits = fractionDigits
        return formatAmount(strippedAmount.toDouble(), isoCurrencyCode, numberFormat)
    }

    /**
     * Format a [Double] as negative amount, the following
     * sign will be added to the beginning of the string: `minusSign`
     * (−)
     *
     * @param amount the amount to be formatted.
     * @param currency the ISO currency code.
     *
     * @return the formatted amount as a negative number.
     */
    @JvmStatic
    fun formatAsNegativeAmount(amount: Double, currency: String): String {
        // Prefixes a U+2212 minus and a space to the amount as given. Pass the magnitude, because
        // a negative value would also carry the formatter's own sign.
        return "\u2212 %s".format(formatAmount(amount, currency))
    }

    /**
     * Formats a [Long] in cents to a number according to the specified ISO code, the current
     * locale and number of decimal places. The currency symbol will be displayed, for example:
     *
     * - 100, EUR = 1.00 €
     * - 234, CZK = 2.34 Kč
     *
     * @param amount The value to be formatted
     * @param isoCurrencyCode ISO currency code
     * @param includeCurrencySymbol show the currency symbol or not, example:
     * - true - CZK 234.56
     * - false - 234.56
     * @param removeTrailingZeros remove trailing zeros
     * @return a [String] representing the amount in cents given, formatted according to
     * the ISO currency code and device's locale
     */
    @JvmStatic
    fun formatLongAmountInCents(
        amount: Long,
        isoCurrencyCode: String,
        includeCurrencySymbol: Boolean = true,
        removeTrailingZeros: Boolean = false
    ): String {
        val minorDigits = getNumberOfMinorDigits(isoCurrencyCode)
        // Divides by 10^digits from getNumberOfMinorDigits: 1234 with 2 digits becomes 12.34, and
        // 500 JPY stays 500. A power of ten always divides exactly, so the unscaled divide cannot
        // throw here.
        val factor = BigDecimal.valueOf(Math.pow(10.0, minorDigits.toDouble()))
        val majorUnitAmount = BigDecimal.valueOf(amount).divide(factor)
        val numberFormat =
            if (includeCurrencySymbol) {
                getNumberFormat(isoCurrencyCode)
            } else {
                // The clone is needed because the symbols are changed. Editing the cached
                // CURRENCY_MAP entry would drop the symbol for every caller.
                CURRENCY_WITHOUT_SYMBOL_MAP.getOrPut(isoCurrencyCode) {
                    val result = getNumberFormat(isoCurrencyCode).clone() as DecimalFormat
                    val symbols = result.decimalFormatSymbols
                    symbols.currencySymbol = ""
                    result.decimalFormatSymbols = symbols
                    result
                }
            }

        return if (!removeTrailingZeros) {
            // Trimming removes spacing left where an empty symbol used to be.
            formatAmount(majorUnitAmount.toDouble(), isoCurrencyCode, numberFormat).trim()
        } else {
            val strippedAmount = majorUnitAmount.stripTrailingZeros()
            val fractionDigits =
                if (BigDecimalUtils.equals(strippedAmount, BigDecimal.ZERO)) 0 else strippedAmount.scale()
            val formatter = numberFormat.clone() as NumberFormat
            formatter.minimumFractionDigits = fractionDigits
            formatter.maximumFractionDigits = fractionDigits
            formatAmount(strippedAmount.toDouble(), isoCurrencyCode, formatter).trim()
        }
    }

    @JvmStatic
    fun formatLongAmountInCentsWithDualCurrencySupport(
        amount: Long,
        isoCurrencyCode: String,
        includeCurrencySymbol: Boolean = true,
        businessCountryCode: String? = null,
        separator: String? = null
    ): String {
        var result = formatLongAmountInCents(
            amount,
            isoCurrencyCode,
            includeCurrencySymbol
        )
        // Only the business country decides whether a second line is added. That line uses
        // includeCurrencySymbol but always keeps trailing zeros.
        if (LocalDualCurrencyMoneyUtils.supportsDualCurrency(businessCountryCode)) {
            val exchangeCurrency = LocalDualCurrencyMoneyUtils.getExchangeCurrency(isoCurrencyCode)
            // first is the converted amount in minor units and second is the ISO code it is in.
            val dualCurrencyAmount = LocalDualCurrencyMoneyUtils.convertAmountByExchangeRateInCents(
                amount,
                exchangeCurrency
            )
            val formattedDualCurrencyAmount = formatLongAmountInCents(
                dualCurrencyAmount.first,
                dualCurrencyAmount.second,
                includeCurrencySymbol
            )
            val safeSeparator = separator ?: "\n"
            // The original currency always comes first, then the separator, then the converted
            // amount.
            result = result + safeSeparator + formattedDualCurrencyAmount
        }
        return result
    }

    /**
     * Utility method to get the currency symbol for a ISO 4217 specified.
     *
     * @param isoCurrencyCode ISO code of the specified currency
     * @return currency symbol
     */
    @JvmStatic
    fun getCurrencySymbol(isoCurrencyCode: String): String {
        val format = getNumberFormat(isoCurrencyCode)

        // Falls back to the ISO code when the formatter has no currency set.
        return format.currency?.symbol ?: isoCurrencyCode
    }

    /**
     * Returns a NumberFormat instance for the specified currency ISO code. In case a instance
     * for such currency already exists, it is returned. Otherwise, a new instance is created
     * and returned.<br></br><br></br>
     *
     * If  you have already called this method previously for a given currency, a cache is
     * invoked to avoid redundant creation of NumberFormat instances.
     *
     * @param isoCurrencyCode ISO currency code
     * @return Number format instance of the given ISO currency code
     */
    @JvmStatic
    fun getNumberFormat(isoCurrencyCode: String): NumberFormat {
        // An empty code is rejected before it can reach the cache.
        if (isoCurrencyCode.isEmpty()) {
            throw IllegalArgumentException("Currency code can not be empty")
        }

        // If Currency.getInstance rejects the code, the exception escapes getOrPut and nothing is
        // cached. A later call retries the code.
        return CURRENCY_MAP.getOrPut(isoCurrencyCode) {

            // Matched case-insensitively: only CLP, HUF and COP get 0 fraction digits, and every
            // other code gets 2. getNumberOfMinorDigits uses its own, case-sensitive list.
            val numberFractionDigits = when {
                isoCurrencyCode.equals(ISO_CODE_CLP, true) -> NO_DECIMAL_PLACES
                isoCurrencyCode.equals(ISO_CODE_HUF, true) -> NO_DECIMAL_PLACES
                isoCurrencyCode.equals(ISO_CODE_COP, true) -> NO_DECIMAL_PLACES
                else -> DECIMAL_PLACES
            }

            NumberFormat.getCurrencyInstance(Locale.getDefault()).apply {
                minimumFractionDigits = numberFractionDigits
                maximumFractionDigits = numberFractionDigits
                currency = Currency.getInstance(isoCurrencyCode)
            }
        }
    }

    /**
     * Returns the number of minor digits for the given currency ISO code (ISO 4217).
     *
     * @param isoCurrencyCode ISO currency code
     * @return the number of minor digits for the given currency ISO code
     */
    @Suppress("MagicNumber")
    @JvmStatic
    fun getNumberOfMinorDigits(isoCurrencyCode: String): Int {
        // Exact, case-sensitive match. These codes have 0 minor digits and every other code, known
        // or not, gets 2.
        return when (isoCurrencyCode) {
            ISO_CODE_BIF,
            ISO_CODE_CLP,
            ISO_CODE_DJF,
            ISO_CODE_GNF,
            ISO_CODE_ISK,
            ISO_CODE_JPY,
            ISO_CODE_KMF,
            ISO_CODE_KRW,
            ISO_CODE_MGA,
            ISO_CODE_PYG,
            ISO_CODE_RWF,
            ISO_CODE_UGX,
            ISO_CODE_VND,
            ISO_CODE_VUV,
            ISO_CODE_XAF,
            ISO_CODE_XOF,
            ISO_CODE_XPF -> {
                NO_DECIMAL_PLACES
            }
            else -> {
                DECIMAL_PLACES
            }
        }
    }

    @JvmStatic
    fun roundAmount(amount: BigDecimal?, currency: String): BigDecimal {
        // Decimal places come from the cached formatter, so CLP, HUF and COP round to whole units
        // and others to 2 places.
        return roundAmount(amount, getDecimalPlaces(currency))
    }

    fun roundAmount(amount: BigDecimal?, decimalPlaces: Int): BigDecimal {
        // HALF_UP: 2.345 at 2 places becomes 2.35. A null amount returns zero with scale 0, not
        // with decimalPlaces.
        return amount?.setScale(decimalPlaces, RoundingMode.HALF_UP) ?: BigDecimal.ZERO
    }

    /**
     * Format an [Int] in cents as negative amount, the following
     * sign will be added to the beginning of the string: `minusSign`
     * (−)
     *
     * @param amount the amount to be formatted.
     * @param currency the ISO currency code.
     *
     * @return the formatted amount in cents as a negative number.
     */
    @SuppressWarnings("SameParameterValue")
    fun formatAsNegativeIntegerAmountInCents(amount: Int, currency: String): String {
        // Same prefix rule as formatAsNegativeAmount: the amount is formatted as given.
        return "\u2212 %s".format(
            formatIntegerAmountInCents(
                amount,
                currency,
            )
        )
    }

    fun formatIntegerAmountInCents(amount: Int?, isoCurrencyCode: String): String {
        // 234 CZK becomes 2.34 and 500 JPY stays 500. A null amount formats as zero.
        val divisor = BigDecimal.valueOf(
            Math.pow(10.0, getNumberOfMinorDigits(isoCurrencyCode).toDouble()),
        )
        return formatAmount(
            BigDecimal.valueOf(amount?.toLong() ?: 0L).divide(divisor).toDouble(),
            isoCurrencyCode,
        )
    }

    /**
     * Formats an amount in cents, always assuming two minor digits.
     *
     * @param amount          The value to be formatted
     * @param isoCurrencyCode ISO Code of the investigated currency
     * @return The String representation of the value
     */
    @Deprecated("")
    fun formatIntegerAmountInCentsDeprecated(
        amount: Int?,
        isoCurrencyCode: String
    ): String {
        // Always divides by 100 whatever the currency: 500 JPY shows as 5.
        return formatAmount(
            BigDecimal.valueOf(amount?.toLong() ?: 0L)
                .divide(BigDecimal.valueOf(100L))
                .toDouble(),
            isoCurrencyCode,
        )
    }

    /**
     * Formats an amount in cents, always assuming two minor digits.
     *
     * @param amount          The value to be formatted
     * @param isoCurrencyCode ISO currency code
     * @return The String representation of the value
     */
    @Deprecated("")
    fun formatLongAmountInCentsDeprecated(
        amount: Long,
        isoCurrencyCode: String
    ): String {
        // Always divides by 100, as formatIntegerAmountInCentsDeprecated does.
        return formatAmount(
            BigDecimal.valueOf(amount).divide(BigDecimal.valueOf(100L)).toDouble(),
            isoCurrencyCode,
        )
    }

    fun getDecimalPlaces(currency: String): Int {
        return getNumberFormat(currency).minimumFractionDigits
    }

    /**
     * Some ISO currencies do not have native symbols, call this method to retrieve
     * officially defined symbols that can replace the "ISO code" when displaying an amount.
     *
     * @param isoCurrencyCode A 3-letter ISO currency code.
     *
     * @param amount the amount to format.
     *
     * @return The native currency symbol or the ISO currency code if a symbol does not exist.
     */
    @Suppress("ComplexMethod")
    fun getFallbackCurrencySymbol(isoCurrencyCode: String, amount: Double): String {
        // Exact, case-sensitive match. Unlisted codes return the code itself.
        return when (isoCurrencyCode) {
            ISO_CODE_GBP -> "£"
            ISO_CODE_EUR -> "€"
            ISO_CODE_PLN -> "zł"
            ISO_CODE_SEK -> "kr"
            ISO_CODE_NOK -> "kr"
            ISO_CODE_DKK -> "kr."
            ISO_CODE_BRL -> "R$"
            ISO_CODE_CZK -> "Kč"
            ISO_CODE_CLP -> "$"
            ISO_CODE_COP -> "$"
            ISO_CODE_BGN -> "лв."
            ISO_CODE_HUF -> "Ft"
            ISO_CODE_HRK -> "kn"
            ISO_CODE_RON -> {
                // Amounts above 1 get "Lei", while 1 and below, including zero and negatives, get
                // "Leu". So 1.5 gives Lei and 1.0 gives Leu.
                if (amount > 1) {
                    "Lei"
                } else {
                    "Leu"
                }
            }
            ISO_CODE_USD -> "$"
            else -> isoCurrencyCode
        }
    }

    /**
     * Formats a currency value to a number according to the specified ISO code. The currency symbol
     * will be displayed, for example:
     *
     * - 1234.32, EUR = 1234,32 €
     * - 1234.32, CZK = 1234,32 Kč
     *
     * @param amount          The value to be formatted
     * @param isoCurrencyCode ISO Code of the investigated currency
     *
     * @return Formatted String representing the passed amount.
     */
    @JvmStatic
    fun formatAmount(amount: Double, isoCurrencyCode: String): String {
        // Uses the shared cached formatter unchanged.
        val numberFormat = getNumberFormat(isoCurrencyCode)
        return formatAmount(amount, isoCurrencyCode, numberFormat)
    }

    /**
     * Formats a currency value to a number according to the specified ISO code and current
     * locale. The currency symbol will be displayed, for example:
     *
     * - 1234.32, CZK = 1234,32 Kč
     *
     * @param amount          The value to be formatted
     * @param isoCurrencyCode ISO Code of the investigated currency
     * @param numberFormat    NumberFormat instance for the isoCurrencyCode related to the amount.
     *
     * @return Formatted String representing the passed amount.
     */
    private fun formatAmount(
        amount: Double,
        isoCurrencyCode: String,
        numberFormat: NumberFormat,
    ): String {

        // Formatting works on a Double, so the precision of the original value is limited to what
        // a double holds.
        var formattedAmount = synchronized(numberFormat) { numberFormat.format(amount) }

        // Any colon in the locale's output is turned into a comma before the symbol and CLP fixes
        // below.
        if (formattedAmount.contains(":")) {
            formattedAmount = formattedAmount.replace(":", ",")
        }

        // A "¤" in the output, or the raw ISO code, is replaced by the symbol from
        // getFallbackCurrencySymbol. When both could match, only "¤" is replaced.
        if (
            formattedAmount.contains("¤") ||
            formattedAmount.contains(isoCurrencyCode)
        ) {
            val isoCurrencyDisplayName = getFallbackCurrencySymbol(isoCurrencyCode, amount)
            formattedAmount = if (formattedAmount.contains("¤")) {
                formattedAmount.replace("¤", isoCurrencyDisplayName)
            } else {
                formattedAmount.replace(isoCurrencyCode, isoCurrencyDisplayName)
            }
        }

        // BRL output can read "BR$" in some locales and is shortened to "R$". For CLP every comma
        // becomes a dot, including commas made from colons above, so 1,234 shows as 1.234 whatever
        // the locale.
        if (isoCurrencyCode.equals(ISO_CODE_BRL, ignoreCase = true)) {
            formattedAmount = formattedAmount.replace("BR$", "R$")
        } else if (isoCurrencyCode.equals(ISO_CODE_CLP, ignoreCase = true)) {
            formattedAmount = formattedAmount.replace(",", ".")
        }

        return formattedAmount.replaceNonBreakingSpaceForSpaceString()
    }
}
