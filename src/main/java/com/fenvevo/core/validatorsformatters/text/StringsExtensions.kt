/*
 * String helpers for URL scheme checks, replacing non-breaking spaces, and JSON parsing through
 * Moshi or Gson that returns null instead of throwing on the caught parse errors.
 */
package com.fenvevo.core.validatorsformatters.text

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.fenvevo.android.logging.Log
import java.io.IOException

fun String.isHttpUrl(): Boolean =
    """^http[s]*://""".toRegex().containsMatchIn(this)

fun String.isMailtoUrl() = this.startsWith("mailto://")

fun String.isSmsUrl() = this.startsWith("sms://")

fun String.replaceNonBreakingSpaceForSpaceString(): String = this.replace("\u00A0", " ")

@Suppress("UNCHECKED_CAST", "TooGenericExceptionCaught", "SwallowedException")
inline fun <reified T> String.parseJsonFromMoshi(moshi: Moshi): T? {
    return try {
        // newBuilder().build() gives a Moshi with the same registered adapters, and the reified T
        // picks the adapter class.
        val adapter = moshi.newBuilder().build()
        adapter.adapter(T::class.java).fromJson(this)
    } catch (e: IOException) {
        Log.dAndCrashTracker(e.message)
        null
    }
}

@Suppress("TooGenericExceptionCaught", "SwallowedException", "UNCHECKED_CAST")
inline fun <reified T> String?.parseJsonListFromMoshi(moshi: Moshi): List<T>? {
    // A null receiver returns null without touching Moshi.
    if (this == null) return null
    return try {
        val adapter = moshi.newBuilder().build()
        adapter.adapter<List<T>>(
            Types.newParameterizedType(
                MutableList::class.java,
                T::class.java
            )
        ).fromJson(this)
    } catch (e: JsonSyntaxException) {
        null
    }
}

@Suppress("TooGenericExceptionCaught")
inline fun <reified T> String?.parseJsonFromGson(gson: Gson) =
    try {
        // The anonymous TypeToken subclass keeps T's generic arguments, so types such as List<Foo>
        // parse with their element type.
        gson.fromJson<T>(this, object : TypeToken<T>() {}.type)
    } catch (e: JsonSyntaxException) {
        Log.dAndCrashTracker(e.message)
        null
    }
