/*
 * Parses and formats timestamps in GMT with two SimpleDateFormat patterns, with and without
 * milliseconds, and builds the device's offset string. asDateWithMs tries the millisecond pattern
 * first and falls back to the plain one. It returns the current time when the input is null or
 * empty, or when neither pattern parses it.
 */
package com.fenvevo.merchant.reader.offline.utils

import com.fenvevo.android.logging.Log
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs

object OfflineTimeUtils {
    private val GMT_FORMAT_FULL =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("GMT")
            isLenient = true
        }
    private val GMT_FORMAT_FULL_MILLI =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZ", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("GMT")
            isLenient = true
        }
    private const val AM = "GMT-%02d:%02d"
    private const val PM = "GMT+%02d:%02d"

    fun asDateWithMs(date: String?): Date {
        if (date.isNullOrEmpty())
            return Date()

        var dateNew = date
        // Every Z in the text is replaced, which turns a UTC designator into the numeric offset
        // the patterns accept.
        if (dateNew.contains("Z")) {
            // replace Z time zone designator with +0000
            dateNew = dateNew.replace("Z", "+0000")
        }
        return try {
            GMT_FORMAT_FULL_MILLI.parse(dateNew)
        } catch (e: Exception) {
            Log.d("Failed to parse $dateNew. Trying without the milliseconds")
            try {
                GMT_FORMAT_FULL.parse(dateNew)
            } catch (ignored: Exception) {
                // The exception logged is the one from the first attempt.
                Log.e("asDateWithMs could not parse the input value: $dateNew", e)
                Date()
            }
        }
    }

    fun getCurrentDateAndTime(): String {
        return GMT_FORMAT_FULL.format(Date())
    }

    fun getGMT(): String {
        // The offset includes any daylight saving in effect now. For example, -330 minutes gives 5
        // hours and 30 minutes after abs, formatted with AM as GMT-05:30.
        val offsetMinutes = TimeZone.getDefault().getOffset(Date().time) / 1000 / 60
        val hoursOffset = abs(offsetMinutes / 60)
        val minutesOffset = abs(offsetMinutes % 60)

        // For GMT 0 the time zone is +00:00
        return String.format(
            Locale.ENGLISH,
            if (offsetMinutes < 0) AM else PM,
            hoursOffset,
            minutesOffset
        )
    }

    fun getGMTDateAndTime(timestampMilliSeconds: Long): String =
        getGMTDateAndTime(Date(timestampMilliSeconds))

    fun getGMTDateAndTime(date: Date): String {
        return GMT_FORMAT_FULL.format(date)
    }
}
