package com.fenvevo.base.network.serverdriven.cube.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.RawValue

/**
 * A screen of the server-driven payment flow, handed to the result screens in their arguments. They
 * read its supplementary info (e.g. the "receipt_urls" map).
 */
@Parcelize
class Screen(private val suppInfo: Map<String, @RawValue Any?> = emptyMap()) : Parcelable {

    /** The supplementary value under [param] when it is a [clazz], else null. */
    fun <T> getSuppInfo(param: String, clazz: Class<T>): T? = suppInfo[param]?.takeIf(clazz::isInstance)?.let(clazz::cast)
}
