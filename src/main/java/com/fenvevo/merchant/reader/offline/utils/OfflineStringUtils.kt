/*
 * Compares four-part dotted version strings numerically to report whether the current version is
 * at least the reference.
 */
package com.fenvevo.merchant.reader.offline.utils

object OfflineStringUtils {

    private const val SOFTWARE_VERSION_REGEX = "^\\d+\\.\\d+\\.\\d+\\.\\d+$"

    private fun compareSemanticVer(first: String, second: String): Int {
        val a = first.split(".").map { it.toInt() }
        val b = second.split(".").map { it.toInt() }
        for (i in 0 until 4) {
            if (a[i] != b[i]) return a[i].compareTo(b[i])
        }
        return 0
    }

    fun isGreaterOrEqualToSoftwareVersion(
        referenceVersion: String,
        currentVersion: String,
    ): Boolean {
        return when {
            // A current version that is not exactly four numeric parts returns false without
            // comparing.
            SOFTWARE_VERSION_REGEX.toRegex().matches(currentVersion) -> {
                compareSemanticVer(referenceVersion, currentVersion) <= 0
            }

            else -> false
        }
    }
}
