/*
 * Wraps one Bundle that is written through BundleWriter and read through BundleReader. Being a
 * singleton, every holder of this instance sees and clears the same entries.
 */
package com.fenvevo.merchant.reader.tracking

import android.os.Bundle
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class BundleWrapper @Inject constructor() : BundleWriter, BundleReader {
    val args = Bundle()

    override fun putInt(key: String, value: Int) {
        args.putInt(key, value)
    }

    override fun putString(key: String, value: String?) {
        args.putString(key, value)
    }

    /**
     * Returns the live bundle itself, so later writes or clears also show through this reference.
     */
    override fun getBundle(): Bundle = args

    /**
     * A missing key reads as -1.
     */
    override fun getInt(key: String): Int {
        return args.getInt(key, -1)
    }

    /**
     * A missing key or a null value reads as an empty string.
     */
    override fun getString(key: String): String {
        return args.getString(key).orEmpty()
    }

    override fun clearBundle() {
        args.clear()
    }
}
