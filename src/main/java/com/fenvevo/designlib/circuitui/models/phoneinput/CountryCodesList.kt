package com.fenvevo.designlib.circuitui.models.phoneinput

import com.google.i18n.phonenumbers.PhoneNumberUtil
import java.util.Locale

/** The default countries of the phone input: every ISO country with a calling code; no flag drawables. */
object CountryCodesList {
    val list: List<SumUpPhoneInputCountry> by lazy {
        val util = PhoneNumberUtil.getInstance()
        Locale.getISOCountries().mapNotNull { key ->
            util.getCountryCodeForRegion(key).takeIf { it != 0 }?.let { SumUpPhoneInputCountry(key, "+$it", 0) }
        }
    }
}
