package com.fenvevo.core.validatorsformatters.currency

import java.math.BigDecimal
import kotlin.jvm.JvmStatic

/**
 * Utility object for handling dual currency operations.
 * Provides functions for checking if a country supports dual currency,
 * converting amounts between currencies, and managing exchange rates.
 */
object LocalDualCurrencyMoneyUtils {
    private const val BG = "BG"
    /**
     * Kept as strings so BigDecimal holds the exact decimal rather than a binary double
     * approximation.
     */
    const val BGN_TO_EUR_RATE = "0.511292"
    const val EUR_TO_BGN_RATE = "1.95583"

    const val SEPARATOR_SLASH = " / "
    const val SEPARATOR_NEW_LINE = "\n"

    private val exchangeRatesByISOCode = setOf(
        DualCurrencyExchangeRate(
            exchangePair = Pair("BGN", "EUR"),
            rate = BigDecimal(BGN_TO_EUR_RATE)
        ),
        DualCurrencyExchangeRate(
            exchangePair = Pair("EUR", "BGN"),
            rate = BigDecimal(EUR_TO_BGN_RATE)
        )
    )

    private val dualCurrencySupportedCountries = setOf(BG)

    val supportedSeparators = setOf(
        SEPARATOR_NEW_LINE,
        SEPARATOR_SLASH
    )

    /**
     * Checks if the given country supports dual currency operations.
     *
     * @param businessCountryCode the country code to check
     * @return true if the country supports dual currency, false otherwise
     */
    @JvmStatic
    fun supportsDualCurrency(businessCountryCode: String?): Boolean {
        // A null or unknown code never matches, so the result is false.
        return dualCurrencySupportedCountries.any { it == businessCountryCode }
    }

    /**
     * Converts the given amount to its equivalent in the specified currency ISO code using exchange rates.
     *
     * @param amount the amount to be converted as BigDecimal
     * @param targetCurrencyIso the target currency ISO code to convert to
     * @return Pair of converted amount as BigDecimal and the target currency ISO code
     * @throws IllegalArgumentException if the target currency ISO is not supported in exchange rates
     */
    @JvmStatic
    fun convertAmountByExchangeRate(amount: BigDecimal, targetCurrencyIso: String): Pair<BigDecimal, String> {
        // The rate is chosen by target currency alone; each target appears in exactly one pair.
        val exchangeRate = exchangeRatesByISOCode.find { it.exchangePair.second == targetCurrencyIso }
            ?: throw IllegalArgumentException("Unsupported currency ISO: $targetCurrencyIso")
        // The result is unrounded, and its scale is the sum of the two scales: 10.00 * 0.511292 =
        // 5.11292000.
        val dualAmount = amount.multiply(exchangeRate.rate)
        return Pair(dualAmount, exchangeRate.exchangePair.second)
    }

    /**
     * Converts the given amount to its equivalent in the specified currency ISO code using exchange rates.
     *
     * @param amount the amount to be converted
     * @param targetCurrencyIso the target currency ISO code to convert to
     * @return Pair of converted amount and the target currency ISO code
     * @throws IllegalArgumentException if the target currency ISO is not supported in exchange rates
     */
    @JvmStatic
    fun convertAmountByExchangeRateInCents(amount: Long, targetCurrencyIso: String): Pair<Long, String> {
        val exchangeRate = exchangeRatesByISOCode.find { it.exchangePair.second == targetCurrencyIso }
            ?: throw IllegalArgumentException("Unsupported currency ISO: $targetCurrencyIso")
        // The double product is truncated toward zero: 1000 * 0.511292 = 511.292 gives 511 cents.
        val dualAmount = (amount * exchangeRate.rate.toDouble()).toLong()
        return Pair(dualAmount, exchangeRate.exchangePair.second)
    }

    /**
     * Converts the given amount to its equivalent in the specified currency ISO code using exchange rates.
     *
     * @param amount the amount to be converted as BigDecimal
     * @param businessCountryCode the business country code to determine if dual currency is supported
     * @return Pair of converted amount as BigDecimal and the exchange currency ISO code
     * @throws IllegalArgumentException if the business country code is not supported for dual currency operations
     */
    @JvmStatic
    fun checkAndConvertAmountByExchangeRate(
        amount: BigDecimal,
        primaryCurrencyIso: String,
        businessCountryCode: String?
    ): Pair<BigDecimal, String> {
        // Only BG passes; a null or blank code is rejected before the set lookup.
        if (businessCountryCode.isNullOrBlank() || !supportsDualCurrency(businessCountryCode)) {
            throw IllegalArgumentException("Unsupported country code: $businessCountryCode")
        }

        // BGN maps to EUR and EUR maps to BGN. Any other currency throws.
        val exchangeCurrencyIso = getExchangeCurrency(primaryCurrencyIso)
        return convertAmountByExchangeRate(amount, exchangeCurrencyIso)
    }

    /**
     * Gets the exchange currency ISO code for the given current currency ISO code.
     *
     * @param currentCurrencyIsoCode the current currency ISO code to find exchange for
     * @return the exchange currency ISO code
     * @throws IllegalArgumentException if the current currency ISO is not supported in exchange rates
     */
    @JvmStatic
    fun getExchangeCurrency(currentCurrencyIsoCode: String): String {
        // Looks up by source currency, unlike the conversions, which look up by target.
        return exchangeRatesByISOCode.find { it.exchangePair.first == currentCurrencyIsoCode }?.exchangePair?.second
            ?: throw IllegalArgumentException("Unsupported currency ISO: $currentCurrencyIsoCode")
    }
}
