/*
 * Helpers that wrap Moshi adapter lookup so callers can supply an adapter name alongside the type.
 */
package com.fenvevo.merchant.reader.offline.internal

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

/**
 * Requests an adapter for the class with no qualifier annotations, passing adapterName as Moshi's
 * field name.
 */
internal fun <T> Moshi.createAdapter(
    type: Class<T>,
    adapterName: String,
    tag: String,
): JsonAdapter<T> =
    this
        .adapter(
            type,
            emptySet(),
            adapterName,
        )
