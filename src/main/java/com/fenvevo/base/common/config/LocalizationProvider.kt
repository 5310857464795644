package com.fenvevo.base.common.config

import com.fenvevo.base.common.extensions.firstDayOfWeek
import java.time.DayOfWeek
import java.util.Locale
import javax.inject.Inject

/**
 * Class providing various localization helper or shortcut methods.
 *
 * Note: All shortcuts should be documented.
 */
class LocalizationProvider @Inject constructor() {

    /**
     * Returns default locale set in the current system.
     */
    val default: Locale = Locale.getDefault()

    /**
     * Returns initial day of week for the default locale.
     */
    val firstDayOfWeek: DayOfWeek = default.firstDayOfWeek

    /**
     * Returns country name for a given country code.
     */
    fun getCountryNameInDefaultLocale(countryCode: String): String {
        // `default` is read once at construction, so later system locale changes are not seen
        // here.
        val defaultLanguage = default.language
        // With an "en" default language, "DE" gives "Germany".
        return Locale(defaultLanguage, countryCode).displayCountry
    }
}
