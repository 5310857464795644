package com.fenvevo.designlib.circuitui.models.phoneinput

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import java.util.Locale

/**
 * key is matched against Locale.country of the available locales, so it must use the same
 * two-letter form. getName returns an empty string when no locale has that country.
 */
@Parcelize
data class SumUpPhoneInputCountry(
    /** Country key in ISO/Java format */
    val key: String,
    /** Country mobile country code */
    val mcc: String,
    val flag: Int,
) : Parcelable {

    /**
     * This country name for current locale
     *
     * @return localized name of the country.
     */
    val name: String get() = getName(nameLocale = Locale.getDefault())

    /**
     * This country name
     *
     * @param nameLocale specify a locale if need non-localized/other locale name.
     * @return localized name of the country.
     */
    fun getName(nameLocale: Locale = Locale.getDefault()) = Locale.getAvailableLocales()
        .find { it.country == key }
        ?.getDisplayCountry(nameLocale)
        ?: ""
}
