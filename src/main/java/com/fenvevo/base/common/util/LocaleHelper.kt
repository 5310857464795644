package com.fenvevo.base.common.util

import com.fenvevo.core.datetime.utils.LocaleUtils
import com.fenvevo.core.tmp.bridge.user.UserDetailsProvider
import java.util.Locale
import javax.inject.Inject

class LocaleHelper @Inject constructor(
    val userDetailsProvider: UserDetailsProvider,
) {
    private val englishLocale = Locale("en")
    /**
     * Maps a country code to its language codes. The first entry is the fallback language, so
     * order within each list matters.
     */
    private var availableLanguagesForCountries = hashMapOf(
        "AU" to listOf("en"),
        "AT" to listOf("de"),
        "BE" to listOf("nl", "fr"),
        "BR" to listOf("pt"),
        "BG" to listOf("bg"),
        "CA" to listOf("en", "fr"),
        "CH" to listOf("fr", "de", "it"),
        "CL" to listOf("es"),
        "CO" to listOf("es"),
        "CY" to listOf("el"),
        "CZ" to listOf("cs"),
        "DE" to listOf("de"),
        "DK" to listOf("da"),
        "EE" to listOf("et"),
        "ES" to listOf("es"),
        "FI" to listOf("fi"),
        "FR" to listOf("fr"),
        "GB" to listOf("en"),
        "GR" to listOf("el"),
        "HR" to listOf("hr"),
        "HU" to listOf("hu"),
        "IE" to listOf("en"),
        "IT" to listOf("it"),
        "LT" to listOf("lt"),
        "LU" to listOf("fr", "de"),
        "LV" to listOf("lv"),
        "MT" to listOf("en"),
        "MX" to listOf("es", "en"),
        "NL" to listOf("nl"),
        "NO" to listOf("no", "nb"),
        "PE" to listOf("es"),
        "PL" to listOf("pl"),
        "PT" to listOf("pt"),
        "RO" to listOf("ro"),
        "SK" to listOf("sk"),
        "SI" to listOf("sl"),
        "SE" to listOf("sv"),
        "US" to listOf("en", "es"),
    )

    /**
     * Retrieves the current country based on the business country code, or defaults to the locale's country if the business country code is not available.
     *
     * @return The current country's code.
     */
    val country: String
        get() {
            // The business country takes precedence over the device locale's country.
            return userDetailsProvider.businessCountryCode ?: LocaleUtils.getLocaleCountryCode()
        }

    /**
     * Always rendered in English, e.g. "DE" gives "Germany".
     */
    fun getCountryNameInEnglish(): String = Locale("", country).getDisplayCountry(englishLocale)

    /**
     * Retrieves the language that is currently in use.
     * If the locale's language is not available in the current country, then the first available language for that country is used.
     *
     * @return The language that is currently in use in the app.
     */
    fun getLanguage(): String {
        val localeLanguage: String = LocaleUtils.getLocaleLanguageCode()
        // country-specific languages
        val countryLanguages: List<String>? = availableLanguagesForCountries[country]
        // Examples: device "fr" with country "CH" gives "fr", and device "en" with "CH" falls back
        // to "fr". A country missing from the map keeps the device language.
        return if (countryLanguages?.contains(localeLanguage) == true) {
            localeLanguage
        } else {
            countryLanguages?.first() ?: localeLanguage
        }
    }

    fun getLanguageNameInEnglish(): String = Locale(getLanguage()).getDisplayLanguage(englishLocale)

    /**
     * Retrieves the current locale based on the language and country that are currently in use.
     *
     * @return The current locale in use.
     */
    fun getLocale(): String = "${getLanguage()}-$country"

    /**
     * Lowercased independently of the device locale, e.g. "fr-CH" becomes "fr-ch".
     */
    fun getLocaleLowerCase(): String = getLocale().lowercase(Locale.ROOT)

    /**
     * Retrieves the Sumup locale (country + language) based on the language and country that are currently in use.
     * If the locale's language is not available for the current country, the first country supporting that language is used.
     *
     * @return The current Sumup locale in use.
     */
    fun getSumupLocal(): String {
        var localCountry: String? = country
        val localeLanguage = LocaleUtils.getLocaleLanguageCode()
        val countryLanguages: List<String>? = availableLanguagesForCountries[localCountry]
        // Only when the country is listed and lacks the device language, it is replaced by the
        // first key offering that language in HashMap iteration order. That is null if no country
        // offers it.
        if (!countryLanguages.isNullOrEmpty() && !countryLanguages.contains(localeLanguage)) {
            localCountry = availableLanguagesForCountries
                .filter { it.value.contains(localeLanguage) }
                .keys
                .firstOrNull()
        }
        // Examples: device "de" with "AT" gives "de-AT", and device "ja" gives "Intl". Any country
        // not in the map also gives "Intl".
        return if (localeLanguage != null && availableLanguagesForCountries.containsKey(localCountry)) {
            "$localeLanguage-$localCountry"
        } else {
            "Intl"
        }
    }

    /**
     * A market locale (language + country, country = the current country)
     *
     * @return The Sumup market locale.
     */
    fun getSumupMarketLocale(): String {
        // There is no fallback here: the device language is paired with the current country as is,
        // e.g. "en-DE".
        val currentCountry = country
        val language = LocaleUtils.getLocaleLanguageCode()
        return "$language-$currentCountry"
    }
}
