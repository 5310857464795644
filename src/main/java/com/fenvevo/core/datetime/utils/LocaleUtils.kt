/*
 * Reads the JVM default locale at each call, exposing its parts as strings or, overridably, as a
 * Locale.
 */
package com.fenvevo.core.datetime.utils

import java.util.Locale
import javax.inject.Inject

open class LocaleUtils @Inject constructor() {
    companion object {
        @JvmStatic
        fun getLocaleLanguageCode(): String = Locale.getDefault().language

        @JvmStatic
        fun getLocaleCountryCode(): String = Locale.getDefault().country

        /**
         * Turns en_US into en-US; only the first underscore is replaced.
         */
        @JvmStatic
        fun getDashedLocale(): String = Locale.getDefault().toString().replaceFirst("_", "-")

        @JvmStatic
        fun getLowerCaseLocale(): String = getDashedLocale().lowercase(Locale.ROOT)
    }

    open fun currentLocale(): Locale = Locale.getDefault()
}
