package com.fenvevo.base.common.extensions

import java.time.DayOfWeek
import java.time.temporal.WeekFields
import java.util.Locale

/**
 * The week start follows the locale's conventions, e.g. Monday for Locale.GERMANY and Sunday for
 * Locale.US.
 */
val Locale.firstDayOfWeek: DayOfWeek
    get() = WeekFields.of(this).firstDayOfWeek

/**
 * Returns the associated question pro language if we can otherwise null.
 */
public fun Locale.toQuestionProLocaleId(): Int? = when (this.language) {
    "en" -> 250// English (US)
    "fr" -> 2 // French
    "de" -> 1 // German
    "nl" -> 3 // Dutch
    "it" -> 6 // Italian
    "pt" -> if (country == "BR") { 516 // Portuguese (Brazilian)
    } else { 5 // Portuguese (Portugal)
    }
    "es" -> if (country == "ES") { 4 // Spanish (Spain)
    } else if (country == "CL") { 543 // Spanish (Chile)
    } else { 271 // Spanish (Latin American)
    }
    else -> null
}
