/*
 * Computes day, week and month boundaries relative to now, re-reading the clock on every access.
 * Week bounds follow the default locale's first weekday, reduced to Sunday or Monday.
 */
package com.fenvevo.core.datetime.utils

import java.time.DayOfWeek
import java.time.OffsetDateTime
import java.time.temporal.TemporalAdjusters
import java.util.Calendar
import java.util.Locale

val today: OffsetDateTime
    get() = OffsetDateTime.now()

val firstDateOfWeek: OffsetDateTime
    get() = OffsetDateTime.now().with(TemporalAdjusters.previousOrSame(firstDayOfWeek))

val lastDateOfWeek: OffsetDateTime
    get() = OffsetDateTime.now().with(TemporalAdjusters.nextOrSame(lastDayOfWeek))

val firstDayOfMonth: OffsetDateTime
    get() = OffsetDateTime.now().with(TemporalAdjusters.firstDayOfMonth())

val lastDayOfMonth: OffsetDateTime
    get() = OffsetDateTime.now().with(TemporalAdjusters.lastDayOfMonth())

val sixDaysAgo: OffsetDateTime get() = OffsetDateTime.now().minusDays(6)

val firstDayOfWeek: DayOfWeek
    get() {
        // Calendar numbers weekdays 1 for Sunday to 7 for Saturday, so a locale value of 2 gives
        // SUNDAY plus 1, which is MONDAY.
        val firstDayOfWeekFromSettings =
            DayOfWeek.SUNDAY.plus((Calendar.getInstance(Locale.getDefault()).firstDayOfWeek - 1).toLong())

        // Any other start day, such as Saturday, becomes Monday.
        return when (firstDayOfWeekFromSettings) {
            DayOfWeek.SUNDAY -> DayOfWeek.SUNDAY
            else -> DayOfWeek.MONDAY
        }
    }

/**
 * Sunday start gives Saturday; Monday start gives Sunday.
 */
val lastDayOfWeek: DayOfWeek get() = firstDayOfWeek.plus(6L)

fun OffsetDateTime.endOfDay(): OffsetDateTime =
    withHour(23)
        .withMinute(59)
        .withSecond(59)
        .withNano(999999999)

fun OffsetDateTime.startOfDay(): OffsetDateTime =
    withHour(0)
        .withMinute(0)
        .withSecond(0)
        .withNano(0)
