package com.fenvevo.merchant.reader.tracking

/** Collects a tracking event's values. */
interface BundleWriter {
    fun putInt(key: String, value: Int)
    fun putString(key: String, value: String?)
    fun clearBundle()
}
