package com.fenvevo.merchant.reader.tracking

import android.os.Bundle

/** Reads the values a [BundleWriter] collected. */
interface BundleReader {
    fun getBundle(): Bundle
    fun getInt(key: String): Int
    fun getString(key: String): String
}
